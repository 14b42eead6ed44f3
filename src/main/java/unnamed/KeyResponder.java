package unnamed;

import android.view.KeyEvent;

/** Offered each key event; answers through the ResponseState whether it handled it. */
public interface KeyResponder {
    void handleEvent(KeyEvent event, ResponseState state);
}
