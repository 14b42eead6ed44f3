/*
 * Upload priorities; UploadSchedulerConfig keys one PriorityConfig by each.
 */
package unnamed;

public enum UploadPriority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
