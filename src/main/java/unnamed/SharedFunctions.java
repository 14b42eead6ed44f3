package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Small functions picked by kind:
 * 3 releases a loader's executor by shutting it down;
 * 5 makes RSA key ciphers from the device's key store, one key pair per namespace;
 * 6 a key cipher (target: its KeyPair) that wraps and unwraps the AES key;
 * 7 makes the storage's DataCipher (target: the SecureStorage), creating and storing its key on first use.
 */
public class SharedFunctions implements Consumer<Object> {
    static final String TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    static final String KEY_ALIAS = "SecureStorageKey";
    public final int kind;
    public final Object target;

    public SharedFunctions(int kind) {
        this(kind, null);
    }

    public SharedFunctions(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    @Override
    public void accept(Object executor) {
        ((ExecutorService) executor).shutdown();
    }

    public SharedFunctions createKeyCipher(Context context, StorageOptions options) throws Exception {
        String alias = options.hasCustomNamespace() ? KEY_ALIAS + ":" + options.getPreferencesName() : KEY_ALIAS;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias(alias)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    .build());
            generator.generateKeyPair();
        }
        return new SharedFunctions(6, new KeyPair(keyStore.getCertificate(alias).getPublicKey(), (PrivateKey) keyStore.getKey(alias, null)));
    }

    /** Kind 6: a cipher on the public key to encrypt or wrap, on the private key otherwise. */
    public Cipher cipher(int mode) throws Exception {
        KeyPair keys = (KeyPair) target;
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, mode == Cipher.ENCRYPT_MODE || mode == Cipher.WRAP_MODE ? keys.getPublic() : keys.getPrivate());
        return cipher;
    }

    public byte[] wrap(Key key) throws Exception {
        return cipher(Cipher.WRAP_MODE).wrap(key);
    }

    public Key unwrap(byte[] wrapped) throws Exception {
        return cipher(Cipher.UNWRAP_MODE).unwrap(wrapped, "AES", Cipher.SECRET_KEY);
    }

    /**
     * Kind 7. Without an authenticated cipher the AES key is kept wrapped by the namespace's RSA key
     * in the key file; with one, it is kept encrypted by the biometric key in the biometric
     * preferences and decrypted by the authenticated cipher.
     */
    public DataCipher createStorageCipher(Context context, Cipher authenticated) throws Exception {
        SecureStorage storage = (SecureStorage) target;
        StorageOptions options = storage.options;
        byte[] key = new byte[16];
        if (authenticated != null) {
            SharedPreferences biometric = context.getSharedPreferences(options.getBiometricPreferencesName(), Context.MODE_PRIVATE);
            String stored = biometric.getString(SecureStorage.BIOMETRIC_KEY_NAME, null);
            if (stored != null) {
                return new DataCipher(authenticated.doFinal(Base64.decode(stored, Base64.DEFAULT)));
            }
            new SecureRandom().nextBytes(key);
            byte[] encrypted = storage.biometricKey().cipher(Cipher.ENCRYPT_MODE).doFinal(key);
            biometric.edit().putString(SecureStorage.BIOMETRIC_KEY_NAME, Base64.encodeToString(encrypted, Base64.DEFAULT)).apply();
            return new DataCipher(key);
        }
        SharedPreferences keys = context.getSharedPreferences(options.hasCustomNamespace()
                ? "FlutterSecureKeyStorage:" + options.getPreferencesName() : "FlutterSecureKeyStorage", Context.MODE_PRIVATE);
        SharedFunctions keyCipher = KeyAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.cipherFactory.createKeyCipher(context, options);
        String wrapped = keys.getString(SecureStorage.AES_KEY_NAME, null);
        if (wrapped != null) {
            return new DataCipher(keyCipher.unwrap(Base64.decode(wrapped, Base64.DEFAULT)).getEncoded());
        }
        new SecureRandom().nextBytes(key);
        byte[] wrappedKey = keyCipher.wrap(new SecretKeySpec(key, "AES"));
        keys.edit().putString(SecureStorage.AES_KEY_NAME, Base64.encodeToString(wrappedKey, Base64.DEFAULT)).apply();
        return new DataCipher(key);
    }
}
