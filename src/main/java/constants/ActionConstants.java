package constants;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.io.File;

/**
 * Names the app's package, intent actions and provider authorities. The static part is filled
 * once by init (from ComApplication's static block) and read everywhere; the instance
 * registered as global 10 supplies the app's intents and folders and holds the bus managers that
 * the notice receivers hand broadcasts to.
 */
public abstract class ActionConstants {

    /** The application package, e.g. for matching running services. */
    public static String PACKAGE_NAME;
    /** The package followed by a dot: the root of the call-screen intent actions. */
    public static String RootActionPrefix;
    /** Prefix of the app's own intent actions (service, bus, notice, admin). */
    public static String ACTION_PREFIX;
    /** Prefix of the content provider authorities. */
    public static String AUTHORITY_PREFIX;
    public static String PERMISSION_PREFIX;
    public static String APP_DATA_AUTHORITY;
    public static String FILE_PROVIDER_AUTHORITY;
    public static String USER_AGENT_TAG;

    public static void init(String packageName, String actionPrefix, String providerPrefix,
            String permissionPrefix, String appDataAuthority, String fileProviderAuthority,
            String userAgentTag) {
        PACKAGE_NAME = packageName;
        RootActionPrefix = packageName + ".";
        ACTION_PREFIX = actionPrefix;
        AUTHORITY_PREFIX = providerPrefix;
        PERMISSION_PREFIX = permissionPrefix;
        APP_DATA_AUTHORITY = appDataAuthority;
        FILE_PROVIDER_AUTHORITY = fileProviderAuthority;
        USER_AGENT_TAG = userAgentTag;
    }

    /**
     * A high-performance Wi-Fi lock under the given tag, or null where there is no Wi-Fi service.
     */
    public static WifiManager.WifiLock createWifiLock(Context context, String tag) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        return wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag);
    }

    private Object busManager;
    private Object noticeTarget;

    /** The master bus manager that takes NOTICE_ACTION in the service process (API 34 and up). */
    public Object getBusManager() {
        return busManager;
    }

    public void setBusManager(Object busManager) {
        this.busManager = busManager;
    }

    /** The slave bus manager that takes NOTICE_ACTION in the UI process (API 34 and up). */
    public Object getNoticeTarget() {
        return noticeTarget;
    }

    public void setNoticeTarget(Object noticeTarget) {
        this.noticeTarget = noticeTarget;
    }

    /**
     * The app's folder on external storage, under which logs, crash reports and stored files go.
     */
    public File getExternalStorageDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /** The service intent that starts an enabler (the call service). */
    public abstract Intent createStartIntent(Context context);

    /** The bind intent of the master bus, served by the IMS service. */
    public abstract Intent getMasterBusIntent(Context context);

    /** The toast text shown when an activity cannot be started. */
    public abstract String getLaunchFailedMessage(Context context);
}
