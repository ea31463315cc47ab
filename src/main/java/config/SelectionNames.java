package config;

import android.net.ConnectivityManager;

/**
 * Short names of the network a connection was selected on, for logs and per-network keys.
 */
public class SelectionNames {

    /** "none" for -1 (nothing selected), "mobile", "wifi", "wimax", "ethernet", else "other". */
    public static String toSelectionName(int type) {
        switch (type) {
            case -1:
                return "none";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_WIMAX:
                return "wimax";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }
}
