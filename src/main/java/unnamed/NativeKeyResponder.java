package unnamed;

import android.view.KeyEvent;

import java.util.HashMap;

/** Sends key events to the engine's key data channel ("flutter/keydata") and tracks the keys held down. */
public class NativeKeyResponder extends KeyEventSender implements KeyResponder {
    /** Scan code to key code of each key held down. */
    public final HashMap<Long, Long> pressedKeys = new HashMap<>();

    public NativeKeyResponder(ChannelMessenger messenger) {
        super(messenger, "flutter/keydata");
    }

    @Override
    public void handleEvent(KeyEvent event, ResponseState state) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            pressedKeys.put((long) event.getScanCode(), (long) event.getKeyCode());
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            pressedKeys.remove((long) event.getScanCode());
        }
        send(event, state);
    }
}
