/*
 * Drives a settings screen that configures a web phonebook connection: enable flag, service type,
 * server URL, credentials and a separate VPN-mode URL. Values live in two places: the preference
 * widgets, backed by the default SharedPreferences, and the app's SettingsHandler store. The
 * apply, restore and save helpers copy values between the two and keep summaries and enabled
 * states current. The store button first checks that the inputs are complete. It then runs a
 * LoginTask in the background and shows the result dialog; after a confirmed success,
 * onLoginFinished commits every widget to the store and starts call-log sync and upload through a
 * bound remote CallLogManager. Dialogs are addressed by integer ids, and a dialog asked for while
 * the screen is paused waits until the next onResume.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.service.UserBizInterface;
import com.garrebex.voip.android.smartpbx.server.AbstractWpbHttpClient;
import com.garrebex.voip.android.smartpbx.server.CallLogManager;
import com.garrebex.voip.android.smartpbx.server.LoginRequester;
import com.garrebex.voip.android.smartpbx.server.MoconaviLoginRequester;
import com.garrebex.voip.android.smartpbx.server.WpbCallLogListener;
import com.garrebex.voip.android.smartpbx.server.WpbException;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.ClientManager;
import com.salesforce.androidsdk.rest.RestClient;

import java.util.HashMap;
import java.util.List;

import app.ims.service.SettingsHandler;

import app.log2.BackgroundExecutor;
import app.log2.CommonDialogFragment;
import app.log2.Logger;
import app.log2.SdkCompat;

import app.call.resources.AppFlags;
import app.call.resources.ImsServiceResolver;
import app.call.view.CallIntents;
import app.calling.CommonUtil;
import app.calling.DialogHelper;
import app.contacts.groups.IntentActions;

import events.EventTracker;

import helper.AppHelper;

import app.device.DeviceModeChecker;

/**
 * Implements View.OnClickListener for the store button, which onViewInflated wires up and
 * callLogConnection enables once the call-log service is bound.
 */
public class WebPhoneBookActivity extends BasePreferenceActivity implements View.OnClickListener {
    private static String TAG = "WebPhoneBookActivity";
    /**
     * Static flag set true in onCreate and reset to false in both finish and onDestroy.
     */
    public static boolean isActivityAlive = false;
    private Preference accountCheckPref;
    /**
     * Remote call-log manager; it is non-null only between callLogConnection.onServiceConnected
     * and a disconnect or onDestroy, so every caller null-checks it first.
     */
    private CallLogManager callLogService;
    /**
     * Endpoint paths matter only when isMoconaviService() is true; onCreate loads them from the
     * store, handleDeepLink overwrites them, and syncPaths writes them back.
     */
    private String authPath = "";
    private String callHistoryPath = "";
    /**
     * Set as soon as an upload is requested; once set, the error dialog's OK button, its cancel
     * and the upload-success callback all close the screen; it survives recreation through
     * onSaveInstanceState.
     */
    private boolean finishAfterUpload;
    /**
     * True between onResume and onPause; showDialogCompat and showErrorDialog only show dialogs
     * while it is set.
     */
    private boolean isResumed;
    /**
     * The running login, if any; LoginTask clears it in its finally block, and the busy receiver
     * reads it to abort the request.
     */
    private LoginTask loginTask;
    /**
     * Written on the background thread by LoginTask after a successful request; dialog 2's dismiss
     * listener reads it and resets it.
     */
    private boolean loginSucceeded;
    /**
     * Salesforce client manager; onResume sets it to null after handling a pending callback, so
     * ensureSalesforceLogin builds a new one when needed.
     */
    private ClientManager salesforceClient;
    private BroadcastReceiver phoneStateReceiver = null;
    /**
     * Id of a dialog requested while paused, or -1 for none; only one id is kept, so a later
     * request replaces an earlier one.
     */
    private int pendingDialogId = -1;
    /**
     * Shared argument bundle: callers fill it before showDialogCompat, it goes to the next dialog
     * actually shown, and is then cleared.
     */
    private Bundle dialogArgs = new Bundle();
    private Button storeButton = null;
    private PrefChangeListener prefChangeListener = new PrefChangeListener();
    /**
     * Error code that showErrorDialog displays; set by upload failures and by the call-log service
     * disconnecting during an upload.
     */
    private WpbException.ErrorCode lastError = null;
    private SettingsHandler settingsStore = null;
    private ClientManager.RestClientCallback restClientCallback = null;
    /**
     * True only on the store-button path; it tells dialog 2's dismiss listener to go on to
     * onLoginFinished. The account-check preference leaves it false, so that path only reports the
     * login result.
     */
    private boolean pendingLogin = false;
    private String searchPath = "";
    /**
     * Deep-link URI captured from an intent and applied on the next onResume.
     */
    private Uri pendingUri = null;
    /**
     * Preferences that belong to VPN mode; they are enabled only when the VPN-mode checkbox and
     * the service are both on.
     */
    private final String[] unoPrefKeys = {"pref_wpb_is_secure_for_uno", "pref_wpb_server_url_for_uno"};

    /**
     * Runs after a confirmed login or when no login is needed: commits widgets to the store,
     * records which phonebook service is active (null when disabled), persists the paths and
     * starts call-log sync. If sync cannot start (service unbound, sync disabled or a remote
     * failure), the screen closes at once; otherwise it stays open until the upload callbacks
     * close it.
     */
    private void onLoginFinished() {
        saveAllPrefs();
        if (isServiceEnabled()) {
            AppHelper.setPhonebookServiceName(this, getPhonebookService());
        } else {
            AppHelper.setPhonebookServiceName(this, null);
        }
        syncPaths();
        if (!startCallLogService()) {
            finish();
        }
        WpbUtil.cancelSalesforceLogoutNotification(this);
    }

    /**
     * For services other than the one isMoconaviService() detects, the path fields are first
     * refreshed from the store through getString and then written back. For that service, the
     * fields (possibly filled from a deep link) are persisted as they are.
     */
    private void syncPaths() {
        if (!isMoconaviService()) {
            this.authPath = this.settingsStore.getString(ConfigAccessor.SETTINGS_SECTION, ConfigKeys.KEY_AUTH_PATH);
            this.callHistoryPath = this.settingsStore.getString(ConfigAccessor.SETTINGS_SECTION, ConfigKeys.KEY_CALL_HISTORY_PATH);
            this.searchPath = this.settingsStore.getString(ConfigAccessor.SETTINGS_SECTION, ConfigKeys.KEY_SEARCH_PATH);
        }
        this.settingsStore.setString(ConfigAccessor.SETTINGS_SECTION, ConfigKeys.KEY_AUTH_PATH, this.authPath);
        this.settingsStore.setString(ConfigAccessor.SETTINGS_SECTION, ConfigKeys.KEY_CALL_HISTORY_PATH, this.callHistoryPath);
        this.settingsStore.setString(ConfigAccessor.SETTINGS_SECTION, ConfigKeys.KEY_SEARCH_PATH, this.searchPath);
    }

    /**
     * True only when the phonebook service list holds the value "moconavi".
     */
    public boolean isMoconaviService() {
        String service = ((ListPreference) getPreferenceByKey("pref_wpb_settings_phonebook_service")).getValue();
        return "moconavi".equals(service) && service != null && !service.isEmpty();
    }

    /**
     * Builds a Salesforce ClientManager from values supplied by the SDK manager. It is called from
     * onCreate, and from ensureSalesforceLogin after onResume has discarded the client.
     */
    private void initSalesforce() {
        String accountType = SalesforceSDKManager.M().t();
        ClientManager.LoginOptions loginOptions = SalesforceSDKManager.M().Q();
        this.salesforceClient = new ClientManager(this, accountType, loginOptions, SalesforceSDKManager.M().I0());
    }

    private boolean isServiceEnabled() {
        return ((CheckBoxPreference) getPreferenceByKey("pref_wpb_is_enabled")).isChecked();
    }

    /**
     * False unless the service is enabled and isPhonebookPaSalesforce() is true; only then is the
     * SDK login state consulted.
     */
    private boolean isSalesforceLoggedIn() {
        if (!isServiceEnabled() || !isPhonebookPaSalesforce()) {
            return false;
        }
        return WpbUtil.isSalesforceLoggedIn();
    }

    /**
     * A disabled service counts as complete, so the flow can save a disabled state. The
     * non-short-circuit & means every getter runs. Example: enabled, VPN mode on, username "u",
     * password "p", server URL "h", VPN URL empty gives false, because of the VPN URL.
     */
    private boolean isCredentialsComplete() {
        boolean isComplete;
        if (!isServiceEnabled()) {
            return true;
        }
        boolean isComplete2 = !TextUtils.isEmpty(getUsername());
        boolean isComplete3 = isComplete2 & (!TextUtils.isEmpty(getPassword()));
        if (isUnoEnabled()) {
            isComplete = isComplete3 & (!TextUtils.isEmpty(getUnoServerUrl()));
        } else {
            isComplete = isComplete3;
        }
        return isComplete & (!TextUtils.isEmpty(getServerUrl()));
    }

    /**
     * Paths are required only when the service is enabled and isMoconaviService() is true; then
     * authPath, callHistoryPath and searchPath must all be non-empty.
     */
    private boolean isPathsComplete() {
        if (!isServiceEnabled() || !isMoconaviService()) {
            return true;
        }
        boolean isComplete = !TextUtils.isEmpty(this.authPath);
        return isComplete & (!TextUtils.isEmpty(this.callHistoryPath)) & (!TextUtils.isEmpty(this.searchPath));
    }

    private boolean isSecureChecked() {
        return ((CheckBoxPreference) getPreferenceByKey("pref_wpb_is_secure")).isChecked();
    }

    /**
     * Treats a missing checkbox as unchecked instead of failing on a null preference.
     */
    private boolean isUnoEnabled() {
        CheckBoxPreference cpref = (CheckBoxPreference) getPreferenceByKey("pref_wpb_is_uno_enabled");
        if (cpref == null) {
            return false;
        }
        return cpref.isChecked();
    }

    private boolean isSecureForUno() {
        return ((CheckBoxPreference) getPreferenceByKey("pref_wpb_is_secure_for_uno")).isChecked();
    }

    private String getServerUrl() {
        return ((EditTextPreference) getPreferenceByKey("pref_wpb_server_url")).getText();
    }

    private String getUnoServerUrl() {
        return ((EditTextPreference) getPreferenceByKey("pref_wpb_server_url_for_uno")).getText();
    }

    private String getUsername() {
        return ((EditTextPreference) getPreferenceByKey("pref_wpb_username")).getText();
    }

    private String getPhonebookService() {
        return ((ListPreference) getPreferenceByKey("pref_wpb_settings_phonebook_service")).getValue();
    }

    private String getPassword() {
        return ((EditTextPreference) getPreferenceByKey("pref_wpb_password")).getText();
    }

    /**
     * Maps a stored service value to its summary string; any other value, including null, falls
     * back to the Renrakutorerukun string.
     */
    private static int getServiceNameRes(String service) {
        if ("PA for Salesforce".equals(service)) {
            return R.string.wpb_settings_phonebook_service_pa_for_salesforce;
        }
        if ("Renrakutorerukun".equals(service)) {
            return R.string.wpb_settings_phonebook_service_contact_torerukunn;
        }
        if ("moconavi".equals(service)) {
            return R.string.wpb_settings_phonebook_service_moconavi;
        }
        return R.string.wpb_settings_phonebook_service_contact_torerukunn;
    }

    public boolean isPhonebookPaSalesforce() {
        String service = ((ListPreference) getPreferenceByKey("pref_wpb_settings_phonebook_service")).getValue();
        return "PA for Salesforce".equals(service) && service != null && !service.isEmpty();
    }

    public boolean isRenrakutorerukun() {
        String service = ((ListPreference) getPreferenceByKey("pref_wpb_settings_phonebook_service")).getValue();
        return "Renrakutorerukun".equals(service) && service != null && !service.isEmpty();
    }

    /**
     * Returns true only when the manager is bound and WpbUtil reports call-log sync enabled; then
     * it starts sync and immediately requests an upload. With sync disabled it stops the service
     * and returns false, as it also does on a RemoteException, and onLoginFinished then closes the
     * screen.
     */
    private boolean startCallLogService() {
        Logger.i(TAG, "wpbCallLogCheck");
        CallLogManager callLogManager = this.callLogService;
        if (callLogManager != null) {
            try {
                if (WpbUtil.isCallLogSyncEnabled(this)) {
                    this.callLogService.start();
                    uploadOrFinish();
                    return true;
                }
                this.callLogService.stop();
            } catch (RemoteException e) {
                Logger.e(TAG, "WpbCallLogManager method is failed...", e);
            }
        } else {
            Logger.w(TAG, "WpbCallLogManager unbinded...");
        }
        return false;
    }

    /**
     * Sets finishAfterUpload before the remote call, so the screen closes after the result comes
     * back through uploadListener. A missing binding or a RemoteException records EC9099 and
     * returns false.
     */
    private boolean uploadCallLog() {
        Logger.i(TAG, "wpbCallLogUpload");
        this.finishAfterUpload = true;
        CallLogManager callLogManager = this.callLogService;
        if (callLogManager != null) {
            try {
                callLogManager.clearCallLog();
                return true;
            } catch (RemoteException e) {
                Logger.e(TAG, "CallLogUpload failed...", e);
                this.lastError = WpbException.ErrorCode.EC9099;
                return false;
            }
        } else {
            Logger.w(TAG, "WpbCallLogManager unbinded...");
            this.lastError = WpbException.ErrorCode.EC9099;
            return false;
        }
    }

    /**
     * On a failed upload request, dismisses any upload progress dialog (id 1) and reports
     * lastError.
     */
    private void uploadOrFinish() {
        if (!uploadCallLog()) {
            dismissUploadDialog();
            showErrorDialog();
        }
    }

    /**
     * Keys with no matching preference are skipped, so a removed category does not cause errors.
     */
    private void setPrefsEnabled(String[] keys, boolean enabled) {
        for (String key : keys) {
            Preference pref = getPreferenceByKey(key);
            if (pref != null) {
                pref.setEnabled(enabled);
            }
        }
    }

    /**
     * Copies the stored boolean into the checkbox with no comparison; restoreAllPrefs uses it to
     * reload the saved values.
     */
    private void loadBoolPref(String key, int configKey) {
        boolean value = this.settingsStore.isEnabledFor(ConfigAccessor.SETTINGS_SECTION, configKey);
        CheckBoxPreference pref = (CheckBoxPreference) getPreferenceByKey(key);
        if (pref != null) {
            pref.setChecked(value);
        }
    }

    /**
     * Unlike the other loaders, this has no null check, so the service list preference must exist.
     */
    private void loadListPref(String key, int configKey) {
        String value = this.settingsStore.readString(ConfigAccessor.SETTINGS_SECTION, configKey);
        ListPreference pref = (ListPreference) getPreferenceByKey(key);
        pref.setValue(value);
        pref.setSummary(getServiceNameRes(value));
    }

    /**
     * Copies a stored string into the widget; for the password the summary shows one asterisk per
     * character, so "abcd" appears as "****".
     */
    private void loadTextPref(String key, int configKey) {
        String summary;
        String value = this.settingsStore.readString(ConfigAccessor.SETTINGS_SECTION, configKey);
        EditTextPreference pref = (EditTextPreference) getPreferenceByKey(key);
        if (pref != null) {
            if (key.equals("pref_wpb_password")) {
                String str = "";
                for (int i = 0; i < value.length(); i++) {
                    str = str + "*";
                }
                summary = str;
            } else {
                summary = value;
            }
            pref.setText(value);
            pref.setSummary(summary);
        }
    }

    /**
     * With load set, store is copied to widget and the result reports whether the widget differed.
     * With save set, widget is copied to store only when they differ, and the result reports
     * whether the store changed. With neither set, nothing changes and the result is false.
     */
    private boolean applyBoolPref(String key, int configKey, boolean load, boolean save) {
        boolean changed = false;
        CheckBoxPreference pref = (CheckBoxPreference) getPreferenceByKey(key);
        if (pref != null) {
            if (load) {
                boolean value = this.settingsStore.isEnabledFor(ConfigAccessor.SETTINGS_SECTION, configKey);
                changed = value != pref.isChecked();
                pref.setChecked(value);
            }
            boolean value2 = pref.isChecked();
            if (save) {
                if (value2 != this.settingsStore.isEnabledFor(ConfigAccessor.SETTINGS_SECTION, configKey)) {
                    this.settingsStore.setBoolean(ConfigAccessor.SETTINGS_SECTION, configKey, value2);
                    changed = true;
                } else {
                    changed = false;
                }
            }
        }
        return changed;
    }

    /**
     * Unlike the bool and text versions, this compares the stored value with the widget even when
     * load is false. A user selection that differs from the stored service is therefore detected
     * on every change event.
     */
    private boolean applyListPref(String key, int configKey, boolean load, boolean save) {
        boolean changed = false;
        ListPreference pref = (ListPreference) getPreferenceByKey(key);
        if (pref != null) {
            if (load) {
                String value = this.settingsStore.readString(ConfigAccessor.SETTINGS_SECTION, configKey);
                changed = !value.equals(pref.getValue());
                pref.setValue(value);
            } else {
                String value2 = this.settingsStore.readString(ConfigAccessor.SETTINGS_SECTION, configKey);
                changed = !value2.equals(pref.getValue());
            }
            // Example: the store holds "moconavi" and the user picks "PA for Salesforce"; changed
            // is true, so clearStalePrefs resets the credential widgets and the previous service's
            // values do not carry over.
            if (key.equals("pref_wpb_settings_phonebook_service") && changed) {
                clearStalePrefs();
            }
            // The summary is refreshed on every call, whether or not anything was loaded or saved.
            String value3 = pref.getValue();
            pref.setSummary(getServiceNameRes(value3));
            if (save) {
                if (!value3.equals(this.settingsStore.readString(ConfigAccessor.SETTINGS_SECTION, configKey))) {
                    this.settingsStore.setString(ConfigAccessor.SETTINGS_SECTION, configKey, value3);
                    changed = true;
                } else {
                    changed = false;
                }
            }
        }
        return changed;
    }

    private void setCheckBoxPref(String key, boolean checked) {
        CheckBoxPreference pref = (CheckBoxPreference) getPreferenceByKey(key);
        if (pref != null) {
            pref.setChecked(checked);
        }
    }

    /**
     * Empties both the text and its summary, so a masked password summary is removed too.
     */
    private void clearTextPref(String key) {
        EditTextPreference pref = (EditTextPreference) getPreferenceByKey(key);
        if (pref != null) {
            pref.setText("");
            pref.setSummary("");
        }
    }

    /**
     * Request parameters for the moconavi-type login. In VPN mode the VPN URL and VPN secure flag
     * replace the normal ones; authPath goes in as "path", and the username is sent as
     * "accountId".
     */
    private HashMap<String, String> buildLoginParams() {
        HashMap<String, String> params = new HashMap<>();
        if (DeviceModeChecker.isVpnMode(this)) {
            params.put("url", getUnoServerUrl());
            params.put("is_secure", String.valueOf(isSecureForUno()));
        } else {
            params.put("url", getServerUrl());
            params.put("is_secure", String.valueOf(isSecureChecked()));
        }
        params.put("path", this.authPath);
        params.put("accountId", getUsername());
        params.put("password", getPassword());
        params.put("is_uno_mode_enabled", String.valueOf(isUnoEnabled()));
        return params;
    }

    /**
     * Request parameters for LoginRequester; unlike buildLoginParams there is no path, and the
     * username key is "accountId" for Renrakutorerukun or "loginId" otherwise.
     */
    private HashMap<String, String> buildAccountParams() {
        HashMap<String, String> params = new HashMap<>();
        if (DeviceModeChecker.isVpnMode(this)) {
            params.put("url", getUnoServerUrl());
            params.put("is_secure", String.valueOf(isSecureForUno()));
        } else {
            params.put("url", getServerUrl());
            params.put("is_secure", String.valueOf(isSecureChecked()));
        }
        if (isRenrakutorerukun()) {
            params.put("accountId", getUsername());
        } else {
            params.put("loginId", getUsername());
        }
        params.put("password", getPassword());
        params.put("is_uno_mode_enabled", String.valueOf(isUnoEnabled()));
        return params;
    }

    /**
     * Applies a push link: forces the service on with the "moconavi" type, then takes credentials
     * from the path and the URL and paths from query parameters. Example: segments push/u1/p1 with
     * ?url=h&authPATH=a gives username u1, password p1, server URL h, authPath a, and empty
     * history and search paths. It only fills widgets and fields; the store is written when login
     * finishes.
     */
    private void handleDeepLink(Uri uri) {
        String[] paths = {"url", "authPATH", "callhistoryPATH", "searchPATH"};
        CheckBoxPreference cpref = (CheckBoxPreference) getPreferenceByKey("pref_wpb_is_enabled");
        if (cpref != null) {
            cpref.setChecked(true);
        }
        ListPreference lpref = (ListPreference) getPreferenceByKey("pref_wpb_settings_phonebook_service");
        if (lpref != null) {
            lpref.setValue("moconavi");
        }
        List<String> parts = uri.getPathSegments();
        // Credentials are read only when the first segment is "push"; missing segments leave an
        // empty username or password.
        if (parts != null && parts.size() > 0 && parts.get(0).equals("push")) {
            String username = "";
            String password = "";
            if (parts.size() > 1) {
                username = parts.get(1);
            }
            if (parts.size() > 2) {
                password = parts.get(2);
            }
            EditTextPreference usernamePref = (EditTextPreference) getPreferenceByKey("pref_wpb_username");
            if (usernamePref != null) {
                usernamePref.setText(username);
            }
            EditTextPreference passwordPref = (EditTextPreference) getPreferenceByKey("pref_wpb_password");
            if (passwordPref != null) {
                passwordPref.setText(password);
            }
        }
        // Reset first, so a parameter missing from this link leaves its path empty and
        // isPathsComplete then rejects the input.
        this.authPath = "";
        this.callHistoryPath = "";
        this.searchPath = "";
        for (int i = 0; i < paths.length; i++) {
            try {
                // Uri.getQueryParameter throws UnsupportedOperationException for a
                // non-hierarchical URI; the catch below logs it for each parameter and moves on.
                String propValue = uri.getQueryParameter(paths[i]);
                if (propValue != null) {
                    if ("url".equals(paths[i])) {
                        EditTextPreference urlPref = (EditTextPreference) getPreferenceByKey("pref_wpb_server_url");
                        if (urlPref != null) {
                            urlPref.setText(propValue);
                        }
                    } else {
                        // Chooses which path field gets the value: each hash constant is paired
                        // with an equals check on the name it guards, and c stays 65535 (nothing
                        // assigned) when no name matches.
                        String str = paths[i];
                        char c = 65535;
                        int hashCode = str.hashCode();
                        if (hashCode != -710627891) {
                            if (hashCode != 1209324955) {
                                if (hashCode == 1432102349 && str.equals("authPATH")) {
                                    c = 0;
                                }
                            } else if (str.equals("callhistoryPATH")) {
                                c = 1;
                            }
                        } else if (str.equals("searchPATH")) {
                            c = 2;
                        }
                        if (c != 0) {
                            if (c != 1) {
                                if (c == 2) {
                                    this.searchPath = propValue;
                                }
                            } else {
                                this.callHistoryPath = propValue;
                            }
                        } else {
                            this.authPath = propValue;
                        }
                    }
                }
            } catch (UnsupportedOperationException e) {
                Logger.e(TAG, "URL scheme not hierarchical URI", e);
            }
        }
        // Cleared so that onResume applies the link only once.
        this.pendingUri = null;
    }

    /**
     * Records only URIs that WpbUtil.isDaccessPushUri accepts; they are applied on the next
     * onResume.
     */
    private void captureIntentUri(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || !WpbUtil.isDaccessPushUri(uri)) {
            return;
        }
        this.pendingUri = uri;
    }

    /**
     * While resumed, shows the dialog with the current dialogArgs and then clears them, and
     * cancels a matching pending id. While paused, it only records the id; the arguments stay in
     * dialogArgs until onResume replays the request.
     */
    private void showDialogCompat(int id) {
        Logger.i(TAG, "showDialogCompat id: " + id);
        if (this.isResumed) {
            CommonDialogFragment.showActivityDialog(this, id, this.dialogArgs);
            this.dialogArgs.clear();
            int i = this.pendingDialogId;
            if (id == i) {
                this.pendingDialogId = -1;
                return;
            }
            return;
        }
        this.pendingDialogId = id;
        Logger.d(TAG, "App is in background. Pending showDialog id: " + this.pendingDialogId);
    }

    /**
     * Exceptions from dismissal are ignored. A pending show of the same id is also cancelled, so a
     * dialog dismissed while paused does not appear later.
     */
    private void dismissDialogCompat(int id) {
        Logger.i(TAG, "dismissDialogCompat id: " + id);
        try {
            CommonDialogFragment.dismissActivityDialog(this, id);
        } catch (Exception e) {
        }
        int i = this.pendingDialogId;
        if (id == i) {
            Logger.d(TAG, "Pending showDialog id: " + this.pendingDialogId + " clear");
            this.pendingDialogId = -1;
        }
    }

    /**
     * Continues if Salesforce is already logged in or the credentials and paths are complete. If
     * the selected service is not PA for Salesforce, or the service is disabled, and the
     * Salesforce client holds an account, an SDK manager call is made at the logout log line. An
     * enabled service with complete credentials then gets a login request; otherwise
     * onLoginFinished runs directly. A Salesforce login without filled credentials also takes that
     * direct path.
     */
    private void startLogin() {
        if (isSalesforceLoggedIn() || (isCredentialsComplete() && isPathsComplete())) {
            if (!isPhonebookPaSalesforce() || !isServiceEnabled()) {
                if (this.salesforceClient != null && this.salesforceClient.getAccount() != null) {
                    Logger.d(TAG, "logout salesforce account");
                    SalesforceSDKManager.M().s0(null, false);
                }
            }
            if (isServiceEnabled() && isCredentialsComplete()) {
                startLoginTask();
                return;
            } else {
                onLoginFinished();
                return;
            }
        }
        // Incomplete input shows dialog 4 and clears pendingLogin, so a later account-check result
        // cannot trigger onLoginFinished.
        showDialogCompat(4);
        this.pendingLogin = false;
    }

    private void dismissUploadDialog() {
        dismissDialogCompat(1);
    }

    /**
     * Shows the connecting dialog (id 0) before the task starts; the task itself dismisses it on
     * the UI thread when it finishes.
     */
    private void startLoginTask() {
        showDialogCompat(0);
        this.loginTask = new LoginTask();
        BackgroundExecutor.runInBackground(this.loginTask);
    }

    private void showUploadDialog() {
        showDialogCompat(1);
    }

    private void showErrorDialog() {
        // The error dialog (id 3) is shown only while resumed and only if an error was recorded;
        // the code goes into dialogArgs for onDialogStart.
        if (this.isResumed && this.lastError != null) {
            this.dialogArgs.putSerializable("dialog_arg_key_error_enum", this.lastError);
            showDialogCompat(3);
        }
        // EC9099 is also reported through WpbUtil.showCallLogUploadError, even when the screen is
        // paused.
        if (this.lastError == WpbException.ErrorCode.EC9099) {
            WpbUtil.showCallLogUploadError(this, WpbException.ErrorCode.EC9099);
        }
    }

    /**
     * Same load and save rules as applyBoolPref. The summary, masked for the password, is
     * refreshed on every call, which is how PrefChangeListener keeps summaries current with load
     * and save both false.
     */
    private boolean applyTextPref(String key, int configKey, boolean load, boolean save) {
        boolean changed = false;
        EditTextPreference pref = (EditTextPreference) getPreferenceByKey(key);
        if (pref != null) {
            if (load) {
                String value = this.settingsStore.readString(ConfigAccessor.SETTINGS_SECTION, configKey);
                changed = !value.equals(pref.getText());
                pref.setText(value);
            }
            String value2 = pref.getText();
            String summary = value2;
            if (key.equals("pref_wpb_password")) {
                String str = "";
                for (int i = 0; i < value2.length(); i++) {
                    str = str + "*";
                }
                summary = str;
            }
            pref.setSummary(summary);
            if (save) {
                if (!value2.equals(this.settingsStore.readString(ConfigAccessor.SETTINGS_SECTION, configKey))) {
                    this.settingsStore.setString(ConfigAccessor.SETTINGS_SECTION, configKey, value2);
                    changed = true;
                } else {
                    changed = false;
                }
            }
        }
        return changed;
    }

    // True when the selected phonebook service is the one already stored in the settings
    private Boolean isSavedPhonebookService(String key) {
        if (!key.equals("pref_wpb_settings_phonebook_service")) {
            return Boolean.FALSE;
        }
        String before = getSavedPhonebookService();
        ListPreference pref = (ListPreference) getPreferenceByKey(key);
        String after = pref.getValue();
        // A null value on either side counts as not saved, so the caller treats the change as an
        // ordinary edit.
        if (before == null || after == null || !before.equals(after)) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    private String getSavedPhonebookService() {
        return this.settingsStore.readString(ConfigAccessor.SETTINGS_SECTION, ConfigKeys.KEY_PHONEBOOK_SERVICE);
    }

    /**
     * A single receiver handles both actions; onCreate registers it twice, once per filter.
     */
    private void createCallLogReceiver() {
        this.phoneStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.i(WebPhoneBookActivity.TAG, "onReceive intent=" + intent);
                String action = intent.getAction();
                if (CallIntents.actionBusy.equals(action)) {
                    // Missing extra defaults to false, so only an explicit busy state aborts.
                    boolean isBusy = intent.getBooleanExtra("phone.state", false);
                    if (isBusy) {
                        // Abort a running login request while the phone is busy
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LoginTask task = WebPhoneBookActivity.this.loginTask;
                                if (task != null) {
                                    task.abort();
                                }
                            }
                        }).start();
                    }
                } else if (IntentActions.actionRefreshAccountCheck.equals(action)) {
                    WebPhoneBookActivity webPhoneBookActivity = WebPhoneBookActivity.this;
                    // Re-evaluates whether the account-check preference may be clicked.
                    webPhoneBookActivity.updateAccountCheck(webPhoneBookActivity.accountCheckPref);
                }
            }
        };
    }

    /**
     * Enabled only when the service is on, username and password are set, and the URL for the
     * current mode is set. In VPN mode the VPN URL is checked and the VPN-mode checkbox must also
     * be on. Example: VPN mode with every field filled but that checkbox off gives disabled.
     */
    private void updateAccountCheck(Preference pref) {
        if (isServiceEnabled()) {
            boolean isComplete = (!TextUtils.isEmpty(getUsername())) & (!TextUtils.isEmpty(getPassword()));
            boolean isUrlEmpty;
            if (DeviceModeChecker.isVpnMode(this)) {
                isComplete = isComplete & isUnoEnabled();
                isUrlEmpty = TextUtils.isEmpty(getUnoServerUrl());
            } else {
                isUrlEmpty = TextUtils.isEmpty(getServerUrl());
            }
            pref.setEnabled(isComplete & !isUrlEmpty);
            return;
        }
        pref.setEnabled(false);
    }

    /**
     * Widget to store for every key; together with syncPaths, this is the only place the store is
     * written. The service list goes last.
     */
    protected void saveAllPrefs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        applyPrefChange(preferences, "pref_wpb_is_secure", false, true);
        applyPrefChange(preferences, "pref_wpb_server_url", false, true);
        applyPrefChange(preferences, "pref_wpb_username", false, true);
        applyPrefChange(preferences, "pref_wpb_password", false, true);
        applyPrefChange(preferences, "pref_wpb_is_enabled", false, true);
        applyPrefChange(preferences, "pref_wpb_is_uno_enabled", false, true);
        applyPrefChange(preferences, "pref_wpb_is_secure_for_uno", false, true);
        applyPrefChange(preferences, "pref_wpb_server_url_for_uno", false, true);
        applyPrefChange(preferences, "pref_wpb_settings_phonebook_service", false, true);
    }

    /**
     * Resets the connection and credential widgets to their defaults (secure flags checked, VPN
     * mode off, texts empty); the enable checkbox and the service list are not touched. Then it
     * re-evaluates the account check.
     */
    protected void clearStalePrefs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        clearPrefItem(preferences, "pref_wpb_is_secure");
        clearPrefItem(preferences, "pref_wpb_server_url");
        clearPrefItem(preferences, "pref_wpb_username");
        clearPrefItem(preferences, "pref_wpb_password");
        clearPrefItem(preferences, "pref_wpb_is_uno_enabled");
        clearPrefItem(preferences, "pref_wpb_is_secure_for_uno");
        clearPrefItem(preferences, "pref_wpb_server_url_for_uno");
        updateAccountCheck(this.accountCheckPref);
    }

    /**
     * Resets one widget to its default; the preferences argument is not read.
     */
    protected void clearPrefItem(SharedPreferences preferences, String key) {
        if (key.equals("pref_wpb_is_secure")) {
            setCheckBoxPref("pref_wpb_is_secure", true);
        } else if (key.equals("pref_wpb_server_url")) {
            clearTextPref("pref_wpb_server_url");
        } else if (key.equals("pref_wpb_username")) {
            clearTextPref("pref_wpb_username");
        } else if (key.equals("pref_wpb_password")) {
            clearTextPref("pref_wpb_password");
        } else if (key.equals("pref_wpb_is_enabled")) {
            setCheckBoxPref("pref_wpb_is_enabled", true);
        } else if (key.equals("pref_wpb_is_uno_enabled")) {
            setCheckBoxPref("pref_wpb_is_uno_enabled", false);
        } else if (key.equals("pref_wpb_is_secure_for_uno")) {
            setCheckBoxPref("pref_wpb_is_secure_for_uno", true);
        } else if (key.equals("pref_wpb_server_url_for_uno")) {
            clearTextPref("pref_wpb_server_url_for_uno");
        } else {
            Logger.w(TAG, "clearItem Unknown preference key(" + key + ")");
        }
    }

    /**
     * Each URL is replaced only when the converter returns a non-empty value that differs from the
     * input; both login entry points call this first.
     */
    private void normalizeServerUrls() {
        String urlBase = getServerUrl();
        String url = WpbUtil.convertPhonebookServerUrl(this, urlBase);
        if (!TextUtils.isEmpty(url) && !url.equals(urlBase)) {
            ((EditTextPreference) getPreferenceByKey("pref_wpb_server_url")).setText(url);
        }
        String urlBase2 = getUnoServerUrl();
        String url2 = WpbUtil.convertPhonebookServerUrl(this, urlBase2);
        if (!TextUtils.isEmpty(url2) && !url2.equals(urlBase2)) {
            ((EditTextPreference) getPreferenceByKey("pref_wpb_server_url_for_uno")).setText(url2);
        }
    }

    /**
     * Enables or disables the credential and VPN preferences for the selected service; the other
     * services enable credentials with the service switch and VPN preferences with both switches.
     */
    private void updatePrefStates() {
        if (isPhonebookPaSalesforce()) {
            updateSalesforceStates();
        } else if (isMoconaviService()) {
            updateMoconaviStates();
        } else {
            setPrefsEnabled(this.credentialPrefKeys, isServiceEnabled());
            boolean vpnEnabled = isUnoEnabled() && isServiceEnabled();
            setPrefsEnabled(this.unoPrefKeys, vpnEnabled);
        }
    }

    /**
     * Called only when isMoconaviService() is true, so both conditions evaluate to false and the
     * credential and VPN preferences are all disabled.
     */
    private void updateMoconaviStates() {
        boolean isEnabled = isServiceEnabled() && !isMoconaviService();
        setPrefsEnabled(this.credentialPrefKeys, isEnabled);
        boolean vpnEnabled = isUnoEnabled() && isServiceEnabled() && !isMoconaviService();
        setPrefsEnabled(this.unoPrefKeys, vpnEnabled);
    }

    private void updateSalesforceStates() {
        // Called only when isPhonebookPaSalesforce() is true, so the credential preferences are
        // always disabled here; the VPN preferences still follow the two switches.
        boolean isEnabled = isServiceEnabled() && !isPhonebookPaSalesforce();
        setPrefsEnabled(this.credentialPrefKeys, isEnabled);
        boolean vpnEnabled = isUnoEnabled() && isServiceEnabled();
        setPrefsEnabled(this.unoPrefKeys, vpnEnabled);
    }

    private void setupPreferences() {
    }

    /**
     * Store to widget, with no comparison; it has no case for pref_wpb_is_enabled.
     */
    protected void restorePrefItem(SharedPreferences preferences, String key) {
        if (key.equals("pref_wpb_is_secure")) {
            loadBoolPref("pref_wpb_is_secure", ConfigKeys.KEY_IS_SECURE);
        } else if (key.equals("pref_wpb_server_url")) {
            loadTextPref("pref_wpb_server_url", ConfigKeys.KEY_SERVER_URL);
        } else if (key.equals("pref_wpb_username")) {
            loadTextPref("pref_wpb_username", ConfigKeys.KEY_USERNAME);
        } else if (key.equals("pref_wpb_password")) {
            loadTextPref("pref_wpb_password", ConfigKeys.KEY_PASSWORD);
        } else if (key.equals("pref_wpb_is_uno_enabled")) {
            loadBoolPref("pref_wpb_is_uno_enabled", ConfigKeys.KEY_IS_UNO_ENABLED);
        } else if (key.equals("pref_wpb_is_secure_for_uno")) {
            loadBoolPref("pref_wpb_is_secure_for_uno", ConfigKeys.KEY_IS_SECURE_FOR_UNO);
        } else if (key.equals("pref_wpb_server_url_for_uno")) {
            loadTextPref("pref_wpb_server_url_for_uno", ConfigKeys.KEY_SERVER_URL_FOR_UNO);
        } else if (key.equals("pref_wpb_settings_phonebook_service")) {
            loadListPref("pref_wpb_settings_phonebook_service", ConfigKeys.KEY_PHONEBOOK_SERVICE);
        } else {
            Logger.w(TAG, "Unknown preference key(" + key + ")");
        }
    }

    /**
     * Runs when the user selects the service already stored, bringing back that service's saved
     * values after clearStalePrefs emptied them; enabled states are then recomputed.
     */
    protected void restoreAllPrefs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        restorePrefItem(preferences, "pref_wpb_is_secure");
        restorePrefItem(preferences, "pref_wpb_server_url");
        restorePrefItem(preferences, "pref_wpb_username");
        restorePrefItem(preferences, "pref_wpb_password");
        restorePrefItem(preferences, "pref_wpb_is_uno_enabled");
        restorePrefItem(preferences, "pref_wpb_is_secure_for_uno");
        restorePrefItem(preferences, "pref_wpb_server_url_for_uno");
        restorePrefItem(preferences, "pref_wpb_settings_phonebook_service");
        updateAccountCheck(this.accountCheckPref);
        updatePrefStates();
    }

    /**
     * Dispatches a key to the matching apply helper. Unknown keys return early; every other key
     * ends by re-evaluating the account check.
     */
    protected void applyPrefChange(SharedPreferences preferences, String key, boolean load, boolean save) {
        if (key.equals("pref_wpb_is_secure")) {
            applyBoolPref("pref_wpb_is_secure", ConfigKeys.KEY_IS_SECURE, load, save);
        } else if (key.equals("pref_wpb_server_url")) {
            applyTextPref("pref_wpb_server_url", ConfigKeys.KEY_SERVER_URL, load, save);
        } else if (key.equals("pref_wpb_username")) {
            applyTextPref("pref_wpb_username", ConfigKeys.KEY_USERNAME, load, save);
        } else if (key.equals("pref_wpb_password")) {
            applyTextPref("pref_wpb_password", ConfigKeys.KEY_PASSWORD, load, save);
        } else if (key.equals("pref_wpb_is_enabled")) {
            applyBoolPref("pref_wpb_is_enabled", ConfigKeys.KEY_IS_ENABLED, load, save);
            // Reads the flag from SharedPreferences rather than the widget; an absent key counts
            // as false, which disables every connection preference including the service list.
            boolean isChecked = preferences.getBoolean("pref_wpb_is_enabled", false);
            setPrefsEnabled(this.allPrefKeys, isChecked);
            if (isChecked) {
                boolean vpnChecked = preferences.getBoolean("pref_wpb_is_uno_enabled", false);
                if (!vpnChecked) {
                    // With the service on but VPN mode off, the VPN preferences stay disabled
                    // before updatePrefStates refines the rest.
                    setPrefsEnabled(this.unoPrefKeys, false);
                }
                updatePrefStates();
            }
        } else if (key.equals("pref_wpb_is_uno_enabled")) {
            applyBoolPref("pref_wpb_is_uno_enabled", ConfigKeys.KEY_IS_UNO_ENABLED, load, save);
            // VPN preferences are enabled only when the service is on, the VPN checkbox is on and
            // isMoconaviService() is false.
            boolean vpnEnabled = preferences.getBoolean("pref_wpb_is_enabled", false) && preferences.getBoolean(key, false) && !isMoconaviService();
            setPrefsEnabled(this.unoPrefKeys, vpnEnabled);
        } else if (key.equals("pref_wpb_is_secure_for_uno")) {
            applyBoolPref("pref_wpb_is_secure_for_uno", ConfigKeys.KEY_IS_SECURE_FOR_UNO, load, save);
        } else if (key.equals("pref_wpb_server_url_for_uno")) {
            applyTextPref("pref_wpb_server_url_for_uno", ConfigKeys.KEY_SERVER_URL_FOR_UNO, load, save);
        } else if (key.equals("pref_wpb_settings_phonebook_service")) {
            applyListPref("pref_wpb_settings_phonebook_service", ConfigKeys.KEY_PHONEBOOK_SERVICE, load, save);
            updatePrefStates();
        } else {
            Logger.w(TAG, "Unknown preference key(" + key + ")");
            return;
        }
        updateAccountCheck(this.accountCheckPref);
    }

    /**
     * Loads every widget from the store. The service list goes first: a mismatch there runs
     * clearStalePrefs, and the later loads then overwrite the cleared widgets with stored values.
     */
    protected void applyAllPrefs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        applyPrefChange(preferences, "pref_wpb_settings_phonebook_service", true, false);
        applyPrefChange(preferences, "pref_wpb_is_secure", true, false);
        applyPrefChange(preferences, "pref_wpb_server_url", true, false);
        applyPrefChange(preferences, "pref_wpb_username", true, false);
        applyPrefChange(preferences, "pref_wpb_password", true, false);
        applyPrefChange(preferences, "pref_wpb_is_enabled", true, false);
        applyPrefChange(preferences, "pref_wpb_is_uno_enabled", true, false);
        applyPrefChange(preferences, "pref_wpb_is_secure_for_uno", true, false);
        applyPrefChange(preferences, "pref_wpb_server_url_for_uno", true, false);
        updatePrefStates();
    }

    /**
     * Dialog ids: 0 connecting progress, 1 upload progress, 2 login result, 3 call-log error, 4
     * incomplete input. Ids 0, 1 and 2 cannot be cancelled by the user.
     */
    @Override
    public Dialog createDialog(int id, Bundle args, final CommonDialogFragment fragment) {
        switch (id) {
            case 0:
                ProgressDialog dialog = new ProgressDialog(this);
                fragment.setCancelable(false);
                dialog.setMessage(getString(R.string.wpb_settings_connecting));
                return dialog;
            case 1:
                ProgressDialog dialog2 = new ProgressDialog(this);
                fragment.setCancelable(false);
                dialog2.setMessage(getString(R.string.wpb_settings_calllog_uploading));
                return dialog2;
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Title and message are placeholders that onDialogStart replaces every time the
                // dialog is shown.
                builder.setTitle(" ").setMessage(" ").setPositiveButton(R.string.common_ok, (DialogInterface.OnClickListener) null);
                AlertDialog dialog3 = builder.create();
                fragment.setCancelable(false);
                fragment.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog4) {
                        // Only a successful login started from the store button goes on to commit;
                        // both flags are reset whenever the dialog closes.
                        if (WebPhoneBookActivity.this.loginSucceeded && WebPhoneBookActivity.this.pendingLogin) {
                            WebPhoneBookActivity.this.onLoginFinished();
                        }
                        WebPhoneBookActivity.this.loginSucceeded = false;
                        WebPhoneBookActivity.this.pendingLogin = false;
                    }
                });
                return dialog3;
            case 3:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setMessage(" ").setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog4, int which) {
                        // After an upload request, acknowledging the error closes the screen;
                        // before one, the dialog only closes.
                        if (WebPhoneBookActivity.this.finishAfterUpload) {
                            WebPhoneBookActivity.this.finish();
                        }
                    }
                });
                AlertDialog dialog4 = builder2.create();
                fragment.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog5) {
                        if (WebPhoneBookActivity.this.finishAfterUpload) {
                            WebPhoneBookActivity.this.finish();
                        }
                    }
                });
                return dialog4;
            case 4:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                builder3.setMessage(getString(R.string.wpb_settings_incomplete));
                builder3.setPositiveButton(R.string.common_ok, (DialogInterface.OnClickListener) null);
                AlertDialog dialog5 = builder3.create();
                return dialog5;
            default:
                return super.createDialog(id, args, fragment);
        }
    }

    /**
     * Fills dialogs from their arguments each time they start; other ids go to the base class.
     */
    @Override
    public void onDialogStart(int id, Dialog dialog, Bundle args, CommonDialogFragment fragment) {
        switch (id) {
            case 2:
                int resId = args.getInt("dialog_arg_key_message_id");
                WpbException.ErrorCode errorId = SdkCompat.getSerializable(args, "dialog_arg_key_error_enum", WpbException.ErrorCode.class);
                String str = "";
                // An error code takes priority over a message id; with neither, the message is
                // empty.
                if (errorId != null) {
                    str = WpbUtil.getHttpErrorMessage(this, errorId);
                } else if (resId > 0) {
                    str = getString(resId);
                }
                AlertDialog alertDialog = (AlertDialog) dialog;
                String serviceCode = com.garrebex.voip.android.smartpbx.util.ServiceCodeManager.getInstance().getFooter();
                // The title names the connection mode; in VPN mode the service-code footer goes
                // into the title when it is non-empty.
                String vpnModeTitle = !TextUtils.isEmpty(serviceCode) ? getString(R.string.com0201_vpn_cmode_vpn_service_code, new Object[]{serviceCode}) : getString(R.string.com0201_vpn_cmode_vpn);
                alertDialog.setTitle(!DeviceModeChecker.isVpnMode(this) ? getString(R.string.com0201_vpn_cmode_internet) : vpnModeTitle);
                alertDialog.setMessage(str);
                DialogHelper.onDialogShown(this, dialog);
                return;
            case 3:
                WpbException.ErrorCode errorCode = SdkCompat.getSerializable(args, "dialog_arg_key_error_enum", WpbException.ErrorCode.class);
                AlertDialog alertDialog2 = (AlertDialog) dialog;
                // The message comes from the call-log error text, while the log line records the
                // HTTP error text and the service code.
                alertDialog2.setMessage(WpbUtil.getCallLogErrorMessage(this, errorCode, true));
                Logger.w(TAG, "WpbUtil.getErrorMessage = " + WpbUtil.getHttpErrorMessage(this, errorCode) + ")" + WpbUtil.getPhonebookServiceCode(this));
                DialogHelper.onDialogShown(this, dialog);
                return;
            case 4:
                DialogHelper.onDialogShown(this, dialog);
                return;
            default:
                super.onDialogStart(id, dialog, args, fragment);
                return;
        }
    }

    /**
     * Store button: URLs are normalized first. With Salesforce selected and not yet logged in,
     * that login runs first and its callback later calls startLogin; otherwise pendingLogin marks
     * this as a committing login.
     */
    @Override
    public void onClick(View view) {
        normalizeServerUrls();
        if (isServiceEnabled() && isPhonebookPaSalesforce() && !WpbUtil.isSalesforceLoggedIn()) {
            ensureSalesforceLogin();
            return;
        }
        this.pendingLogin = true;
        startLogin();
    }

    /**
     * When CommonUtil.isWebViewAvailable() returns false, WebViewActivity is started and nothing
     * else happens. Otherwise a callback is registered and the client fetches a RestClient.
     */
    public void ensureSalesforceLogin() {
        if (!CommonUtil.isWebViewAvailable()) {
            Intent loginIntent = new Intent(this, WebViewActivity.class);
            loginIntent.addFlags(268435456);
            startActivity(loginIntent);
            return;
        }
        this.restClientCallback = new ClientManager.RestClientCallback() {
            @Override
            public void onRestClientReady(RestClient restClient) {
                Logger.v(WebPhoneBookActivity.TAG, "restClient: " + restClient);
                // A null client counts as a failed login; the callback stays set, and onResume
                // later clears it.
                if (restClient == null) {
                    if (WebPhoneBookActivity.this.salesforceClient != null && WebPhoneBookActivity.this.salesforceClient.getAccount() != null) {
                        Logger.v(WebPhoneBookActivity.TAG, "restClient is null. logout");
                        SalesforceSDKManager.M().s0(null, false);
                    }
                    return;
                }
                EventTracker.getInstance().track(EventTracker.EventType.RenditionComplete);
                // A usable client continues the store flow through startLogin, and the callback is
                // dropped so onResume does not run it again.
                WebPhoneBookActivity.this.startLogin();
                WebPhoneBookActivity.this.restClientCallback = null;
            }
        };
        if (this.salesforceClient == null) {
            initSalesforce();
        }
        this.salesforceClient.fetchRestClient(this, this.restClientCallback);
    }

    /**
     * Runs once the preference tree exists: adjusts the VPN titles, wires the account check, binds
     * both remote services and loads every widget from the store.
     */
    @Override
    public void onPreferencesReady() {
        PreferenceCategory vpnModeCategory = (PreferenceCategory) getPreferenceByKey("pref_wpb_category_vpn_mode");
        if (AppFlags.ENABLED) {
            String serviceCode = com.garrebex.voip.android.smartpbx.util.ServiceCodeManager.getInstance().getFooter();
            if (!TextUtils.isEmpty(serviceCode)) {
                vpnModeCategory.setTitle(getString(R.string.wpb_settings_group_vpn_mode_service_code, new Object[]{serviceCode}));
                Preference vpnEnabled = getPreferenceByKey("pref_wpb_is_uno_enabled");
                vpnEnabled.setTitle(getString(R.string.wpb_settings_is_uno_enabled_service_code, new Object[]{serviceCode}));
            }
        }
        // Boolean.valueOf gives true only for the text "true" in any case, so any other resource
        // value removes the whole VPN category.
        Boolean isVpnVisible = Boolean.valueOf(getString(CallbackBridge.StringIds.vpnModeVisibleResId()));
        if (!isVpnVisible.booleanValue()) {
            getPreferenceScreenRoot().removePreference(vpnModeCategory);
        }
        this.accountCheckPref = getPreferenceByKey("pref_wpb_account_check");
        this.accountCheckPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The account check logs in without setting pendingLogin, so success only shows
                // the result and commits nothing.
                WebPhoneBookActivity.this.normalizeServerUrls();
                WebPhoneBookActivity.this.startLoginTask();
                return false;
            }
        });
        // Starts disabled; updateAccountCheck below enables it once the loaded values qualify.
        this.accountCheckPref.setEnabled(false);
        setupPreferences();
        ImsServiceResolver resResolver = (ImsServiceResolver) SpitzApplication.getGlobal(1);
        // Flag 0 omits BIND_AUTO_CREATE, so each connection callback fires only while the target
        // service exists.
        bindService(resResolver.createConnectIntent(this), this.callLogConnection, 0);
        bindService(resResolver.createSyncIntent(this), this.userBizConnection, 0);
        // Marked bound without checking bindService's result; onDestroy unbinds on the strength of
        // this flag.
        this.userBizBound = true;
        applyAllPrefs();
        updateAccountCheck(this.accountCheckPref);
    }

    @Override
    public void finish() {
        super.finish();
        // Reset here as well as in onDestroy, so the flag drops as soon as closing starts.
        isActivityAlive = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");
        isActivityAlive = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.button_preferences);
        setPreferenceFragment(R.xml.pref_webphonebook);
        createCallLogReceiver();
        IntentFilter callLogFilter = new IntentFilter();
        callLogFilter.addAction(CallIntents.actionBusy);
        // The same receiver is registered once per filter, one for the busy state and one for the
        // account-check refresh.
        ContextCompat.registerReceiver(this, this.phoneStateReceiver, callLogFilter, 4);
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction(IntentActions.actionRefreshAccountCheck);
        ContextCompat.registerReceiver(this, this.phoneStateReceiver, loginFilter, 4);
        // Must exist before the path reads below and before onPreferencesReady applies the stored
        // values.
        this.settingsStore = new SettingsHandler(this);
        if (savedInstanceState != null) {
            // Restores the upload-finish flag after recreation, so a result arriving later still
            // closes the screen.
            this.finishAfterUpload = savedInstanceState.getBoolean("restore_key_wpb_finish_flag");
        }
        initSalesforce();
        this.authPath = this.settingsStore.readString(ConfigAccessor.SETTINGS_SECTION, ConfigKeys.KEY_AUTH_PATH);
        this.callHistoryPath = this.settingsStore.readString(ConfigAccessor.SETTINGS_SECTION, ConfigKeys.KEY_CALL_HISTORY_PATH);
        this.searchPath = this.settingsStore.readString(ConfigAccessor.SETTINGS_SECTION, ConfigKeys.KEY_SEARCH_PATH);
        // A launching push link is only recorded here; onResume applies it.
        captureIntentUri(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.phoneStateReceiver != null) {
            // A single unregisterReceiver removes both registrations made in onCreate.
            unregisterReceiver(this.phoneStateReceiver);
        }
        if (this.userBizBound) {
            this.userBizBound = false;
            this.userBizService = null;
            unbindService(this.userBizConnection);
        }
        CallLogManager callLogManager = this.callLogService;
        if (callLogManager != null) {
            // The listener is unregistered before unbinding so the remote side stops calling into
            // a destroyed screen.
            try {
                callLogManager.unregisterCallback(this.uploadListener);
            } catch (RemoteException e) {
                Logger.e(TAG, "unregisterListener failed", e);
            }
            this.callLogService = null;
            unbindService(this.callLogConnection);
        }
        isActivityAlive = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        captureIntentUri(intent);
    }

    @Override
    protected void onPause() {
        // Cleared before anything else, so dialogs requested from here on are queued instead of
        // shown.
        this.isResumed = false;
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this.prefChangeListener);
    }

    @Override
    protected void onResume() {
        this.isResumed = true;
        super.onResume();
        // Change events are received only while resumed; edits made while paused are not processed
        // one by one.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this.prefChangeListener);
        int i = this.pendingDialogId;
        // Replays a dialog that was requested while paused.
        if (-1 != i) {
            showDialogCompat(i);
        }
        // Finishes a Salesforce login that happened in another screen: when the SDK reports a
        // login, the callback gets the current client. Either way both references are dropped, so
        // each attempt is handled at most once.
        if (this.salesforceClient != null && this.restClientCallback != null) {
            if (WpbUtil.isSalesforceLoggedIn()) {
                this.restClientCallback.onRestClientReady(this.salesforceClient.peekRestClient());
            }
            this.salesforceClient = null;
            this.restClientCallback = null;
        }
        // Applied last, after the preference change listener is registered again.
        if (this.pendingUri != null) {
            handleDeepLink(this.pendingUri);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("restore_key_wpb_finish_flag", Boolean.valueOf(this.finishAfterUpload));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewInflated(View view) {
        // The button stays disabled until callLogConnection binds the call-log service.
        this.storeButton = (Button) findViewById(android.R.id.button1);
        this.storeButton.setText(R.string.wpb_settings_btn_store);
        this.storeButton.setEnabled(false);
        this.storeButton.setOnClickListener(this);
    }

    /**
     * One login attempt on a background thread. It picks the requester by service, executes it,
     * hands the outcome to the UI thread, and can be aborted while the request is active.
     */
    private class LoginTask implements BackgroundExecutor.Task {
        private boolean cancelled;
        private Context context;
        private AbstractWpbHttpClient activeRequest = null;

        public LoginTask() {
            this.cancelled = false;
            this.context = WebPhoneBookActivity.this;
        }

        @Override
        public void run() {
            if (WebPhoneBookActivity.this.isMoconaviService()) {
                this.activeRequest = new MoconaviLoginRequester(this.context, WebPhoneBookActivity.this.buildLoginParams());
            } else {
                LoginRequester loginRequester = new LoginRequester(this.context, WebPhoneBookActivity.this.buildAccountParams());
                this.activeRequest = loginRequester;
                // For LoginRequester, account-login mode is switched on only for Renrakutorerukun.
                loginRequester.setAccountLogin(WebPhoneBookActivity.this.isRenrakutorerukun());
            }
            int messageId = 0;
            WpbException.ErrorCode errorCode = null;
            try {
                try {
                    this.activeRequest.execute();
                    // Success is recorded before returning to the UI thread; any WpbException
                    // leaves messageId at 0 and keeps its error code instead.
                    WebPhoneBookActivity.this.loginSucceeded = true;
                    messageId = R.string.wpb_settings_login_ok;
                } catch (WpbException e) {
                    Logger.w(WebPhoneBookActivity.TAG, "Login failed errno=" + e.getErrorCode().getCode() + WpbUtil.getPhonebookServiceCode(this.context), e);
                    errorCode = e.getErrorCode();
                }
            } finally {
                // Cleared even on failure, so a later abort finds no request and the activity sees
                // no running task.
                this.activeRequest = null;
                WebPhoneBookActivity.this.loginTask = null;
            }
            final int resultMessageId = messageId;
            final WpbException.ErrorCode resultError = errorCode;
            // Results for a destroyed activity are dropped, including the progress dialog
            // dismissal.
            if (!WebPhoneBookActivity.this.isDestroyed()) {
                WebPhoneBookActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultMessageId != 0) {
                            // The message id or error code goes through dialogArgs into
                            // onDialogStart for dialog 2.
                            WebPhoneBookActivity.this.dialogArgs.putInt("dialog_arg_key_message_id", resultMessageId);
                        }
                        if (resultError != null) {
                            WebPhoneBookActivity.this.dialogArgs.putSerializable("dialog_arg_key_error_enum", resultError);
                        }
                        try {
                            // The connecting dialog is dismissed directly, and any exception is
                            // ignored; the pending dialog id is left alone.
                            CommonDialogFragment.dismissActivityDialog(WebPhoneBookActivity.this, 0);
                        } catch (Exception e2) {
                        }
                        // An aborted login shows no result dialog, though its arguments stay in
                        // dialogArgs for the next dialog.
                        if (!LoginTask.this.cancelled) {
                            WebPhoneBookActivity.this.showDialogCompat(2);
                        }
                    }
                });
            }
        }

        /**
         * Does nothing once the request has finished, because run clears activeRequest in its
         * finally block.
         */
        public void abort() {
            if (this.activeRequest != null) {
                Logger.i(WebPhoneBookActivity.TAG, "request abort");
                this.cancelled = true;
                this.activeRequest.cancel();
            }
        }
    }

    /**
     * Reacts to every widget edit while resumed. Selecting the already-stored service reloads its
     * saved values; any other change updates summaries and enabled states without touching the
     * store.
     */
    private class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private PrefChangeListener() {
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Logger.d(WebPhoneBookActivity.TAG, "onSharedPreferenceChanged; key=[" + key + "]");
            // A null key carries nothing to dispatch, so it is ignored.
            if (key == null) {
                return;
            }
            if (WebPhoneBookActivity.this.isSavedPhonebookService(key).booleanValue()) {
                WebPhoneBookActivity.this.restoreAllPrefs();
                return;
            }
            WebPhoneBookActivity.this.applyPrefChange(sharedPreferences, key, false, false);
        }
    }

    /**
     * Connection to the user-business service; on connect it keeps the interface and calls
     * bindUserBizService, which then invokes it because the field is already set.
     */
    private final ServiceConnection userBizConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i(WebPhoneBookActivity.TAG, "IUserBizInterface : onServiceConnected");
            WebPhoneBookActivity.this.userBizService = UserBizInterface.UserBizStub.asInterface(service);
            WebPhoneBookActivity.this.bindUserBizService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i(WebPhoneBookActivity.TAG, "IUserBizInterface : onServiceDisconnected");
            WebPhoneBookActivity.this.userBizService = null;
        }
    };
    /**
     * Written on the binder thread in onLogEnabled and read on the UI thread to choose between
     * showing and dismissing the upload dialog.
     */
    private boolean isUploading = false;
    /**
     * Connection and credential preferences that the per-service rules enable or disable.
     */
    private final String[] credentialPrefKeys = {"pref_wpb_is_secure", "pref_wpb_server_url", "pref_wpb_username", "pref_wpb_password", "pref_wpb_is_uno_enabled", "pref_wpb_is_secure_for_uno", "pref_wpb_server_url_for_uno"};
    /**
     * The credential keys plus the service list; the enable checkbox turns all of them on or off
     * together.
     */
    private final String[] allPrefKeys = {"pref_wpb_is_secure", "pref_wpb_server_url", "pref_wpb_username", "pref_wpb_password", "pref_wpb_is_uno_enabled", "pref_wpb_is_secure_for_uno", "pref_wpb_server_url_for_uno", "pref_wpb_settings_phonebook_service"};
    /**
     * Callbacks from the call-log service; work that touches the UI is posted with runOnUiThread.
     */
    private WpbCallLogListener uploadListener = new WpbCallLogListener.Stub() {
        @Override
        public void getNumbers(List<String> arg0) {
        }

        @Override
        public void onLogRefresh() {
            // Upload success: the screen closes only if an upload was requested from here.
            Logger.i(WebPhoneBookActivity.TAG, "onUploadSucceed");
            WebPhoneBookActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (WebPhoneBookActivity.this.finishAfterUpload) {
                        WebPhoneBookActivity.this.finish();
                    }
                }
            });
        }

        // Upload failure: errNo must name an ErrorCode constant, since Enum.valueOf throws
        // IllegalArgumentException for anything else. While paused no dialog is shown and the
        // screen just closes if an upload was requested. The return value is always false.
        @Override
        public boolean containsNumber(final String errNo) {
            Logger.i(WebPhoneBookActivity.TAG, "onUploadFailed");
            WebPhoneBookActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (WebPhoneBookActivity.this.isResumed) {
                        WebPhoneBookActivity.this.lastError = WpbException.ErrorCode.valueOf(errNo);
                        WebPhoneBookActivity.this.showErrorDialog();
                    } else if (WebPhoneBookActivity.this.finishAfterUpload) {
                        WebPhoneBookActivity.this.finish();
                    }
                }
            });
            return false;
        }

        @Override
        public void onLogCleared() {
            Logger.i(WebPhoneBookActivity.TAG, "onUploadCancel");
        }

        @Override
        public void onLogEnabled(boolean b) {
            Logger.i(WebPhoneBookActivity.TAG, "onStateChanged isUploading: " + b);
            // Upload state toggles the progress dialog (id 1): shown while uploading, dismissed
            // otherwise.
            WebPhoneBookActivity.this.isUploading = b;
            WebPhoneBookActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (WebPhoneBookActivity.this.isUploading) {
                        WebPhoneBookActivity.this.showUploadDialog();
                    } else {
                        WebPhoneBookActivity.this.dismissUploadDialog();
                    }
                }
            });
        }

        @Override
        public void onLogUpdated() {
        }
    };
    private UserBizInterface userBizService = null;
    private boolean userBizBound = false;
    /**
     * Connection to the call-log service; it registers uploadListener and enables the store button
     * on connect.
     */
    private final ServiceConnection callLogConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i(WebPhoneBookActivity.TAG, "onServiceConnected");
            WebPhoneBookActivity.this.callLogService = CallLogManager.Stub.asInterface(service);
            try {
                WebPhoneBookActivity.this.callLogService.registerCallback(WebPhoneBookActivity.this.uploadListener);
            } catch (RemoteException e) {
                Logger.e(WebPhoneBookActivity.TAG, "registerListener failed", e);
            }
            WebPhoneBookActivity.this.storeButton.setEnabled(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.w(WebPhoneBookActivity.TAG, "onServiceDisconnected");
            // The progress dialog is dismissed and the reference dropped; unbinding here, with the
            // field already null, keeps onDestroy from unbinding a second time.
            WebPhoneBookActivity.this.dismissUploadDialog();
            WebPhoneBookActivity.this.callLogService = null;
            WebPhoneBookActivity.this.unbindService(this);
            // A disconnect during an upload is reported as EC9099.
            if (WebPhoneBookActivity.this.isUploading) {
                WebPhoneBookActivity.this.lastError = WpbException.ErrorCode.EC9099;
                WebPhoneBookActivity.this.showErrorDialog();
            }
        }
    };

    /**
     * Synchronized entry point: binds the service again when the interface is missing, otherwise
     * calls invoke on it. A RemoteException is only printed.
     */
    public synchronized void bindUserBizService() {
        if (this.userBizService == null) {
            Logger.i(TAG, "IUserBizInterface : sendBroadcastConnectionMode : iUser isn null");
            ImsServiceResolver resResolver = (ImsServiceResolver) SpitzApplication.getGlobal(1);
            bindService(resResolver.createSyncIntent(getParent()), this.userBizConnection, 0);
        } else {
            try {
                this.userBizService.invoke();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
