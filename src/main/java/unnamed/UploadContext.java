package unnamed;

/** What an upload is for: the backend, its extras and its priority. */
public class UploadContext {
    public final String backendName;
    public final byte[] extras;
    public final UploadPriority priority;

    public UploadContext(String backendName, byte[] extras, UploadPriority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "UploadContext(" + backendName + ", " + priority + ")";
    }
}
