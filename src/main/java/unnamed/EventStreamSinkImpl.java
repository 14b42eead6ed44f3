package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sends events through the event channel of its kind-13 listener while it is that listener's
 * active sink: success and error as envelopes, end of stream as an empty message, after which it
 * sends nothing more.
 */
public class EventStreamSinkImpl implements EventStreamSink {
    private final MultiChannelHandler listener;
    private final AtomicBoolean ended = new AtomicBoolean(false);

    public EventStreamSinkImpl(MultiChannelHandler listener) {
        this.listener = listener;
    }

    private boolean active() {
        return !ended.get() && ((AtomicReference) listener.state).get() == this;
    }

    private void send(ByteBuffer message) {
        MultiChannelHandler channel = (MultiChannelHandler) listener.context;
        ((ChannelMessenger) channel.payload).send((String) channel.state, message, null);
    }

    private CallCodec codec() {
        return (CallCodec) ((MultiChannelHandler) listener.context).context;
    }

    @Override
    public void success(Object event) {
        if (active()) {
            send(codec().encodeSuccessEnvelope(event));
        }
    }

    @Override
    public void error(String code, String message, Object details) {
        if (active()) {
            send(codec().encodeErrorEnvelope(code, message, details));
        }
    }

    @Override
    public void endOfStream() {
        if (active()) {
            ended.set(true);
            send(null);
        }
    }
}
