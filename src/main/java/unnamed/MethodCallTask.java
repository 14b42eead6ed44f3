package unnamed;

/** A method call with the result it is to be answered through. */
public class MethodCallTask {
    public final Object call;
    public final Object result;

    public MethodCallTask(NamedArgs call, CallResult result) {
        this.call = call;
        this.result = result;
    }

    public void fail(Throwable e) {
        ((CallResult) result).error("Exception encountered", String.valueOf(((NamedArgs) call).name), e.toString());
    }
}
