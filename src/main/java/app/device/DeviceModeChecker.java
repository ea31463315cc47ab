package app.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.calling.CommonUtil;
import app.contacts.groups.IntentActions;
import config.ConfigKeys;
import com.garrebex.voip.android.smartpbx.setting.VpnMode;

/**
 * The connection mode the device is in, from the stored VPN mode (ConfigKeys.VPN_MODE): in VPN
 * mode the client reaches its servers through the closed network (the alternate, "UNO" web
 * phonebook server, which must then be enabled), otherwise over the internet.
 */
public class DeviceModeChecker {

    public static boolean isVpnMode(Context context) {
        String value = CommonUtil.getDefaultSettingString(context, ConfigKeys.VPN_MODE);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            return new VpnMode(value).getConnectionMode() == VpnMode.ConnectionMode.CONN_VPN;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The alternate server set (web phonebook UNO server) is used in VPN mode. */
    public static boolean isAltMode(Context context) {
        return isVpnMode(context);
    }

    public static boolean isModeActive(Context context) {
        return isVpnMode(context);
    }

    /**
     * In VPN mode the web phonebook is reached through its VPN (UNO) server set, which must then
     * be enabled (AbstractWpbHttpClient.isConfigured).
     */
    public static boolean isSslRequired(Context context) {
        return isVpnMode(context);
    }

    /**
     * The VPN server address the client uses in VPN mode, possibly empty when none is set; null
     * outside VPN mode.
     */
    public static String getServerAddress(Context context) {
        if (!isVpnMode(context)) {
            return null;
        }
        String address = CommonUtil.getDefaultSettingString(context, ConfigKeys.VPN_SERVER_ADDR);
        return address == null ? "" : address;
    }

    /**
     * The connection mode changed: the web phonebook switches server set, so its state is
     * announced as changed.
     */
    public static void notifyModeChanged(Context context) {
        Intent intent = new Intent(IntentActions.ACTION_WPB_STATE_CHANGED);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** The non-empty, trimmed parts of a list text, for example "a; b;" with ";" gives [a, b]. */
    public static List<String> split(String text, String separator) {
        List<String> result = new ArrayList<>();
        if (text == null) {
            return result;
        }
        for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
            String value = part.trim();
            if (!value.isEmpty()) {
                result.add(value);
            }
        }
        return result;
    }
}
