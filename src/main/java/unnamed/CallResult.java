package unnamed;

/** The answer to one method call, sent back encoded as an envelope; null means not implemented. */
public class CallResult {
    private final CallCodec codec;
    private final MessageReply reply;

    public CallResult(CallCodec codec, MessageReply reply) {
        this.codec = codec;
        this.reply = reply;
    }

    public void success(Object result) {
        reply.reply(codec.encodeSuccessEnvelope(result));
    }

    public void error(String code, String message, Object details) {
        reply.reply(codec.encodeErrorEnvelope(code, message, details));
    }

    public void notImplemented() {
        reply.reply(null);
    }
}
