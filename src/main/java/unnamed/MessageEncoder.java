package unnamed;

import java.nio.ByteBuffer;

/** Turns a message into bytes and back. */
public interface MessageEncoder {
    ByteBuffer encode(Object message);

    Object decode(ByteBuffer message);
}
