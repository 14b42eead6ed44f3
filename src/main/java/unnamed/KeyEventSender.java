package unnamed;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends key events as maps {type, keyCode, scanCode, metaState, character} over a message
 * channel ("flutter/keyevent") and answers the ResponseState from the reply's "handled".
 */
public class KeyEventSender {
    private final MultiChannelHandler channel;

    public KeyEventSender(ChannelMessenger messenger) {
        this(messenger, "flutter/keyevent");
    }

    KeyEventSender(ChannelMessenger messenger, String name) {
        channel = new MultiChannelHandler(messenger, name, ValueCodec.INSTANCE, 6);
    }

    public void send(KeyEvent event, ResponseState state) {
        Map<String, Object> message = new HashMap<>();
        message.put("type", event.getAction() == KeyEvent.ACTION_DOWN ? "keydown" : "keyup");
        message.put("keyCode", event.getKeyCode());
        message.put("scanCode", event.getScanCode());
        message.put("metaState", event.getMetaState());
        message.put("character", event.getUnicodeChar());
        channel.sendEvent(message, reply -> state.respond(reply instanceof Map && Boolean.TRUE.equals(((Map) reply).get("handled"))));
    }
}
