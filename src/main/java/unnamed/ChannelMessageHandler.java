package unnamed;

/** Handles a decoded message of a message channel and answers it through the reply. */
public interface ChannelMessageHandler {
    void onMessage(Object message, SendCallback reply);
}
