/*
 * Runs the app's settings screen. Click handlers are attached to the preference rows once the
 * preference fragment is ready, and on every resume the rows are reloaded from the SettingsHandler
 * store. User edits reach that store through a SharedPreferences listener that is registered in
 * onResume and removed in onPause. syncPreference dispatches both directions: save=false copies
 * stored values into the widgets, and save=true writes widget values back. Push-call and
 * voice-mail changes go through PushCallActivity. The VPN row first runs a location-permission
 * chain, with requests 4000 and 4001 followed by a location-services check, and only then opens
 * VpnSettingActivity.
 */
package com.garrebex.voip.android.smartpbx.setting;

import app.carrier.ActivityKeys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.util.VoiceMailUtils;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.setting.PushCallActivity;

import app.call.CallControl;

import app.calling.ConfirmDialog;

import app.ims.service.SettingsHandler;

import app.log2.DeviceProfile;
import app.log2.Logger;
import app.log2.PermissionUtils;

import app.analytics2.VoipUtils;

import com.garrebex.voip.android.smartpbx.server.WpbUtil;

import dialog.PermissionDialogFragment;

import push.PushCallTiming;

/**
 * Acts as the ConfirmDialog listener so that the location-disabled dialog can still lead to the
 * VPN screen through onConfirm.
 */
public class BaseAppSettingActivity extends BasePreferenceActivity implements ConfigAccessor, ActivityKeys, ConfirmDialog.Listener {

    private static final String TAG = "AppSettingActivity";

    /**
     * Turns every stored preference change into a save by calling syncPreference with save=true. A
     * null key, which Android delivers when the preference file is cleared, names no row and is
     * ignored.
     */
    private class SharedPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(
            final SharedPreferences sharedPreferences,
            final String key) {
            Logger.debug(TAG, "onSharedPreferenceChanged; key=[" + key + "]");

            if (key == null) {
                return;
            }

            syncPreference(sharedPreferences, key, true);
        }
    }

    /**
     * Only acts on the voice-mail checkbox while push call is enabled. Returning false vetoes the
     * change, so neither the checkbox nor SharedPreferences take the new value yet.
     * PushCallActivity is launched with the requested value, and the store is written only when
     * that activity returns RESULT_OK (result code 2). In every other case it returns true, so the
     * change is committed and SharedPrefListener saves it.
     */
    private class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            Logger.debug(TAG, "onPreferenceChange Key:" + key);
            if ("pref_voice_mail_notification".equals(key) && PushCallUtils.isPushCallEnabled(BaseAppSettingActivity.this)) {
                // A CheckBoxPreference reports its new state as a Boolean, so this cast holds for
                // this key.
                boolean bval = (Boolean) newValue;
                Intent intt = new Intent(BaseAppSettingActivity.this, PushCallActivity.class)
                        .putExtra("push_call_timing", PushCallTiming.VM_NOTIFY_SETTING_CHANGED.name())
                        .putExtra("extra_voice_mail_enabled", bval);
                voiceMailLauncher.launch(intt);
                return false;
            }

            return true;
        }
    }

    private final SharedPrefListener sharedPrefListener = new SharedPrefListener();
    private final PreferenceChangeHandler preferenceChangeHandler = new PreferenceChangeHandler();

    /**
     * Set once in onCreate from VoipUtils.checkVoipReady. It only decides whether the push-call
     * row can be tapped, not whether push call is on.
     */
    private boolean pushCallEnabled = false;

    /**
     * Receives the user's consent from the background-location rationale dialog. Only after that
     * consent is the 4001 request issued.
     */
    private PermissionDialogFragment.Callback permissionResultCallback = new PermissionDialogFragment.Callback() {
        @Override
        public void onRequestPermission() {
            requestBackgroundLocationPermission();
        }
    };
    /**
     * permissionRequestPending is set when request 4000 or 4001 is issued and cleared in
     * onRequestPermissionsResult. While it is set, a second tap on the VPN row issues no duplicate
     * request. permissionLock guards both the reads and the writes of the flag.
     */
    private Object permissionLock = new Object();
    private boolean permissionRequestPending = false;

    /**
     * Launchers have to be registered while the activity is being constructed, before it reaches
     * STARTED, which is why they are field initializers. Result code 1 ignores the result code and
     * reloads the push-call row from the real push state. A cancelled or failed flow therefore
     * reverts the row.
     */
    private ActivityResultLauncher<Intent> pushCallLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            handleActivityResult(1, result.getResultCode(), result.getData());
        }
    });
    private ActivityResultLauncher<Intent> voiceMailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            handleActivityResult(2, result.getResultCode(), result.getData());
        }
    });

    /**
     * Finishes the background-location part of the chain. On Android R and later, if background
     * location is denied and a rationale should be shown, it shows a dialog whose text depends on
     * whether fine location is granted, then returns. The actual request then waits for the user's
     * consent. In every other case it continues with the base-permission status only. For example,
     * on R with background location already granted, the first test fails and the flow goes
     * straight to handleBackgroundLocationResult.
     */
    private void checkBackgroundLocationPermission() {
        Logger.debug(TAG, "checkPermissionBackgroundLocation: start");

        boolean status = PermissionUtils.isGranted(this, BASE_LOCATION_PERMISSIONS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (PermissionUtils.isDenied(this, BACKGROUND_LOCATION_PERMISSION)
                    && !PermissionUtils.isGranted(this, BACKGROUND_LOCATION_PERMISSIONS)
                    && PermissionUtils.shouldShowRationale(this, BACKGROUND_LOCATION_PERMISSIONS)) {

                boolean finePermissionGranted = PermissionUtils.isGranted(this, FINE_LOCATION_PERMISSION);
                PermissionDialogFragment dialog = PermissionDialogFragment.newInstance(
                        "LocationPermission", finePermissionGranted ? R.string.permission_background_location_dialog_text
                        : R.string.permission_background_location_dialog_text2, permissionResultCallback);

                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.add(dialog, null);
                // commitAllowingStateLoss lets the dialog be added even after instance state was
                // saved, where commit() would throw IllegalStateException.
                transaction.commitAllowingStateLoss();

                return;
            }
        }

        handleBackgroundLocationResult(status);
    }

    /**
     * Returns true, after showing a dialog, only when both the GPS and network providers are off.
     * If either provider is on, it returns false and shows nothing.
     */
    private boolean checkLocationServicesDisabled() {
        LocationManager locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean wifiEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Logger.debug(TAG, "checkPrivacyLocationPermission: gpsEnabled = [" + gpsEnabled + "]"
                + ", wifiEnabled = [" + wifiEnabled + "]");

        if (gpsEnabled || wifiEnabled) {
            // location is enabled
            return false;
        }

        // If the user confirms this dialog, onConfirm still opens the VPN settings.
        showLocationDisabledDialog();
        return true;
    }

    /**
     * Result code 1 comes from the push-call flow and code 2 from the voice-mail flow. Voice-mail
     * results are applied only on RESULT_OK, so a cancelled flow leaves the stored value
     * unchanged.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            syncPreference(prefs, "pref_push_call", false);
        } else if (requestCode == 2 && RESULT_OK == resultCode) {
            boolean bval = false;
            // An OK result with no data, or without the extra, is treated as disabling voice-mail
            // notification.
            if (data != null) bval = data.getBooleanExtra("extra_voice_mail_enabled", false);
            saveVoiceMailNotification(bval);
        }
    }

    // ----- refresh(load) values -----

    private static int getPrivacyModeLabelRes(final String mode) {
        // Any other value, including null, gets the default label. After a load this cannot
        // happen, because the load only writes "id" or "none".
        if ("none".equals(mode)) {
            return CallbackBridge.StringIds.privacyNoneRes();
        } else if ("id".equals(mode)) {
            return CallbackBridge.StringIds.privacyIdRes();
        } else {
            return CallbackBridge.StringIds.privacyDefaultRes();
        }
    }

    private static int getPushCallSummaryRes(final String mode) {
        // The comparison is an exact, case-sensitive match on "true". Every other value, null
        // included, selects the disabled summary.
        if ("true".equals(mode)) {
            return R.string.com0103_push_call_enabled;
        } else {
            return R.string.com0103_push_call_disabled;
        }
    }

    /**
     * Loads or saves the auto-boot flag. Loading copies the stored flag into the checkbox. Saving
     * writes the checkbox state back under the same section and key. If the row is absent, the
     * method does nothing.
     */
    private void refreshAutoBoot(boolean save) {
        CheckBoxPreference pref = (CheckBoxPreference) getPreferenceByKey("pref_auto_boot");
        if (pref != null) {
            if (!save) {
                boolean bval = settings.isEnabledFor("framework.core", 131076);
                pref.setChecked(bval);
                Logger.info(TAG, "refreshAutoBoot: load bval=[" + bval + "]");
            }
            boolean bval = pref.isChecked();
            if (save) {
                settings.setBoolean("framework.core", 131076, bval);
                Logger.info(TAG, "refreshAutoBoot: saved bval=[" + bval + "]");
            }
        }
    }

    /**
     * Handles a single key. A key it does not recognise is ignored, so stored preferences without
     * a row here cause no work.
     */
    private void syncPreference(SharedPreferences sharedPreferences, String key, boolean save) {

        if ("pref_privacy_mode".equals(key)) {

            // Call時は、ここで除外する。
            if (ComApplication.isCallActive()) {
                return;
            }

            // The row may have been removed in onPreferencesReady, so a missing row simply ends
            // this branch.
            ListPreference pref = (ListPreference) getPreferenceByKey("pref_privacy_mode");
            if (pref == null) {
                return;
            }

            // The store keeps privacy as a boolean, which the load maps to the list values: true
            // becomes "id" and false becomes "none".
            if (!save) {
                boolean idEnabled = settings.isEnabledFor("spitz.call", 131073);
                String mode = idEnabled ? "id" : "none";
                pref.setValue(mode);
            }

            String mode = pref.getValue();
            int labelId = getPrivacyModeLabelRes(mode);
            pref.setSummary(getString(labelId));

            if (save) {
                // Only "id", compared without regard to case, stores true. The value goes to the
                // settings store and is also pushed to the call layer through
                // CallControl.syncBoolConfig.
                boolean idEnabled = "id".equalsIgnoreCase(mode);

                settings.setBoolean("spitz.call", 131073, idEnabled);
                CallControl.syncBoolConfig(131073, idEnabled);
            }

        } else if ("pref_push_call".equals(key)) {
            ListPreference pref = (ListPreference) getPreferenceByKey("pref_push_call");
            // Load path: shows the real push state and enables the row only when VoIP was ready at
            // onCreate.
            if (!save) {
                boolean enabled = PushCallUtils.isPushCallEnabled(this);
                String strVal = enabled ? "true" : "false";
                pref.setValue(strVal);
                pref.setSummary(getString(getPushCallSummaryRes(strVal)));
                pref.setEnabled(pushCallEnabled);
            } else {
                // Save path: nothing is written here. PushCallActivity is started with the
                // direction of the change; for example, choosing "true" sends
                // CHANGE_PUSH_CALL_OFF_TO_ON. The result callback (code 1) then reloads the row
                // from PushCallUtils.
                String sval = pref.getValue();
                Logger.debug(TAG, "push call changed :" + sval);
                PushCallTiming timing = ("true".equalsIgnoreCase(sval))
                        ? PushCallTiming.CHANGE_PUSH_CALL_OFF_TO_ON
                        : PushCallTiming.CHANGE_PUSH_CALL_ON_TO_OFF;

                Intent intt = new Intent(this, PushCallActivity.class)
                        .putExtra("push_call_timing", timing.name());
                pushCallLauncher.launch(intt);
            }

        } else if ("pref_voice_mail_notification".equals(key)) {
            refreshVoiceMailNotification(save);

        } else if ("pref_auto_boot".equals(key)) {
            refreshAutoBoot(save);

        } else if ("pref_use_bluetooth".equals(key)) {
            refreshUseBluetooth(save);
        }
    }

    /**
     * Each row is loaded with save=false. Setting the widgets writes to SharedPreferences, which
     * is why onResume registers the change listener only after this runs.
     */
    private void loadAllPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        syncPreference(sharedPreferences, "pref_privacy_mode", false);
        syncPreference(sharedPreferences, "pref_push_call", false);
        syncPreference(sharedPreferences, "pref_voice_mail_notification", false);
        syncPreference(sharedPreferences, "pref_auto_boot", false);
        syncPreference(sharedPreferences, "pref_use_bluetooth", false);
    }

    /**
     * Same load and save pattern as refreshAutoBoot. Saving also pushes the flag to the call layer
     * through CallControl.syncBoolConfig.
     */
    private void refreshUseBluetooth(boolean save) {
        CheckBoxPreference pref = (CheckBoxPreference) getPreferenceByKey("pref_use_bluetooth");
        if (pref != null) {
            if (!save) {
                boolean bval = settings.isEnabledFor("spitz.call", 131094);
                pref.setChecked(bval);
                Logger.info(TAG, "refreshUseBluetooth: load bval=[" + bval + "]");
            }
            boolean bval = pref.isChecked();
            if (save) {
                settings.setBoolean("spitz.call", 131094, bval);
                CallControl.syncBoolConfig(131094, bval);
                Logger.info(TAG, "refreshUseBluetooth: saved bval=[" + bval + "]");
            }
        }
    }

    /**
     * Every load re-attaches preferenceChangeHandler, which replaces any listener already on the
     * row. While push call is enabled the handler vetoes edits, so the save branch here is only
     * reached when push call is off.
     */
    private void refreshVoiceMailNotification(boolean save) {
        CheckBoxPreference pref = (CheckBoxPreference) getPreferenceByKey("pref_voice_mail_notification");
        if (pref != null) {
            if (!save) {
                boolean bval = settings.isEnabledFor(SECTION, ConfigKeys.KEY_VOICE_MAIL);
                pref.setChecked(bval);
                pref.setOnPreferenceChangeListener(preferenceChangeHandler);
                Logger.info(TAG, "refreshVoiceMailNotification: load bval=[" + bval + "]");
            }

            boolean bval = pref.isChecked();
            if (save) {
                saveVoiceMailNotification(bval);
            }
        }
    }

    /**
     * Issues request 4001 unless another request is still pending. The result comes back through
     * onRequestPermissionsResult.
     */
    private void requestBackgroundLocationPermission() {
        synchronized (permissionLock) {
            Logger.debug(TAG, "requestPermissionBackgroundLocation: mDoing=[" + permissionRequestPending + "]");
            if (!permissionRequestPending) {
                ActivityCompat.requestPermissions(this, BACKGROUND_LOCATION_PERMISSIONS, 4001);
                permissionRequestPending = true;
            }
        }
    }

    private void showLocationDisabledDialog() {
        ConfirmDialog dlg = new ConfirmDialog();
        dlg.create(this).show();
    }

    /**
     * Opens VPN settings directly when location services are on. When they are off, the dialog
     * shown by checkLocationServicesDisabled decides.
     */
    private void startVpnIfLocationEnabled() {
        if (!checkLocationServicesDisabled()) {
            startVpnSettings();
        }
    }

    private void startVpnSettings() {
        startActivity(new Intent(this, VpnSettingActivity.class));
    }

    /**
     * Called when the location-disabled dialog is confirmed. It opens VPN settings even though
     * location services are still off.
     */
    @Override
    public void onConfirm() {
        Logger.debug(TAG, "onConfirm");
        startVpnSettings();
    }

    /**
     * A true status moves on to the location-services check. A false status shows a plain alert
     * that has no callback, so this path never asks again.
     */
    private void handleBackgroundLocationResult(boolean status) {
        if (status) {
            startVpnIfLocationEnabled();
        } else {
            PermissionDialogFragment dialog = PermissionDialogFragment.newInstance(
                    "LocationPermission", R.string.permission_alert_message_location);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, null);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void finish() {
        Logger.debug(TAG, "finish");
        super.finish();
    }

    private void startWebPhoneBook() {
        startActivity(new Intent(this, WebPhoneBookActivity.class));
    }

    private void onVpnModeClicked() {
        checkLocationPermission();
    }

    /**
     * Starts the location chain behind the VPN row. Before Android R, holding the foreground
     * permissions is enough to go straight to the location-services check. Otherwise it requests
     * the foreground permissions with code 4000, and the reply continues the chain in
     * onRequestPermissionsResult.
     */
    protected void checkLocationPermission() {
        Logger.debug(TAG, "checkLocationPermission: start");

        boolean status = PermissionUtils.isGranted(this, LOCATION_PERMISSIONS);

        if (status) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                checkBackgroundLocationPermission();
            } else {
                startVpnIfLocationEnabled();
            }
        } else {
            synchronized (permissionLock) {
                Logger.debug(TAG, "checkLocationPermission: mDoing=[" + permissionRequestPending + "]");
                if (!permissionRequestPending) {
                    ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 4000);
                    permissionRequestPending = true;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        // Loading the preference XML causes onPreferencesReady to be called back later. That
        // callback attaches the listeners and removes the rows that do not apply.
        setPreferenceFragment(CallbackBridge.ConfigProvider.getPreferenceXml());

        try {
            // Every load and save path reads this store. pushCallEnabled below is also computed
            // from it, which is why it is created before that line.
            settings = new SettingsHandler(this);
        } catch (Exception e) {
        }
        pushCallEnabled = VoipUtils.checkVoipReady(settings, false);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * While paused, changes to stored preferences are not treated as user edits. This also covers
     * the widget writes made by the next onResume load, because the listener is registered again
     * only after that load.
     */
    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");
        super.onPause();

        // Unregister a callback to be invoked when a change happens to a preference.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(sharedPrefListener);
    }

    /**
     * Codes other than 4000 and 4001 only clear the pending flag. For the location codes, any
     * DENIED entry makes the result false; for example, [GRANTED, DENIED] gives false. An empty
     * array also gives false. The finally block clears the flag even if the follow-up throws. The
     * 4001 request that may follow a 4000 reply comes later from the rationale dialog, after the
     * flag has already been cleared.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug(TAG, "onRequestPermissionsResult:"
                + " requestCode=[" + requestCode + "]"
                + ", permissions.length=[" + permissions.length + "]"
                + ", grantResult.length=[" + grantResults.length + "]");

        if (requestCode != 4000 && requestCode != 4001) {
            synchronized (permissionLock) {
                permissionRequestPending = false;
            }
            return;
        }

        try {
            boolean allPermissionsGranted = grantResults.length > 0;
            // An empty grantResults means the request was interrupted, so a 4001 reply with no
            // results takes the denied path.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            Logger.debug(TAG, "onRequestPermissionsResult: " + permissions[i] + " is denied.");
                        } else {
                            Logger.debug(TAG, "onRequestPermissionsResult: " + permissions[i] + " is PERMANENTLY denied.");
                        }
                        allPermissionsGranted = false;
                    } else {
                        Logger.debug(TAG, "onRequestPermissionsResult: " + permissions[i] + " is granted.");
                    }
                }
            }

            // The outcome of 4000 is not passed on, because checkBackgroundLocationPermission
            // checks the base permissions again by itself.
            if (requestCode == 4000) {
                checkBackgroundLocationPermission();
            } else if (requestCode == 4001) {
                handleBackgroundLocationResult(allPermissionsGranted);
            }
        } finally {
            synchronized (permissionLock) {
                permissionRequestPending = false;
            }
        }
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();

        // 毎回全て更新
        try {
            loadAllPreferences();
        } catch (Exception e) {
            Logger.error(TAG, "onResume loadAllPreferences failed: " + e);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // onPreferencesReady keeps this row only under the same condition. The summary then shows
        // whether the web phonebook is logged in.
        if (WpbUtil.isWebPhonebookDefaultOn(this)) {
            PreferenceScreen wpbConfig = (PreferenceScreen) getPreferenceByKey("pref_wpb_setting");
            int resId;
            if (WpbUtil.isWebPhonebookEnabled(this)) {
                resId = CallbackBridge.StringIds.wpbLoggedInSummaryRes();
            } else {
                resId = CallbackBridge.StringIds.wpbSummaryRes();
            }
            wpbConfig.setSummary(resId);
        }

        // Registers a callback to be invoked when a change happens to a preference.
        prefs.registerOnSharedPreferenceChangeListener(sharedPrefListener);
    }

    /**
     * Runs once the preference tree exists. Click listeners return false so that the default
     * preference handling still runs. During a call, the privacy row and the otoku row are
     * removed, and the auto-boot and Bluetooth rows get call-time summaries. The Bluetooth row is
     * removed on any device that is not the special profile.
     */
    @Override
    public void onPreferencesReady() {
        Preference pref;

        getPreferenceByKey("pref_0035_call").setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(BaseAppSettingActivity.this, Call0035Activity.class));
                    return false;
                }
            });

        getPreferenceByKey("pref_master_volume").setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(BaseAppSettingActivity.this, MasterVolumeActivity.class));
                    return false;
                }
            });

        if (ComApplication.isCallActive()) {
            pref = getPreferenceByKey("pref_privacy_mode");
            getPreferenceScreenRoot().removePreference(pref);
            pref = getPreferenceByKey("pref_auto_boot");
            pref.setSummary(CallbackBridge.StringIds.autoBootSummaryRes());
            pref = getPreferenceByKey("pref_use_bluetooth");
            pref.setSummary(CallbackBridge.StringIds.bluetoothSummaryRes());
        }
        if (!DeviceProfile.isSpecialDevice()) {
            pref = getPreferenceByKey("pref_use_bluetooth");
            getPreferenceScreenRoot().removePreference(pref);
        }

        pref = getPreferenceByKey("pref_otoku_setting");
        if (!ComApplication.isCallActive()) {
            // If pref_otoku_setting is selected, no action will be performed.
            pref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        return false;
                    }
                });
        } else {
            getPreferenceScreenRoot().removePreference(pref);
        }

        PreferenceGroup category = (PreferenceCategory) getPreferenceByKey("pref_category_option");

        pref = getPreferenceByKey("pref_vpn_mode");
        // Boolean.valueOf is true only for "true" in any case. Any other resource text hides the
        // VPN row.
        boolean vpnEnabled = Boolean.valueOf(getString(CallbackBridge.StringIds.vpnModeEnabledKey()));
        if (vpnEnabled) {
            pref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        BaseAppSettingActivity.this.onVpnModeClicked();
                        return false;
                    }
                });
        } else {
            category.removePreference(pref);
        }

        pref = getPreferenceByKey("pref_wpb_setting");
        boolean wpbEnabled = WpbUtil.isWebPhonebookDefaultOn(this);
        if (wpbEnabled) {
            pref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        BaseAppSettingActivity.this.startWebPhoneBook();
                        return false;
                    }
                });
        } else {
            category.removePreference(pref);
        }

        // When both option rows have been removed, the empty category is removed as well.
        if (!wpbEnabled && !vpnEnabled) {
            PreferenceGroup root = getPreferenceScreenRoot();
            root.removePreference(category);
        }

        pref = getPreferenceByKey("pref_advanced_setting");
        pref.setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(BaseAppSettingActivity.this, AdvanceSettingActivity.class));
                    return false;
                }
            });
    }
    // ----- operations -----

    private void saveVoiceMailNotification(boolean bval) {
        // Enabling only stores the flag. Disabling also clears the voice-mail-exists flag and
        // cancels any voice-mail notification already shown.
        settings.setBoolean(SECTION, ConfigKeys.KEY_VOICE_MAIL, bval);
        Logger.info(TAG, "refreshVoiceMailNotification: saved bval=[" + bval + "]");
        if (!bval) {
            VoiceMailUtils.setVoiceMailExists(this, false);
            VoiceMailUtils.cancelNotification(this);
        }
    }

    // ----- attributes -----

    private SettingsHandler settings;

}
