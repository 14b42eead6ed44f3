/*
 * Robolectric tests for MultiChannelHandler in several roles: choosing a stream extractor by
 * sniffing its input, running load jobs on a named background thread with callbacks on the main
 * looper, building an audio stage chain, and passing audio-track stream events and device-id
 * changes to their owners. The fakes Sniffer and Load record how they are called. The await helper
 * polls a condition while idling the main looper, so callbacks posted from other threads get
 * delivered before each assertion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.companion.virtual.VirtualDeviceManager;
import android.companion.virtual.VirtualDeviceParams;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioSystem;
import android.media.AudioTrack;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ExtractorLoaderAudioTest {
    /**
     * Fake extractor that matches when the stream starts with its magic string, counting each
     * sniff and keeping the sink it was initialised with.
     */
    static class Sniffer implements StreamExtractor {
        final String magic;
        int sniffs;
        ExtractorSink output;

        Sniffer(String magic) {
            this.magic = magic;
        }

        /**
         * Peeks exactly as many bytes as the magic has characters and compares them as a String.
         */
        public boolean sniff(PeekableInput input) throws IOException {
            sniffs++;
            byte[] head = new byte[magic.length()];
            input.peekFully(head, 0, head.length);
            return magic.equals(new String(head));
        }

        public void init(ExtractorSink output) {
            // Fails the test if init is called twice on the same extractor, so the chooser must
            // initialise the chosen extractor once.
            assertTrue(this.output == null);
            this.output = output;
        }
    }

    /**
     * A separate subclass, so the no-match message shows two different simple class names.
     */
    static class Other extends Sniffer {
        Other() {
            super("x");
        }
    }

    /**
     * The extractor source ignores uri and headers and returns the same array, in the same order,
     * on every call.
     */
    static MultiChannelHandler chooser(StreamExtractor... extractors) {
        return new MultiChannelHandler(0, (ExtractorSource) (uri, headers) -> extractors);
    }

    static ByteSource bytes(String text) {
        // Each call of the returned source reads from one in-memory stream of the text's bytes.
        return new ByteArrayInputStream(text.getBytes())::read;
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s in all, idling the main looper each turn
     * so posted callbacks run; the final assertion fails the test if the condition never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Empty sink; the tests only check that this same object reaches the extractor.
     */
    final ExtractorSink sink = new ExtractorSink() {
    };

    @Test
    public void extractStreamChoosesExtractorOnceOrNamesAllOnNoMatch() throws IOException {
        // With input "abcd", "x" is rejected and "ab" matches, so "a" is never sniffed: the first
        // match wins, giving sniff counts 1, 1, 0.
        Sniffer no = new Sniffer("x"), yes = new Sniffer("ab"), later = new Sniffer("a");
        MultiChannelHandler chooser = chooser(no, yes, later);
        // Position reads -1 before any stream has been extracted.
        assertEquals(-1, chooser.getCurrentPosition());
        chooser.extractStream(bytes("abcd"), null, null, 100, 4, sink);
        assertEquals(List.of(1, 1, 0), List.of(no.sniffs, yes.sniffs, later.sniffs));
        assertSame(sink, yes.output);
        // The fourth argument of extractStream becomes the current position.
        assertEquals(100, chooser.getCurrentPosition());
        // "zz" would match nothing, yet the sniff count stays at 1: once chosen, the extractor is
        // reused without sniffing again.
        chooser.extractStream(bytes("zz"), null, null, 7, 2, sink);
        assertEquals(1, yes.sniffs);
        assertEquals(7, chooser.getCurrentPosition());
        Sniffer only = new Sniffer("no match");
        // A single extractor is used without any sniff, even though its magic doesn't match the
        // input.
        chooser(only).extractStream(bytes("ab"), null, null, 0, 2, sink);
        assertEquals(0, only.sniffs);
        assertSame(sink, only.output);
        Other other = new Other();
        // When no extractor matches, the message names each extractor's simple class name in list
        // order, and the exception's declined list holds only the Other instance.
        UnrecognizedInputException e = assertThrows(UnrecognizedInputException.class,
                () -> chooser(new Sniffer("abcdef"), other).extractStream(bytes("ab"), null, null, 0, 2, sink));
        assertEquals("None of the available extractors (Sniffer, Other) could read the stream.", e.getMessage());
        assertEquals(List.of(other), e.declined);
    }

    /**
     * A job that is also its own listener: gate blocks load until it is completed at construction
     * (non-blocking case) or by cancelLoad, then any stored failure is thrown; onLoadError returns
     * the action set by the test.
     */
    static class Load implements LoadJob, LoadListener {
        final CompletableFuture<Object> gate = new CompletableFuture<>();
        final List<String> events = new ArrayList<>();
        /**
         * Volatile because load reads it on the loader thread while the test thread writes it.
         */
        volatile IOException failure;
        LoadRetryAction action;

        Load(boolean blocks) {
            if (!blocks) {
                gate.complete(null);
            }
        }

        public void load() throws IOException {
            // Checks that load runs on the handler's own thread, whose name ends with the "t"
            // given to the constructor.
            assertEquals("ExoPlayer:Loader:t", Thread.currentThread().getName());
            gate.join();
            if (failure != null) {
                throw failure;
            }
        }

        public void cancelLoad() {
            gate.complete(null);
        }

        public void onLoadCompleted(LoadJob job, long elapsedMs) {
            record("completed");
        }

        public void onLoadCanceled(LoadJob job, long elapsedMs, boolean released) {
            record("canceled " + released);
        }

        public LoadRetryAction onLoadError(LoadJob job, long elapsedMs, IOException error, int errorCount) {
            record("error " + errorCount);
            return action;
        }

        void record(String event) {
            // Every listener callback must arrive on the main looper's thread.
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            events.add(event);
        }
    }

    @Test
    public void loaderReportsOnMainLooperClosesAndReleases() throws Exception {
        MultiChannelHandler loader = new MultiChannelHandler("t");
        Load done = new Load(false), closed = new Load(true), released = new Load(true);
        // A job that finishes at once reports completed, after which the loader is no longer
        // bound.
        loader.startLoading(done, done, 3);
        await(() -> !done.events.isEmpty());
        assertFalse(loader.isBound());
        loader.startLoading(closed, closed, 3);
        // Starting a second load while one is running throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> loader.startLoading(done, done, 3));
        // Close cancels the blocked job, and the listener hears canceled with released false.
        loader.close();
        await(() -> !closed.events.isEmpty());
        loader.startLoading(released, released, 3);
        CompletableFuture<Object> gone = new CompletableFuture<>();
        // Cancelling with a runnable releases the loader: the job reports canceled true, the
        // runnable runs and the executor in the payload is shut down.
        loader.cancelLoad(() -> gone.complete(null));
        await(gone::isDone);
        assertTrue(((ReleasableExecutor) loader.payload).executor.isShutdown());
        assertEquals(List.of("completed", "canceled false", "canceled true"),
                List.of(done.events.get(0), closed.events.get(0), released.events.get(0)));
    }

    @Test
    public void loaderActionRetriesFailsFatallyOrStops() throws Exception {
        MultiChannelHandler loader = new MultiChannelHandler("t");
        Load load = new Load(false);
        IOException failure = load.failure = new IOException("x");
        // With ACTION_TYPE_0 the failing job is retried, so each error event carries the next
        // error count.
        load.action = MultiChannelHandler.ACTION_TYPE_0;
        loader.startLoading(load, load, 2);
        // Retry 1 starts at once, retry 2 in 1 s.
        await(() -> load.events.size() == 2);
        // With 2 passed to startLoading, two errors still leave throwIfFailed silent and the
        // loader bound.
        loader.throwIfFailed();
        assertTrue(loader.isBound());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> load.events.size() == 3);
        // After the third error throwIfFailed rethrows the job's own IOException.
        assertSame(failure, assertThrows(IOException.class, loader::throwIfFailed));
        // ACTION_TYPE_3 makes the next error fatal: the loader unbinds, hasFatalError turns true,
        // and the stored IOException is still rethrown.
        load.action = MultiChannelHandler.ACTION_TYPE_3;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> load.events.size() == 4);
        assertTrue(loader.hasFatalError() && !loader.isBound());
        assertSame(failure, assertThrows(IOException.class, loader::throwIfFailed));
        load.action = MultiChannelHandler.ACTION_TYPE_2;
        // A new start clears the fatal error, and the error count begins again at 1.
        loader.startLoading(load, load, 0);
        assertFalse(loader.hasFatalError());
        await(() -> load.events.size() == 5);
        // ACTION_TYPE_2 stops after the error without keeping it: the loader unbinds and
        // throwIfFailed stays silent.
        assertFalse(loader.isBound());
        loader.throwIfFailed();
        assertEquals(List.of("error 1", "error 2", "error 3", "error 4", "error 1"), load.events);
    }

    @Test
    public void audioChainEndsWithTrimmerAndRateProcessor() {
        AudioStage first = new SilenceTrimmer();
        // Given one stage, the constructor's payload is a chain that keeps the given stage first,
        // then appends a SilenceTrimmer and a RateProcessor.
        AudioStage[] chain = (AudioStage[]) new MultiChannelHandler(new AudioStage[]{first}).payload;
        assertSame(first, chain[0]);
        assertTrue(chain[1] instanceof SilenceTrimmer);
        RateProcessor rate = (RateProcessor) chain[2];
        // A fresh RateProcessor has speed and pitch 1, pending output sample rate -1, every format
        // UNSET and both buffers EMPTY_BUFFER.
        assertEquals(List.of(1f, 1f, -1), List.of(rate.speed, rate.pitch, rate.pendingOutputSampleRate));
        assertEquals(List.of(StageFormat.UNSET, StageFormat.UNSET, StageFormat.UNSET, StageFormat.UNSET, AudioStage.EMPTY_BUFFER, AudioStage.EMPTY_BUFFER),
                List.of(rate.pendingInputFormat, rate.pendingOutputFormat, rate.inputFormat, rate.outputFormat, rate.buffer, rate.outputBuffer));
    }

    @Test
    public void streamAndDeviceIdListenersActOnOwners() throws Exception {
        AudioFormat format = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
        // Marks 16-bit PCM media playback as offload-supported, so the builder can produce an
        // offloaded track.
        ShadowAudioSystem.setDirectPlaybackSupport(format, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build(),
                AudioSystem.DIRECT_OFFLOAD_SUPPORTED);
        AudioTrackHolder holder = new AudioTrackHolder();
        holder.audioTrack = new AudioTrack.Builder().setAudioFormat(format).setOffloadedPlayback(true).setBufferSizeInBytes(4096).build();
        holder.requestedFrames = -1;
        // Only the constructor's side effect matters: it registers a stream-event callback on the
        // holder's track.
        new MultiChannelHandler(holder);
        // As from the native layer: more data wanted (9), then the track torn down (6).
        for (int event : new int[]{9, 6}) {
            ReflectionHelpers.callInstanceMethod(holder.audioTrack, "handleStreamEventFromNative",
                    ClassParameter.from(int.class, event), ClassParameter.from(int.class, 512));
        }
        // The data request moves requestedFrames away from -1, and the teardown event sets
        // tornDown.
        await(() -> holder.tornDown);
        assertTrue(holder.requestedFrames != -1);
        Context context = RuntimeEnvironment.getApplication();
        PlayerCore player = new PlayerCore(new PlatformUtil(), Looper.getMainLooper());
        // Registers a device-id listener on the context for this player.
        new MultiChannelHandler(player, context);
        int deviceId = context.getSystemService(VirtualDeviceManager.class)
                .createVirtualDevice(1, new VirtualDeviceParams.Builder().build()).getDeviceId();
        context.updateDeviceId(deviceId);
        // The new device id isn't applied at once; it reaches the player only after the main
        // looper runs the posted work.
        assertEquals(0, player.deviceId);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(deviceId, player.deviceId);
    }
}
