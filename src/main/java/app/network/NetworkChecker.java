package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import settings.NetworkMonitorSettings;

/**
 * Checks of the device's data connection that decide whether the network monitoring may run.
 */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    /** Mobile data is switched on (true when the device cannot tell). */
    public static boolean isDataEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return true;
        }
        try {
            return tm.isDataEnabled();
        } catch (SecurityException ex) {
            return true;
        }
    }

    /** There is an active network and it is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = NetworkUtil.getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /** The active network is a connected Wi-Fi network. */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = NetworkUtil.getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** This build offers the network monitoring. */
    public static boolean isNwMonitoringSupported(Context context) {
        return NetworkMonitorSettings.isMonitoringAvailable(context);
    }
}
