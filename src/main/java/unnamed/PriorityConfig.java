package unnamed;

import java.util.Set;

/** How one priority's uploads are scheduled: the base delay, the longest delay and the conditions to wait for. */
public class PriorityConfig {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set<UploadFlag> flags;

    public PriorityConfig(long delta, long maxAllowedDelay, Set<UploadFlag> flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }
}
