/*
 * Derives a priority's stored code from its enum declaration position, so reordering constants
 * changes the codes.
 */
package unnamed;

public final class PriorityCodes {
    private PriorityCodes() {
    }

    /** The priority's stored code. */
    public static int toValue(UploadPriority priority) {
        return priority.ordinal();
    }
}
