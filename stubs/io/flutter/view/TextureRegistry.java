/*
 * Stand-in for the Flutter engine's texture registry: the textures the engine composites, each
 * backed by a SurfaceTexture that a player draws into.
 */
package io.flutter.view;

import android.graphics.SurfaceTexture;

public interface TextureRegistry {
    SurfaceTextureEntry createSurfaceTexture();

    interface SurfaceTextureEntry {
        long id();

        SurfaceTexture surfaceTexture();

        void release();
    }
}
