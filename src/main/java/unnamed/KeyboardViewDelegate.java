package unnamed;

/** The view that the keyboard role serves: it hands out the engine's messenger. */
public interface KeyboardViewDelegate {
    ChannelMessenger getBinaryMessenger();
}
