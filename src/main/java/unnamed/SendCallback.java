package unnamed;

/** Receives a decoded answer. */
public interface SendCallback {
    void reply(Object reply);
}
