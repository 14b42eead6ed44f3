package unnamed;

import java.io.IOException;

/** The caller's work that a loader runs on its thread. */
public interface LoadJob {
    void load() throws IOException;

    /** Asks a running load to stop early. */
    void cancelLoad();
}
