/*
 * setTextureEntry and setMediaPlayer may be called in either order. A resize that happens before a
 * player is set is not forwarded, so this view tells the player its size only on the next change.
 */
package unnamed;

import android.content.Context;
import android.view.TextureView;

import io.flutter.view.TextureRegistry;

import org.videolan.libvlc.MediaPlayer;

/** The player's view: it shows the engine texture's surface and keeps the video output sized to itself. */
public class VlcTextureView extends TextureView {
    public TextureRegistry.SurfaceTextureEntry textureEntry;
    public MediaPlayer mediaPlayer;

    public VlcTextureView(Context context) {
        super(context);
    }

    public void setTextureEntry(TextureRegistry.SurfaceTextureEntry entry) {
        textureEntry = entry;
        // Comparing first skips setSurfaceTexture when the view already shows this entry's
        // texture.
        if (getSurfaceTexture() != entry.surfaceTexture()) {
            setSurfaceTexture(entry.surfaceTexture());
        }
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The player's video output gets the new width and height in pixels on each layout change.
        if (mediaPlayer != null) {
            mediaPlayer.getVLCVout().setWindowSize(width, height);
        }
    }
}
