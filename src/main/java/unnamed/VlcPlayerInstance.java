package unnamed;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;

import io.flutter.view.TextureRegistry;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.RendererDiscoverer;
import org.videolan.libvlc.RendererItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** One player of the registry: its view and texture, LibVLC and media player, renderer scan and event sink. */
public class VlcPlayerInstance implements EventStreamHandler {
    public final Context context;
    public final VlcTextureView textureView;
    public final TextureRegistry.SurfaceTextureEntry textureEntry;
    public final Executor executor = Executors.newSingleThreadExecutor();
    public boolean disposed;
    public List<String> options;
    public LibVLC libVlc;
    public MediaPlayer mediaPlayer;
    public WifiManager.MulticastLock multicastLock;
    public List<RendererDiscoverer> rendererDiscoverers = new ArrayList<>();
    public ArrayList<RendererItem> rendererItems;
    public EventStreamSink eventSink;

    public VlcPlayerInstance(Context context, VlcTextureView textureView, TextureRegistry.SurfaceTextureEntry textureEntry) {
        this.context = context;
        this.textureView = textureView;
        this.textureEntry = textureEntry;
    }

    /**
     * Loads an asset (by its asset key) or a URL. hwAcc: 0 software decoding, 1 automatic (LibVLC's
     * choice), 2 hardware decoding, 3 full hardware acceleration.
     */
    public void loadMedia(String location, boolean isAsset, Boolean autoPlay, Long hwAcc) {
        Media media = new Media(libVlc, Uri.parse(isAsset ? "file:///android_asset/" + location : location));
        if (hwAcc != null && hwAcc != 1) {
            media.setHWDecoderEnabled(hwAcc >= 2, hwAcc == 3);
        }
        mediaPlayer.setMedia(media);
        if (Boolean.TRUE.equals(autoPlay)) {
            mediaPlayer.play();
        }
    }

    /** Marks the player disposed and releases its media player, LibVLC, multicast lock and texture. */
    public void dispose() {
        disposed = true;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (libVlc != null) {
            libVlc.release();
            libVlc = null;
        }
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
        textureEntry.release();
    }

    @Override
    public void onListen(EventStreamSink sink) {
        eventSink = sink;
    }

    @Override
    public void onCancel() {
        eventSink = null;
    }
}
