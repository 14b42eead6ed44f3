package unnamed;

/** Handles a decoded call of a method channel and answers it through the result. */
public interface MethodCallHandler {
    void onMethodCall(NamedArgs call, CallResult result);
}
