package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Method codec over ValueCodec: a call is the list [method, arguments], a success envelope the
 * list [result] and an error envelope the list [code, message, details].
 */
public final class DefaultMethodCodec implements CallCodec {
    public static final DefaultMethodCodec INSTANCE = new DefaultMethodCodec();

    @Override
    public NamedArgs decodeMethodCall(ByteBuffer message) {
        List call = (List) ValueCodec.INSTANCE.decode(message);
        return new NamedArgs(call.get(0), call.get(1));
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return ValueCodec.INSTANCE.encode(Collections.singletonList(result));
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return ValueCodec.INSTANCE.encode(Arrays.asList(code, message, details));
    }
}
