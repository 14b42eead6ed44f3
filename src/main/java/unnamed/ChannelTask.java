package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;

/**
 * Roles picked by kind over four untyped slots:
 * 14 a method channel (storage: messenger, options: channel name, callback: codec, value: its
 * MethodCallHandler);
 * 9 the write storage step (storage: SecureStorage, options: key, callback: ResultForwarder,
 * value: the text to store);
 * 0 a storage task that hands its outcome to callback (storage, options: StorageOptions).
 */
public class ChannelTask implements BinaryMessageListener, ResultCallback {
    public final int kind;
    public Object storage;
    public Object options;
    public Object callback;
    public Object value;

    public ChannelTask(ChannelMessenger messenger, String name, CallCodec codec, Object taskQueue) {
        this.kind = 14;
        this.storage = messenger;
        this.options = name;
        this.callback = codec;
    }

    public ChannelTask(SecureStorage storage, String key, String value, ResultForwarder forwarder, int kind) {
        this.kind = kind;
        this.storage = storage;
        this.options = key;
        this.value = value;
        this.callback = forwarder;
    }

    public ChannelTask(SecureStorage storage, StorageOptions options, ResultCallback callback) {
        this.kind = 0;
        this.storage = storage;
        this.options = options;
        this.callback = callback;
    }

    /** Registers the handler under the channel name; null unregisters it. */
    public void setMethodHandler(MethodCallHandler handler) {
        value = handler;
        ((ChannelMessenger) storage).setMessageHandler((String) options, handler == null ? null : this);
    }

    @Override
    public void onMethodCall(ByteBuffer message, MessageReply reply) {
        CallCodec codec = (CallCodec) callback;
        ((MethodCallHandler) value).onMethodCall(codec.decodeMethodCall(message), new CallResult(codec, reply));
    }

    @Override
    public void onSuccess(Object result) {
        if (kind != 9) {
            ((ResultCallback) callback).onSuccess(result);
            return;
        }
        try {
            byte[] encrypted = ((DataCipher) result).encrypt(((String) value).getBytes(SecureStorage.CHARSET));
            ((SecureStorage) storage).preferences.edit().putString((String) options, Base64.encodeToString(encrypted, Base64.DEFAULT)).apply();
            ((ResultCallback) callback).onSuccess(null);
        } catch (Exception e) {
            ((ResultCallback) callback).onError(e);
        }
    }

    @Override
    public void onError(Exception e) {
        ((ResultCallback) callback).onError(e);
    }
}
