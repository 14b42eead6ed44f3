package unnamed;

/** The caller's side of an event channel: starts and stops the stream of events. */
public interface EventStreamHandler {
    void onListen(EventStreamSink sink);

    void onCancel();
}
