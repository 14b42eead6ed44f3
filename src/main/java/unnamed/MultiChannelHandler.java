/*
 * Packs many unrelated roles into one class: the integer kind picks the role, and the three
 * untyped slots payload, context and state hold different objects for each role. The roles are a
 * per-id table of VLC players that serves the channel names registered in setup, method- and
 * event-channel wrappers over a ChannelMessenger, a recursive startup initializer, a trimmed line
 * reader, a key-event router that tracks redispatched events, an upload job scheduler, a stream
 * extractor selector, a background loader with retry-aware errors, and secure-storage callbacks
 * chained through onSuccess and onError. Each method casts the slots to the types its own
 * constructor stored, so a caller must use an instance built for that role.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricManager.Authenticators;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.os.Trace;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.view.TextureRegistry;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Adler32;

import javax.crypto.Cipher;

import online.ayamedia.aya_media.R;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.RendererDiscoverer;
import org.videolan.libvlc.RendererItem;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * The interface methods belong to different roles: onMethodCall reads the event-channel layout,
 * throwIfFailed the loader layout, and onSuccess/onError the storage-callback layouts. Calling one
 * on an instance of another kind fails with ClassCastException at the first slot cast.
 */
public final class MultiChannelHandler implements ErrorThrower, BinaryMessageListener, ResultCallback {
    /**
     * Created lazily by getInstanceFor under instanceLock. Being volatile, a thread that reads it
     * as non-null also sees the fields set by the constructor.
     */
    public static volatile MultiChannelHandler sharedInstance;
    /**
     * Created lazily by getInstance with no lock, and holds the kind-17 instance that owns the
     * engine loader and the thread pool.
     */
    public static MultiChannelHandler defaultInstance;
    /**
     * Monitor used only by getInstanceFor for its second null check and the construction.
     */
    public static final Object instanceLock = new Object();
    /**
     * Shared retry actions for action types 0, 2 and 3. The delay argument equals Long.MIN_VALUE +
     * 1 and is the same for all three.
     */
    public static final LoadRetryAction ACTION_TYPE_0 = new LoadRetryAction(0, -9223372036854775807L, false);
    public static final LoadRetryAction ACTION_TYPE_2 = new LoadRetryAction(2, -9223372036854775807L, false);
    public static final LoadRetryAction ACTION_TYPE_3 = new LoadRetryAction(3, -9223372036854775807L, false);
    // Selects which role this instance plays; the three slots below are interpreted per kind.
    public int kind;
    /**
     * First slot. It holds the player LongSparseArray (kind 25), the messenger (channel kinds),
     * the ReleasableExecutor (kind 1), the backend name (builder), the responder array (kind 29)
     * or the storage forwarder, depending on the role.
     */
    public Object payload;
    /**
     * Second slot. It holds, for example, the codec for channel kinds, the fatal IOException for
     * the loader, the peeked line for the reader and the PeekableInput for extraction.
     */
    public Object context;
    /**
     * Third slot. It holds, for example, the channel name, the active load, the chosen extractor,
     * the redispatched-event set or the pending-line queue.
     */
    public Object state;

    /**
     * When the first argument is null it becomes libapp.so, and a null second argument becomes
     * flutter_assets. The third is stored as given, null included.
     */
    public MultiChannelHandler(String libraryName, String assetsFolder, String third) {
        this.kind = 16;
        if (libraryName == null) {
            libraryName = "libapp.so";
        }
        this.payload = libraryName;
        if (assetsFolder == null) {
            assetsFolder = "flutter_assets";
        }
        this.state = assetsFolder;
        this.context = third;
    }

    /**
     * Kind 16: the engine's key of an app asset, under the assets folder held in state.
     */
    public String keyForAsset(String asset) {
        return (String) this.state + "/" + asset;
    }

    /**
     * Kind 16: the key of an asset that a package brings, under packages/<package>/.
     */
    public String keyForPackageAsset(String asset, String packageName) {
        return keyForAsset("packages/" + packageName + "/" + asset);
    }

    /**
     * Builds the shared instance on first use. A cached thread pool with a counting factory goes
     * both into the EngineLoader (marked neither started nor initialized, with a fresh FlutterJNI)
     * and into the context slot, so both use the same pool. Later calls return the stored instance
     * and ignore any change in state.
     */
    public static MultiChannelHandler getInstance() {
        if (defaultInstance == null) {
            ContractHolder contractHolder = new ContractHolder(26);
            CountingThreadFactory threadFactory = new CountingThreadFactory();
            threadFactory.threadCount = 0;
            ExecutorService threadPool = Executors.newCachedThreadPool(threadFactory);
            FlutterJNI flutterJNI = new FlutterJNI();
            EngineLoader engineLoader = new EngineLoader();
            engineLoader.initialized = false;
            engineLoader.initStarted = false;
            engineLoader.flutterJNI = flutterJNI;
            engineLoader.executorService = threadPool;
            MultiChannelHandler instance = new MultiChannelHandler(17);
            instance.payload = engineLoader;
            instance.state = contractHolder;
            instance.context = threadPool;
            defaultInstance = instance;
        }
        return defaultInstance;
    }

    /**
     * Registers a stream-event listener on the holder's audio track through an executor built from
     * a newly created handler, so callbacks are delivered through that handler. The listener keeps
     * a reference back to this instance, and both the handler and the listener are kept in the
     * slots.
     */
    public MultiChannelHandler(AudioTrackHolder trackHolder) {
        this.kind = 4;
        this.context = trackHolder;
        Handler handler = (Handler) (this.payload = PlatformUtil.createHandler(null));
        TrackStreamListener streamListener = new TrackStreamListener(this);
        this.state = streamListener;
        trackHolder.audioTrack.registerStreamEventCallback(new HandlerBackedExecutor(0, handler), streamListener);
    }

    /**
     * Shortcut for a kind-14 channel that uses the default method codec. Through the four-argument
     * constructor, messenger goes to payload, name to state and codec to context.
     */
    public MultiChannelHandler(ChannelMessenger messenger, String name) {
        this(messenger, name, DefaultMethodCodec.INSTANCE, 14);
    }

    /**
     * Player registry. Each VLC method below looks up its player by the id in the message and uses
     * the result without a null check, so the id must already be registered.
     */
    public MultiChannelHandler() {
        this.kind = 25;
        this.payload = new LongSparseArray();
    }

    /**
     * The plugin's set-up on an engine: a registry whose two asset resolvers use the app bundle's
     * (kind 16) asset keys, bound to the player channels of the messenger.
     */
    public static MultiChannelHandler attachPlayers(ChannelMessenger messenger, MultiChannelHandler appBundle) {
        MultiChannelHandler registry = new MultiChannelHandler();
        registry.context = new AssetResolver(appBundle);
        registry.state = new AssetResolver(appBundle);
        setup(messenger, registry);
        return registry;
    }

    /**
     * The plugin's set-up of the secure storage on an engine: a storage for the context, bound to
     * the method channel of this name on the messenger.
     */
    public static SecureStorage attachStorage(ChannelMessenger messenger, Context context, String name) {
        SecureStorage storage = new SecureStorage(context);
        new ChannelTask(messenger, name, DefaultMethodCodec.INSTANCE, null).setMethodHandler(storage);
        return storage;
    }

    /**
     * Makes the view of the player that the engine asks for under this id: a texture view on a new
     * engine texture, with the player's event channel, and registers the player under the id.
     */
    public VlcTextureView createPlayerView(Context context, long id, TextureRegistry textures, ChannelMessenger messenger) {
        VlcTextureView view = new VlcTextureView(context);
        VlcPlayerInstance player = new VlcPlayerInstance(context, view, textures.createSurfaceTexture());
        view.setTextureEntry(player.textureEntry);
        new MultiChannelHandler(messenger, "flutter_video_plugin/getVideoEvents_" + id).setStreamHandler(player);
        ((LongSparseArray) this.payload).put(id, player);
        return view;
    }

    /**
     * Disposes every registered player and empties the registry, so a restarted caller begins
     * with none.
     */
    public void initialize() {
        LongSparseArray players = (LongSparseArray) this.payload;
        for (int index = 0; index < players.size(); index++) {
            ((VlcPlayerInstance) players.valueAt(index)).dispose();
        }
        players.clear();
    }

    /**
     * Marks the player disposed and releases what it holds. It stays registered, so the checks of
     * disposed still find it.
     */
    public void dispose(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        player.dispose();
    }

    public void stop(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * -1 stands for no media player. Otherwise the selected video track id is returned.
     */
    public LongValueMessage getVideoTrack(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        LongValueMessage result = new LongValueMessage(4);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Long.valueOf(mediaPlayer == null ? -1 : mediaPlayer.getVideoTrack());
        return result;
    }

    /**
     * Type 0 marks an asset. Its uri is turned into an asset key, through the resolver in context
     * when a package name is given and through the resolver in state otherwise. Any other type
     * passes the uri unchanged and tells loadMedia it is not an asset.
     */
    public void createPlayerWithOptions(MediaSourceMessage message) {
        boolean isAsset;
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(((Long) message.playerId).longValue());
        String location = (String) message.uri;
        long type = ((Long) message.type).longValue();
        String packageName = (String) message.packageName;
        if (type == 0) {
            if (packageName != null) {
                AssetResolver packageResolver = (AssetResolver) this.context;
                String asset = (String) message.uri;
                location = packageResolver.lookup.keyForPackageAsset(asset, packageName);
            } else {
                AssetResolver assetResolver = (AssetResolver) this.state;
                location = assetResolver.lookup.keyForAsset((String) message.uri);
            }
            isAsset = true;
        } else {
            isAsset = false;
        }
        player.loadMedia(location, isAsset, (Boolean) message.autoPlay, (Long) message.hwAcc);
    }

    /**
     * Pauses only when a player exists and is playing, so a call while already paused does
     * nothing.
     */
    public void pausePlayback(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            player.mediaPlayer.pause();
        }
    }

    /**
     * Starts only when a player exists and is not already playing, the mirror of pausePlayback.
     */
    public void startPlayback(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            player.mediaPlayer.play();
        }
    }

    /**
     * Reports how far extractStream's current input has been read, or -1 when extractStream has
     * not run yet.
     */
    public long getCurrentPosition() {
        PeekableInput input = (PeekableInput) this.context;
        return input != null ? input.position : -1L;
    }

    /**
     * The result starts false and is overwritten. A missing media player therefore reports false,
     * never null.
     */
    public BooleanMessage isPlaying(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        BooleanMessage result = new BooleanMessage(4, false);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Boolean.valueOf(mediaPlayer != null && mediaPlayer.isPlaying());
        return result;
    }

    public BooleanMessage isSeekable(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        BooleanMessage result = new BooleanMessage(4, false);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Boolean.valueOf(mediaPlayer != null && mediaPlayer.isSeekable());
        return result;
    }

    /**
     * The option string is added to the current media only. With no media player or no media
     * loaded, the flag is silently dropped.
     */
    public void setLooping(SharedAdapter message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(((Long) message.first).longValue());
        boolean looping = ((Boolean) message.second).booleanValue();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer != null && mediaPlayer.getMedia() != null) {
            player.mediaPlayer.getMedia().addOption(looping ? "--loop" : "--no-loop");
        }
    }

    /**
     * The Long time is narrowed to int before setTime. For example, 2,147,483,648 would become
     * -2,147,483,648.
     */
    public void seekTo(LongValueMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        int time = ((Long) message.value).intValue();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.setTime(time);
        }
    }

    /**
     * Reports -1 when no media player exists, which callers can tell apart from a real position of
     * 0.
     */
    public LongValueMessage position(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        LongValueMessage result = new LongValueMessage(2);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Long.valueOf(mediaPlayer == null ? -1L : mediaPlayer.getTime());
        return result;
    }

    /**
     * Same -1 convention as position, taken from the player's length.
     */
    public LongMessage duration(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        LongMessage result = new LongMessage();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Long.valueOf(mediaPlayer == null ? -1L : mediaPlayer.getLength());
        return result;
    }

    /**
     * Clamps to the range 0..100 before the int cast, so the cast never overflows. For example,
     * 150 becomes 100 and -5 becomes 0. Without a media player the value is discarded.
     */
    public void setVolume(LongValueMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        long volume = ((Long) message.value).longValue();
        if (player.mediaPlayer == null) {
            return;
        }
        player.mediaPlayer.setVolume((int) Math.max(0L, Math.min(100L, volume)));
    }

    /**
     * -1 marks a missing media player. Otherwise the player's own volume is reported.
     */
    public LongValueMessage getVolume(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        LongValueMessage result = new LongValueMessage(5);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Long.valueOf(mediaPlayer == null ? -1 : mediaPlayer.getVolume());
        return result;
    }

    /**
     * The rate is narrowed from double to float, so very precise speeds lose digits. Nothing
     * happens without a media player.
     */
    public void setPlaybackSpeed(DoubleMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        double speed = ((Double) message.value).doubleValue();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setRate((float) speed);
    }

    /**
     * The float -1.0f is widened to the double -1.0 when no player exists.
     */
    public DoubleMessage getPlaybackSpeed(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        DoubleMessage result = new DoubleMessage(0);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Double.valueOf(mediaPlayer == null ? -1.0f : mediaPlayer.getRate());
        return result;
    }

    /**
     * The track id is narrowed from Long to int. The call is ignored when there is no media
     * player.
     */
    public void setAudioTrack(LongValueMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        int trackId = ((Long) message.value).intValue();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setAudioTrack(trackId);
    }

    /**
     * -1 stands for no media player. Otherwise the selected audio track id is returned.
     */
    public LongValueMessage getAudioTrack(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        LongValueMessage result = new LongValueMessage(0);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Long.valueOf(mediaPlayer == null ? -1 : mediaPlayer.getAudioTrack());
        return result;
    }

    /**
     * Builds a map from track id to name and skips entries with a negative id. A missing player or
     * a null track array yields an empty map, not null, and a repeated id keeps the last name.
     */
    public MapMessage getAudioTracks(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        MapMessage result = new MapMessage();
        HashMap tracks = new HashMap();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            result.map = tracks;
            return result;
        }
        MediaPlayer.TrackDescription[] audioTracks = mediaPlayer.getAudioTracks();
        if (audioTracks != null) {
            int length = audioTracks.length;
            for (int index = 0; index < length; index++) {
                if (audioTracks[index].id >= 0) {
                    tracks.put(Integer.valueOf(audioTracks[index].id), audioTracks[index].name);
                }
            }
        }
        result.map = tracks;
        return result;
    }

    /**
     * Passes the delay through unchanged, with no range check. It is ignored without a media
     * player.
     */
    public void setAudioDelay(LongValueMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        long delay = ((Long) message.value).longValue();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setAudioDelay(delay);
    }

    /**
     * -1 is returned when there is no player, so a real delay of -1 cannot be told apart from no
     * player.
     */
    public LongValueMessage getAudioDelay(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        LongValueMessage result = new LongValueMessage(1);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Long.valueOf(mediaPlayer == null ? -1L : mediaPlayer.getAudioDelay());
        return result;
    }

    /**
     * Parses the string into a Uri and adds it as slave type 1. The select flag is passed on to
     * addSlave.
     */
    public void addAudioSlave(SlaveMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        String uri = message.uri;
        boolean select = message.select.booleanValue();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.addSlave(1, Uri.parse(uri), select);
    }

    /**
     * The Long id is narrowed to int, the same as for the audio and video track setters.
     */
    public void setSpuTrack(LongValueMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        int trackId = ((Long) message.value).intValue();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setSpuTrack(trackId);
    }

    /**
     * -1 stands for no player. Otherwise the current subtitle track id is returned.
     */
    public LongValueMessage getSpuTrack(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        LongValueMessage result = new LongValueMessage(3);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Long.valueOf(mediaPlayer == null ? -1 : mediaPlayer.getSpuTrack());
        return result;
    }

    /**
     * Same filtering as getAudioTracks: negative ids are skipped, and an empty map is returned
     * when there is no player or no track list.
     */
    public MapMessage getSpuTracks(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        MapMessage result = new MapMessage();
        HashMap tracks = new HashMap();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            result.map = tracks;
            return result;
        }
        MediaPlayer.TrackDescription[] spuTracks = mediaPlayer.getSpuTracks();
        if (spuTracks != null) {
            int length = spuTracks.length;
            for (int index = 0; index < length; index++) {
                if (spuTracks[index].id >= 0) {
                    tracks.put(Integer.valueOf(spuTracks[index].id), spuTracks[index].name);
                }
            }
        }
        result.map = tracks;
        return result;
    }

    /**
     * Forwards the delay unchanged when a media player exists.
     */
    public void setSpuDelay(LongValueMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        long delay = ((Long) message.value).longValue();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setSpuDelay(delay);
    }

    /**
     * Uses the same -1 convention as getAudioDelay.
     */
    public LongValueMessage getSpuDelay(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        LongValueMessage result = new LongValueMessage(1);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Long.valueOf(mediaPlayer == null ? -1L : mediaPlayer.getSpuDelay());
        return result;
    }

    /**
     * Same as addAudioSlave but adds the Uri as slave type 0.
     */
    public void addSubtitleSlave(SlaveMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        String uri = message.uri;
        boolean select = message.select.booleanValue();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.addSlave(0, Uri.parse(uri), select);
    }

    /**
     * Forwards the string as given, null included, to the media player.
     */
    public void setAspectRatio(StringMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        String aspectRatio = message.value;
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setAspectRatio(aspectRatio);
    }

    /**
     * Returns an empty string, not null, when there is no player. When a player exists, its own
     * value is returned, which may be null.
     */
    public StringMessage getAspectRatio(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        StringMessage result = new StringMessage();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = mediaPlayer == null ? "" : mediaPlayer.getAspectRatio();
        return result;
    }

    /**
     * The Double is narrowed to float before it is passed on.
     */
    public void setScale(DoubleMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        float scale = ((Double) message.value).floatValue();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setScale(scale);
    }

    /**
     * Returns -1.0 when there is no player, the same as getPlaybackSpeed.
     */
    public DoubleMessage getScale(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        DoubleMessage result = new DoubleMessage(1);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Double.valueOf(mediaPlayer == null ? -1.0f : mediaPlayer.getScale());
        return result;
    }

    /**
     * -1 stands for no player. Otherwise the player's audio track count is returned.
     */
    public LongMessage getAudioTracksCount(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        LongMessage result = new LongMessage();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Long.valueOf(mediaPlayer == null ? -1 : mediaPlayer.getAudioTracksCount());
        return result;
    }

    public LongMessage getSpuTracksCount(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        LongMessage result = new LongMessage();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Long.valueOf(mediaPlayer == null ? -1 : mediaPlayer.getSpuTracksCount());
        return result;
    }

    /**
     * The track id is narrowed to int, as in setAudioTrack.
     */
    public void setVideoTrack(LongValueMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        int trackId = ((Long) message.value).intValue();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setVideoTrack(trackId);
    }

    public LongMessage getVideoTracksCount(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        LongMessage result = new LongMessage();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        result.value = Long.valueOf(mediaPlayer == null ? -1 : mediaPlayer.getVideoTracksCount());
        return result;
    }

    /**
     * Same id-to-name mapping as the other track lists, skipping negative ids.
     */
    public MapMessage getVideoTracks(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        MapMessage result = new MapMessage();
        HashMap tracks = new HashMap();
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            result.map = tracks;
            return result;
        }
        MediaPlayer.TrackDescription[] videoTracks = mediaPlayer.getVideoTracks();
        if (videoTracks != null) {
            int length = videoTracks.length;
            for (int index = 0; index < length; index++) {
                if (videoTracks[index].id >= 0) {
                    tracks.put(Integer.valueOf(videoTracks[index].id), videoTracks[index].name);
                }
            }
        }
        result.map = tracks;
        return result;
    }

    /**
     * Copies the texture view's current frame, compresses it as JPEG at quality 100 and
     * Base64-encodes it with NO_WRAP, so the text has no line breaks. Without a texture
     * view the text is empty.
     */
    public TextJoiner takeSnapshot(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        TextJoiner result = new TextJoiner(7);
        TextureView textureView = player.textureView;
        String snapshot;
        if (textureView == null) {
            snapshot = "";
        } else {
            Bitmap bitmap = textureView.getBitmap();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
            snapshot = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        }
        result.text = snapshot;
        return result;
    }

    /**
     * Skips disposed players and players without a media player. Otherwise the media player is
     * handed to a task on the player's executor, so this method returns before the snapshot work
     * runs.
     */
    public void takeSnapshotAsync(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        if (player.disposed) {
            return;
        }
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        player.executor.execute(new TaskRunnable(17, mediaPlayer));
    }

    /**
     * Maps each discovered renderer's name to its display name. A player that never scanned has a
     * null list and gives an empty map, and a duplicate name keeps the last display name.
     */
    public MapMessage getRendererNames(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        MapMessage result = new MapMessage();
        HashMap names = new HashMap();
        ArrayList items = player.rendererItems;
        if (items != null) {
            int size = items.size();
            for (int index = 0; index < size; index++) {
                RendererItem rendererItem = (RendererItem) items.get(index);
                names.put(rendererItem.name, rendererItem.displayName);
            }
        }
        result.map = names;
        return result;
    }

    /**
     * Builds LibVLC from the message options, creates a MediaPlayer, sizes its output to the
     * texture view and binds the surface texture. It then links the view and player and installs
     * the event listener, and only after that resolves the uri and loads the media, so the
     * listener is in place before loading starts.
     */
    public void create(CreateMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(((Long) message.playerId).longValue());
        ArrayList libVlcOptions = new ArrayList();
        // Copies every option string into a fresh list, which is also kept on the player. An empty
        // list gives a LibVLC built with no extra options.
        if (((List) message.options).size() > 0) {
            Iterator it = ((List) message.options).iterator();
            while (it.hasNext()) {
                libVlcOptions.add((String) it.next());
            }
        }
        player.options = libVlcOptions;
        player.libVlc = new LibVLC(player.context, libVlcOptions);
        MediaPlayer mediaPlayer = new MediaPlayer(player.libVlc);
        player.mediaPlayer = mediaPlayer;
        IVLCVout vout = mediaPlayer.getVLCVout();
        VlcTextureView textureView = player.textureView;
        // Uses the view's current size. A view that has not been laid out yet reports 0 by 0.
        vout.setWindowSize(textureView.getWidth(), textureView.getHeight());
        player.mediaPlayer.getVLCVout().setVideoSurface(textureView.getSurfaceTexture());
        textureView.setTextureEntry(player.textureEntry);
        textureView.setMediaPlayer(player.mediaPlayer);
        player.mediaPlayer.setVideoTrackEnabled(true);
        player.mediaPlayer.setEventListener(new PlayerEventListener(player));
        String location = (String) message.uri;
        // Type 0 again marks an asset, resolved the same way as in createPlayerWithOptions.
        boolean isAsset = ((Long) message.type).longValue() == 0;
        String packageName = (String) message.packageName;
        if (isAsset) {
            if (packageName != null) {
                AssetResolver packageResolver = (AssetResolver) this.context;
                location = packageResolver.lookup.keyForPackageAsset(location, packageName);
            } else {
                AssetResolver assetResolver = (AssetResolver) this.state;
                location = assetResolver.lookup.keyForAsset((String) message.uri);
            }
        }
        player.loadMedia(location, isAsset, (Boolean) message.autoPlay, (Long) message.hwAcc);
    }

    /**
     * Runs only when LibVLC exists, the player is not disposed and no discoverers are active, so
     * repeated calls during a scan do nothing. A multicast lock is created and acquired once. Then
     * one discoverer is started for each available description.
     */
    public void startRendererScanning(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        if (player.libVlc != null && !player.disposed && player.rendererDiscoverers.isEmpty()) {
            WifiManager wifiManager = (WifiManager) player.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && player.multicastLock == null) {
                WifiManager.MulticastLock multicastLock = wifiManager.createMulticastLock("sample-tv-discovery");
                player.multicastLock = multicastLock;
                // A lock that is not reference-counted is freed by one release, however many times
                // it was acquired.
                multicastLock.setReferenceCounted(false);
                player.multicastLock.acquire();
            }
            player.rendererDiscoverers = new ArrayList();
            player.rendererItems = new ArrayList();
            for (RendererDiscoverer.Description description : RendererDiscoverer.list(player.libVlc)) {
                RendererDiscoverer rendererDiscoverer = new RendererDiscoverer(player.libVlc, description.name);
                try {
                    rendererDiscoverer.setEventListener(new RendererEventListener(player));
                    rendererDiscoverer.start();
                    player.rendererDiscoverers.add(rendererDiscoverer);
                } catch (Exception unused) {
                    rendererDiscoverer.setEventListener(null);
                }
            }
        }
    }

    /**
     * Stops and detaches every discoverer, empties both lists and releases the multicast lock if
     * it is held. It then pauses, clears the renderer and calls play, which resumes playback even
     * if it was paused before.
     */
    public void stopRendererScanning(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        if (player.mediaPlayer != null && !player.disposed) {
            Iterator it = player.rendererDiscoverers.iterator();
            while (it.hasNext()) {
                RendererDiscoverer rendererDiscoverer = (RendererDiscoverer) it.next();
                rendererDiscoverer.stop();
                rendererDiscoverer.setEventListener(null);
            }
            player.rendererDiscoverers.clear();
            if (player.rendererItems != null) {
                player.rendererItems.clear();
            }
            WifiManager.MulticastLock multicastLock = player.multicastLock;
            if (multicastLock != null && multicastLock.isHeld()) {
                player.multicastLock.release();
            }
            player.multicastLock = null;
            MediaPlayer mediaPlayer = player.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                player.mediaPlayer.setRenderer(null);
                player.mediaPlayer.play();
            }
        }
    }

    /**
     * Lists the names of the discovery services LibVLC offers, not the devices found. The list is
     * empty when LibVLC has not been created.
     */
    public ListMessage getRendererDevices(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        ListMessage result = new ListMessage();
        LibVLC libVLC = player.libVlc;
        ArrayList list;
        if (libVLC == null) {
            list = new ArrayList();
        } else {
            RendererDiscoverer.Description[] descriptions = RendererDiscoverer.list(libVLC);
            list = new ArrayList();
            for (RendererDiscoverer.Description description : descriptions) {
                list.add(description.name);
            }
        }
        result.list = list;
        return result;
    }

    /**
     * Does nothing without a media player or after disposal. A playing player is paused before the
     * renderer is switched, and play is called afterwards in every case.
     */
    public void playRenderer(StringMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        String rendererName = message.value;
        if (player.mediaPlayer == null || player.disposed) {
            return;
        }
        if (player.mediaPlayer.isPlaying()) {
            player.mediaPlayer.pause();
        }
        ArrayList items = player.rendererItems;
        int size = items == null ? 0 : items.size();
        int index = 0;
        RendererItem rendererItem;
        // Linear search by name. The loop stops at the first item whose name equals the request.
        // When the list runs out, rendererItem is null, so setRenderer(null) is called.
        do {
            if (index >= size) {
                rendererItem = null;
                break;
            }
            rendererItem = (RendererItem) items.get(index);
            index++;
        } while (!rendererItem.name.equals(rendererName));
        player.mediaPlayer.setRenderer(rendererItem);
        player.mediaPlayer.play();
    }

    /**
     * Uses the media player directly, so a player must already be created. The result reports what
     * record returned for the given path.
     */
    public BooleanMessage startRecording(StringMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.playerId.longValue());
        String path = message.value;
        Boolean recording = Boolean.valueOf(player.mediaPlayer.record(path));
        BooleanMessage result = new BooleanMessage(4, false);
        result.value = recording;
        return result;
    }

    /**
     * record(null) is passed to the player. When there is no media player, true is reported
     * without any call.
     */
    public BooleanMessage toggleRecording(LongMessage message) {
        VlcPlayerInstance player = (VlcPlayerInstance) ((LongSparseArray) this.payload).get(message.value.longValue());
        MediaPlayer mediaPlayer = player.mediaPlayer;
        Boolean stopped = mediaPlayer == null ? Boolean.TRUE : Boolean.valueOf(mediaPlayer.record(null));
        BooleanMessage result = new BooleanMessage(4, false);
        result.value = stopped;
        return result;
    }

    /**
     * Storage migration step (kind 18): the task goes to context, the cipher to state and the
     * collected data to payload. onSuccess case 18 reads them back from these slots.
     */
    public MultiChannelHandler(MigrationTask task, Cipher cipher, HashMap entries) {
        this.kind = 18;
        this.context = task;
        this.state = cipher;
        this.payload = entries;
    }

    /**
     * General constructor: first goes to payload, second to state, third to context. The channel
     * kinds 6 and 14 thereby hold messenger, channel name and codec, the layout that
     * setMessageHandler, setStreamHandler, sendEvent and onMethodCall read.
     */
    public MultiChannelHandler(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.payload = first;
        this.state = second;
        this.context = third;
    }

    /**
     * Takes the same arguments as the four-argument constructor but stores first in context,
     * second in payload and third in state; the boolean only selects this overload. Storage kinds
     * 19 and 21 are built this way, matching how onSuccess reads them.
     */
    public MultiChannelHandler(Object first, Object second, Object third, int kind, boolean unused) {
        this.kind = kind;
        this.context = first;
        this.payload = second;
        this.state = third;
    }

    /**
     * Stores one object in payload with the other slots left null, as for the loader role.
     */
    public MultiChannelHandler(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Loader role (kind 1). A single-thread executor whose threads are named with the fixed prefix
     * followed by the suffix is wrapped with a releaser that cancelLoad calls when it is done.
     */
    public MultiChannelHandler(String threadSuffix) {
        this(1, new ReleasableExecutor(
                Executors.newSingleThreadExecutor(new NamedThreadFactory("ExoPlayer:Loader:".concat(threadSuffix), 1)),
                new SharedFunctions(3)));
    }

    public MultiChannelHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 12: the map in payload records which key each handle holds, and releaseLoader consumes
     * it.
     */
    public MultiChannelHandler(ResourceEngine engine, ResourceKey key) {
        this.kind = 12;
        this.context = engine;
        this.payload = new HashMap();
        this.state = key;
    }

    /**
     * Keeps the context only weakly, so this listener does not keep it alive. The device-id
     * listener is registered with an executor built on a handler for the player's looper.
     */
    public MultiChannelHandler(PlayerCore player, Context context) {
        this.kind = 15;
        this.context = player;
        this.payload = new WeakReference(context);
        DeviceIdListener listener = new DeviceIdListener(this);
        this.state = listener;
        LoopHandler handler = player.clock.createHandler(player.looper, null);
        context.registerDeviceIdChangeListener(new HandlerBackedExecutor(1, handler), listener);
    }

    /**
     * Appends a silence trimmer and a rate processor after the given stages. For example, 2 stages
     * give an array of 4, with the trimmer at index 2 and the rate processor at index 3. Both are
     * also kept in state and context for direct access.
     */
    public MultiChannelHandler(AudioStage[] stages) {
        this.kind = 11;
        SilenceTrimmer silenceTrimmer = new SilenceTrimmer();
        RateProcessor rateProcessor = new RateProcessor();
        // Speed and pitch start at 1.0, and every format starts UNSET.
        rateProcessor.speed = 1.0f;
        rateProcessor.pitch = 1.0f;
        StageFormat unset = StageFormat.UNSET;
        rateProcessor.pendingInputFormat = unset;
        rateProcessor.pendingOutputFormat = unset;
        rateProcessor.inputFormat = unset;
        rateProcessor.outputFormat = unset;
        rateProcessor.outputBuffer = rateProcessor.buffer = AudioStage.EMPTY_BUFFER;
        rateProcessor.pendingOutputSampleRate = -1;
        AudioStage[] chain = new AudioStage[stages.length + 2];
        this.payload = chain;
        System.arraycopy(stages, 0, chain, 0, stages.length);
        this.state = silenceTrimmer;
        this.context = rateProcessor;
        chain[stages.length] = silenceTrimmer;
        chain[stages.length + 1] = rateProcessor;
    }

    /**
     * Event-channel listener (kind 13). The AtomicReference in state holds the current sink and is
     * null while nobody listens.
     */
    public MultiChannelHandler(MultiChannelHandler channel, EventStreamHandler handler) {
        this.kind = 13;
        this.context = channel;
        this.state = new AtomicReference(null);
        this.payload = handler;
    }

    /**
     * Creates the accessibility channel with a value codec and routes its messages through a
     * holder that points back here. FlutterJNI is kept in state for the two
     * dispatchSemanticsAction overloads.
     */
    public MultiChannelHandler(DartChannelHost host, FlutterJNI flutterJNI) {
        this.kind = 2;
        DelegateHolder holder = new DelegateHolder(this);
        MultiChannelHandler channel = new MultiChannelHandler(host, "flutter/accessibility", ValueCodec.INSTANCE, 6);
        this.payload = channel;
        channel.setMessageHandler(holder);
        this.state = flutterJNI;
    }

    /**
     * Startup role (kind 0). Only the application context is kept, so a shorter-lived context
     * passed in is not retained. state collects discovered classes and payload caches the created
     * components.
     */
    public MultiChannelHandler(Context context) {
        this.kind = 0;
        this.context = context.getApplicationContext();
        this.state = new HashSet();
        this.payload = new HashMap();
    }

    /**
     * Keyboard role (kind 29). Two responders are held in a fixed order, and state records events
     * this instance redispatched. The holder's owner is assigned after the keyboard method handler
     * is registered.
     */
    public MultiChannelHandler(KeyboardViewDelegate viewDelegate) {
        this.kind = 29;
        this.state = new HashSet();
        this.context = viewDelegate;
        EngineView engineView = (EngineView) viewDelegate;
        NativeKeyResponder nativeResponder = new NativeKeyResponder(engineView.getBinaryMessenger());
        KeyEventSender keyEventSender = new KeyEventSender(engineView.getBinaryMessenger());
        this.payload = new KeyResponder[]{nativeResponder, new SharedAdapter(keyEventSender)};
        ChannelMessenger keyboardMessenger = engineView.getBinaryMessenger();
        DelegateHolder holder = new DelegateHolder();
        new ChannelTask(keyboardMessenger, "flutter/keyboard", DefaultMethodCodec.INSTANCE, null).setMethodHandler(new SharedAdapter(holder));
        holder.owner = this;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Generic erasure makes the cast to T unchecked, so a checked exception escapes a method
        // that declares none. The caller writes throw in front of the call only to satisfy flow
        // analysis.
        throw (T) thrown;
    }

    public void setMessageHandler(ChannelMessageHandler handler) {
        // Registers under the channel name in state an adapter bound to this channel and the
        // handler. A null handler unregisters the name.
        ((ChannelMessenger) this.payload).setMessageHandler((String) this.state, handler != null ? new SharedAdapter(this, handler, 4, false) : null);
    }

    /**
     * A non-null handler is wrapped in a kind-13 listener that owns the listen and cancel
     * protocol. A null handler unregisters the name.
     */
    public void setStreamHandler(EventStreamHandler handler) {
        ((ChannelMessenger) this.payload).setMessageHandler((String) this.state, handler != null ? new MultiChannelHandler(this, handler) : null);
    }

    /**
     * Binds each player API channel name on the messenger to a handler that carries api and a
     * fixed integer, each channel getting its own ValueCodec. When api is null every name is
     * unregistered instead, so the same call also removes the bindings.
     */
    public static void setup(ChannelMessenger messenger, MultiChannelHandler api) {
        MultiChannelHandler initializeChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.initialize", new ValueCodec(), 6);
        if (api != null) {
            initializeChannel.setMessageHandler(new PlayerApiHandler(api, 0));
        } else {
            initializeChannel.setMessageHandler(null);
        }
        MultiChannelHandler createChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.create", new ValueCodec(), 6);
        if (api != null) {
            createChannel.setMessageHandler(new PlayerApiHandler(api, 2));
        } else {
            createChannel.setMessageHandler(null);
        }
        MultiChannelHandler disposeChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.dispose", new ValueCodec(), 6);
        if (api != null) {
            disposeChannel.setMessageHandler(new PlayerApiHandler(api, 14));
        } else {
            disposeChannel.setMessageHandler(null);
        }
        MultiChannelHandler setStreamUrlChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.setStreamUrl", new ValueCodec(), 6);
        if (api != null) {
            setStreamUrlChannel.setMessageHandler(new PlayerApiHandler(api, 26));
        } else {
            setStreamUrlChannel.setMessageHandler(null);
        }
        MultiChannelHandler playChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.play", new ValueCodec(), 6);
        if (api != null) {
            playChannel.setMessageHandler(new PlayerApiExtraHandler(api, 5));
        } else {
            playChannel.setMessageHandler(null);
        }
        MultiChannelHandler pauseChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.pause", new ValueCodec(), 6);
        if (api != null) {
            pauseChannel.setMessageHandler(new PlayerApiExtraHandler(api, 6));
        } else {
            pauseChannel.setMessageHandler(null);
        }
        MultiChannelHandler stopChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.stop", new ValueCodec(), 6);
        if (api != null) {
            stopChannel.setMessageHandler(new PlayerApiExtraHandler(api, 7));
        } else {
            stopChannel.setMessageHandler(null);
        }
        MultiChannelHandler isPlayingChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.isPlaying", new ValueCodec(), 6);
        if (api != null) {
            isPlayingChannel.setMessageHandler(new PlayerApiExtraHandler(api, 8));
        } else {
            isPlayingChannel.setMessageHandler(null);
        }
        MultiChannelHandler isSeekableChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.isSeekable", new ValueCodec(), 6);
        if (api != null) {
            isSeekableChannel.setMessageHandler(new PlayerApiExtraHandler(api, 9));
        } else {
            isSeekableChannel.setMessageHandler(null);
        }
        MultiChannelHandler setLoopingChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.setLooping", new ValueCodec(), 6);
        if (api != null) {
            setLoopingChannel.setMessageHandler(new PlayerApiExtraHandler(api, 10));
        } else {
            setLoopingChannel.setMessageHandler(null);
        }
        MultiChannelHandler seekToChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.seekTo", new ValueCodec(), 6);
        if (api != null) {
            seekToChannel.setMessageHandler(new PlayerApiHandler(api, 11));
        } else {
            seekToChannel.setMessageHandler(null);
        }
        MultiChannelHandler positionChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.position", new ValueCodec(), 6);
        if (api != null) {
            positionChannel.setMessageHandler(new PlayerApiHandler(api, 22));
        } else {
            positionChannel.setMessageHandler(null);
        }
        MultiChannelHandler durationChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.duration", new ValueCodec(), 6);
        if (api != null) {
            durationChannel.setMessageHandler(new PlayerApiExtraHandler(api, 3));
        } else {
            durationChannel.setMessageHandler(null);
        }
        MultiChannelHandler setVolumeChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.setVolume", new ValueCodec(), 6);
        if (api != null) {
            setVolumeChannel.setMessageHandler(new PlayerApiExtraHandler(api, 11));
        } else {
            setVolumeChannel.setMessageHandler(null);
        }
        MultiChannelHandler getVolumeChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getVolume", new ValueCodec(), 6);
        if (api != null) {
            getVolumeChannel.setMessageHandler(new PlayerApiExtraHandler(api, 12));
        } else {
            getVolumeChannel.setMessageHandler(null);
        }
        MultiChannelHandler setPlaybackSpeedChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.setPlaybackSpeed", new ValueCodec(), 6);
        if (api != null) {
            setPlaybackSpeedChannel.setMessageHandler(new PlayerApiExtraHandler(api, 13));
        } else {
            setPlaybackSpeedChannel.setMessageHandler(null);
        }
        MultiChannelHandler getPlaybackSpeedChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getPlaybackSpeed", new ValueCodec(), 6);
        if (api != null) {
            getPlaybackSpeedChannel.setMessageHandler(new PlayerApiExtraHandler(api, 14));
        } else {
            getPlaybackSpeedChannel.setMessageHandler(null);
        }
        MultiChannelHandler takeSnapshotChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.takeSnapshot", new ValueCodec(), 6);
        if (api != null) {
            takeSnapshotChannel.setMessageHandler(new PlayerApiExtraHandler(api, 15));
        } else {
            takeSnapshotChannel.setMessageHandler(null);
        }
        MultiChannelHandler getSpuTracksCountChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getSpuTracksCount", new ValueCodec(), 6);
        if (api != null) {
            getSpuTracksCountChannel.setMessageHandler(new PlayerApiExtraHandler(api, 16));
        } else {
            getSpuTracksCountChannel.setMessageHandler(null);
        }
        MultiChannelHandler getSpuTracksChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getSpuTracks", new ValueCodec(), 6);
        if (api != null) {
            getSpuTracksChannel.setMessageHandler(new PlayerApiHandler(api, 1));
        } else {
            getSpuTracksChannel.setMessageHandler(null);
        }
        MultiChannelHandler setSpuTrackChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.setSpuTrack", new ValueCodec(), 6);
        if (api != null) {
            setSpuTrackChannel.setMessageHandler(new PlayerApiHandler(api, 3));
        } else {
            setSpuTrackChannel.setMessageHandler(null);
        }
        MultiChannelHandler getSpuTrackChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getSpuTrack", new ValueCodec(), 6);
        if (api != null) {
            getSpuTrackChannel.setMessageHandler(new PlayerApiHandler(api, 4));
        } else {
            getSpuTrackChannel.setMessageHandler(null);
        }
        MultiChannelHandler setSpuDelayChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.setSpuDelay", new ValueCodec(), 6);
        if (api != null) {
            setSpuDelayChannel.setMessageHandler(new PlayerApiHandler(api, 5));
        } else {
            setSpuDelayChannel.setMessageHandler(null);
        }
        MultiChannelHandler getSpuDelayChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getSpuDelay", new ValueCodec(), 6);
        if (api != null) {
            getSpuDelayChannel.setMessageHandler(new PlayerApiHandler(api, 6));
        } else {
            getSpuDelayChannel.setMessageHandler(null);
        }
        MultiChannelHandler addSubtitleTrackChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.addSubtitleTrack", new ValueCodec(), 6);
        if (api != null) {
            addSubtitleTrackChannel.setMessageHandler(new PlayerApiHandler(api, 7));
        } else {
            addSubtitleTrackChannel.setMessageHandler(null);
        }
        MultiChannelHandler getAudioTracksCountChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getAudioTracksCount", new ValueCodec(), 6);
        if (api != null) {
            getAudioTracksCountChannel.setMessageHandler(new PlayerApiHandler(api, 8));
        } else {
            getAudioTracksCountChannel.setMessageHandler(null);
        }
        MultiChannelHandler getAudioTracksChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getAudioTracks", new ValueCodec(), 6);
        if (api != null) {
            getAudioTracksChannel.setMessageHandler(new PlayerApiHandler(api, 9));
        } else {
            getAudioTracksChannel.setMessageHandler(null);
        }
        MultiChannelHandler setAudioTrackChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.setAudioTrack", new ValueCodec(), 6);
        if (api != null) {
            setAudioTrackChannel.setMessageHandler(new PlayerApiHandler(api, 10));
        } else {
            setAudioTrackChannel.setMessageHandler(null);
        }
        MultiChannelHandler getAudioTrackChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getAudioTrack", new ValueCodec(), 6);
        if (api != null) {
            getAudioTrackChannel.setMessageHandler(new PlayerApiHandler(api, 12));
        } else {
            getAudioTrackChannel.setMessageHandler(null);
        }
        MultiChannelHandler setAudioDelayChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.setAudioDelay", new ValueCodec(), 6);
        if (api != null) {
            setAudioDelayChannel.setMessageHandler(new PlayerApiHandler(api, 13));
        } else {
            setAudioDelayChannel.setMessageHandler(null);
        }
        MultiChannelHandler getAudioDelayChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getAudioDelay", new ValueCodec(), 6);
        if (api != null) {
            getAudioDelayChannel.setMessageHandler(new PlayerApiHandler(api, 15));
        } else {
            getAudioDelayChannel.setMessageHandler(null);
        }
        MultiChannelHandler addAudioTrackChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.addAudioTrack", new ValueCodec(), 6);
        if (api != null) {
            addAudioTrackChannel.setMessageHandler(new PlayerApiHandler(api, 16));
        } else {
            addAudioTrackChannel.setMessageHandler(null);
        }
        MultiChannelHandler getVideoTracksCountChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getVideoTracksCount", new ValueCodec(), 6);
        if (api != null) {
            getVideoTracksCountChannel.setMessageHandler(new PlayerApiHandler(api, 17));
        } else {
            getVideoTracksCountChannel.setMessageHandler(null);
        }
        MultiChannelHandler getVideoTracksChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getVideoTracks", new ValueCodec(), 6);
        if (api != null) {
            getVideoTracksChannel.setMessageHandler(new PlayerApiHandler(api, 18));
        } else {
            getVideoTracksChannel.setMessageHandler(null);
        }
        MultiChannelHandler setVideoTrackChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.setVideoTrack", new ValueCodec(), 6);
        if (api != null) {
            setVideoTrackChannel.setMessageHandler(new PlayerApiHandler(api, 19));
        } else {
            setVideoTrackChannel.setMessageHandler(null);
        }
        MultiChannelHandler getVideoTrackChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getVideoTrack", new ValueCodec(), 6);
        if (api != null) {
            getVideoTrackChannel.setMessageHandler(new PlayerApiHandler(api, 20));
        } else {
            getVideoTrackChannel.setMessageHandler(null);
        }
        MultiChannelHandler setVideoScaleChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.setVideoScale", new ValueCodec(), 6);
        if (api != null) {
            setVideoScaleChannel.setMessageHandler(new PlayerApiHandler(api, 21));
        } else {
            setVideoScaleChannel.setMessageHandler(null);
        }
        MultiChannelHandler getVideoScaleChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getVideoScale", new ValueCodec(), 6);
        if (api != null) {
            getVideoScaleChannel.setMessageHandler(new PlayerApiHandler(api, 23));
        } else {
            getVideoScaleChannel.setMessageHandler(null);
        }
        MultiChannelHandler setVideoAspectRatioChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.setVideoAspectRatio", new ValueCodec(), 6);
        if (api != null) {
            setVideoAspectRatioChannel.setMessageHandler(new PlayerApiHandler(api, 24));
        } else {
            setVideoAspectRatioChannel.setMessageHandler(null);
        }
        MultiChannelHandler getVideoAspectRatioChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getVideoAspectRatio", new ValueCodec(), 6);
        if (api != null) {
            getVideoAspectRatioChannel.setMessageHandler(new PlayerApiHandler(api, 25));
        } else {
            getVideoAspectRatioChannel.setMessageHandler(null);
        }
        MultiChannelHandler getAvailableRendererServicesChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getAvailableRendererServices", new ValueCodec(), 6);
        if (api != null) {
            getAvailableRendererServicesChannel.setMessageHandler(new PlayerApiHandler(api, 27));
        } else {
            getAvailableRendererServicesChannel.setMessageHandler(null);
        }
        MultiChannelHandler startRendererScanningChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.startRendererScanning", new ValueCodec(), 6);
        if (api != null) {
            startRendererScanningChannel.setMessageHandler(new PlayerApiHandler(api, 28));
        } else {
            startRendererScanningChannel.setMessageHandler(null);
        }
        MultiChannelHandler stopRendererScanningChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.stopRendererScanning", new ValueCodec(), 6);
        if (api != null) {
            stopRendererScanningChannel.setMessageHandler(new PlayerApiHandler(api, 29));
        } else {
            stopRendererScanningChannel.setMessageHandler(null);
        }
        MultiChannelHandler getRendererDevicesChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.getRendererDevices", new ValueCodec(), 6);
        if (api != null) {
            getRendererDevicesChannel.setMessageHandler(new PlayerApiExtraHandler(api, 0));
        } else {
            getRendererDevicesChannel.setMessageHandler(null);
        }
        MultiChannelHandler castToRendererChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.castToRenderer", new ValueCodec(), 6);
        if (api != null) {
            castToRendererChannel.setMessageHandler(new PlayerApiExtraHandler(api, 1));
        } else {
            castToRendererChannel.setMessageHandler(null);
        }
        MultiChannelHandler startRecordingChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.startRecording", new ValueCodec(), 6);
        if (api != null) {
            startRecordingChannel.setMessageHandler(new PlayerApiExtraHandler(api, 2));
        } else {
            startRecordingChannel.setMessageHandler(null);
        }
        MultiChannelHandler stopRecordingChannel = new MultiChannelHandler(messenger, "dev.flutter.pigeon.VlcPlayerApi.stopRecording", new ValueCodec(), 6);
        if (api != null) {
            stopRecordingChannel.setMessageHandler(new PlayerApiExtraHandler(api, 4));
        } else {
            stopRecordingChannel.setMessageHandler(null);
        }
    }

    /**
     * Event-channel protocol. On listen, a new sink is swapped in, a previous stream is cancelled
     * first, onListen is called and success is replied. On cancel, the sink is cleared and
     * onCancel runs only if a sink was active. Any other method gets a null reply.
     */
    @Override
    public void onMethodCall(ByteBuffer message, MessageReply reply) {
        AtomicReference activeSink = (AtomicReference) this.state;
        EventStreamHandler streamHandler = (EventStreamHandler) this.payload;
        MultiChannelHandler channel = (MultiChannelHandler) this.context;
        String channelName = (String) channel.state;
        CallCodec codec = (CallCodec) channel.context;
        String method = (String) codec.decodeMethodCall(message).name;
        if (method.equals("listen")) {
            EventStreamSinkImpl sink = new EventStreamSinkImpl(this);
            // getAndSet replaces the sink atomically. A failure while closing the old stream is
            // only logged, so the new listen still proceeds.
            if (((EventStreamSink) activeSink.getAndSet(sink)) != null) {
                try {
                    streamHandler.onCancel();
                } catch (RuntimeException e) {
                    Log.e("EventChannel#" + channelName, "Failed to close existing event stream", e);
                }
            }
            try {
                streamHandler.onListen(sink);
                reply.reply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                // Clearing the sink on failure means a later cancel gets the "No active stream"
                // error instead of reaching onCancel.
                activeSink.set(null);
                Log.e("EventChannel#" + channelName, "Failed to open event stream", e);
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        } else if (method.equals("cancel")) {
            // A cancel with no active sink does not call onCancel and replies with an error
            // envelope.
            if (((EventStreamSink) activeSink.getAndSet(null)) != null) {
                try {
                    streamHandler.onCancel();
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } catch (RuntimeException e) {
                    Log.e("EventChannel#" + channelName, "Failed to close event stream", e);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                }
            } else {
                reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
            }
        } else {
            // Unknown method names are answered with a null reply rather than an error envelope.
            reply.reply(null);
        }
    }

    /**
     * Collects bundle entries whose value equals the androidx_startup resource string. Each such
     * key is loaded as a class name and kept only if it implements StartupInitializer, and then
     * every collected class is initialized. A null bundle does nothing, and an unknown class name
     * aborts everything with InitializationFailure.
     */
    public void initializeComponents(Bundle bundle) {
        HashSet discovered = (HashSet) this.state;
        String startupValue = ((Context) this.context).getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                HashSet initializing = new HashSet();
                for (String key : bundle.keySet()) {
                    if (startupValue.equals(bundle.getString(key, null))) {
                        Class component = Class.forName(key);
                        if (StartupInitializer.class.isAssignableFrom(component)) {
                            discovered.add(component);
                        }
                    }
                }
                // The same in-progress set is shared across the loop. It is empty again after each
                // successful initialization, because initializeComponent removes every class it
                // finishes.
                for (Class component : (HashSet<Class>) discovered) {
                    initializeComponent(component, initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new InitializationFailure(e);
            }
        }
    }

    /**
     * Depth-first initialization with memoization. The class joins the in-progress set, its
     * dependencies not yet cached are initialized first, and then create runs and the result is
     * cached. For example, if A depends on B and B on A, starting A adds A and then B. B's
     * dependency A is found in progress, so IllegalStateException is thrown and wrapped in
     * InitializationFailure on the way out.
     */
    public Object initializeComponent(Class component, HashSet initializing) {
        HashMap initialized = (HashMap) this.payload;
        boolean tracing = TraceHelper.isEnabled();
        Object instance;
        try {
            if (tracing) {
                Trace.beginSection(TraceHelper.sectionName(component.getSimpleName()));
            }
            if (initializing.contains(component)) {
                throw new IllegalStateException("Cannot initialize " + component.getName() + ". Cycle detected.");
            }
            // An already cached class returns its instance without calling create again, so each
            // component is created at most once per instance.
            if (initialized.containsKey(component)) {
                instance = initialized.get(component);
            } else {
                initializing.add(component);
                try {
                    // Each initializer needs a no-argument constructor, because it is instantiated
                    // by reflection.
                    StartupInitializer initializer = (StartupInitializer) component.getDeclaredConstructor(null).newInstance(null);
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator it = dependencies.iterator();
                        while (it.hasNext()) {
                            Class dependency = (Class) it.next();
                            if (!initialized.containsKey(dependency)) {
                                initializeComponent(dependency, initializing);
                            }
                        }
                    }
                    instance = initializer.create((Context) this.context);
                    // Removal from the in-progress set happens only on success. A failing class
                    // stays in it and the exception propagates.
                    initializing.remove(component);
                    initialized.put(component, instance);
                } catch (Throwable thrown) {
                    throw new InitializationFailure(thrown);
                }
            }
        } finally {
            Trace.endSection();
        }
        return instance;
    }

    /**
     * Removes the handle's key and decrements the matching active entry's count while holding that
     * entry's lock, so concurrent changes to the same entry do not interleave. If no active entry
     * is found, nothing is decremented.
     */
    public void releaseLoader(ResourceHandle handle) {
        ResourceKey key = (ResourceKey) ((HashMap) this.payload).remove(handle);
        ActiveEntry entry = (ActiveEntry) ((ResourceEngine) this.context).activeEntries.get(key);
        if (entry != null) {
            synchronized (entry) {
                entry.acquireCount--;
            }
        }
    }

    /**
     * Line reader (kind 27): lines queued in state are served first, then lines from the reader in
     * payload. context holds the line that has been peeked but not yet consumed.
     */
    public MultiChannelHandler(ArrayDeque pending, BufferedReader reader) {
        this.kind = 27;
        this.state = pending;
        this.payload = reader;
    }

    /**
     * Fills context if it is empty. A queued line is taken as is, without trimming. Reader lines
     * are trimmed and blank ones skipped; for example, the lines "  ", "" and " abc " leave "abc"
     * in context and return true. End of stream returns false and leaves context null.
     */
    public boolean hasNextLine() throws IOException {
        ArrayDeque pending = (ArrayDeque) this.state;
        if (((String) this.context) == null) {
            if (!pending.isEmpty()) {
                this.context = (String) pending.poll();
                return true;
            }
            String trimmed;
            do {
                String line = ((BufferedReader) this.payload).readLine();
                this.context = line;
                if (line == null) {
                    return false;
                }
                trimmed = line.trim();
                this.context = trimmed;
            } while (trimmed.isEmpty());
        }
        return true;
    }

    /**
     * Consumes the peeked line by nulling context, so the next call reads onward. At the end it
     * throws NoSuchElementException rather than returning null.
     */
    public String nextLine() throws IOException {
        if (hasNextLine()) {
            String line = (String) this.context;
            this.context = null;
            return line;
        }
        throw new NoSuchElementException();
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists. The
     * context argument is used only by the first call that actually creates it.
     */
    public static MultiChannelHandler getInstanceFor(Context context) {
        if (sharedInstance == null) {
            synchronized (instanceLock) {
                if (sharedInstance == null) {
                    sharedInstance = new MultiChannelHandler(context);
                }
            }
        }
        return sharedInstance;
    }

    /**
     * Looks up the request code registered for the key in state. The key is marked as launched
     * before dispatch and unmarked if dispatch throws, so a failed launch leaves no stale entry.
     * An unregistered key is rejected with IllegalStateException.
     */
    public void launchContract(LaunchInput input, DelegateHolder options) {
        ResultRegistry registry = (ResultRegistry) this.payload;
        ContractHolder contract = (ContractHolder) this.context;
        LinkedHashMap keyToRequestCode = registry.keyToRequestCode;
        String key = (String) this.state;
        Object requestCode = keyToRequestCode.get(key);
        ArrayList launchedKeys = registry.launchedKeys;
        if (requestCode != null) {
            launchedKeys.add(key);
            try {
                registry.dispatchLaunch(((Number) requestCode).intValue(), contract, input, options);
                return;
            } catch (Exception e) {
                launchedKeys.remove(key);
                throw e;
            }
        }
        StringBuilder message = new StringBuilder("Attempting to launch an unregistered ActivityResultLauncher with contract ");
        message.append(contract);
        message.append(" and input ");
        message.append(input);
        message.append(". You must ensure the ActivityResultLauncher is registered before calling launch().");
        throw new IllegalStateException(message.toString());
    }

    /**
     * Fallback when no responder took a key event. The event is offered to the active text input
     * connection first. If that does not consume it, the event is redispatched to the root view
     * and tracked in state while that happens.
     */
    public void dispatchToInputConnection(KeyEvent keyEvent) {
        boolean consumed = false;
        HashSet redispatched = (HashSet) this.state;
        KeyboardViewDelegate viewDelegate = (KeyboardViewDelegate) this.context;
        if (viewDelegate == null) {
            return;
        }
        io.flutter.plugin.editing.b textInputPlugin = ((EngineView) viewDelegate).textInputPlugin;
        if (textInputPlugin.b.isAcceptingText()) {
            InputConnection connection = textInputPlugin.j;
            if (connection != null) {
                if (connection instanceof EditableConnection) {
                    EditableConnection editableConnection = (EditableConnection) connection;
                    SpannableStringBuilder editable = editableConnection.editable;
                    // Only key down is handled for an editable connection. Other actions stay
                    // unconsumed and are redispatched.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        // The left and right arrows call moveHorizontally and the up and down
                        // arrows moveVertically, passing the shift state. The move's return value
                        // decides whether the event counts as consumed.
                        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                            consumed = editableConnection.moveHorizontally(true, keyEvent.isShiftPressed());
                        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            consumed = editableConnection.moveHorizontally(false, keyEvent.isShiftPressed());
                        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                            consumed = editableConnection.moveVertically(true, keyEvent.isShiftPressed());
                        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            consumed = editableConnection.moveVertically(false, keyEvent.isShiftPressed());
                        } else if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)
                                && (InputType.TYPE_TEXT_FLAG_MULTI_LINE & editableConnection.editorInfo.inputType) == 0) {
                            editableConnection.performEditorAction(editableConnection.editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION);
                            consumed = true;
                        } else {
                            // Replaces the selection with the typed character. For example,
                            // selection ends 5 and 2 give min 2 and max 5: characters 2 to 4 are
                            // deleted, the character is inserted at 2 and the cursor lands at 3.
                            // Nothing happens when a selection end is negative or the key has no
                            // Unicode character.
                            int selectionStart = Selection.getSelectionStart(editable);
                            int selectionEnd = Selection.getSelectionEnd(editable);
                            int unicodeChar = keyEvent.getUnicodeChar();
                            if (selectionStart >= 0 && selectionEnd >= 0 && unicodeChar != 0) {
                                int min = Math.min(selectionStart, selectionEnd);
                                int max = Math.max(selectionStart, selectionEnd);
                                editableConnection.beginBatchEdit();
                                if (min != max) {
                                    editable.delete(min, max);
                                }
                                editable.insert(min, String.valueOf((char) unicodeChar));
                                int cursor = min + 1;
                                editableConnection.setSelection(cursor, cursor);
                                editableConnection.endBatchEdit();
                                consumed = true;
                            }
                        }
                    }
                } else {
                    // A connection other than EditableConnection gets the raw event, and its
                    // answer decides consumption.
                    consumed = connection.sendKeyEvent(keyEvent);
                }
            }
        }
        // The event is added before the root-view dispatch so handleKeyEvent can recognize it when
        // it comes back and return false. If the event is still in the set afterwards, it never
        // reached handleKeyEvent; removing it here logs a warning and leaves no stale entry.
        if (!consumed) {
            redispatched.add(keyEvent);
            ((EngineView) viewDelegate).getRootView().dispatchKeyEvent(keyEvent);
            if (redispatched.remove(keyEvent)) {
                Log.w("KeyboardManager", "A redispatched key event was consumed before reaching KeyboardManager");
            }
        }
    }

    /**
     * A redispatched event is removed from the set and reported as unhandled, so the view system
     * processes it normally. Otherwise every responder receives the event with its own response
     * state tied to one shared pending event, and the method returns true at once. With no
     * responders, the event goes straight to dispatchToInputConnection.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        KeyResponder[] responders = (KeyResponder[]) this.payload;
        HashSet redispatched = (HashSet) this.state;
        if (redispatched.remove(keyEvent)) {
            return false;
        }
        if (responders.length > 0) {
            PendingKeyEvent pendingEvent = new PendingKeyEvent(this, keyEvent);
            for (KeyResponder responder : responders) {
                ResponseState responseState = new ResponseState(0);
                responseState.owner = pendingEvent;
                responseState.handled = false;
                responder.handleEvent(keyEvent, responseState);
            }
            return true;
        }
        dispatchToInputConnection(keyEvent);
        return true;
    }

    /**
     * Stores only a non-null backend name. A null is passed to FunctionImpl.nullPointer and the
     * field is left unchanged.
     */
    public void setBackendName(String backendName) {
        if (backendName != null) {
            this.payload = backendName;
            return;
        }
        FunctionImpl.nullPointer("Null backendName");
    }

    /**
     * Collects missing required properties into one message. For example, with both absent it
     * reads "Missing required properties: backendName priority". The extras in state are optional
     * and may be null.
     */
    public UploadContext build() {
        String missing;
        if ((String) this.payload == null) {
            missing = " backendName";
        } else {
            missing = "";
        }
        if ((UploadPriority) this.context == null) {
            missing = missing.concat(" priority");
        }
        if (missing.isEmpty()) {
            return new UploadContext((String) this.payload, (byte[]) this.state, (UploadPriority) this.context);
        }
        SharedFunctions.throwIllegalState("Missing required properties:".concat(missing));
        return null;
    }

    /**
     * Derives a job id by checksumming, in order, the package name, the backend name, the priority
     * code as four bytes and the extras if present. The same context therefore maps to the same
     * id. Unless force is set, scheduling is skipped when a job with that id is already pending
     * with an attempt number at least as high.
     */
    public void scheduleUpload(UploadContext uploadContext, int attemptNumber, boolean force) {
        String logTag;
        UploadSchedulerConfig config = (UploadSchedulerConfig) this.state;
        Context appContext = (Context) this.context;
        ComponentName componentName = new ComponentName(appContext, JobInfoSchedulerService.class);
        JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Adler32 checksum = new Adler32();
        checksum.update(appContext.getPackageName().getBytes(StandardCharsets.UTF_8));
        String backendName = uploadContext.backendName;
        checksum.update(backendName.getBytes(StandardCharsets.UTF_8));
        // ByteBuffer is big-endian by default, so the priority code adds its four bytes from most
        // to least significant.
        ByteBuffer priorityBytes = ByteBuffer.allocate(4);
        UploadPriority priority = uploadContext.priority;
        checksum.update(priorityBytes.putInt(PriorityCodes.toValue(priority)).array());
        byte[] extrasBytes = uploadContext.extras;
        if (extrasBytes != null) {
            checksum.update(extrasBytes);
        }
        // The cast keeps the low 32 bits of the checksum, so a checksum above 2^31 - 1 gives a
        // negative id.
        int jobId = (int) checksum.getValue();
        logTag = "JobInfoScheduler";
        if (!force) {
            Iterator<JobInfo> it = jobScheduler.getAllPendingJobs().iterator();
            while (it.hasNext()) {
                JobInfo pendingJob = it.next();
                int pendingAttempt = pendingJob.getExtras().getInt("attemptNumber");
                if (pendingJob.getId() == jobId) {
                    // Only the first pending job with a matching id is checked. A lower pending
                    // attempt leaves the loop, and that job is then replaced by scheduling again
                    // under the same id.
                    if (pendingAttempt >= attemptNumber) {
                        LogUtil.debug(logTag, "Upload for context %s is already scheduled. Returning...", uploadContext);
                        return;
                    }
                    break;
                }
            }
        }
        UploadStore store = (UploadStore) this.payload;
        // Reads the next allowed request time for this backend and priority. No matching row
        // counts as 0, and the cursor is closed even when reading throws.
        Cursor cursor = store.getDatabase().rawQuery("SELECT next_request_ms FROM transport_contexts WHERE backend_name = ? and priority = ?", new String[]{backendName, String.valueOf(PriorityCodes.toValue(priority))});
        Long nextRequestMillis;
        try {
            if (cursor.moveToNext()) {
                nextRequestMillis = cursor.getLong(0);
            } else {
                nextRequestMillis = 0L;
            }
        } finally {
            cursor.close();
        }
        long nextRequestWaitMillis = nextRequestMillis;
        JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName);
        // The minimum latency comes from the config, computed from priority, the stored time and
        // the attempt number.
        builder.setMinimumLatency(config.getScheduleDelay(priority, nextRequestWaitMillis, attemptNumber));
        // The config must hold an entry for this priority, because its flags are read without a
        // null check.
        Set flags = ((PriorityConfig) config.configs.get(priority)).flags;
        // An unmetered network is required when that flag is set, and any network otherwise.
        if (flags.contains(UploadFlag.NETWORK_UNMETERED)) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        } else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        if (flags.contains(UploadFlag.DEVICE_CHARGING)) {
            builder.setRequiresCharging(true);
        }
        if (flags.contains(UploadFlag.DEVICE_IDLE)) {
            builder.setRequiresDeviceIdle(true);
        }
        // Extras record the attempt, backend name, priority code and the Base64 form of any extra
        // bytes, so the job carries the whole upload context with it.
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("attemptNumber", attemptNumber);
        extras.putString("backendName", backendName);
        extras.putInt("priority", PriorityCodes.toValue(priority));
        if (extrasBytes != null) {
            extras.putString("extras", Base64.encodeToString(extrasBytes, Base64.DEFAULT));
        }
        builder.setExtras(extras);
        Object[] logArgs = {uploadContext, Integer.valueOf(jobId), Long.valueOf(config.getScheduleDelay(priority, nextRequestWaitMillis, attemptNumber)), nextRequestMillis, Integer.valueOf(attemptNumber)};
        String tag = LogUtil.tag(logTag);
        // The message is formatted only when debug logging is enabled for the tag.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format("Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d", logArgs));
        }
        jobScheduler.schedule(builder.build());
    }

    /**
     * Encodes the message with the encoder in context and sends it on the channel name in state. A
     * reply adapter is created only when a callback is given.
     */
    public void sendEvent(Object message, SendCallback callback) {
        ((ChannelMessenger) this.payload).send((String) this.state, ((MessageEncoder) this.context).encode(message), callback == null ? null : new ReplyAdapter(this, 0, callback));
    }

    /**
     * Forwards the accessibility action to the FlutterJNI instance kept in state.
     */
    public void dispatchSemanticsAction(int virtualViewId, AccessibilityActionId action) {
        ((FlutterJNI) this.state).dispatchSemanticsAction(virtualViewId, action);
    }

    /**
     * Same as the two-argument form, and also passes the serialized arguments through.
     */
    public void dispatchSemanticsAction(int virtualViewId, AccessibilityActionId action, Serializable args) {
        ((FlutterJNI) this.state).dispatchSemanticsAction(virtualViewId, action, args);
    }

    /**
     * Wraps the source in a PeekableInput that starts at position with length inputLength and keeps
     * it in context for getCurrentPosition. If an extractor was chosen by an earlier call, only the
     * input is replaced and init is not repeated. Otherwise a single extractor is taken without
     * sniffing, and several are sniffed in order with the first match kept.
     */
    public void extractStream(ByteSource source, Uri uri, Map map, long position, long inputLength, ExtractorSink output) throws IOException {
        PeekableInput input = new PeekableInput(source, position, inputLength);
        this.context = input;
        if (((StreamExtractor) this.state) != null) {
            return;
        }
        StreamExtractor[] extractors = ((ExtractorSource) this.payload).createExtractors(uri, map);
        int length = extractors.length;
        // Rejects a negative expected size before the builder is sized from it.
        Checks.checkNonNegative(length, "expectedSize");
        FrozenListBuilder builder = new FrozenListBuilder(length);
        if (extractors.length == 1) {
            this.state = extractors[0];
        } else {
            for (StreamExtractor extractor : extractors) {
                try {
                    // An EOFException while sniffing counts as no match, and the next extractor is
                    // tried.
                    if (extractor.sniff(input)) {
                        this.state = extractor;
                        break;
                    }
                    // Each extractor that declines contributes its delegate to the list later
                    // attached to the exception.
                    builder.add(extractor.getDelegate());
                } catch (EOFException unused) {
                } finally {
                    // After each sniff, either an extractor was chosen or the read position must be
                    // back at the start position. For example, starting at 100, a failed sniff must
                    // leave the position at 100. The peek length is reset so the next sniff starts
                    // clean.
                    StateChecks.checkState(((StreamExtractor) this.state) != null || input.position == position);
                    input.peekLength = 0;
                }
            }
            if (((StreamExtractor) this.state) == null) {
                // The message lists every extractor joined with ", ", and the exception also
                // carries the delegates of those that declined.
                String message = "None of the available extractors (" + new TextJoiner(", ").join(ListTransforms.transform(FrozenList.copyOf(extractors), new FunctionImpl(16)))
                        + ") could read the stream.";
                FrozenArrayList seen = builder.build();
                throw new UnrecognizedInputException(message, seen);
            }
        }
        ((StreamExtractor) this.state).init(output);
    }

    /**
     * A fatal IOException stored in context marks the loader as failed. startLoading clears it.
     */
    public boolean hasFatalError() {
        return (IOException) this.context != null;
    }

    /**
     * Bound means a load object is held in state, whatever its progress.
     */
    public boolean isBound() {
        return ((ActiveLoad) this.state) != null;
    }

    /**
     * Cancels any bound load. The listener's callback is queued on the executor before the
     * releaser is handed the executor.
     */
    public void cancelLoad(ReleaseListener listener) {
        ReleasableExecutor releasableExecutor = (ReleasableExecutor) this.payload;
        ActiveLoad activeLoad = (ActiveLoad) this.state;
        if (activeLoad != null) {
            activeLoad.cancel(true);
        }
        if (listener != null) {
            releasableExecutor.execute(new CallbackRunnable(1, listener));
        }
        releasableExecutor.releaser.accept(releasableExecutor.executor);
    }

    /**
     * Clears any earlier fatal error and records the caller's looper, which is null on a thread
     * without one, together with the start time. checkState rejects a start while a load is still
     * bound.
     */
    public void startLoading(LoadJob job, LoadListener listener, int defaultMinRetryCount) {
        Looper looper = Looper.myLooper();
        this.context = null;
        long startTime = SystemClock.elapsedRealtime();
        ActiveLoad activeLoad = new ActiveLoad(this, looper, job, listener, defaultMinRetryCount, startTime);
        StateChecks.checkState((ActiveLoad) this.state == null);
        this.state = activeLoad;
        activeLoad.start();
    }

    /**
     * Throws the stored fatal error first. Otherwise the active load's current error is thrown
     * only after errorCount exceeds minRetryCount; for example, with a minimum of 3, the error
     * surfaces on the fourth failure, not the third. Checked IOExceptions escape through
     * rethrowUnchecked.
     */
    @Override
    public void throwIfFailed() {
        try {
            IOException fatalError = (IOException) this.context;
            if (fatalError != null) {
                throw fatalError;
            }
            ActiveLoad activeLoad = (ActiveLoad) this.state;
            if (activeLoad != null) {
                int minRetryCount = activeLoad.minRetryCount;
                IOException currentError = activeLoad.currentError;
                if (currentError != null && activeLoad.errorCount > minRetryCount) {
                    throw currentError;
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Cancels the bound load with false. A load must be bound, since state is used without a null
     * check.
     */
    public void close() {
        ActiveLoad activeLoad = (ActiveLoad) this.state;
        activeLoad.cancel(false);
    }

    /**
     * Dispatches on kind. Kinds 18 to 23 are steps of storage flows (migration, read, namespace
     * setup, preference install, key relocation and authentication), and any other kind serves a
     * decoded method call.
     */
    @Override
    public void onSuccess(Object result) {
        int kind = this.kind;
        boolean available = false;
        switch (kind) {
            // Runs after a second authentication: the authenticated cipher becomes a storage
            // cipher, and every collected entry is written back under it.
            case 18: {
                NullChecks.checkNotNull(result);
                MigrationTask task = (MigrationTask) this.context;
                ChannelTask callback = task.callback;
                try {
                    Log.d("FlutterSecureStorage", "Step 6/7: Initializing current biometric cipher...");
                    SecureStorage storage = task.storage;
                    DataCipher cipher = storage.cipherFactory.createStorageCipher(storage.context, (Cipher) this.state);
                    Log.d("FlutterSecureStorage", "Step 7/7: Encrypting all data with current biometric cipher...");
                    SecureStorage.writeAll((HashMap) this.payload, task.preferences, cipher);
                    // The cipher is swapped only after writeAll returns, so a failed write leaves
                    // the previous cipher in place and reports through onError.
                    storage.storageCipher = cipher;
                    Log.i("FlutterSecureStorage",
                            "Biometric\u2192Biometric migration completed! Data now uses new biometric cipher.");
                    callback.onSuccess(null);
                } catch (Exception e) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after second authentication", e);
                    callback.onError(e);
                }
                return;
            }
            // Read step. A stored value is Base64-decoded, decrypted and decoded with
            // SecureStorage.CHARSET. A missing entry reports null without decrypting.
            case 19: {
                DataCipher cipher = (DataCipher) result;
                String key = (String) this.state;
                SecureStorage storage = (SecureStorage) this.context;
                ResultForwarder forwarder = (ResultForwarder) this.payload;
                try {
                    String stored = storage.preferences.getString(key, null);
                    String value;
                    if (stored == null) {
                        value = null;
                    } else {
                        byte[] decrypted = cipher.decrypt(Base64.decode(stored, Base64.DEFAULT));
                        value = new String(decrypted, SecureStorage.CHARSET);
                    }
                    forwarder.onSuccess(value);
                } catch (Exception e) {
                    // tryRecover decides whether a retry is worthwhile. The retry repeats the read
                    // exactly once and reports its own error, not the original one.
                    if (SecureStorage.tryRecover(storage, "read", key, e)) {
                        try {
                            String stored = storage.preferences.getString(key, null);
                            String value;
                            if (stored == null) {
                                value = null;
                            } else {
                                byte[] decrypted = cipher.decrypt(Base64.decode(stored, Base64.DEFAULT));
                                value = new String(decrypted, SecureStorage.CHARSET);
                            }
                            forwarder.onSuccess(value);
                        } catch (Exception retryError) {
                            forwarder.onError(retryError);
                        }
                    } else {
                        forwarder.onError(e);
                    }
                }
                return;
            }
            // Namespace setup. Before storage is initialized, a wrapped key is moved between the
            // default key file and the namespaced key file when only the origin holds it and
            // legacy data exists. Either way, initialization then continues through a kind-21 step
            // that installs the preferences opened here.
            case 20: {
                SecureStorage storage = (SecureStorage) this.context;
                StorageOptions options = (StorageOptions) this.payload;
                MultiChannelHandler callback = (MultiChannelHandler) this.state;
                Context appContext = storage.context;
                SharedPreferences sharedPreferences = appContext.getSharedPreferences(options.getPreferencesName(), Context.MODE_PRIVATE);
                NamedArgs source = new NamedArgs(appContext, options.getPreferencesName());
                SharedFunctions keyCipherFactory = KeyAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.cipherFactory;
                String namespace = options.getPreferencesName();
                String keyPrefix = options.keyPrefix;
                SharedPreferences destination = appContext.getSharedPreferences("FlutterSecureKeyStorage", Context.MODE_PRIVATE);
                SharedPreferences origin = appContext.getSharedPreferences("FlutterSecureKeyStorage:" + namespace, Context.MODE_PRIVATE);
                StorageOptions originOptions;
                // With a custom namespace the key moves from the default file to the namespaced
                // one, and otherwise the other way round. originOptions are the options the key
                // was originally wrapped under.
                if (options.hasCustomNamespace()) {
                    originOptions = options.withDefaultNamespace();
                    SharedPreferences swap = destination;
                    destination = origin;
                    origin = swap;
                } else {
                    originOptions = options.withNamespace(namespace);
                }
                // The destination must lack the key, the origin must hold it and legacy data must
                // exist, so once a key has been moved the condition no longer holds.
                if (destination.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                        null) == null
                        && origin.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                        null) != null && LegacyKeyCheck.findLegacyData(appContext, namespace, keyPrefix) != null) {
                    try {
                        byte[] wrapped = Base64.decode(origin.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                                null), Base64.DEFAULT);
                        Key key = keyCipherFactory.createKeyCipher(appContext, originOptions).unwrap(wrapped);
                        byte[] encoded = key.getEncoded();
                        // The unwrapped key must be exactly 16 bytes. A null or differently sized
                        // key aborts the move.
                        if (encoded == null || encoded.length != 16) {
                            String message = new StringBuilder("Unwrapped key is not AES-key-shaped (")
                                    .append(encoded == null ? "null" : encoded.length + " bytes")
                                    .append("); likely belongs to a different instance").toString();
                            throw new Exception(message);
                        }
                        // The key must also decrypt this instance's own data. This rejects a key
                        // that was stored under the same preference name by a different instance.
                        if (!LegacyKeyCheck.keyMatchesData(appContext, namespace, keyPrefix, encoded)) {
                            throw new Exception("Unwrapped key does not decrypt this instance's own data; likely a different instance's key under the same preference name");
                        }
                        // The key is wrapped again with the current options and stored in the
                        // destination. apply writes the preference asynchronously.
                        byte[] rewrapped = keyCipherFactory.createKeyCipher(appContext, options).wrap(key);
                        destination.edit()
                                .putString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                                Base64.encodeToString(rewrapped, Base64.DEFAULT)).apply();
                        Log.i("LegacyNamespaceKeyRecovery", "Moved wrapped key for namespace '" + namespace + "'");
                    } catch (Throwable e) {
                        // Every failure except VirtualMachineError is only logged, so
                        // initialization proceeds without the moved key.
                        if (e instanceof VirtualMachineError) {
                            throw (VirtualMachineError) e;
                        }
                        Log.w("LegacyNamespaceKeyRecovery", "Could not move wrapped key for namespace '" + namespace + "'",
                                e);
                    }
                }
                storage.initialize(source, new MultiChannelHandler(storage, sharedPreferences, callback, 21, false));
                return;
            }
            // Installs the preferences prepared in step 20, then signals the outer callback held
            // in state.
            case 21: {
                ((SecureStorage) this.context).preferences = (SharedPreferences) this.payload;
                ((MultiChannelHandler) this.state).onSuccess(null);
                return;
            }
            // Encrypts the app key with the cipher from authentication and stores the Base64 form
            // in the biometric preferences file for the current options. Success or failure is
            // passed to the task's callback.
            case 22: {
                NullChecks.checkNotNull(result);
                ChannelTask task = (ChannelTask) this.context;
                MultiChannelHandler callback = (MultiChannelHandler) task.callback;
                try {
                    Context appContext = ((SecureStorage) task.storage).context;
                    StorageOptions options = (StorageOptions) task.options;
                    Cipher cipher = (Cipher) this.payload;
                    byte[] appKey = (byte[]) this.state;
                    SharedPreferences sharedPreferences = appContext.getSharedPreferences(options.getBiometricPreferencesName(), Context.MODE_PRIVATE);
                    byte[] wrapped = cipher.doFinal(appKey);
                    sharedPreferences.edit()
                            .putString("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                            Base64.encodeToString(wrapped, Base64.DEFAULT)).apply();
                    Log.i("FlutterSecureStorage", "Biometric app key relocated for the new storage namespace.");
                    callback.onSuccess(null);
                } catch (Exception e) {
                    Log.e("FlutterSecureStorage", "Failed to store relocated biometric app key", e);
                    callback.onError(e);
                }
                return;
            }
            // Builds the storage cipher from the authenticated crypto object. A failure other than
            // VirtualMachineError goes to failWith together with the call arguments from state.
            case 23: {
                BiometricPrompt.AuthenticationResult authResult = (BiometricPrompt.AuthenticationResult) result;
                ResultCallback callback = (ResultCallback) this.payload;
                SecureStorage storage = (SecureStorage) this.context;
                try {
                    storage.storageCipher = storage.cipherFactory.createStorageCipher(storage.context, authResult.getCryptoObject().getCipher());
                    Log.d("FlutterSecureStorage", "Biometric authentication succeeded");
                    callback.onSuccess(null);
                } catch (Throwable e) {
                    if (e instanceof VirtualMachineError) {
                        throw (VirtualMachineError) e;
                    }
                    storage.failWith((NamedArgs) this.state, callback, new Exception(e),
                            "Biometric key decrypt failed after successful authentication");
                }
                return;
            }
            // Serves a decoded method call against the storage. Cipher-dependent calls (read,
            // write, readAll) hand off to runWithCipher and answer later through forwarders. The
            // other calls answer at once.
            default: {
                SecureStorage storage = (SecureStorage) this.payload;
                MethodCallTask task = (MethodCallTask) this.context;
                CallResult callResult = (CallResult) task.result;
                try {
                    NamedArgs call = (NamedArgs) task.call;
                    switch ((String) call.name) {
                        case "isDeviceSecure":
                            callResult.success(storage.isDeviceSecure());
                            return;
                        case "isBiometricAvailable":
                            // From Android R, BiometricManager must report success for strong
                            // biometrics when biometricOnly is set, or for strong biometrics or the
                            // device credential otherwise, and the device must be secure. Older
                            // versions check only device security.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                BiometricManager biometricManager = storage.context.getSystemService(BiometricManager.class);
                                if (biometricManager != null && biometricManager.canAuthenticate(storage.options.biometricOnly
                                        ? Authenticators.BIOMETRIC_STRONG : Authenticators.BIOMETRIC_STRONG | Authenticators.DEVICE_CREDENTIAL)
                                        == BiometricManager.BIOMETRIC_SUCCESS && storage.isDeviceSecure()) {
                                    available = true;
                                }
                            } else {
                                available = storage.isDeviceSecure();
                            }
                            callResult.success(available);
                            return;
                        // apply writes in the background, so success is reported before the
                        // removal reaches disk.
                        case "delete": {
                            String key = KeyNames.keyFor(storage, call);
                            SharedPreferences.Editor editor = storage.preferences.edit();
                            editor.remove(key);
                            editor.apply();
                            callResult.success(null);
                            return;
                        }
                        case "deleteAll":
                            storage.deleteAll();
                            callResult.success(null);
                            return;
                        case "read": {
                            String key = KeyNames.keyFor(storage, call);
                            // An absent key answers null directly without asking for a cipher,
                            // which avoids authentication for missing entries.
                            if (storage.preferences.contains(key)) {
                                ResultForwarder forwarder = new ResultForwarder(this, 1);
                                storage.runWithCipher(new MultiChannelHandler(storage, forwarder, key, 19, false), false);
                                return;
                            }
                            callResult.success(null);
                            return;
                        }
                        case "write": {
                            String key = KeyNames.keyFor(storage, call);
                            String value = (String) ((Map) call.arguments).get("value");
                            // A null value is refused with the error code "null" instead of being
                            // written.
                            if (value != null) {
                                ResultForwarder forwarder = new ResultForwarder(this, 0);
                                storage.runWithCipher(new ChannelTask(storage, key, value, forwarder, 9), false);
                                return;
                            }
                            callResult.error("null", null, null);
                            return;
                        }
                        case "containsKey": {
                            String key = KeyNames.keyFor(storage, call);
                            callResult.success(storage.preferences.contains(key));
                            return;
                        }
                        case "readAll": {
                            ResultForwarder forwarder = new ResultForwarder(this, 2);
                            storage.runWithCipher(new SharedAdapter(storage, forwarder, 21, false), false);
                            return;
                        }
                        default:
                            break;
                    }
                    // Any name without a case above reaches notImplemented after the switch
                    // breaks.
                    callResult.notImplemented();
                } catch (Throwable e) {
                    if (e instanceof VirtualMachineError) {
                        throw (VirtualMachineError) e;
                    }
                    // With resetOnError, any failure wipes all stored data and reports the string
                    // "Data has been reset" as success. If the wipe itself fails, that error is
                    // reported instead of the original.
                    if (((StorageOptions) this.state).resetOnError) {
                        try {
                            storage.deleteAll();
                            callResult.success("Data has been reset");
                        } catch (Throwable resetError) {
                            task.fail(resetError);
                        }
                    } else {
                        task.fail(e);
                    }
                }
                return;
            }
        }
    }

    /**
     * Routes a failed step by kind. Kind 18 wraps the error in a migration-cancelled exception.
     * Kinds 20 and 21 pass it to the outer callback in state, and 22 to the task's callback after
     * logging. The default kind fails the pending method call.
     */
    @Override
    public void onError(Exception e) {
        switch (this.kind) {
            case 18: {
                Log.e("FlutterSecureStorage", "Second biometric authentication failed for migration", e);
                ((MigrationTask) this.context).callback.onError(new Exception("Migration cancelled: Second biometric authentication failed", e));
                return;
            }
            case 19:
                ((ResultForwarder) this.payload).onError(e);
                return;
            case 20:
                ((MultiChannelHandler) this.state).onError(e);
                return;
            case 21:
                ((MultiChannelHandler) this.state).onError(e);
                return;
            case 22: {
                Log.e("FlutterSecureStorage",
                        "Authentication failed while relocating biometric app key (new location)", e);
                ((MultiChannelHandler) ((ChannelTask) this.context).callback).onError(e);
                return;
            }
            case 23:
                ((ResultCallback) this.payload).onError(e);
                return;
            default:
                ((MethodCallTask) this.context).fail(e);
                return;
        }
    }
}
