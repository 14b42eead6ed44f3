package unnamed;

/** Kind 1: tells a release listener that its loader was released. */
public class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public CallbackRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((ReleaseListener) target).onLoaderReleased();
    }
}
