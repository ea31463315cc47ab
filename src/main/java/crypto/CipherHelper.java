package crypto;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The cipher behind CipherUtils for the app's hidden strings and settings. This build carries no
 * keys and no decoder for them: every call refuses, and the callers keep values as they are
 * stored.
 */
public class CipherHelper {

    private static GeneralSecurityException refused() {
        return new GeneralSecurityException("cipher not available in this build");
    }

    public static SecretKey createSecretKey(byte[] password) throws GeneralSecurityException {
        throw refused();
    }

    public static IvParameterSpec createIv(byte[] iv) throws GeneralSecurityException {
        throw refused();
    }

    public static String encrypt(String str, SecretKey key, IvParameterSpec iv) throws GeneralSecurityException {
        throw refused();
    }

    public static String decrypt(String str, SecretKey key, IvParameterSpec iv) throws GeneralSecurityException {
        throw refused();
    }
}
