/*
 * Stand-in for the Flutter engine's side of the platform channels and textures. Its messenger is a
 * loopback between two sides, the platform (this object) and Dart (the dart field): a message sent
 * by one side reaches the listener that the other side registered under that channel name, and
 * that listener's reply comes back to the sender (null when nobody listens). Textures are plain
 * SurfaceTextures with increasing ids.
 */
package io.flutter.embedding.engine;

import android.graphics.SurfaceTexture;

import io.flutter.view.TextureRegistry;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import unnamed.BinaryMessageListener;
import unnamed.ChannelMessenger;
import unnamed.DartChannelHost;
import unnamed.MessageReply;

public class LoopbackEngine implements DartChannelHost, TextureRegistry {
    public final Map<String, BinaryMessageListener> platformListeners = new HashMap<>();
    public final Map<String, BinaryMessageListener> dartListeners = new HashMap<>();
    public final ChannelMessenger dart = new ChannelMessenger() {
        @Override
        public void setMessageHandler(String channel, BinaryMessageListener listener) {
            register(dartListeners, channel, listener);
        }

        @Override
        public void send(String channel, ByteBuffer message, MessageReply reply) {
            deliver(platformListeners, channel, message, reply);
        }
    };
    private long nextTextureId;

    @Override
    public void setMessageHandler(String channel, BinaryMessageListener listener) {
        register(platformListeners, channel, listener);
    }

    @Override
    public void send(String channel, ByteBuffer message, MessageReply reply) {
        deliver(dartListeners, channel, message, reply);
    }

    private static void register(Map<String, BinaryMessageListener> listeners, String channel, BinaryMessageListener listener) {
        if (listener == null) {
            listeners.remove(channel);
        } else {
            listeners.put(channel, listener);
        }
    }

    private static void deliver(Map<String, BinaryMessageListener> listeners, String channel, ByteBuffer message, MessageReply reply) {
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
        return new Texture(nextTextureId++);
    }

    /** An engine texture; it keeps whether it was released. */
    public static final class Texture implements SurfaceTextureEntry {
        private final long id;
        private final SurfaceTexture texture;
        public boolean released;

        Texture(long id) {
            this.id = id;
            this.texture = new SurfaceTexture((int) id);
        }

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
            released = true;
            texture.release();
        }
    }
}
