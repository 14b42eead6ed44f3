/*
 * Robolectric tests of the player's message channels: a loopback engine delivers encoded messages
 * from the simulated Dart side to the handlers that attachPlayers binds, and each test checks
 * either the stub media player's state or the decoded reply. Most tests create player 1 through
 * the "create" channel, backed by the texture view made for id 1, and then drive it by channel
 * name. A reply is a list holding one result, or an error code, message and details. The renderer
 * tables are static and are cleared after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;
import android.util.LongSparseArray;

import io.flutter.embedding.engine.LoopbackEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.RendererDiscoverer;
import org.videolan.libvlc.RendererItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerChannelsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LoopbackEngine engine = new LoopbackEngine();
    /**
     * The registry's payload is a LongSparseArray of player instances keyed by id.
     */
    private final MultiChannelHandler registry = MultiChannelHandler.attachPlayers(engine, new MultiChannelHandler((String) null, null, null));
    /**
     * View for player id 1; its size and surface texture become the video output when create runs.
     */
    private final VlcTextureView view = registry.createPlayerView(context, 1, engine, engine);

    @After
    public void clearNetwork() {
        // Static renderer tables outlive the test instance, so leftovers would leak into the next
        // test.
        RendererDiscoverer.SERVICES.clear();
        RendererDiscoverer.DEVICES.clear();
    }

    /** Sends [argument] from the Dart side and decodes the answer: [result] or [error, message, null]. */
    private List send(String channel, Object argument) {
        // A one-element array lets the reply lambda store the result. It is read right after send,
        // so a channel with no handler leaves null.
        Object[] reply = {null};
        engine.dart.send("dev.flutter.pigeon.VlcPlayerApi." + channel, ValueCodec.INSTANCE.encode(Collections.singletonList(argument)),
                bytes -> reply[0] = ValueCodec.INSTANCE.decode(bytes));
        return (List) reply[0];
    }

    private Object value(String channel, long playerId) {
        // Unwraps the first reply element from whichever message type the channel answers with;
        // any other type is cast to ListMessage.
        Object result = send(channel, id(playerId)).get(0);
        return result instanceof LongValueMessage ? ((LongValueMessage) result).value : result instanceof LongMessage ? ((LongMessage) result).value
                : result instanceof DoubleMessage ? ((DoubleMessage) result).value : result instanceof BooleanMessage ? ((BooleanMessage) result).value
                : result instanceof StringMessage ? ((StringMessage) result).value : result instanceof MapMessage ? ((MapMessage) result).map
                : ((ListMessage) result).list;
    }

    private static LongMessage id(long playerId) {
        LongMessage message = new LongMessage();
        message.value = playerId;
        return message;
    }

    private static LongValueMessage number(Object value) {
        // The value is an Object, so one builder serves seeks, volume, track ids and delays,
        // always aimed at player 1.
        LongValueMessage message = new LongValueMessage(0);
        message.playerId = 1L;
        message.value = value;
        return message;
    }

    private static StringMessage text(String value) {
        StringMessage message = new StringMessage();
        message.playerId = 1L;
        message.value = value;
        return message;
    }

    private static DoubleMessage fraction(double value) {
        DoubleMessage message = new DoubleMessage(0);
        message.playerId = 1L;
        message.value = value;
        return message;
    }

    /**
     * Creates player 1 from a network uri with hardware acceleration 0 and one libVLC option,
     * expects a single null reply, then returns the instance's media player.
     */
    private MediaPlayer create() {
        CreateMessage message = new CreateMessage();
        message.playerId = 1L;
        message.uri = "https://example.org/clip.mp4";
        message.type = 1L;
        message.autoPlay = false;
        message.hwAcc = 0L;
        message.options = Collections.singletonList("--no-audio");
        assertEquals(Collections.singletonList(null), send("create", message));
        return player().mediaPlayer;
    }

    private VlcPlayerInstance player() {
        return (VlcPlayerInstance) ((LongSparseArray) registry.payload).get(1);
    }

    @Test
    public void createAndSetStreamUrlLoadMedia() {
        // Laying the view out first is what gives the video output a width of 320 at create.
        view.layout(0, 0, 320, 240);
        MediaPlayer player = create();
        assertEquals("https://example.org/clip.mp4", player.getMedia().getUri().toString());
        assertFalse(player.getMedia().hwDecoderEnabled);
        assertEquals(Collections.singletonList("--no-audio"), player.libVlc.options);
        assertEquals(320, ((MediaPlayer.Vout) player.getVLCVout()).width);
        assertEquals(view.getSurfaceTexture(), ((MediaPlayer.Vout) player.getVLCVout()).surface);
        MediaSourceMessage asset = new MediaSourceMessage();
        asset.playerId = 1L;
        asset.uri = "clip.mp4";
        // Type 0 with a package name resolves to that package's asset folder, and autoPlay true
        // starts playback.
        asset.type = 0L;
        asset.packageName = "pkg";
        asset.autoPlay = true;
        send("setStreamUrl", asset);
        assertEquals("file:///android_asset/flutter_assets/packages/pkg/clip.mp4", player.getMedia().getUri().toString());
        assertTrue(player.isPlaying());
        // Without a package name the same asset resolves directly under flutter_assets.
        asset.packageName = null;
        send("setStreamUrl", asset);
        assertEquals("file:///android_asset/flutter_assets/clip.mp4", player.getMedia().getUri().toString());
    }

    @Test
    public void transportAnswersAndReportsEvents() {
        List<Object> events = new ArrayList<>();
        // Each player has its own event channel, suffixed with its id.
        String eventChannel = "flutter_video_plugin/getVideoEvents_1";
        engine.dart.setMessageHandler(eventChannel, (bytes, reply) -> events.add(ValueCodec.INSTANCE.decode(bytes)));
        // A "listen" call from the Dart side subscribes it; events then reach the handler set just
        // above.
        engine.dart.send(eventChannel, ValueCodec.INSTANCE.encode(Arrays.asList("listen", null)), reply -> { });
        MediaPlayer player = create();
        // Duration is set directly on the stub media, which the duration channel then reports.
        player.getMedia().duration = 90000;
        send("play", id(1));
        assertEquals(true, value("isPlaying", 1));
        assertEquals(true, value("isSeekable", 1));
        send("seekTo", number(5000L));
        assertEquals(5000L, value("position", 1));
        assertEquals(90000L, value("duration", 1));
        send("pause", id(1));
        assertEquals(false, value("isPlaying", 1));
        send("stop", id(1));
        assertEquals(0L, value("position", 1));
        // setLooping with true adds the "--loop" option to the media.
        send("setLooping", new SharedAdapter(1L, true, 10, false));
        assertEquals(Collections.singletonList("--loop"), player.getMedia().options);
        Map<String, Object> playing = new HashMap<>();
        playing.put("event", "playing");
        playing.put("position", 0L);
        // The first event is a playing event at position 0, and this sequence produces three
        // events in all.
        assertEquals(Collections.singletonList(playing), events.get(0));
        assertEquals(3, events.size());
    }

    @Test
    public void volumeIsClampedAndSpeedKept() {
        // Before create, getters answer the sentinel -1 (or -1.0 for speed) instead of failing.
        assertEquals(-1L, value("getVolume", 1));
        assertEquals(-1.0, value("getPlaybackSpeed", 1));
        assertEquals(-1L, value("position", 1));
        create();
        // Volume is clamped to 0..100: 150 reads back as 100 and -5 as 0.
        send("setVolume", number(150L));
        assertEquals(100L, value("getVolume", 1));
        send("setVolume", number(-5L));
        assertEquals(0L, value("getVolume", 1));
        send("setPlaybackSpeed", fraction(1.5));
        assertEquals(1.5, value("getPlaybackSpeed", 1));
    }

    @Test
    public void tracksSlavesAndDelays() {
        MediaPlayer player = create();
        SlaveMessage slave = new SlaveMessage();
        slave.playerId = 1L;
        slave.uri = "file:///sdcard/dub.mp3";
        slave.select = true;
        send("addAudioTrack", slave);
        // Track names are the last segment of the slave's uri, keyed from 0; the added, selected
        // track becomes track 0 while the count reads 2.
        assertEquals(Collections.singletonMap(0, "dub.mp3"), value("getAudioTracks", 1));
        assertEquals(2L, value("getAudioTracksCount", 1));
        assertEquals(0L, value("getAudioTrack", 1));
        // -1 is accepted as a track id and read back unchanged.
        send("setAudioTrack", number(-1L));
        assertEquals(-1L, value("getAudioTrack", 1));
        slave.uri = "file:///sdcard/en.srt";
        slave.select = false;
        send("addSubtitleTrack", slave);
        assertEquals(Collections.singletonMap(0, "en.srt"), value("getSpuTracks", 1));
        send("setSpuTrack", number(0L));
        assertEquals(0L, value("getSpuTrack", 1));
        assertEquals(2L, value("getSpuTracksCount", 1));
        send("setAudioDelay", number(300L));
        send("setSpuDelay", number(-200L));
        assertEquals(300L, value("getAudioDelay", 1));
        assertEquals(-200L, value("getSpuDelay", 1));
        assertEquals(Collections.emptyMap(), value("getVideoTracks", 1));
        assertEquals(0L, value("getVideoTracksCount", 1));
        // Video tracks are keyed in insertion order; two tracks give a count of 3, while the empty
        // list gave 0.
        player.getMedia().videoTracks.addAll(Arrays.asList("main", "angle"));
        assertEquals(Map.of(0, "main", 1, "angle"), value("getVideoTracks", 1));
        assertEquals(3L, value("getVideoTracksCount", 1));
        // Id 3 names no track and leaves the selection at -1, while id 1 selects the second track.
        send("setVideoTrack", number(3L));
        assertEquals(-1L, value("getVideoTrack", 1));
        send("setVideoTrack", number(1L));
        assertEquals(1L, value("getVideoTrack", 1));
    }

    @Test
    public void scaleAndAspectRatio() {
        // Before create, the aspect ratio reads as an empty string and the scale as -1.0.
        assertEquals("", value("getVideoAspectRatio", 1));
        assertEquals(-1.0, value("getVideoScale", 1));
        create();
        send("setVideoScale", fraction(0.5));
        send("setVideoAspectRatio", text("16:9"));
        assertEquals(0.5, value("getVideoScale", 1));
        assertEquals("16:9", value("getVideoAspectRatio", 1));
    }

    @Test
    public void snapshotsOfTheView() throws Exception {
        view.layout(0, 0, 64, 48);
        MediaPlayer player = create();
        // The synchronous snapshot answers with Base64 text; flag 2 is NO_WRAP, and the decoded
        // image must not be empty.
        String jpeg = ((TextJoiner) send("takeSnapshot", id(1)).get(0)).text;
        assertTrue(Base64.decode(jpeg, 2).length > 0);
        // The async snapshot runs on the instance's executor, so shutting it down and awaiting
        // termination ensures the task has run before the count is checked.
        registry.takeSnapshotAsync(id(1));
        ((ExecutorService) player().executor).shutdown();
        ((ExecutorService) player().executor).awaitTermination(5, TimeUnit.SECONDS);
        assertEquals(1, player.snapshots);
    }

    @Test
    public void renderersAreListedScannedAndCastTo() {
        // A fake mdns service with one device, found only once scanning starts.
        RendererDiscoverer.SERVICES.add(new RendererDiscoverer.Description("mdns", "Bonjour"));
        RendererDiscoverer.DEVICES.put("mdns", Collections.singletonList(new RendererItem("tv1", "Living room")));
        // Before create there are no renderer devices to report.
        assertEquals(Collections.emptyMap(), value("getRendererDevices", 1));
        MediaPlayer player = create();
        assertEquals(Collections.singletonList("mdns"), value("getAvailableRendererServices", 1));
        // Stopping a scan or casting before any scan still answers with a single-element reply,
        // and the player is then playing.
        assertEquals(1, send("stopRendererScanning", id(1)).size());
        assertEquals(1, send("castToRenderer", text("tv1")).size());
        assertTrue(player.isPlaying());
        // Scanning maps each found device's name to its display name and holds a multicast lock.
        send("startRendererScanning", id(1));
        assertEquals(Collections.singletonMap("tv1", "Living room"), value("getRendererDevices", 1));
        assertTrue(player().multicastLock.isHeld());
        // Casting to a found device sets it as the player's renderer while playback continues.
        send("castToRenderer", text("tv1"));
        assertEquals("tv1", player.renderer.name);
        assertTrue(player.isPlaying());
        // Stopping the scan drops the renderer, releases and clears the lock, and empties the
        // device list.
        send("stopRendererScanning", id(1));
        assertNull(player.renderer);
        assertNull(player().multicastLock);
        assertEquals(Collections.emptyMap(), value("getRendererDevices", 1));
    }

    @Test
    public void recordingStartsAndStops() {
        // stopRecording answers true even before any player exists.
        assertEquals(true, value("stopRecording", 1));
        MediaPlayer player = create();
        // startRecording answers true and hands the path to the media player; stopping clears it.
        assertEquals(true, ((BooleanMessage) send("startRecording", text("/sdcard/rec")).get(0)).value);
        assertEquals("/sdcard/rec", player.recordingPath);
        assertEquals(true, value("stopRecording", 1));
        assertNull(player.recordingPath);
    }

    @Test
    public void disposeReleasesAndInitializeEmptiesTheRegistry() {
        MediaPlayer player = create();
        // Dispose releases the media player, its libVLC and the view's texture, but the disposed
        // instance stays in the registry, so getters answer the sentinel again.
        send("dispose", id(1));
        assertTrue(player().disposed);
        assertTrue(player.released && player.libVlc.released);
        assertTrue(((LoopbackEngine.Texture) view.textureEntry).released);
        assertEquals(-1L, value("getVolume", 1));
        // initialize empties the registry, so getVolume then fails with the error code
        // "NullPointerException".
        send("initialize", null);
        assertEquals("NullPointerException", send("getVolume", id(1)).get(0));
    }

    @Test
    public void setupWithoutRegistryUnbindsEveryChannel() {
        // 47 channels are bound under the api prefix; setup with a null handler unbinds every one,
        // leaving only the event channel, and an unbound channel answers null.
        long bound = engine.platformListeners.keySet().stream().filter(name -> name.startsWith("dev.flutter.pigeon.VlcPlayerApi.")).count();
        assertEquals(47, bound);
        MultiChannelHandler.setup(engine, null);
        assertEquals(Collections.singleton("flutter_video_plugin/getVideoEvents_1"), engine.platformListeners.keySet());
        assertNull(send("getVolume", id(1)));
    }
}
