package unnamed;

/** The engine's Dart side, reached through its messenger. */
public interface DartChannelHost extends ChannelMessenger {
}
