package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Makes handlers: statically on the current thread's looper (or the main one), or, as a clock, on a given looper. */
public class PlatformUtil {
    public static Handler createHandler(Handler.Callback callback) {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper(), callback);
    }

    public LoopHandler createHandler(Looper looper, Handler.Callback callback) {
        return new LoopHandler(new Handler(looper, callback));
    }
}
