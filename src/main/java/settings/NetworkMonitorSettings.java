package settings;

import android.content.Context;

import com.velnofen.esound.EsEngineJni;

import app.calling.CommonUtil;
import app.ims.service.ServiceActions;
import com.altaria.android.ims.settings.SettingsStore;
import com.garrebex.voip.android.smartpbx.R;
import config.ConfigKeys;

/**
 * The network monitoring settings: whether monitoring is offered and allowed, its timers (seconds)
 * and the IP precedence of its packets, all from the VoIP client's settings.
 */
public class NetworkMonitorSettings {

    /** The IMS service reports whether it is registering (extra "registering"). */
    public static final String REGISTERING_ACTION = ServiceActions.updateRegistering;

    /** Monitoring while a call rings is a feature of this build (defval_use_incoming_monitor). */
    public static boolean isMonitoringAvailable(Context context) {
        return Boolean.parseBoolean(SettingsStore.decryptFieldValue(
                context.getString(R.string.defval_use_incoming_monitor)));
    }

    /** The user turned network monitoring on. */
    public static boolean isNetworkMonitorAvailable(Context context) {
        return CommonUtil.getDefaultSettingBooleanOrDefault(context, ConfigKeys.MONITOR_CHECK, false);
    }

    /** Monitoring may start by itself (not only on the manual check). */
    public static boolean isAutoMonitoringAllowed(Context context) {
        return CommonUtil.getDefaultSettingBooleanOrDefault(context, ConfigKeys.MONITOR_ALARM, false);
    }

    /** Seconds between two automatic checks. */
    public static int getIntervalTimer(Context context) {
        return CommonUtil.getDefaultSettingIntOrDefault(context, ConfigKeys.MONITOR_CHECK_INTERVAL, -1);
    }

    /** Seconds between two checks while a call rings. */
    public static int getIncomingIntervalTimer(Context context) {
        return CommonUtil.getDefaultSettingIntOrDefault(context, ConfigKeys.MONITOR_INCOMING_CHECK_INTERVAL, -1);
    }

    public static int getNormalTimer(Context context) {
        return CommonUtil.getDefaultSettingIntOrDefault(context, ConfigKeys.MONITOR_CHECK_AUTO_DURATION, -1);
    }

    public static int getManualTimer(Context context) {
        return CommonUtil.getDefaultSettingIntOrDefault(context, ConfigKeys.MONITOR_CHECK_MANUAL_DURATION, -1);
    }

    public static int getDeleteTimer(Context context) {
        return CommonUtil.getDefaultSettingIntOrDefault(context, ConfigKeys.MONITOR_DELETE_TIMER, -1);
    }

    /** The IP precedence (TOS) of the monitoring packets. */
    public static int getIpVersion(Context context) {
        return CommonUtil.getDefaultSettingIntOrDefault(context, ConfigKeys.ESOUND_IP_PRECEDENCE, 0);
    }

    /**
     * The sockets the monitoring would use to bypass a proxy. This app configures none, so the
     * addresses stay null and the monitoring starts without them.
     */
    public static EsEngineJni.SocketInfo getRecSocketInfo(Context context) {
        return new EsEngineJni().new SocketInfo();
    }

    public static EsEngineJni.SocketInfo getRepSocketInfo(Context context) {
        return new EsEngineJni().new SocketInfo();
    }
}
