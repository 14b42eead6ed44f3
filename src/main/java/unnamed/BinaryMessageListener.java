package unnamed;

import java.nio.ByteBuffer;

/** Receives the encoded messages that arrive on a channel name and answers each through its reply. */
public interface BinaryMessageListener {
    void onMethodCall(ByteBuffer message, MessageReply reply);
}
