package unnamed;

import android.os.Handler;

/** Runs tasks on the looper of its handler. */
public class LoopHandler {
    public final Handler handler;

    public LoopHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
