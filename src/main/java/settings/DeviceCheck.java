package settings;

import android.content.Context;

import app.calling.CommonUtil;
import config.ConfigKeys;

/**
 * Whether the call screen watches the network: while a call rings (incoming) and while it is
 * connected (outgoing and answered calls). Each needs the feature and the user's setting.
 */
public class DeviceCheck {

    public static boolean isIncomingPermitted(Context context) {
        return NetworkMonitorSettings.isMonitoringAvailable(context);
    }

    public static boolean isIncomingEnabled(Context context) {
        return CommonUtil.getDefaultSettingBooleanOrDefault(context, ConfigKeys.MONITOR_INCOMING_CHECK, false);
    }

    public static boolean isOutgoingPermitted(Context context) {
        return NetworkMonitorSettings.isNetworkMonitorAvailable(context);
    }

    public static boolean isOutgoingEnabled(Context context) {
        return NetworkMonitorSettings.isAutoMonitoringAllowed(context);
    }
}
