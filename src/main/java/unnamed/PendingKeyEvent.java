package unnamed;

import android.view.KeyEvent;

/**
 * Collects the answers of the keyboard's responders to one event; when all have answered and
 * none handled it, the owner dispatches it to the text input.
 */
public class PendingKeyEvent {
    private final MultiChannelHandler owner;
    private final KeyEvent event;
    private int unanswered;
    private boolean handled;

    public PendingKeyEvent(MultiChannelHandler owner, KeyEvent event) {
        this.owner = owner;
        this.event = event;
        this.unanswered = ((KeyResponder[]) owner.payload).length;
    }

    void onResponse(boolean handled) {
        unanswered--;
        this.handled |= handled;
        if (unanswered == 0 && !this.handled) {
            owner.dispatchToInputConnection(event);
        }
    }
}
