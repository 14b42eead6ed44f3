package unnamed;

import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Several small roles picked by kind, with two untyped slots:
 * 2 a key responder that sends events over the key-event channel (first: KeyEventSender);
 * 3 the "flutter/keyboard" method handler (first: DelegateHolder of the keyboard);
 * 4 a message channel's listener that decodes with the channel's codec, calls the handler and
 * encodes its answer (first: channel, second: ChannelMessageHandler);
 * 10 the setLooping message (first: player id, second: looping);
 * 21 the readAll storage step (first: SecureStorage, second: ResultForwarder).
 */
public class SharedAdapter implements BinaryMessageListener, KeyResponder, MethodCallHandler, ResultCallback {
    public final int kind;
    public Object first;
    public Object second;

    public SharedAdapter(Object first, Object second, int kind, boolean unused) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public SharedAdapter(KeyEventSender sender) {
        this(sender, null, 2, false);
    }

    public SharedAdapter(DelegateHolder holder) {
        this(holder, null, 3, false);
    }

    @Override
    public void onMethodCall(ByteBuffer message, MessageReply reply) {
        MultiChannelHandler channel = (MultiChannelHandler) first;
        MessageEncoder codec = (MessageEncoder) channel.context;
        try {
            ((ChannelMessageHandler) second).onMessage(codec.decode(message), answer -> reply.reply(codec.encode(answer)));
        } catch (RuntimeException e) {
            Log.e("BasicMessageChannel#" + channel.state, "Failed to handle message", e);
            reply.reply(null);
        }
    }

    /** Kind 3: answers getKeyboardState with the keys the native responder holds pressed. */
    @Override
    public void onMethodCall(NamedArgs call, CallResult result) {
        if ("getKeyboardState".equals(call.name)) {
            KeyResponder[] responders = (KeyResponder[]) ((DelegateHolder) first).owner.payload;
            result.success(new HashMap<>(((NativeKeyResponder) responders[0]).pressedKeys));
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void handleEvent(KeyEvent event, ResponseState state) {
        ((KeyEventSender) first).send(event, state);
    }

    /** Kind 21: decrypts every entry under the options' key prefix and hands the map on. */
    @Override
    public void onSuccess(Object cipher) {
        SecureStorage storage = (SecureStorage) first;
        ResultForwarder forwarder = (ResultForwarder) second;
        try {
            String prefix = storage.options.keyPrefix + "_";
            HashMap<String, String> all = new HashMap<>();
            for (Map.Entry<String, ?> entry : storage.preferences.getAll().entrySet()) {
                if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                    byte[] value = ((DataCipher) cipher).decrypt(Base64.decode((String) entry.getValue(), Base64.DEFAULT));
                    all.put(entry.getKey().substring(prefix.length()), new String(value, SecureStorage.CHARSET));
                }
            }
            forwarder.onSuccess(all);
        } catch (Exception e) {
            forwarder.onError(e);
        }
    }

    @Override
    public void onError(Exception e) {
        ((ResultForwarder) second).onError(e);
    }
}
