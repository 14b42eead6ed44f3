package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/** A loader's executor with the releaser that disposes of it when the loader is released. */
public class ReleasableExecutor implements Executor {
    public final ExecutorService executor;
    public final Consumer<? super ExecutorService> releaser;

    public ReleasableExecutor(ExecutorService executor, Consumer<? super ExecutorService> releaser) {
        this.executor = executor;
        this.releaser = releaser;
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
