/*
 * Static helpers for the call app. They read and write typed settings items by group and numeric
 * id, map ids to key names for logs, AES-encrypt bytes and Base64-encode the result, pull a
 * charset out of a content-type style string, and check for a WebView. Most getters and setters
 * have a Default variant that fixes the group to the call group. Setters load the item first and
 * write it back only when the value changed, and the privacy-version methods build on these same
 * helpers.
 */
package app.calling;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import app.log2.Logger;
import config.ConfigAccessor;
import app.config.ConfigKeys;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsStore;
import core.CoreKeyNames;
import bus.FrameworkKeyNames;
import codec.Base64Util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements ConfigAccessor, whose CALL_GROUP constant is the group that every Default variant
 * below passes on.
 */
public class CommonUtil implements ConfigAccessor
{
    private static final String TAG = "ComUtil";

    /**
     * Asks the application for the version tied to the descriptor and stores it in the call group.
     * A result of -1 or below is skipped, and the write itself happens only if the item exists and
     * holds a different value.
     */
    public static void updatePrivacyPolicyVersion(Context context, String localeDescriptor)
    {
        BaseComApplication app = (BaseComApplication)context.getApplicationContext();
        int version = app.getPrivacyPolicyVersion(localeDescriptor);
        Logger.d(TAG, "updatePrivacyPolicyAgreementVersion: " + version + " Date: " + localeDescriptor);
        if (version > -1)
            setDefaultSettingInt(context, ConfigKeys.PRIVACY_POLICY_VERSION_ID, version);
    }

    /**
     * Converts each string with the platform default charset, so a 16-character ASCII key gives a
     * 16-byte AES-128 key. A null argument throws here, so the zero-IV path in encryptAes can only
     * be reached through the byte-array methods.
     */
    public static String encryptToBase64Text(String key, String iv, String algorithm, String plain)
    {
        return encryptToBase64(key.getBytes(), iv.getBytes(), algorithm, plain.getBytes());
    }

    public static String encryptToBase64(byte[] rawKey, byte[] iv,
            String transform, byte[] plain)
    {
        // A null from encryptAes is passed straight through; otherwise the ciphertext is
        // Base64-encoded and wrapped in a String.
        byte[] cipher = CommonUtil.encryptAes(rawKey, iv, transform, plain);
        if (cipher == null)
            return null;
        String encrypted = new String(Base64Util.encode(cipher));
        Logger.v(TAG, "encrypted=[" + encrypted + "]");
        return encrypted;
    }

    /**
     * Each stage (cipher lookup, init, doFinal) logs and returns null instead of throwing, so
     * callers must check for null. The key must be 16, 24 or 32 bytes and the IV must be 16 bytes,
     * or init fails.
     */
    public static byte[] encryptAes(byte[] rawKey, byte[] iv,
            String transform, byte[] plain)
    {
        Logger.d(TAG, "encode.");

        Cipher cipher;
        try
        {
            // transform is a full JCE string such as "AES/CBC/PKCS5Padding". The key spec below is
            // always AES, so another algorithm fails at init, and a mode that takes no IV, such as
            // ECB, rejects the IV spec.
            cipher = Cipher.getInstance(transform);
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.e(TAG, "Failed to create Cipher instance. ", e);
            return null;
        }
        catch (NoSuchPaddingException e)
        {
            Logger.e(TAG, "Failed to create Cipher instance. ", e);
            return null;
        }

        SecretKeySpec key = new SecretKeySpec(rawKey, "AES");
        if (iv == null)
        {
            // no IV given: use an all-zero 16-byte IV
            iv = new byte[16];
            Arrays.fill(iv, (byte)0);
        }

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        try
        {
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        }
        catch (InvalidKeyException e)
        {
            Logger.e(TAG, "Failed to init Cipher(invalid key). ", e);
            return null;
        }
        catch (InvalidAlgorithmParameterException e)
        {
            Logger.e(TAG, "Failed to init Cipher(invalid algorithm parameter). ", e);
            return null;
        }

        byte[] cipherBytes;
        try
        {
            // With PKCS5Padding, a 20-byte input pads to 32 bytes of ciphertext. With NoPadding,
            // any length that is not a multiple of 16 raises IllegalBlockSizeException and yields
            // null.
            cipherBytes = cipher.doFinal(plain);
        }
        catch (IllegalBlockSizeException e)
        {
            Logger.e(TAG, "Failed to doFinal(). ", e);
            return null;
        }
        catch (BadPaddingException e)
        {
            Logger.e(TAG, "Failed to doFinal(). ", e);
            return null;
        }
        return cipherBytes;
    }

    /**
     * Has no null check on the item, unlike the OrDefault variants, so a null from getItem throws
     * NullPointerException.
     */
    public static boolean getSettingBoolean(Context context, String group, int id)
    {
        return SettingsStore.getItem(context, group, id).getBoolValue();
    }

    public static boolean getSettingBooleanOrDefault(Context context, String group, int id,
                                              boolean deflt)
    {
        // Catches every Exception, including the NullPointerException from a null item, and falls
        // back to deflt.
        try
        {
            return SettingsStore.getItem(context, group, id).getBoolValue();
        }
        catch (Exception e)
        {
            // fall back to the given default
        }
        return deflt;
    }

    public static boolean getDefaultSettingBoolean(Context context, int id)
    {
        return getSettingBoolean(context, ConfigAccessor.CALL_GROUP, id);
    }

    public static boolean getDefaultSettingBooleanOrDefault(Context context, int id,
                                                            boolean deflt)
    {
        return getSettingBooleanOrDefault(context, ConfigAccessor.CALL_GROUP, id, deflt);
    }

    private static final Pattern CHARSET_PATTERN = Pattern.compile("^(.*)charset=(.*)$");
    /**
     * The greedy first group makes the last "charset=" win, and the remainder is trimmed, so
     * "text/html; charset= UTF-8 " yields "UTF-8". With no "charset=" the result is an empty
     * string, and since . stops at line terminators, a line break before it also gives no match.
     * Null input throws.
     */
    public static String parseCharset(String s)
    {
        Matcher m = CHARSET_PATTERN.matcher(s);
        if (m.find()) {
            try
            {
                return m.group(2).trim();
            }
            catch (IndexOutOfBoundsException e)
            {
                Logger.e(TAG, "failed to parse charset", e);
                return "";
            }
        }
        return "";
    }

    public static int getSettingInt(Context context, String group, int id)
    {
        return SettingsStore.getItem(context, group, id).getIntValue();
    }

    /**
     * defaultValue is used only when the item is absent; a stored value wins, even if it is 0.
     */
    public static int getSettingIntOrDefault(Context context, String group, int id,
                                             int defaultValue)
    {
        ImsSettingsItem item = SettingsStore.getItem(context, group, id);
        return item != null ? item.getIntValue() : defaultValue;
    }

    public static int getDefaultSettingInt(Context context, int id)
    {
        return getSettingInt(context, ConfigAccessor.CALL_GROUP, id);
    }

    public static int getDefaultSettingIntOrDefault(Context context, int id, int defaultValue)
    {
        return getSettingIntOrDefault(context, ConfigAccessor.CALL_GROUP, id, defaultValue);
    }

    /**
     * Picks a key-name table by group. "spitz.call" uses the media ConfigKeys, not the imported
     * call ConfigKeys, and any other group returns null.
     */
    public static String getSettingKeyName(String group, int id)
    {
        if ("framework".equals(group))
        {
            return FrameworkKeyNames.getKeyName(id);
        }
        else if ("framework.core".equals(group))
        {
            return CoreKeyNames.getKeyName(id);
        }
        else if ("spitz.call".equals(group))
        {
            return app.media.ConfigKeys.getKeyName(id);
        }
        else if (ConfigAccessor.CALL_GROUP.equals(group))
        {
            return ConfigKeys.getKeyName(id);
        }
        else
            return null;
   }

    /**
     * The int read through SettingsAccessor is only the fallback: it is returned when the
     * call-group privacy version item is absent.
     */
    public static int getStoredPrivacyVersion(Context context)
    {
        int settingId = SettingsAccessor.readIntFrom(context, CallbackBridge.StringIds
                .getPrivacyVersionSettingId());
        return getDefaultSettingIntOrDefault(context, ConfigKeys.PRIVACY_POLICY_VERSION_ID, settingId);
    }

    /**
     * Fixed group and id lookups; like getSettingString, they return null when the item is absent.
     */
    public static String getFrameworkSettingString(Context context)
    {
        return getSettingString(context, "framework", 0x30007);
    }

    public static String getBeagleSettingString(Context context)
    {
        return getSettingString(context, "beagle", 0x130002);
    }

    public static String getSettingString(Context context, String group, int id)
    {
        ImsSettingsItem item = SettingsStore.getItem(context, group, id);
        return item != null ? item.getStringValue() : null;
    }

    public static String getDefaultSettingString(Context context, int id)
    {
        return getSettingString(context, ConfigAccessor.CALL_GROUP, id);
    }

    public static String getDefaultSettingStringForCall(Context context)
    {
        return getDefaultSettingString(context, ConfigKeys.CALL_STRING_SETTING_ID);
    }

    /**
     * Below Android Q the check is skipped and true is returned. From Q on, true needs a current
     * WebView provider package, and a null package gives false.
     */
    public static boolean isWebViewAvailable()
    {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || WebView.getCurrentWebViewPackage() != null);
    }

    /**
     * Logs only data types 1 and 3, read as int and boolean; other types and absent items log
     * nothing.
     */
    public static void logSetting(Context context, String group, int id)
    {
        ImsSettingsItem item = SettingsStore.getItem(context, group, id);
        if (item != null)
        {
            String key = getSettingKeyName(group, id);
            switch (item.getDataType())
            {
                case 1:
                    Logger.d(TAG, "settingsItem key=[" + key + "], value=[" + item.getIntValue() + "]");
                    break;
                case 3:
                    Logger.d(TAG, "settingsItem key=[" + key + "], value=[" + item.getBoolValue() + "]");
                    break;
            }
        }
    }

    /**
     * Returns true only when the item exists and the new value differs, in which case the item is
     * changed and then persisted. An absent item or an unchanged value returns false and writes
     * nothing.
     */
    public static boolean setSettingBoolean(Context context, String group, int id, boolean value)
    {
        ImsSettingsItem item = SettingsStore.getItem(context, group, id);
        if (item == null)
            return false;

        if (value != item.getBoolValue())
        {
            item.setBoolValue(value);
            SettingsStore.updateItem(context, item);
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean setSettingInt(Context context, String group, int id, int value)
    {
        ImsSettingsItem item = SettingsStore.getItem(context, group, id);
        if (item == null)
            return false;

        if (value != item.getIntValue())
        {
            item.setIntValue(value);
            SettingsStore.updateItem(context, item);
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean setDefaultSettingInt(Context context, int id, int value)
    {
        return setSettingInt(context, ConfigAccessor.CALL_GROUP, id, value);
    }

    /**
     * value must be non-null because equals is called on it. A stored null string counts as
     * different and is overwritten.
     */
    public static boolean setSettingString(Context context, String group, int id, String value)
    {
        ImsSettingsItem item = SettingsStore.getItem(context, group, id);
        if (item == null)
            return false;

        if (!value.equals(item.getStringValue()))
        {
            item.setStringValue(value);
            SettingsStore.updateItem(context, item);
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean setDefaultSettingString(Context context, int id, String value)
    {
        return setSettingString(context, ConfigAccessor.CALL_GROUP, id, value);
    }

}
