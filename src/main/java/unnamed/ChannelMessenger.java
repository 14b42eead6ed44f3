package unnamed;

import java.nio.ByteBuffer;

/** The engine's binary messenger: listeners by channel name, and messages sent to a name. */
public interface ChannelMessenger {
    void setMessageHandler(String channel, BinaryMessageListener listener);

    void send(String channel, ByteBuffer message, MessageReply reply);
}
