package unnamed;

/** A part that has failed in the background and throws that failure when asked. */
public interface ErrorThrower {
    void throwIfFailed();
}
