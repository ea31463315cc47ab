package account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import app.calling.CommonUtil;
import app.log2.DeviceProfile;
import com.altaria.android.ims.settings.SettingsStore;
import constants.ActionConstants;

/**
 * The phone account of the client: its SIP ID and number, the user agent it shows servers, and
 * the system screens it sends the user to.
 */
public class PhoneAccountHelper {

    /** A resource value as the settings read it (decrypted when it is stored hidden). */
    public static String getString(Context context, int resId) {
        return SettingsStore.decryptFieldValue(context.getString(resId));
    }

    /**
     * The telephone number of a SIP ID: its user part, without a "sip:" or "tel:" scheme and
     * without visual separators. "sip:050-1234-5678@pbx.example" gives "05012345678".
     */
    public static String toTelNumber(String sipId) {
        if (sipId == null) {
            return null;
        }
        String user = sipId.trim();
        if (user.startsWith("sip:") || user.startsWith("tel:")) {
            user = user.substring(4);
        }
        int at = user.indexOf('@');
        if (at >= 0) {
            user = user.substring(0, at);
        }
        StringBuilder number = new StringBuilder();
        for (char c : user.toCharArray()) {
            if (Character.isDigit(c) || c == '+' || c == '*' || c == '#') {
                number.append(c);
            }
        }
        return number.toString();
    }

    /** True once a SIP ID (framework setting 196615) is configured. */
    public static boolean isPhoneAccountEnabled(Context context) {
        return !TextUtils.isEmpty(CommonUtil.getFrameworkSettingString(context));
    }

    /** "tag/version (Android release)", the tag being the one ActionConstants was set up with. */
    public static String getUserAgent(Context context) {
        String version = DeviceProfile.getVersionName(context);
        return ActionConstants.USER_AGENT_TAG + "/" + (version == null ? "" : version) + " (Android " + Build.VERSION.RELEASE + ")";
    }

    /** The system screen where calling accounts are enabled. */
    public static Intent createSettingsIntent(Context context, boolean newTask) {
        return withTask(new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS), newTask);
    }

    /** The contacts app. */
    public static Intent createContactIntent(Context context, boolean newTask) {
        return withTask(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI), newTask);
    }

    private static Intent withTask(Intent intent, boolean newTask) {
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
