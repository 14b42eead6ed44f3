package unnamed;

/**
 * What a loader does after an error: type 0 retries, 1 retries with the error count reset,
 * 2 stops, 3 stops with a fatal error. A delay of Long.MIN_VALUE + 1 asks for the default delay.
 */
public class LoadRetryAction {
    public final int type;
    public final long retryDelayMs;
    public final boolean resetErrorCount;

    public LoadRetryAction(int type, long retryDelayMs, boolean resetErrorCount) {
        this.type = type;
        this.retryDelayMs = retryDelayMs;
        this.resetErrorCount = resetErrorCount;
    }
}
