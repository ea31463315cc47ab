/*
 * Main tabbed screen that, when a web phonebook service is usable, hands the Contacts and Calllog
 * tabs to that service's app through a VIEW intent and then returns to the Dialer tab.
 * launchPhonebookForTab picks the service and returns one of three result codes, and onTabSelected
 * acts on that code. Failed starts show dialog 10004, whose message is built from the service id
 * in its arguments. After a call log hand-off, a short-lived binding clears the call log when sync
 * is on. Push URIs from onCreate or onNewIntent wait in pendingUri until the next resume.
 */
package com.garrebex.voip.android.smartpbx.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.util.ServiceCodeManager;
import com.garrebex.voip.android.smartpbx.util.VoiceMailUtils;
import com.garrebex.voip.android.smartpbx.server.CallLogManager;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.garrebex.voip.android.smartpbx.setting.WebPhoneBookActivity;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.settings.SettingsStore;

import java.text.MessageFormat;

import app.call.events.CallContext;
import app.call.events.CallUi;
import app.calling.CallNotifier;
import logging.AppLog;
import app.log2.CommonDialogFragment;
import app.log2.DeviceProfile;
import app.log2.PermissionUtils;
import config.ConfigAccessor;
import config.ConfigKeys;
import app.carrier.ActivityKeys;
import app.ims.service.SettingsHandler;
import app.call.resources.ImsServiceResolver;

public class MainActivity extends BaseMainActivity {
    private static final String TAG = "MainActivity";
    private CallLogManager callLogService;
    /**
     * Serves a single round trip. On connect it clears the call log if sync is enabled, then
     * unbinds and drops the stub. A failed remote call is only logged. onServiceDisconnected
     * unbinds only while the stub is still held, which avoids unbinding twice.
     */
    private ServiceConnection callLogConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            AppLog.debug(MainActivity.TAG, "onServiceConnected");
            MainActivity.this.callLogService = CallLogManager.Stub.asInterface(binder);
            if (WpbUtil.isCallLogSyncEnabled(MainActivity.this)) {
                try {
                    MainActivity.this.callLogService.clearCallLog();
                } catch (RemoteException e) {
                    AppLog.error(MainActivity.TAG, "CallLogUpload failed...", e);
                }
            }
            if (MainActivity.this.callLogService != null) {
                MainActivity mainActivity = MainActivity.this;
                mainActivity.unbindService(mainActivity.callLogConnection);
                MainActivity.this.callLogService = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            AppLog.warn(MainActivity.TAG, "onServiceDisconnected");
            if (MainActivity.this.callLogService != null) {
                MainActivity.this.callLogService = null;
                MainActivity.this.unbindService(this);
            }
        }
    };
    private boolean hasWindowFocus;
    /**
     * Set in onCreate. Once it is true, onTabSelected routes the Contacts tab through
     * launchPhonebookForTab even when built-in contacts are enabled.
     */
    private boolean initialized;
    /**
     * Set by a voice mail intent and consumed once by shouldShowKeypad on the next resume.
     */
    private boolean keypadRequested;
    /**
     * Push URI taken off an incoming intent. onResume opens it in WebPhoneBookActivity and then
     * clears it, so it opens once.
     */
    private Uri pendingUri = null;
    private boolean resumed;
    private SettingsHandler settings = null;
    /**
     * Results of launchPhonebookForTab and startExternalApp. Both STARTED and FAILED make
     * onTabSelected go back to Dialer. UNAVAILABLE lets the base class show the tab normally.
     */
    private int RESULT_STARTED = 0;
    private int RESULT_FAILED = 1;
    private int RESULT_UNAVAILABLE = 2;

    /**
     * The connect intent comes from the resolver at global slot 1. The binding is released inside
     * callLogConnection as soon as it connects.
     */
    private void bindCallLogService() {
        bindService(((ImsServiceResolver) SpitzApplication.getGlobal(1)).createConnectIntent(this), this.callLogConnection, 0);
    }

    /**
     * Returns false when the configured scheme is empty. It also returns false when no installed
     * app resolves the scheme, showing dialog 10004 for service 4. When the scheme resolves but
     * there is no login, it cancels the logout notification, shows the login error and returns
     * false. Only a resolvable scheme with an active login gives true.
     */
    private boolean isSalesforceSchemeResolvable() {
        boolean isResolvable = true;
        // The stored default is decrypted before being parsed as a URI.
        String schemeValue = SettingsStore.decryptFieldValue(getString(R.string.defval_wpb_phonebook_salesforce_scheme));
        if (!TextUtils.isEmpty(schemeValue)) {
            isResolvable = new Intent("android.intent.action.VIEW", Uri.parse(schemeValue)).resolveActivity(getPackageManager()) != null;
            if (!isResolvable) {
                showNotInstalledDialog(4);
            }
        } else {
            isResolvable = false;
        }
        if (!isResolvable || WpbUtil.isSalesforceLoggedIn()) {
            return isResolvable;
        }
        WpbUtil.cancelSalesforceLogoutNotification(this);
        WpbUtil.showSalesforceLoginError(this);
        return false;
    }

    /**
     * The close button dismisses through CommonDialogFragment using the same id, 10004, under
     * which the dialog was shown.
     */
    private Dialog createNotInstalledDialog(Bundle args) {
        return new AlertDialog.Builder(this).setMessage(getNotInstalledMessage(args)).setPositiveButton(R.string.sp11_wpb_service_not_installed_dialog_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonDialogFragment.dismiss(MainActivity.this, 10004);
            }
        }).create();
    }

    /**
     * Reads the service id put in by showNotInstalledDialog. For example, id 2 puts that service's
     * display name into the not-installed message format.
     */
    private String getNotInstalledMessage(Bundle args) {
        Object[] objArr = {getPhonebookServiceName(args.getInt("key_phonebook_apl_id"))};
        return MessageFormat.format(getString(R.string.sp11_wpb_service_not_installed), objArr);
    }

    private void checkVoiceMailIntent(Intent intent) {
        if (VoiceMailUtils.isVoiceMailIntent(intent)) {
            this.keypadRequested = true;
        }
    }

    /**
     * A pending voice mail request wins and is consumed. Otherwise the keypad is forced only when
     * a phonebook service is usable and the current tab is Contacts or Calllog, or no tab is
     * current yet. Any other tab returns false.
     */
    private boolean shouldShowKeypad() {
        if (this.keypadRequested) {
            AppLog.info(TAG, "showKeypadForVoiceMail");
            this.keypadRequested = false;
            return true;
        }
        String key = getCurrentTabTag();
        if (key != null) {
            if ("Contacts".equals(key) || "Calllog".equals(key)) {
                if (WpbUtil.isWebPhonebookUsable(this) && (WpbUtil.isRenrakutorerukunService(this) || WpbUtil.isPaForSalesforceService(this) || WpbUtil.isMoconaviService(this))) {
                    return true;
                }
                return false;
            }
        } else if (WpbUtil.isWebPhonebookUsable(this) && (WpbUtil.isRenrakutorerukunService(this) || WpbUtil.isPaForSalesforceService(this) || WpbUtil.isMoconaviService(this))) {
            return true;
        }
        return false;
    }

    /**
     * The service id travels in the dialog arguments, so both createDialog and onDialogStart can
     * rebuild the message.
     */
    private void showNotInstalledDialog(int app) {
        Bundle args = new Bundle();
        args.putInt("key_phonebook_apl_id", app);
        CommonDialogFragment.show(this, 10004, args);
    }

    /**
     * Each launcher reads its target URI from settings at call time, so a changed setting applies
     * on the next tab press.
     */
    private int launchMoconaviContacts() {
        return startExternalApp(5, new Intent("android.intent.action.VIEW", Uri.parse(this.settings.readString(ConfigAccessor.settingName, ConfigKeys.MOCONAVI_CONTACTS_URI))));
    }

    private int launchMoconaviCallLog() {
        return startExternalApp(5, new Intent("android.intent.action.VIEW", Uri.parse(this.settings.readString(ConfigAccessor.settingName, ConfigKeys.MOCONAVI_CALLLOG_URI))));
    }

    /**
     * Any exception from startActivity, such as no app handling the URI, is logged and shows the
     * not-installed dialog for this app. It then yields RESULT_FAILED instead of propagating.
     */
    private int startExternalApp(int app, Intent intent) {
        try {
            startActivity(intent);
            return this.RESULT_STARTED;
        } catch (Exception e) {
            AppLog.error(TAG, "Exception Application Name=[" + getPhonebookServiceName(app) + "]");
            AppLog.error(TAG, "Exception Message=[" + e.getMessage() + "]");
            AppLog.error(TAG, "Exception =[" + e.getStackTrace() + "]");
            showNotInstalledDialog(app);
            return this.RESULT_FAILED;
        }
    }

    private int launchTorerukunnContacts() {
        return startExternalApp(2, new Intent("android.intent.action.VIEW", Uri.parse(this.settings.readString(ConfigAccessor.settingName, ConfigKeys.TORERUKUNN_CONTACTS_URI))));
    }

    private int launchTorerukunnCallLog() {
        return startExternalApp(2, new Intent("android.intent.action.VIEW", Uri.parse(this.settings.readString(ConfigAccessor.settingName, ConfigKeys.TORERUKUNN_CALLLOG_URI))));
    }

    /**
     * The scheme check runs first, so nothing launches without a usable app and a login. The URL
     * is the URL format resource filled with the domain prefix and the configured contacts path.
     */
    private int launchSalesforceContacts() {
        if (!isSalesforceSchemeResolvable()) {
            return this.RESULT_FAILED;
        }
        Object[] objArr = {WpbUtil.getSalesforceDomainPrefix(this), this.settings.readString(ConfigAccessor.settingName, ConfigKeys.SALESFORCE_CONTACTS_PATH)};
        return startExternalApp(4, new Intent("android.intent.action.VIEW", Uri.parse(MessageFormat.format(getString(R.string.defval_wpb_phonebook_salesforce_url_format), objArr))));
    }

    private int launchSalesforceCallLog() {
        if (!isSalesforceSchemeResolvable()) {
            return this.RESULT_FAILED;
        }
        Object[] objArr = {WpbUtil.getSalesforceDomainPrefix(this), this.settings.readString(ConfigAccessor.settingName, ConfigKeys.SALESFORCE_CALLLOG_PATH)};
        return startExternalApp(4, new Intent("android.intent.action.VIEW", Uri.parse(MessageFormat.format(getString(R.string.defval_wpb_phonebook_salesforce_url_format), objArr))));
    }

    /**
     * Only the first matching service check decides. If it matches but the tab is neither Contacts
     * nor Calllog, the result is UNAVAILABLE, and no later service is tried. Non-salesforce mode,
     * or an unusable phonebook, also gives UNAVAILABLE.
     */
    private int launchPhonebookForTab(String tabId) {
        if (WpbUtil.isWebPhonebookUsable(this)) {
            if (WpbUtil.isNonSalesforceMode(this)) {
                return this.RESULT_UNAVAILABLE;
            }
            if (WpbUtil.isRenrakutorerukunService(this)) {
                if ("Contacts".equals(tabId)) {
                    return launchTorerukunnContacts();
                }
                if ("Calllog".equals(tabId)) {
                    return launchTorerukunnCallLog();
                }
            } else if (WpbUtil.isPaForSalesforceService(this)) {
                if ("Contacts".equals(tabId)) {
                    return launchSalesforceContacts();
                }
                if ("Calllog".equals(tabId)) {
                    return launchSalesforceCallLog();
                }
            } else if (WpbUtil.isMoconaviService(this)) {
                if ("Contacts".equals(tabId)) {
                    return launchMoconaviContacts();
                }
                if ("Calllog".equals(tabId)) {
                    return launchMoconaviCallLog();
                }
            }
        }
        return this.RESULT_UNAVAILABLE;
    }

    @Override
    protected void setupTabs() {
        PermissionUtils.request(this, ActivityKeys.MAIN);
    }

    @Override
    protected boolean shouldForceDefaultTab() {
        // Same service condition as shouldShowKeypad, so the default tab is forced whenever the
        // phonebook tabs would hand off.
        return WpbUtil.isWebPhonebookUsable(this) && (WpbUtil.isRenrakutorerukunService(this) || WpbUtil.isPaForSalesforceService(this) || WpbUtil.isMoconaviService(this));
    }

    @Override
    protected void dismissCallNotice() {
        CallNotifier.dismiss(this);
    }

    /**
     * Maps ids 2, 4 and 5 to service names. Any other id, for example 3, gives "unknown
     * application".
     */
    public String getPhonebookServiceName(int id) {
        String name = "unknown application";
        if (id == 2) {
            return getString(R.string.wpb_settings_phonebook_service_contact_torerukunn);
        }
        if (id != 4) {
            return id != 5 ? name : getString(R.string.wpb_settings_phonebook_service_moconavi);
        }
        return getString(R.string.wpb_settings_phonebook_service_salesforce);
    }

    @Override
    public Dialog createDialog(int id, Bundle args, CommonDialogFragment dlg) {
        if (id != 10004) {
            return super.createDialog(id, args, dlg);
        }
        return createNotInstalledDialog(args);
    }

    /**
     * Dialog 10004's message is rebuilt on each start, so a reused dialog names the current
     * service. For dialog 3, the message is replaced only when a service code footer exists.
     */
    @Override
    public void onDialogStart(int id, Dialog dlg, Bundle args, CommonDialogFragment dialog) {
        super.onDialogStart(id, dlg, args, dialog);
        if (id != 3) {
            if (id == 10004) {
                ((AlertDialog) dlg).setMessage(getNotInstalledMessage(args));
            }
        } else {
            String footer = ServiceCodeManager.getInstance().getFooter();
            if (!TextUtils.isEmpty(footer)) {
                String message = getString(R.string.sp01_wpb_mode_change_to_uno_service_code, footer);
                ((AlertDialog) dlg).setMessage(message);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        Uri uri;
        if (getIntent() != null) {
            uri = getIntent().getData();
        } else {
            uri = null;
        }
        // The push URI is removed from the intent before super.onCreate, so the base class reads
        // no data from it.
        if (WpbUtil.isDaccessPushUri(uri)) {
            this.pendingUri = uri;
            getIntent().setData(null);
        }
        super.onCreate(bundle);
        // Orientation depends on multi-window mode. onMultiWindowModeChanged repeats the same
        // rule.
        if (DeviceProfile.isSpecialDevice()) {
            if (isInMultiWindowMode()) {
                setRequestedOrientation(-1);
            } else {
                setRequestedOrientation(1);
            }
        }
        this.initialized = true;
        // Must be set before any tab launcher runs, since they all read their URIs through it.
        this.settings = WpbUtil.createPrefStore(this);
        WpbUtil.updatePhonebookServiceSetting(this);
        checkVoiceMailIntent(getIntent());
        // When the flag at global slot 3 is set, this activity is handed to the call UI found in
        // the call context at slot 16.
        if (((Boolean) SpitzApplication.getGlobal(3)).booleanValue()) {
            CallContext callContext = (CallContext) SpitzApplication.getGlobal(16);
            if (callContext != null) {
                CallUi callUi = callContext.getCallUi();
                if (callUi instanceof app.call.state.CallUi) {
                    ((app.call.state.CallUi) callUi).setMainActivity(this);
                }
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (DeviceProfile.isSpecialDevice()) {
            if (isInMultiWindowMode()) {
                setRequestedOrientation(-1);
            } else {
                setRequestedOrientation(1);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Uri uri;
        if (intent != null) {
            uri = intent.getData();
        } else {
            uri = null;
        }
        // Same handling as in onCreate. The URI is kept for onResume and removed before the base
        // class sees the intent.
        if (WpbUtil.isDaccessPushUri(uri)) {
            this.pendingUri = uri;
            intent.setData(null);
        }
        super.onNewIntent(intent);
        // Only marks the keypad request. It takes effect through shouldShowKeypad in onResume.
        checkVoiceMailIntent(intent);
    }

    @Override
    protected void onPause() {
        this.resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // The Dialer tab is chosen before super.onResume. The pending push URI is opened only
        // after it.
        this.resumed = true;
        if (shouldShowKeypad()) {
            AppLog.info(TAG, "selectTabByTag dialer");
            selectTabByTag("Dialer");
        }
        super.onResume();
        if (this.pendingUri != null) {
            AppLog.debug(TAG, "moconavi init");
            startActivity(new Intent(this, WebPhoneBookActivity.class).setData(this.pendingUri));
            this.pendingUri = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.hasWindowFocus = hasFocus;
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onTabSelected(String tabId) {
        // Every tab except Contacts with built-in contacts enabled goes first through
        // launchPhonebookForTab. After a STARTED or FAILED result the screen returns to Dialer.
        // The call log notice is dismissed only for a started Calllog hand-off.
        if (!"Contacts".equals(tabId) || !WpbUtil.isBuiltInContactsEnabled(this) || this.initialized) {
            int result = launchPhonebookForTab(tabId);
            if (result == this.RESULT_STARTED || result == this.RESULT_FAILED) {
                selectTabByTag("Dialer");
                AppLog.debug(TAG, "startPhonebookServiceApplication started : tabId =[" + tabId + "], result =[" + result + "]");
                if ("Calllog".equals(tabId) && result == this.RESULT_STARTED) {
                    dismissCallNotice();
                }
                if ("Calllog".equals(tabId)) {
                    // There is no call log binding when the service needs a login that is missing,
                    // or on special devices.
                    if (WpbUtil.isPaForSalesforceService(this) && !WpbUtil.isSalesforceLoggedIn()) {
                        return;
                    }
                    if (!DeviceProfile.isSpecialDevice()) {
                        bindCallLogService();
                        return;
                    }
                    return;
                }
                return;
            }
            super.onTabSelected(tabId);
            return;
        }
        super.onTabSelected(tabId);
    }
}
