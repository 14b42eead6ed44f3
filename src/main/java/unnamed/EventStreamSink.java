package unnamed;

/** Where an event channel's handler puts its events. */
public interface EventStreamSink {
    void success(Object event);

    void error(String code, String message, Object details);

    void endOfStream();
}
