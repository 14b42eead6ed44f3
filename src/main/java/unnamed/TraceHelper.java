/*
 * Reports system tracing as off below API level Q, and cuts over-long names to fit a trace
 * section.
 */
package unnamed;

import android.os.Build;
import android.os.Trace;

public final class TraceHelper {
    private TraceHelper() {
    }

    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Trace.isEnabled();
    }

    /** Trace section names are limited to 127 characters. */
    public static String sectionName(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}
