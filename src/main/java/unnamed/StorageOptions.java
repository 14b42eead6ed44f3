/*
 * Resolves a call's preferences names from its namespace. A null or empty namespace falls back to
 * the default name. The biometric name appends a suffix to whichever name results. The
 * with-methods copy every other option unchanged and swap only the namespace.
 */
package unnamed;

import java.util.Map;

/** The storage options of a call: its preferences name (namespace), key prefix and error and biometric choices. */
public class StorageOptions {
    static final String DEFAULT_NAME = "FlutterSecureStorage";
    public final String namespace;
    public final String keyPrefix;
    public final boolean resetOnError;
    public final boolean biometricOnly;

    public StorageOptions(String namespace, String keyPrefix, boolean resetOnError, boolean biometricOnly) {
        this.namespace = namespace;
        this.keyPrefix = keyPrefix;
        this.resetOnError = resetOnError;
        this.biometricOnly = biometricOnly;
    }

    /** From a call's "options" map; absent entries take their defaults. */
    public StorageOptions(Map options) {
        // A missing key prefix becomes the default name too; resetOnError and biometricOnly are
        // true only for Boolean.TRUE, so null, absent or non-Boolean entries give false.
        this((String) options.get("sharedPreferencesName"),
                options.get("preferencesKeyPrefix") != null ? (String) options.get("preferencesKeyPrefix") : DEFAULT_NAME,
                Boolean.TRUE.equals(options.get("resetOnError")), Boolean.TRUE.equals(options.get("biometricOnly")));
    }

    public String getPreferencesName() {
        return namespace == null || namespace.isEmpty() ? DEFAULT_NAME : namespace;
    }

    public String getBiometricPreferencesName() {
        return getPreferencesName() + "_biometric";
    }

    public boolean hasCustomNamespace() {
        // Compares the resolved name, so an explicit namespace of "FlutterSecureStorage" counts as
        // not custom, the same as null or empty.
        return !getPreferencesName().equals(DEFAULT_NAME);
    }

    public StorageOptions withDefaultNamespace() {
        return withNamespace(null);
    }

    public StorageOptions withNamespace(String namespace) {
        return new StorageOptions(namespace, keyPrefix, resetOnError, biometricOnly);
    }
}
