package unnamed;

import android.content.SharedPreferences;

/** A biometric-to-biometric migration: the storage, the preferences to rewrite and who hears the outcome. */
public class MigrationTask {
    public final SecureStorage storage;
    public final SharedPreferences preferences;
    public final ChannelTask callback;

    public MigrationTask(SecureStorage storage, SharedPreferences preferences, ChannelTask callback) {
        this.storage = storage;
        this.preferences = preferences;
        this.callback = callback;
    }
}
