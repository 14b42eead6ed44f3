/*
 * Stand-in for libVLC's video output interface: where the picture goes and at what size.
 */
package org.videolan.libvlc.interfaces;

import android.graphics.SurfaceTexture;

public interface IVLCVout {
    void setWindowSize(int width, int height);

    void setVideoSurface(SurfaceTexture surfaceTexture);
}
