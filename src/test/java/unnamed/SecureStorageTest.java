/*
 * Robolectric tests of the secure storage channel: values written through "secure_storage" method
 * calls are stored encrypted in shared preferences, the AES key is kept in separate key
 * preferences for each namespace, read and write failures reset data only when resetOnError is
 * set, and the biometric steps wrap and relocate a key and migrate entries. The keystore provider
 * is installed before each test. The Prompt shadow keeps what authenticate is given, so the test
 * can finish biometric authentication by hand.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.util.Base64;

import androidkeystore.AndroidKeyStoreProvider;

import io.flutter.embedding.engine.LoopbackEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecureStorageTest.Prompt.class)
public class SecureStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LoopbackEngine engine = new LoopbackEngine();
    /**
     * Storage bound to the engine channel "secure_storage" for this test instance.
     */
    private final SecureStorage storage = MultiChannelHandler.attachStorage(engine, context, "secure_storage");

    /** The device's biometric prompt: it keeps the crypto object and callback that authenticate is given. */
    @Implements(BiometricPrompt.class)
    public static class Prompt extends ShadowBiometricPrompt {
        /**
         * Static, so the test can read what the last authenticate call received after
         * runWithCipher returns.
         */
        static BiometricPrompt.CryptoObject crypto;
        static BiometricPrompt.AuthenticationCallback callback;

        @Implementation
        protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                BiometricPrompt.AuthenticationCallback callback) {
            Prompt.crypto = crypto;
            Prompt.callback = callback;
        }
    }

    @Before
    public void device() {
        // Installs the keystore provider before each test, so keys can be created and used in the
        // JVM.
        AndroidKeyStoreProvider.install();
    }

    /** Sends [method, arguments] from the Dart side to the storage's channel; the decoded envelope, or "notImplemented". */
    private Object call(String method, Object key, Object value, Map<String, Object> options) {
        // Key, value and options are always present in the arguments map, even when null.
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("key", key);
        arguments.put("value", value);
        arguments.put("options", options);
        Object[] answer = {null};
        engine.dart.send("secure_storage", ValueCodec.INSTANCE.encode(Arrays.asList(method, arguments)),
                bytes -> answer[0] = bytes == null ? "notImplemented" : ValueCodec.INSTANCE.decode(bytes));
        return answer[0];
    }

    private Object call(String method, Object key, Object value) {
        return call(method, key, value, new HashMap<>());
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void servesTheMethodCallsWithValuesStoredEncrypted() {
        // Reading an absent key answers null and stores no AES key in the key preferences.
        assertEquals(Collections.singletonList(null), call("read", "absent", null));
        assertNull(prefs("FlutterSecureKeyStorage").getString(SecureStorage.AES_KEY_NAME, null));
        assertEquals(Collections.singletonList(null), call("write", "k", "v"));
        // Values are stored under "FlutterSecureStorage_" plus the key, as Base64 text that
        // doesn't decode to the plain value.
        String stored = prefs("FlutterSecureStorage").getString("FlutterSecureStorage_k", null);
        assertNotEquals("v", new String(Base64.decode(stored, Base64.DEFAULT), SecureStorage.CHARSET));
        // A fresh test instance with its own engine and storage reads the same value, so the key
        // is found again in the preferences.
        assertEquals(Collections.singletonList("v"), new SecureStorageTest().call("read", "k", null));
        assertEquals(Collections.singletonList(true), call("containsKey", "k", null));
        assertEquals(Collections.singletonList(Collections.singletonMap("k", "v")), call("readAll", null, null));
        assertEquals(Collections.singletonList(null), call("delete", "k", null));
        assertEquals(Collections.singletonList(false), call("containsKey", "k", null));
        call("write", "a", "1");
        call("deleteAll", null, null);
        assertEquals(Collections.singletonList(Collections.emptyMap()), call("readAll", null, null));
        // Writing a null value answers an error whose code is "null".
        assertEquals(Arrays.asList("null", null, null), call("write", "k", null));
        assertEquals("notImplemented", call("rename", "k", null));
        // Biometrics count as available only while the device is secure and biometric
        // authentication is possible; turning security off alone gives false.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        assertEquals(Collections.singletonList(true), call("isDeviceSecure", null, null));
        assertEquals(Collections.singletonList(true), call("isBiometricAvailable", null, null));
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        assertEquals(Collections.singletonList(false), call("isBiometricAvailable", null, null));
    }

    @Test
    public void failuresResetOnlyWithResetOnError() {
        Map<String, Object> reset = Collections.singletonMap("resetOnError", true);
        call("write", "k", "v");
        // Stores text under "bad" that is not data this storage wrote, so decrypting it fails.
        prefs("FlutterSecureStorage").edit().putString("FlutterSecureStorage_bad", "AAAAAAAAAAAAAAAAAAAAAAAAAAAA").commit();
        // Without resetOnError a read fails with "Exception encountered"; with it the same read
        // answers null.
        assertEquals("Exception encountered", ((List) call("read", "bad", null)).get(0));
        assertEquals(Collections.singletonList(null), call("read", "bad", null, reset));
        // A non-string value fails the write; with reset it answers "Data has been reset", and
        // everything, k included, is gone.
        assertEquals("Exception encountered", ((List) call("write", "n", 5L)).get(0));
        assertEquals(Collections.singletonList("Data has been reset"), call("write", "n", 5L, reset));
        assertEquals(Collections.singletonList(Collections.emptyMap()), call("readAll", null, null));
    }

    @Test
    public void namespaceSetUpMovesOnlyAKeyThatDecryptsItsData() {
        call("write", "k", "v");
        String data = prefs("FlutterSecureStorage").getString("FlutterSecureStorage_k", null);
        // Copies the ciphertext written in the default namespace into "Ns", while "Other" holds
        // data no key here decrypts.
        prefs("Ns").edit().putString("FlutterSecureStorage_k", data).commit();
        prefs("Other").edit().putString("FlutterSecureStorage_k", "AAAAAAAAAAAAAAAAAAAAAAAAAAAA").commit();
        Map<String, Object> other = Collections.singletonMap("sharedPreferencesName", "Other");
        // containsKey finds the entry in "Other" without creating a key for that namespace.
        assertEquals(Collections.singletonList(true), call("containsKey", "k", null, other));
        assertNull(prefs("FlutterSecureKeyStorage:Other").getString(SecureStorage.AES_KEY_NAME, null));
        Map<String, Object> ns = Collections.singletonMap("sharedPreferencesName", "Ns");
        // Reading in "Ns" decrypts the copied value, and only then is the key stored under that
        // namespace's key preferences.
        assertEquals(Collections.singletonList("v"), call("read", "k", null, ns));
        assertTrue(prefs("FlutterSecureKeyStorage:Ns").contains(SecureStorage.AES_KEY_NAME));
    }

    /**
     * Results and error messages from recorder, in the order they arrive.
     */
    private final List<Object> outcomes = new ArrayList<>();
    private final ResultCallback recorder = new ResultCallback() {
        public void onSuccess(Object result) {
            outcomes.add(result);
        }

        public void onError(Exception e) {
            outcomes.add(e.getMessage());
        }
    };

    @Test
    public void biometricStepsBuildRelocateAndMigrate() throws Exception {
        call("containsKey", "k", null);
        // The prompt answers with the project's own crypto object; the second round unwraps the stored key with it.
        for (int round = 0; round < 2; round++) {
            // Each round starts a biometric cipher request and then completes it with the crypto
            // object the prompt captured.
            storage.runWithCipher(recorder, true);
            Prompt.callback.onAuthenticationSucceeded(new BiometricPrompt.AuthenticationResult(Prompt.crypto, 2));
        }
        // Both rounds deliver a DataCipher; the first decrypts what the storage cipher encrypts.
        assertTrue(String.valueOf(outcomes), outcomes.get(1) instanceof DataCipher);
        DataCipher biometric = (DataCipher) outcomes.get(0);
        assertEquals("x", new String(biometric.decrypt(storage.storageCipher.encrypt("x".getBytes())), SecureStorage.CHARSET));

        // A 16-byte app key with one nonzero byte, so the unwrapped value can be told apart.
        byte[] appKey = new byte[16];
        appKey[0] = 9;
        Object[] answer = {null};
        MethodCallTask task = new MethodCallTask(new NamedArgs("containsKey", Collections.singletonMap("key", "k")),
                new CallResult(DefaultMethodCodec.INSTANCE, bytes -> answer[0] = ValueCodec.INSTANCE.decode(bytes)));
        MultiChannelHandler serve = new MultiChannelHandler(storage, storage.options, task, 24);
        ChannelTask relocation = new ChannelTask(storage, storage.options, serve);
        // Success stores the app key, wrapped by the biometric key, under BIOMETRIC_KEY_NAME, then
        // runs the relocation chain, whose final step answers the pending containsKey call with
        // false.
        new MultiChannelHandler(storage.biometricKey().cipher(Cipher.ENCRYPT_MODE), appKey, relocation, 22).onSuccess("authenticated");
        String moved = prefs("FlutterSecureStorage_biometric").getString(SecureStorage.BIOMETRIC_KEY_NAME, null);
        assertArrayEquals(appKey, storage.biometricKey().cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(moved, Base64.DEFAULT)));
        assertEquals(Collections.singletonList(false), answer[0]);
        // An error in the same step fails the pending call with "Exception encountered".
        new MultiChannelHandler(null, null, relocation, 22).onError(new Exception("gone"));
        assertEquals("Exception encountered", ((List) answer[0]).get(0));

        HashMap<String, String> entries = new HashMap<>(Collections.singletonMap("FlutterSecureStorage_m", "w"));
        MigrationTask migration = new MigrationTask(storage, storage.preferences, new ChannelTask(storage, storage.options, recorder));
        // Successful migration writes entry m into storage, readable through the channel, and
        // reports a null result.
        new MultiChannelHandler(migration, storage.biometricKey().cipher(Cipher.DECRYPT_MODE), entries).onSuccess("authenticated");
        assertNull(outcomes.get(2));
        assertEquals(Collections.singletonList("w"), call("read", "m", null));
        // A failed second authentication ends the migration with this message instead.
        new MultiChannelHandler(migration, null, entries).onError(new Exception("cancelled"));
        assertEquals("Migration cancelled: Second biometric authentication failed", outcomes.get(3));
    }
}
