/*
 * Posts each task to the wrapped handler: kind 0 casts it to Handler and any other kind to
 * LoopHandler, so a mismatched pair throws ClassCastException at execute.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Runs each task through a Handler (kind 0) or a LoopHandler (kind 1). */
public class HandlerBackedExecutor implements Executor {
    public final int kind;
    public final Object handler;

    public HandlerBackedExecutor(int kind, Object handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void execute(Runnable runnable) {
        if (kind == 0) {
            ((Handler) handler).post(runnable);
        } else {
            ((LoopHandler) handler).post(runnable);
        }
    }
}
