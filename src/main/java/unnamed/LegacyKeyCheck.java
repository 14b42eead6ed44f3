package unnamed;

import android.content.Context;
import android.util.Base64;

import java.util.Map;

/** Looks at the data a namespace already holds, to tell whether a key belongs to it. */
public final class LegacyKeyCheck {
    private LegacyKeyCheck() {
    }

    /** The first stored value under the key prefix in the namespace's preferences, or null. */
    public static String findLegacyData(Context context, String namespace, String keyPrefix) {
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(namespace, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (entry.getKey().startsWith(keyPrefix + "_") && entry.getValue() instanceof String) {
                return (String) entry.getValue();
            }
        }
        return null;
    }

    public static boolean keyMatchesData(Context context, String namespace, String keyPrefix, byte[] key) {
        String data = findLegacyData(context, namespace, keyPrefix);
        if (data == null) {
            return false;
        }
        try {
            new DataCipher(key).decrypt(Base64.decode(data, Base64.DEFAULT));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
