package unnamed;

/** The continuation of an asynchronous step: its result, or the reason it failed. */
public interface ResultCallback {
    void onSuccess(Object result);

    void onError(Exception e);
}
