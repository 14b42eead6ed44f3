package unnamed;

import java.nio.ByteBuffer;

/** Codec of a method channel: method calls one way, result envelopes the other. */
public interface CallCodec {
    NamedArgs decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String code, String message, Object details);
}
