/*
 * Returns a reference unchanged, or throws a NullPointerException with no message when it is null.
 */
package unnamed;

public final class NullChecks {
    private NullChecks() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
