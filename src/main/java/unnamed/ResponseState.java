package unnamed;

/** Kind 0: one responder's answer to a key event, passed on to the pending event that owns it. */
public class ResponseState {
    public final int kind;
    public PendingKeyEvent owner;
    public boolean handled;

    public ResponseState(int kind) {
        this.kind = kind;
    }

    public void respond(boolean handled) {
        this.handled = handled;
        owner.onResponse(handled);
    }
}
