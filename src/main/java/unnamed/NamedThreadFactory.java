/*
 * Supplies threads to executors: each newThread call wraps the task in a new, unstarted thread
 * under the stored name.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

/** Kind 1: every thread gets the one given name. */
public class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final int kind;

    public NamedThreadFactory(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
