package unnamed;

/** The algorithm that wraps the storage's AES key, with the factory of its key ciphers. */
public enum KeyAlgorithm {
    RSA_ECB_OAEPwithSHA_256andMGF1Padding(new SharedFunctions(5));

    public final SharedFunctions cipherFactory;

    KeyAlgorithm(SharedFunctions cipherFactory) {
        this.cipherFactory = cipherFactory;
    }
}
