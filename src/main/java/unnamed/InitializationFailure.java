package unnamed;

/** A start-up component could not be initialized. */
public class InitializationFailure extends RuntimeException {
    public InitializationFailure(Throwable cause) {
        super(cause);
    }
}
