package crypto;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Settings-store cipher calls with the key passed in; they go through CipherHelper, which
 * refuses, so the settings store keeps the stored value.
 */
public class CipherUtils {

    public static String encryptWithIv(String str, SecretKey key, IvParameterSpec iv) throws GeneralSecurityException {
        return CipherHelper.encrypt(str, key, iv);
    }

    public static String decryptWithIv(String str, SecretKey key, IvParameterSpec iv) throws GeneralSecurityException {
        return CipherHelper.decrypt(str, key, iv);
    }

    /**
     * The older scheme had no IV.
     */
    public static String decryptLegacy(String str, SecretKey key) throws GeneralSecurityException {
        return CipherHelper.decrypt(str, key, null);
    }
}
