package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

/**
 * Values kept encrypted in SharedPreferences, under an AES key that the device's key store
 * protects. onMethodCall is the plugin's entry for the storage's method calls, which
 * MultiChannelHandler.attachStorage binds on a method channel.
 */
public class SecureStorage implements MethodCallHandler {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    static final String AES_KEY_NAME = "AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK";
    static final String BIOMETRIC_KEY_NAME = "BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK";
    public final Context context;
    public final SharedFunctions cipherFactory = new SharedFunctions(7, this);
    public StorageOptions options;
    public SharedPreferences preferences;
    public DataCipher storageCipher;
    private String cipherNamespace;

    public SecureStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Builds the options from the call's "options" argument, sets the storage up for them through
     * the namespace step (kind 20) and then serves the call (the default kind, 24).
     */
    @Override
    public void onMethodCall(NamedArgs call, CallResult result) {
        StorageOptions options = new StorageOptions((Map) ((Map) call.arguments).get("options"));
        this.options = options;
        MultiChannelHandler serve = new MultiChannelHandler(this, options, new MethodCallTask(call, result), 24);
        new MultiChannelHandler(options, serve, this, 20).onSuccess(null);
    }

    /** Set-up for the preferences named in source: a new namespace drops the cipher of the old one. */
    public void initialize(NamedArgs source, MultiChannelHandler callback) {
        if (!source.arguments.equals(cipherNamespace)) {
            storageCipher = null;
            cipherNamespace = (String) source.arguments;
        }
        callback.onSuccess(null);
    }

    /**
     * Hands the storage cipher to the callback, made on first use. With authenticate, the key is
     * reached through a biometric prompt on the biometric key, and the kind-23 step builds the cipher.
     */
    public void runWithCipher(ResultCallback callback, boolean authenticate) {
        try {
            if (!authenticate) {
                if (storageCipher == null) {
                    storageCipher = cipherFactory.createStorageCipher(context, null);
                }
                callback.onSuccess(storageCipher);
                return;
            }
            ResultCallback withCipher = new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    callback.onSuccess(storageCipher);
                }

                @Override
                public void onError(Exception e) {
                    callback.onError(e);
                }
            };
            MultiChannelHandler step = new MultiChannelHandler(withCipher, null, this, 23);
            Executor executor = context.getMainExecutor();
            new BiometricPrompt.Builder(context).setTitle("Unlock secure storage")
                    .setNegativeButton("Cancel", executor, (dialog, which) -> step.onError(new Exception("Authentication cancelled")))
                    .build()
                    .authenticate(new BiometricPrompt.CryptoObject(biometricKey().cipher(Cipher.DECRYPT_MODE)), new CancellationSignal(), executor,
                            new BiometricPrompt.AuthenticationCallback() {
                                @Override
                                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                                    step.onSuccess(result);
                                }

                                @Override
                                public void onAuthenticationError(int code, CharSequence message) {
                                    step.onError(new Exception(String.valueOf(message)));
                                }
                            });
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /** The RSA key that protects the AES key of biometric storage. */
    SharedFunctions biometricKey() throws Exception {
        return KeyAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.cipherFactory.createKeyCipher(context,
                options.withNamespace(options.getBiometricPreferencesName()));
    }

    public boolean isDeviceSecure() {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
    }

    public void deleteAll() {
        preferences.edit().clear().apply();
    }

    public void failWith(NamedArgs call, ResultCallback callback, Exception e, String message) {
        Log.e("FlutterSecureStorage", call == null ? message : message + " (" + call.name + ")", e);
        callback.onError(new Exception(message, e));
    }

    /** With resetOnError, an entry that cannot be read is removed so that the retry reads null. */
    public static boolean tryRecover(SecureStorage storage, String operation, String key, Exception e) {
        if (!storage.options.resetOnError) {
            return false;
        }
        Log.w("FlutterSecureStorage", "Could not " + operation + " '" + key + "'; removing it", e);
        storage.preferences.edit().remove(key).apply();
        return true;
    }

    /** Stores every entry encrypted under the cipher. */
    public static void writeAll(HashMap data, SharedPreferences preferences, DataCipher cipher) throws Exception {
        SharedPreferences.Editor editor = preferences.edit();
        for (Object entry : data.entrySet()) {
            byte[] value = ((String) ((Map.Entry) entry).getValue()).getBytes(CHARSET);
            editor.putString((String) ((Map.Entry) entry).getKey(), Base64.encodeToString(cipher.encrypt(value), Base64.DEFAULT));
        }
        editor.apply();
    }
}
