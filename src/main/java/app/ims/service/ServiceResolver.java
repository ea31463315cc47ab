/*
 * Supplies the Intents, permission checks and default values used to control the IMS service
 * through broadcasts. Most factory methods create an Intent carrying one action string from
 * ServiceActions and nothing else; the boot-only start also adds a cause extra. sendIntent then
 * broadcasts the Intent, making it explicit on API 34 and up. The framework flag is read through
 * SettingsHandler's static helper. Most remaining getters return fixed values here, such as -1,
 * null, false or 8.
 */
package app.ims.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import app.network.NetworkInfo2;

import app.log2.Logger;
import app.log2.PermissionUtils;

import app.enabler.EnablerInfoPreference;
import framework.ConfigProvider;
import framework.DialogStateNotice;
import framework.Enabler;
import framework.EnablerError;
import framework.EnablerStore;

import com.altaria.android.ims.settings.ImsSettingsItem;

public class ServiceResolver {

    private final Context context;

    public ServiceResolver(Context context) {
        this.context = context;
    }

    /**
     * A new EnablerInfoPreference is built on each call, using the context given to the
     * constructor.
     */
    public EnablerStore createHandler() {
        return new EnablerInfoPreference(this.context);
    }

    public Intent createDefaultIntent() {
        return null;
    }

    /**
     * This and the other plain intent factories ignore their Context argument and set only the
     * action string. No component is attached until sendIntent runs.
     */
    public Intent createRestartIntent(Context context) {
        return new Intent(ServiceActions.restartService);
    }

    public Intent createShutdownIntent(Context context) {
        return new Intent(ServiceActions.shutdownService);
    }

    public Intent createStartIntent(Context _context) {
        return new Intent(ServiceActions.startService);
    }

    // Start request that only brings the service up for boot handling.
    public Intent createBootStartIntent(Context _context) {
        Intent intent = new Intent(ServiceActions.startService);
        intent.putExtra("cause", "boot_only");
        return intent;
    }

    /**
     * Picks the start variant from the framework flag. When isFrameworkEnabled is true, the result
     * is the start action with cause=boot_only; otherwise it is a plain start action with no
     * extras. If the flag's item is missing, isFrameworkEnabled reads false and the plain start is
     * used.
     */
    public Intent createAutoStartIntent(Context context) {
        return isFrameworkEnabled(context) ? createBootStartIntent(context) : createStartIntent(context);
    }

    /**
     * startIntent, stopIntent and shutdownIntent only forward to the matching create method, so
     * overriding the create method in a subclass changes both entry points.
     */
    public Intent startIntent(Context context) {
        return createStartIntent(context);
    }

    public Intent stopIntent(Context context) {
        return createStopIntent(context);
    }

    public Intent shutdownIntent(Context context) {
        return createShutdownIntent(context);
    }

    public Intent createStopIntent(Context context) {
        return new Intent(ServiceActions.stopService);
    }

    public Intent createUserInterfaceIntent(Context context) {
        return new Intent(ServiceActions.iUserInterface);
    }

    public int getServiceType() {
        return -1;
    }

    public Enabler[] getFeatures() {
        return null;
    }

    public String getErrorText(EnablerError err) {
        return null;
    }

    public int getRetryLimit() {
        return 8;
    }

    public int getServiceId() {
        return -1;
    }

    public int getUnsetValue() {
        return -1;
    }

    public int getFallbackId() {
        return -1;
    }

    public Class<? extends BroadcastReceiver> getReceiverClass() {
        return null;
    }

    public ConnectionNotice getKeyNames() {
        return null;
    }

    public String[] getPermissions() {
        return null;
    }

    public boolean isEnabledByDefault() {
        return false;
    }

    public boolean isRestartRequired(int id, ImsSettingsItem item, ConfigProvider store) {
        return false;
    }

    public void onConfigure(NetworkInfo2 networkInfo, ConfigProvider store) {
    }

    public void onCleanup(Context context) {
    }

    public boolean supportsBackground(Context context) {
        return true;
    }

    public boolean shouldRetry() {
        return true;
    }

    public boolean isLocationRequired(Context context) {
        return false;
    }

    public ConnectionNotice getSetupNotice(Context context, DialogStateNotice notice) {
        return null;
    }

    public ConnectionNotice getKeyNamesList() {
        return null;
    }

    public ConnectionNotice getDefaultKeyNames() {
        return null;
    }

    public ConnectionNotice buildErrorNotice(EnablerError err) {
        return null;
    }

    public Intent createQuickStartIntent(Context context) {
        return new Intent(ServiceActions.quickStartService);
    }

    public Intent createQuickDownIntent(Context context) {
        return new Intent(ServiceActions.quickDownService);
    }

    public Intent createBeagleIntent(Context context) {
        return new Intent(ServiceActions.iBeagle);
    }

    /**
     * A null context or intent makes this a silent no-op. On API 34 and up, the intent is changed
     * in place to target getReceiverClass before sending, so the caller's Intent keeps that
     * component afterwards.
     */
    public void sendIntent(Context context, Intent intent) {
        if (context != null && intent != null) {
            // Android 14+ needs an explicit receiver for the broadcast
            if (Build.VERSION.SDK_INT >= 34) {
                intent.setClass(context, getReceiverClass());
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * Both checks always run, even when the first fails, so the debug line can report each result.
     * The answer is true only when the permissions from getPermissions and device location are
     * both granted.
     */
    public boolean isForegroundPermissionGranted(Context context) {
        boolean permissionGranted = PermissionUtils.isGranted(context, getPermissions());
        boolean locationGranted = PermissionUtils.isLocationGranted(context);
        boolean granted = locationGranted && permissionGranted;
        Logger.debug("ImsServiceResolver", "isForgroundPermissionGranted: " + granted + " isPermissionForServiceGranted: " + permissionGranted + " isDeviceLocationGranted: " + locationGranted + " APILevel=[" + Build.VERSION.SDK_INT + "]");
        return granted;
    }

    /**
     * Reads key 0x2001A under enabler id framework through SettingsHandler's static isEnabled,
     * which gives false when the item is missing.
     */
    public boolean isFrameworkEnabled(Context context) {
        return SettingsHandler.isEnabled(context, "framework", 0x2001A);
    }

    /** The foreground service type the IMS service runs as on API 34 and up. */
    public int getForegroundServiceType() {
        return ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL;
    }

    /**
     * Logs the SDK level, then passes the intent straight to Context.startForegroundService.
     */
    public void startForegroundServiceCompat(Context context, Intent intent) {
        Logger.debug("ImsServiceResolver", "startForegroundServiceCompat: APILevel=[" + Build.VERSION.SDK_INT + "]");
        context.startForegroundService(intent);
    }

}
