package unnamed;

/** A condition that an upload job waits for. */
public enum UploadFlag {
    NETWORK_UNMETERED,
    DEVICE_CHARGING,
    DEVICE_IDLE
}
