package unnamed;

import java.util.Map;

public final class KeyNames {
    private KeyNames() {
    }

    /** The stored name of the call's "key": the options' key prefix, an underscore, the key. */
    public static String keyFor(SecureStorage storage, NamedArgs call) {
        return storage.options.keyPrefix + "_" + ((Map) call.arguments).get("key");
    }
}
