package unnamed;

/** What a launched contract is started with. */
public interface LaunchInput {
}
