/*
 * Stand-in for the Flutter engine's side of the platform channels and textures. Its messenger is a
 * loopback: send() reaches the listener registered under that channel name and passes the
 * listener's reply back to the sender (null when nobody listens), as the engine does between
 * Dart and the platform. Textures are plain SurfaceTextures with increasing ids.
 */
package io.flutter.embedding.engine;

import android.graphics.SurfaceTexture;

import io.flutter.view.TextureRegistry;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import unnamed.BinaryMessageListener;
import unnamed.DartChannelHost;
import unnamed.MessageReply;

public class LoopbackEngine implements DartChannelHost, TextureRegistry {
    public final Map<String, BinaryMessageListener> listeners = new HashMap<>();
    private long nextTextureId;

    @Override
    public void setMessageHandler(String channel, BinaryMessageListener listener) {
        if (listener == null) {
            listeners.remove(channel);
        } else {
            listeners.put(channel, listener);
        }
    }

    @Override
    public void send(String channel, ByteBuffer message, MessageReply reply) {
        BinaryMessageListener listener = listeners.get(channel);
        MessageReply answer = reply != null ? reply : bytes -> { };
        if (listener == null) {
            answer.reply(null);
        } else {
            listener.onMethodCall(message, answer);
        }
    }

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        long id = nextTextureId++;
        SurfaceTexture texture = new SurfaceTexture((int) id);
        return new SurfaceTextureEntry() {
            @Override
            public long id() {
                return id;
            }

            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public void release() {
                texture.release();
            }
        };
    }
}
