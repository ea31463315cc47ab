/*
 * Encrypts and decrypts strings with one process-wide key and IV, set through setSecretKey and
 * setIvParameterSpec. Both must be set before use. Until then, or if either setter failed, encrypt
 * and decrypt return their input unchanged. When CipherHelper throws, the error is logged; decrypt
 * then returns its input and encrypt returns null.
 */
package com.garrebex.voip.android.smartpbx.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import crypto.CipherHelper;
import app.log2.Logger;

public class CipherUtils {

    /**
     * Secret key used by the cipher.
     * It might be null if failed to generate the key.
     */
    private static SecretKey secretKey;

    /**
     * This variable is used to initialize cipher.
     * It might be null.
     */
    private static IvParameterSpec ivParameterSpec;

    public static String decrypt(String str) {
        // Null stays null and "" stays "".
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        if ((secretKey == null) || (ivParameterSpec == null)) {
            return str;
        }

        try {
            return CipherHelper.decrypt(str, secretKey, ivParameterSpec);
        } catch (Exception e) {
            // When the logger level is 2 or lower, the log includes the input string; at higher
            // levels only the exception is logged.
            if (Logger.getLevel() <= 2) {
                Logger.debug("WhiteLabelUtils", "failed to decode string. str=[" + str
                        + "]", e);
            } else {
                Logger.error("WhiteLabelUtils", "failed to decode string.", e);
            }
            return str;
        }
    }

    public static String encrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            // Unlike decrypt, encrypt turns both null and "" into "".
            return "";
        }

        if ((secretKey == null) || (ivParameterSpec == null)) {
            return str;
        }

        try {
            return CipherHelper.encrypt(str, secretKey, ivParameterSpec);
        } catch (Exception e) {
            Logger.error("WhiteLabelUtils", e.toString());
            e.printStackTrace();
            // A failure gives null, which callers can tell apart from the unconfigured case that
            // returns the plain input.
            return null;
        }
    }

    public static void setSecretKey(String password) {
        try {
            // The key bytes are the UTF-8 bytes of password. If creation throws, the field is not
            // assigned and any earlier key stays in use.
            secretKey = CipherHelper.createSecretKey(password
                    .getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.error("WhiteLabelUtils", "failed to generate secret key.", e);
        }
    }

    public static void setIvParameterSpec(String iv) {
        try {
            // As with the key, a failed creation leaves any earlier IV in place.
            ivParameterSpec = CipherHelper.createIv(iv
                    .getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.error("WhiteLabelUtils", "failed to generate secret key.", e);
        }
    }
}
