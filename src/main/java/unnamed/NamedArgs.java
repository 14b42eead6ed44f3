package unnamed;

/**
 * A name with its arguments: a decoded method call (method name, argument map) or, for storage
 * set-up, the context with the preferences name it opens.
 */
public class NamedArgs {
    public final Object name;
    public final Object arguments;

    public NamedArgs(Object name, Object arguments) {
        this.name = name;
        this.arguments = arguments;
    }
}
