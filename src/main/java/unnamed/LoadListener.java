package unnamed;

import java.io.IOException;

/** Hears, on the looper that started the load, how it ended; on an error it picks what happens next. */
public interface LoadListener {
    void onLoadCompleted(LoadJob job, long elapsedMs);

    void onLoadCanceled(LoadJob job, long elapsedMs, boolean released);

    LoadRetryAction onLoadError(LoadJob job, long elapsedMs, IOException error, int errorCount);
}
