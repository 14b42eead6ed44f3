package unnamed;

import java.util.concurrent.ThreadFactory;

/** Names each thread it makes after the number of threads made before it. */
public class CountingThreadFactory implements ThreadFactory {
    public int threadCount;

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "flutter-worker-" + threadCount++);
    }
}
