package unnamed;

/**
 * Answers the method call that its owner (the storage's call handler) serves: kind 0 after a
 * write with null, 1 a read value, 2 the readAll map; a failure goes to the owner's onError.
 */
public class ResultForwarder implements ResultCallback {
    private final MultiChannelHandler owner;
    private final int kind;

    public ResultForwarder(MultiChannelHandler owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object value) {
        ((CallResult) ((MethodCallTask) owner.context).result).success(kind == 0 ? null : value);
    }

    @Override
    public void onError(Exception e) {
        owner.onError(e);
    }
}
