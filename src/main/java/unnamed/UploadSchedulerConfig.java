package unnamed;

import java.util.Map;

/** A PriorityConfig per priority, and the delay rule of upload jobs. */
public class UploadSchedulerConfig {
    public final Map<UploadPriority, PriorityConfig> configs;

    public UploadSchedulerConfig(Map<UploadPriority, PriorityConfig> configs) {
        this.configs = configs;
    }

    /**
     * The delay triples with each attempt after the first, starting from the priority's delta; it
     * lasts at least until the backend's next allowed request time and at most maxAllowedDelay.
     */
    public long getScheduleDelay(UploadPriority priority, long nextRequestMillis, int attemptNumber) {
        PriorityConfig config = configs.get(priority);
        long backoff = (long) (config.delta * Math.pow(3, Math.max(0, attemptNumber - 1)));
        long wait = nextRequestMillis - System.currentTimeMillis();
        return Math.min(Math.max(backoff, wait), config.maxAllowedDelay);
    }
}
