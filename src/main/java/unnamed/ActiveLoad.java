package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;

/**
 * One load of a kind-1 loader: the job runs on the loader's executor and its end is reported to
 * the listener on the starting looper. An error is counted and the listener's LoadRetryAction
 * decides: retry after a delay (bound again), stop, or record a fatal error in the loader's
 * context. The load unbinds from the loader's state when it ends.
 */
public class ActiveLoad extends Handler implements Runnable {
    private static final int START = 0;
    private static final int FINISH = 1;
    private static final int IO_ERROR = 2;
    private final MultiChannelHandler loader;
    private final LoadJob job;
    private final LoadListener listener;
    private final long startTime;
    public final int minRetryCount;
    public IOException currentError;
    public int errorCount;
    private volatile boolean canceled;
    private volatile boolean released;

    public ActiveLoad(MultiChannelHandler loader, Looper looper, LoadJob job, LoadListener listener, int minRetryCount, long startTime) {
        super(looper);
        this.loader = loader;
        this.job = job;
        this.listener = listener;
        this.minRetryCount = minRetryCount;
        this.startTime = startTime;
    }

    public void start() {
        currentError = null;
        ((ReleasableExecutor) loader.payload).execute(this);
    }

    /** Stops the load; released means the loader is going away, and the listener hears of it at once. */
    public void cancel(boolean released) {
        this.released = released;
        currentError = null;
        canceled = true;
        if (hasMessages(START)) {
            removeMessages(START);
            if (!released) {
                sendEmptyMessage(FINISH);
            }
        } else {
            job.cancelLoad();
        }
        if (released) {
            loader.state = null;
            listener.onLoadCanceled(job, SystemClock.elapsedRealtime() - startTime, true);
        }
    }

    @Override
    public void run() {
        Message message;
        try {
            if (!canceled) {
                job.load();
            }
            message = obtainMessage(FINISH);
        } catch (IOException e) {
            message = obtainMessage(IO_ERROR, e);
        } catch (RuntimeException e) {
            message = obtainMessage(IO_ERROR, new IOException("Unexpected " + e, e));
        }
        if (!released) {
            message.sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (released) {
            return;
        }
        if (message.what == START) {
            start();
            return;
        }
        loader.state = null;
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        if (canceled) {
            listener.onLoadCanceled(job, elapsed, false);
        } else if (message.what == FINISH) {
            listener.onLoadCompleted(job, elapsed);
        } else {
            currentError = (IOException) message.obj;
            errorCount++;
            LoadRetryAction action = listener.onLoadError(job, elapsed, currentError, errorCount);
            if (action.type == 3) {
                loader.context = currentError;
            } else if (action.type != 2) {
                if (action.type == 1) {
                    errorCount = 1;
                }
                loader.state = this;
                long delay = action.retryDelayMs != Long.MIN_VALUE + 1 ? action.retryDelayMs : Math.min((errorCount - 1) * 1000L, 5000);
                sendEmptyMessageDelayed(START, delay);
            }
        }
    }
}
