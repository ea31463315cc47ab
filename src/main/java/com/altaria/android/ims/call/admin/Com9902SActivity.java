/*
 * Implements a settings screen for the SIP ID, SIP password, P-CSCF host with its domain suffix,
 * voice mail password and service code, backed both by the default SharedPreferences and by a
 * SettingsHandler store. On each resume, loadPreferenceValues copies stored values into the
 * preferences while viewInflated makes isEditable false; once that flag is cleared, edits only
 * refresh summaries and the save button. Pressing save sets saving so the same handlers take their
 * persisting branch, writing to the store and notifying the core service. In admin mode the screen
 * is never editable, so every change is persisted as soon as the SharedPreferences watcher reports
 * it. Validation failures raise dialogs, and dialogs requested while paused are held until the
 * next resume.
 */
package com.altaria.android.ims.call.admin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceManager;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.util.ServiceCodeManager;
import com.garrebex.voip.android.smartpbx.util.VoiceMailUtils;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.setting.PushCallActivity;
import com.altaria.android.ims.call.util.SipPasswordPreference;
import com.altaria.android.ims.settings.SettingsStore;
import com.altaria.android.util.SecureEditTextPreference;

import app.calling.AlphaNumericInputFilter;
import app.calling.DialogHelper;
import app.calling.DigitsOnlyInputFilter;
import app.calling.HostInputFilter;
import app.calling.SipPasswordPreferenceDialog;

import app.ims.service.SettingsHandler;

import app.log2.CommonDialogFragment;
import app.log2.Logger;
import app.log2.PreferenceReader;

import app.call.resources.AppFlags;
import app.analytics2.VoipUtils;
import helper.AppHelper;
import p5.SipUri;
import push.PushCallTiming;
import account.PhoneAccountHelper;

/**
 * Settings screen for the SIP ID, SIP password, P-CSCF address, voice mail password and service code.
 */
public class Com9902SActivity extends BasePreferenceActivity implements ConfigAccessor, View.OnClickListener {
    private static final int DIALOG_RESET;
    private static final int DIALOG_SERVICE_CODE_ERROR;

    /**
     * Taken from the "admin_intent" extra in onCreate; when true, isEditable is always false, the
     * save button is hidden and the domain suffix preference is kept.
     */
    private boolean adminMode;
    private SharedPreferences prefs;
    private Button submitButton;
    protected SettingsHandler settings;
    /**
     * SIP ID last read from the preference in handlePreferenceChange; onTelnoUpdate derives the
     * telephone number, nickname and SIP URI from it.
     */
    private String sipId = null;
    /**
     * Set in onViewInflated and cleared at the end of loadPreferenceValues, so the first load
     * after inflation runs the copy-from-store branches instead of the summary-only path.
     */
    private boolean viewInflated = false;
    /**
     * True only for the duration of onClick, which makes isEditable false so the handlers persist
     * values instead of just refreshing summaries.
     */
    private boolean saving = false;
    private boolean resumed = false;
    /**
     * Dialog id held while the activity is not resumed; -1 means nothing is pending.
     */
    private int pendingDialogId = -1;
    /**
     * Set when a save changes the SIP ID or P-CSCF address; finish then resets the voice mail
     * password unless voiceMailChanged is also set.
     */
    private boolean sipChanged = false;
    private boolean voiceMailChanged = false;
    /**
     * Registered in the constructor because result launchers must be registered before the
     * activity starts; a RESULT_OK from the launched screen finishes this one.
     */
    private ActivityResultLauncher<Intent> activityLauncher;
    protected final PreferenceChangeChecker preferenceChangeChecker = new PreferenceChangeChecker();
    private final PrefsChangeWatcher prefsChangeWatcher = new PrefsChangeWatcher();

    static {
        DIALOG_RESET = 1;
        DIALOG_SERVICE_CODE_ERROR = 2;
    }
    private static final int DIALOG_VOICE_MAIL_PASSWORD_ERROR = 3;
    private static final int DIALOG_DISCARD_CHANGES = 15;

    /**
     * Attached to each preference only in the load branch of its handler; returning false rejects
     * the new value, so it is never stored and the watcher does not fire.
     */
    private class PreferenceChangeChecker implements Preference.OnPreferenceChangeListener {
        private PreferenceChangeChecker() {
        }

        @Override
        public boolean onPreferenceChange(final Preference preference, final Object o) {
            final String key = preference.getKey();
            // The cast assumes every watched preference is text-based; keys not listed below are
            // accepted unchecked.
            final String s = (String)o;
            Logger.debug("Com9902SActivity", "onPreferenceChange Key:" + key);
            if ("pref_sipid".equals(key)) {
                if (!validateSipId(s)) {
                    return false;
                }
            }
            else if ("pref_passwd".equals(key)) {
                if (!validatePasswordInput(s)) {
                    return false;
                }
            }
            else if ("pref_pcscf_addr".equals(key)) {
                if (!validateSipServer(s)) {
                    return false;
                }
            }
            else if ("pref_voice_mail_passwd".equals(key)) {
                if (!Com9902SActivity.this.validateVoiceMailPassword(s)) {
                    return false;
                }
            }
            else if ("pref_service_code".equals(key) && !Com9902SActivity.this.validateServiceCode(s)) {
                return false;
            }
            return true;
        }
    }


    /**
     * Registered in onResume and unregistered in onPause, so changes only reach the handlers while
     * the screen is in the foreground.
     */
    private class PrefsChangeWatcher implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String s) {
            Logger.debug("Com9902SActivity", "onSharedPreferenceChanged; key=[" + s + "]");
            // A null key carries no preference to route, so it is ignored.
            if (s == null) {
                return;
            }
            Com9902SActivity.this.handlePreferenceChange(sharedPreferences, s, true);
        }
    }

    /**
     * Result code -1 is Activity.RESULT_OK; the fixed request code 1 matches the check in
     * handleActivityResult.
     */
    public Com9902SActivity() {
        this.activityLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(final ActivityResult activityResult) {
                Com9902SActivity.this.handleActivityResult(1, activityResult.getResultCode(), activityResult.getData());
            }
        });
    }

    /**
     * Refreshes one summary from the preference's current text in editable mode, without touching
     * the store. The password shows one asterisk per character, voice mail shows the summary
     * string plus masked digits, and the P-CSCF entry shows host plus suffix.
     */
    private void updatePreferenceSummary(final String s) {
        final Preference preferenceByKey = this.getPreferenceByKey(s);
        String text = "";
        if (!"pref_pcscf_addr".equals(s)) {
            if ("pref_sipid".equals(s)) {
                final String text2 = ((EditTextPreference)preferenceByKey).getText();
                preferenceByKey.setSummary(text2);
                text = text2;
            }
            else if ("pref_passwd".equals(s)) {
                final String text3 = ((SipPasswordPreference)preferenceByKey).getText();
                // Example: a password "abc12" is shown as "*****".
                for (int i = 0; i < text3.length(); ++i) {
                    text = text + "*";
                }
                preferenceByKey.setSummary(text);
            }
            else if ("pref_voice_mail_passwd".equals(s)) {
                if (preferenceByKey != null) {
                    final String string = this.getString(R.string.com9902_voice_mail_summary);
                    final String text4 = ((EditTextPreference)preferenceByKey).getText();
                    text = string;
                    if (!TextUtils.isEmpty(text4)) {
                        // Example: "1234" becomes the summary text, a newline and "****"; an empty
                        // value leaves only the summary text.
                        text = string + "\n" + text4.replaceAll(".", "*");
                    }
                    preferenceByKey.setSummary(text);
                }
            }
            else if ("pref_service_code".equals(s) && preferenceByKey != null) {
                final String text5 = ((EditTextPreference)preferenceByKey).getText();
                preferenceByKey.setSummary(text5);
                text = text5;
            }
        }
        else {
            final String text6 = ((EditTextPreference)preferenceByKey).getText();
            // The suffix falls back to the decoded default domain resource when the suffix
            // preference has never been stored.
            final String string2 = this.prefs.getString("pref_pcscf_addr_domain_smartpbx", SettingsStore.decryptFieldValue(this.getString(CallbackBridge.StringIds.defaultPcscfDomain())));
            String s2 = text6;
            // The suffix is appended only when both parts are non-empty, so an empty host stays
            // empty and does not show the bare suffix.
            if (!TextUtils.isEmpty(text6)) {
                s2 = text6;
                if (!TextUtils.isEmpty(string2)) {
                    s2 = text6 + string2;
                }
            }
            preferenceByKey.setSummary(s2);
            text = s2;
        }
        Logger.info("Com9902SActivity", "user changed value of " + s);
    }

    /**
     * Runs on every resume; each key is routed through handlePreferenceChange with b false, and
     * the suffix is handled directly so its summary is set without re-saving the address.
     */
    private void loadPreferenceValues() {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.handlePreferenceChange(defaultSharedPreferences, "pref_sipid", false);
        this.handlePreferenceChange(defaultSharedPreferences, "pref_passwd", false);
        this.handlePreferenceChange(defaultSharedPreferences, "pref_pcscf_addr", false);
        this.handleDomainSuffix(defaultSharedPreferences, false);
        this.handlePreferenceChange(defaultSharedPreferences, "pref_voice_mail_passwd", false);
        this.handlePreferenceChange(defaultSharedPreferences, "pref_service_code", false);
        // Clearing the flag only after all loads ensures later changes take the editable path
        // instead of reloading from the store.
        this.viewInflated = false;
        // submitButton is assigned in onViewInflated; in admin mode isEditable is false, so the
        // button is left untouched.
        if (this.isEditable()) {
            this.submitButton.setEnabled(this.isSettingsComplete());
        }
    }

    private void handleActivityResult(final int n, final int n2, final Intent intent) {
        // Only request code 1 with RESULT_OK (-1) closes this screen; a cancelled push call screen
        // leaves the user here.
        if (n == 1 && n2 == -1) {
            this.finish();
        }
    }

    /**
     * b is false when loading and true when persisting. In editable mode only summaries and the
     * save button change; otherwise each key goes to its handler, which reads from or writes to
     * the store.
     */
    private void handlePreferenceChange(final SharedPreferences sharedPreferences, final String s, final boolean b) {
        if (this.isEditable()) {
            this.updatePreferenceSummary(s);
            this.submitButton.setEnabled(this.isSettingsComplete());
        }
        else if ("pref_sipid".equals(s)) {
            final EditTextPreference editTextPreference = (EditTextPreference)this.getPreferenceByKey("pref_sipid");
            final String string = this.settings.readString("framework", 196615);
            if (!b) {
                editTextPreference.setText(string);
                editTextPreference.setOnPreferenceChangeListener(this.preferenceChangeChecker);
            }
            final String text = editTextPreference.getText();
            editTextPreference.setSummary(text);
            this.sipId = text;
            if (b) {
                this.settings.setString("framework", 196615, text);
                this.onTelnoUpdate();
                // onSIPIdOrSIPServerChanged runs only when the saved text differs from what was
                // stored before the write, including null versus non-null.
                if (this.isValueChanged(text, string)) {
                    this.onSIPIdOrSIPServerChanged();
                    return;
                }
            }
        }
        else if ("pref_passwd".equals(s)) {
            this.handlePasswordPreference(b);
        }
        else if ("pref_pcscf_addr".equals(s)) {
            this.handlePcscfAddress(sharedPreferences, b);
        }
        else if ("pref_pcscf_addr_domain_smartpbx".equals(s)) {
            this.handleDomainSuffix(sharedPreferences, b);
        }
        else if ("pref_voice_mail_passwd".equals(s)) {
            this.handleVoiceMailPreference(b);
        }
        else if ("pref_service_code".equals(s)) {
            this.handleServiceCode(sharedPreferences, b);
        }
    }

    /**
     * The summary always masks the text with one asterisk per character; on load the text comes
     * from the "beagle" section, on save it is written back there.
     */
    protected void handlePasswordPreference(final boolean b) {
        final SipPasswordPreference sipPasswordPreference = (SipPasswordPreference)this.getPreferenceByKey("pref_passwd");
        if (!b) {
            sipPasswordPreference.setText(this.settings.readString("beagle", 1245186));
            sipPasswordPreference.setOnPreferenceChangeListener(this.preferenceChangeChecker);
        }
        final String text = sipPasswordPreference.getText();
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ++i) {
            sb.append("*");
        }
        sipPasswordPreference.setSummary(sb.toString());
        if (b) {
            this.settings.setString("beagle", 1245186, text);
        }
    }

    /**
     * The store holds the host with the suffix appended, while the preference holds only the host,
     * so the suffix is stripped on load and appended on save.
     */
    private void handlePcscfAddress(final SharedPreferences sharedPreferences, final boolean b) {
        final EditTextPreference editTextPreference = (EditTextPreference)this.getPreferenceByKey("pref_pcscf_addr");
        final String string = sharedPreferences.getString("pref_pcscf_addr_domain_smartpbx", SettingsStore.decryptFieldValue(this.getString(CallbackBridge.StringIds.defaultPcscfDomain())));
        final String string2 = this.settings.readString("framework", 262147);
        if (!b) {
            // Example: stored "host1.dom" with suffix ".dom" gives lastIndex 5 and the preference
            // text "host1". A value equal to the suffix gives 0 and is left unstripped.
            final int lastIndex = string2.lastIndexOf(string);
            String substring = string2;
            if (lastIndex > 0) {
                substring = string2.substring(0, lastIndex);
            }
            editTextPreference.setText(substring);
            editTextPreference.setOnPreferenceChangeListener(this.preferenceChangeChecker);
        }
        final String text = editTextPreference.getText();
        String s = text;
        // An empty host is saved as is; the suffix is never stored on its own.
        if (!TextUtils.isEmpty(text)) {
            s = text + string;
        }
        editTextPreference.setSummary(s);
        // On save, the combined address also becomes the base for the push call and responder
        // URLs, and onTelnoUpdate may rebuild the SIP URI.
        if (b) {
            this.settings.setString("framework", 262147, s);
            this.getCoreService().onPcscfAddressChanged(this);
            this.refreshPushCallSettingUrl(s);
            this.refreshIncomeResponderServerUrl(s);
            this.onTelnoUpdate();
            // The comparison uses the combined address against the value read before the write.
            if (this.isValueChanged(s, string2)) {
                this.onSIPIdOrSIPServerChanged();
            }
        }
    }

    /**
     * The suffix preference exists only in admin mode, so the null check covers the other case.
     */
    private void handleDomainSuffix(final SharedPreferences sharedPreferences, final boolean b) {
        final EditTextPreference editTextPreference = (EditTextPreference)this.getPreferenceByKey("pref_pcscf_addr_domain_smartpbx");
        if (editTextPreference != null) {
            editTextPreference.setSummary(editTextPreference.getText());
            // A changed suffix re-saves the P-CSCF address so the stored combined value uses the
            // new suffix.
            if (b) {
                this.handlePcscfAddress(sharedPreferences, b);
            }
        }
    }

    /**
     * The preference is removed when AppFlags.ENABLED is false, so the null check makes this a
     * no-op then. onClick and resetSettings pass a null SharedPreferences, which this method never
     * reads.
     */
    private void handleServiceCode(final SharedPreferences sharedPreferences, final boolean b) {
        final EditTextPreference editTextPreference = (EditTextPreference)this.getPreferenceByKey("pref_service_code");
        if (editTextPreference != null) {
            if (!b) {
                editTextPreference.setText(ServiceCodeManager.getInstance().getCurrentServiceCode());
                editTextPreference.setOnPreferenceChangeListener(this.preferenceChangeChecker);
            }
            final String text = editTextPreference.getText();
            editTextPreference.setSummary(text);
            if (b) {
                // An empty code clears the stored service code instead of saving an empty string.
                if (TextUtils.isEmpty(text)) {
                    ServiceCodeManager.getInstance().clearServiceCode();
                }
                else {
                    ServiceCodeManager.getInstance().saveServiceCode(text);
                }
                this.getCoreService().onServiceCodeChanged(this);
            }
        }
    }

    /**
     * Must run after the preferences exist, as onPreferencesReady does, since it edits titles and
     * may remove the service code entry.
     */
    private void setupPreferenceScreen() {
        if (AppFlags.ENABLED) {
            ServiceCodeManager.getInstance().clearInvalidServiceCode();
            // Each of the three titles gets the same resource suffix appended; running this twice
            // would append it twice.
            for (final String s : new String[] { "pref_sipid", "pref_passwd", "pref_pcscf_addr" }) {
                final Preference preferenceByKey = this.getPreferenceByKey(s);
                preferenceByKey.setTitle(preferenceByKey.getTitle().toString() + this.getString(CallbackBridge.StringIds.titleSuffix()));
            }
            ((SecureEditTextPreference)this.getPreferenceByKey("pref_service_code")).applyInputFilters(new InputFilter[] { new AlphaNumericInputFilter(8) });
        }
        else {
            // Removing the entry makes getPreferenceByKey return null later, which the service
            // code and voice mail code paths check for.
            this.getPreferenceScreenRoot().removePreference(this.getPreferenceByKey("pref_service_code"));
        }
    }

    /**
     * Shows the dialog through CommonDialogFragment when resumed; otherwise it records the id so
     * onResume can show it. Only one id is kept, so a newer request overwrites an older pending
     * one.
     */
    private void showDialogOrDefer(final int pendingDialogId) {
        if (this.resumed) {
            CommonDialogFragment.showActivityDialog(this, pendingDialogId, null);
            if (pendingDialogId == this.pendingDialogId) {
                this.pendingDialogId = -1;
            }
        }
        else {
            // The assignment inside the log call stores the id as the pending dialog.
            Logger.warn("Com9902SActivity", "App is in background. Pending showDialog id: " + (this.pendingDialogId = pendingDialogId));
        }
    }

    /**
     * The value must be non-empty and made only of printable ASCII from '!' to '~', which excludes
     * spaces and non-ASCII characters.
     */
    private boolean validatePasswordInput(final String s) {
        if (s == null || s.length() == 0) {
            final AlertDialog create = new AlertDialog.Builder(this).setMessage(CallbackBridge.StringIds.passwordEmptyMessage()).setNeutralButton(CallbackBridge.StringIds.okButton(), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                }
            }).create();
            create.show();
            DialogHelper.onDialogDismissed(this, create);
            return false;
        }
        // Example: "pass word" fails because of the space, while "p@ss" passes.
        if (!s.matches("[!-~]+")) {
            final AlertDialog create2 = new AlertDialog.Builder(this).setMessage(CallbackBridge.StringIds.passwordInvalidMessage()).setNeutralButton(CallbackBridge.StringIds.okButton(), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                }
            }).create();
            create2.show();
            DialogHelper.onDialogDismissed(this, create2);
            return false;
        }
        return true;
    }

    /**
     * Checks three rules in order: non-empty, only letters, digits, '-' and '.', then labels
     * separated by single dots.
     */
    private boolean validateSipServer(final String s) {
        boolean b = true;
        if (TextUtils.isEmpty(s)) {
            final AlertDialog create = new AlertDialog.Builder(this).setMessage(CallbackBridge.StringIds.sipServerEmptyMessage()).setNeutralButton(CallbackBridge.StringIds.okButton(), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                }
            }).create();
            create.show();
            DialogHelper.onDialogDismissed(this, create);
            b = false;
        }
        else if (!s.matches("^[a-zA-Z0-9-.]+$")) {
            final AlertDialog create2 = new AlertDialog.Builder(this).setMessage(CallbackBridge.StringIds.sipServerInvalidCharsMessage()).setNeutralButton(CallbackBridge.StringIds.okButton(), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                }
            }).create();
            create2.show();
            DialogHelper.onDialogDismissed(this, create2);
            b = false;
        }
        else if (!s.matches("^([a-zA-Z0-9-]+\\.)*[a-zA-Z0-9-]+$")) {
            Logger.debug("Com9902SActivity", "validateSipServer; str=[" + s + "]");
            new AlertDialog.Builder(this).setMessage(CallbackBridge.StringIds.sipServerFormatMessage()).setNeutralButton(CallbackBridge.StringIds.okButton(), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                }
            }).create().show();
            b = false;
        }
        return b;
    }

    /**
     * Uses the same empty and printable-ASCII rules as the password, with its own messages.
     */
    private boolean validateSipId(final String s) {
        if (s == null || s.length() == 0) {
            final AlertDialog create = new AlertDialog.Builder(this).setMessage(CallbackBridge.StringIds.sipIdEmptyMessage()).setNeutralButton(CallbackBridge.StringIds.okButton(), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                }
            }).create();
            create.show();
            DialogHelper.onDialogDismissed(this, create);
            return false;
        }
        if (!s.matches("[!-~]+")) {
            final AlertDialog create2 = new AlertDialog.Builder(this).setMessage(CallbackBridge.StringIds.sipIdInvalidMessage()).setNeutralButton(CallbackBridge.StringIds.okButton(), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                }
            }).create();
            create2.show();
            DialogHelper.onDialogDismissed(this, create2);
            return false;
        }
        return true;
    }

    private boolean validateVoiceMailPassword(final String s) {
        // An empty value is accepted so the password can be cleared; otherwise it must be exactly
        // 4 characters, for example "123" is rejected.
        if (!TextUtils.isEmpty(s) && s.length() != 4) {
            this.showDialogOrDefer(3);
            return false;
        }
        return true;
    }

    /**
     * Empty codes are accepted; any non-zero result from checkServiceCode counts as invalid and
     * raises dialog 2.
     */
    public boolean validateServiceCode(final String s) {
        if (!TextUtils.isEmpty(s) && ServiceCodeManager.getInstance().checkServiceCode(s) != 0) {
            this.showDialogOrDefer(2);
            return false;
        }
        return true;
    }

    /**
     * Confirming runs resetSettings; the negative button just closes the dialog.
     */
    private Dialog createResetConfirmDialog() {
        return new AlertDialog.Builder(this).setTitle(CallbackBridge.StringIds.resetTitle()).setMessage(CallbackBridge.StringIds.resetMessage()).setPositiveButton(CallbackBridge.StringIds.yesButton(), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                Com9902SActivity.this.resetSettings();
            }
        }).setNegativeButton(CallbackBridge.StringIds.noButton(), null).create();
    }

    /**
     * Shown by the back handler when edits are unsaved; confirming finishes without saving.
     */
    private Dialog createExitDialog() {
        return new AlertDialog.Builder(this).setMessage(CallbackBridge.StringIds.discardChangesMessage()).setPositiveButton(CallbackBridge.StringIds.yesButton(), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                Com9902SActivity.this.finish();
            }
        }).setNegativeButton(CallbackBridge.StringIds.noButton(), null).create();
    }

    /**
     * Confirming clears the service code preference text; createDialog makes this dialog
     * non-cancelable.
     */
    private Dialog createClearServiceCodeDialog() {
        return new AlertDialog.Builder(this).setMessage(CallbackBridge.StringIds.serviceCodeErrorMessage()).setPositiveButton(CallbackBridge.StringIds.yesButton(), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                ((EditTextPreference)Com9902SActivity.this.getPreferenceByKey("pref_service_code")).setText(null);
            }
        }).create();
    }

    /**
     * Confirming clears the voice mail password preference; it is shown non-cancelable like the
     * service code dialog.
     */
    private Dialog createClearVoiceMailDialog() {
        return new AlertDialog.Builder(this).setMessage(CallbackBridge.StringIds.voiceMailPasswordErrorMessage()).setPositiveButton(CallbackBridge.StringIds.yesButton(), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                ((EditTextPreference)Com9902SActivity.this.getPreferenceByKey("pref_voice_mail_passwd")).setText(null);
            }
        }).create();
    }

    /**
     * Restores the account settings: the service code is cleared and reloaded, the SIP ID and
     * password are rewritten into the store and preferences, the P-CSCF address and voice mail
     * password go back to decoded defaults, and both server URLs are cleared.
     */
    private void resetSettings() {
        if (AppFlags.ENABLED) {
            ServiceCodeManager.getInstance().clearServiceCode();
            this.handleServiceCode(null, false);
        }
        // getString is used here rather than readString, and the value is written straight back
        // under the same key.
        final String string = this.settings.getString("framework", 196615);
        this.settings.setString("framework", 196615, string);
        final EditTextPreference editTextPreference = (EditTextPreference)this.getPreferenceByKey("pref_sipid");
        editTextPreference.setText(string);
        editTextPreference.setSummary(string);
        // Nickname and telephone number are both set to the raw SIP ID here, unlike onTelnoUpdate,
        // which converts the number.
        this.settings.setString(ConfigAccessor.CONFIG_SECTION, ConfigKeys.NICKNAME, string);
        this.settings.setString(ConfigAccessor.CONFIG_SECTION, ConfigKeys.TELNO, string);
        final String string2 = this.settings.getString("beagle", 1245186);
        this.settings.setString("beagle", 1245186, string2);
        final SipPasswordPreference sipPasswordPreference = (SipPasswordPreference)this.getPreferenceByKey("pref_passwd");
        sipPasswordPreference.setText(string2);
        sipPasswordPreference.setSummary(TextUtils.isEmpty(string2) ? string2 : string2.replaceAll(".", "*"));
        // The same default address fills the store, the preference text and its summary, without a
        // domain suffix.
        final String decryptFieldValue = SettingsStore.decryptFieldValue(this.getString(CallbackBridge.StringIds.defaultPcscfAddress()));
        this.settings.setString("framework", 262147, decryptFieldValue);
        final EditTextPreference editTextPreference2 = (EditTextPreference)this.getPreferenceByKey("pref_pcscf_addr");
        editTextPreference2.setText(decryptFieldValue);
        editTextPreference2.setSummary(decryptFieldValue);
        final BaseComApplication application = (BaseComApplication)this.getApplicationContext();
        // The core entry written by onTelnoUpdate is overwritten with the default address before
        // the core service is told about the reset.
        this.settings.setString("framework.core", 327681, decryptFieldValue);
        this.getCoreService().onSettingsReset(this);
        final EditTextPreference editTextPreference3 = (EditTextPreference)this.getPreferenceByKey("pref_pcscf_addr_domain_smartpbx");
        if (editTextPreference3 != null) {
            editTextPreference3.setText(SettingsStore.decryptFieldValue(this.getString(CallbackBridge.StringIds.defaultPcscfDomain())));
        }
        // Passing null takes the clear branch of both URL helpers, so both URLs are stored as
        // null.
        this.refreshPushCallSettingUrl(null);
        this.refreshIncomeResponderServerUrl(null);
        final EditTextPreference editTextPreference4 = (EditTextPreference)this.getPreferenceByKey("pref_voice_mail_passwd");
        // Same default that initVoiceMailPassword writes.
        final String decryptFieldValue2 = SettingsStore.decryptFieldValue(this.getString(CallbackBridge.StringIds.defaultVoiceMailPassword()));
        this.settings.setString(ConfigAccessor.CONFIG_SECTION, ConfigKeys.VOICE_MAIL_PASSWORD, decryptFieldValue2);
        editTextPreference4.setText(decryptFieldValue2);
    }

    /**
     * Casts the object returned by the application's getPushHandler to AppHelper; every core
     * notification in this screen goes through it.
     */
    private AppHelper getCoreService() {
        return (AppHelper)((BaseComApplication)this.getApplicationContext()).getPushHandler();
    }

    /**
     * A non-empty address gets a path read through PreferenceReader appended; an empty or null
     * address stores null, which removes the URL.
     */
    protected void refreshPushCallSettingUrl(String s) {
        if (!TextUtils.isEmpty(s)) {
            s += PreferenceReader.readValue(this.getString(CallbackBridge.StringIds.pushCallSettingPath()));
            Logger.debug("Com9902SActivity", "refreshPushCallSettingUrl, update address to " + s);
        }
        else {
            Logger.debug("Com9902SActivity", "refreshPushCallSettingUrl, clear address");
            s = null;
        }
        this.settings.setString(ConfigAccessor.CONFIG_SECTION, ConfigKeys.PUSH_CALL_SETTING_URL, s);
    }

    /**
     * Works like refreshPushCallSettingUrl but stores the result under the income responder URL
     * key.
     */
    protected void refreshIncomeResponderServerUrl(String s) {
        if (!TextUtils.isEmpty(s)) {
            s += PreferenceReader.readValue(this.getString(CallbackBridge.StringIds.incomeResponderPath()));
            Logger.debug("Com9902SActivity", "refreshIncomeResponderServerUrl, update address to " + s);
        }
        else {
            Logger.debug("Com9902SActivity", "refreshIncomeResponderServerUrl, clear address");
            s = null;
        }
        this.settings.setString(ConfigAccessor.CONFIG_SECTION, ConfigKeys.INCOME_RESPONDER_SERVER_URL, s);
    }

    /**
     * Loads from or saves to the config section's voice mail password entry; the summary shows the
     * fixed summary text followed by masked characters when a password exists.
     */
    protected void handleVoiceMailPreference(final boolean b) {
        final EditTextPreference editTextPreference = (EditTextPreference)this.getPreferenceByKey("pref_voice_mail_passwd");
        final String string = this.settings.readString(ConfigAccessor.CONFIG_SECTION, ConfigKeys.VOICE_MAIL_PASSWORD);
        if (!b) {
            editTextPreference.setText(string);
            editTextPreference.setOnPreferenceChangeListener(this.preferenceChangeChecker);
        }
        final String summary = this.getString(R.string.com9902_voice_mail_summary);
        final String text = editTextPreference.getText();
        // Example: a stored "1234" gives the summary text, a newline and "****".
        editTextPreference.setSummary(!TextUtils.isEmpty(text) ? summary + "\n" + text.replaceAll(".", "*") : summary);
        if (b) {
            this.settings.setString(ConfigAccessor.CONFIG_SECTION, ConfigKeys.VOICE_MAIL_PASSWORD, text);
            // Records a real change so finish does not replace the new password with the default.
            if (this.isValueChanged(text, string)) {
                this.voiceMailChanged = true;
            }
        }
    }

    /**
     * Writes the decoded default voice mail password straight into the store; finish calls it
     * after a SIP change so the old password is not kept.
     */
    private void initVoiceMailPassword() {
        Logger.info("Com9902SActivity", "initVoiceMailPassword");
        final String decryptFieldValue = SettingsStore.decryptFieldValue(this.getString(CallbackBridge.StringIds.defaultVoiceMailPassword()));
        this.settings.setString(ConfigAccessor.CONFIG_SECTION, ConfigKeys.VOICE_MAIL_PASSWORD, decryptFieldValue);
    }

    /**
     * Enables save only when the P-CSCF host, SIP ID and password are all non-empty; the voice
     * mail password and service code do not count.
     */
    private boolean isSettingsComplete() {
        final boolean empty = TextUtils.isEmpty(((EditTextPreference)this.getPreferenceByKey("pref_pcscf_addr")).getText());
        final boolean empty2 = TextUtils.isEmpty(((EditTextPreference)this.getPreferenceByKey("pref_sipid")).getText());
        final boolean empty3 = TextUtils.isEmpty(((SipPasswordPreference)this.getPreferenceByKey("pref_passwd")).getText());
        boolean b = true;
        // Non-short-circuit OR; any empty field makes the result false.
        if (empty | empty2 | empty3) {
            b = false;
        }
        return b;
    }

    /**
     * True only outside admin mode, outside a save and after the first load; it decides whether
     * the handlers persist or only refresh summaries.
     */
    private boolean isEditable() {
        return !this.adminMode && !this.saving && !this.viewInflated;
    }

    /**
     * Null-aware inequality: true when exactly one side is null or the values differ; two nulls
     * count as unchanged.
     */
    private boolean isValueChanged(final Object string, final Object o) {
        return string != null && !string.equals(o) || o != null && !o.equals(string);
    }

    /**
     * Used by the back handler. It returns true whenever the screen is not editable; otherwise it
     * compares the P-CSCF host plus suffix, SIP ID and password with the stored values.
     */
    private boolean isSettingsUnchanged() {
        boolean b2;
        final boolean b = b2 = true;
        if (this.isEditable()) {
            final String text = ((EditTextPreference)this.getPreferenceByKey("pref_pcscf_addr")).getText();
            final String string = this.settings.readString("framework", 262147);
            final String string2 = this.prefs.getString("pref_pcscf_addr_domain_smartpbx", SettingsStore.decryptFieldValue(this.getString(CallbackBridge.StringIds.defaultPcscfDomain())));
            String string3 = text;
            if (!TextUtils.isEmpty(text)) {
                string3 = text;
                if (!TextUtils.isEmpty(string2)) {
                    string3 = text + string2;
                }
            }
            // The host is combined with the suffix exactly as it is saved, so an unedited host
            // compares equal to the stored combined value.
            b2 = (true & ((string3 == null) ? (string == null) : string3.equals(string)));
            final String text2 = ((EditTextPreference)this.getPreferenceByKey("pref_sipid")).getText();
            final String string4 = this.settings.readString("framework", 196615);
            boolean b3 = (text2 == null) ? (string4 == null) : text2.equals(string4);
            b2 &= b3;
            final String text3 = ((SipPasswordPreference)this.getPreferenceByKey("pref_passwd")).getText();
            final String string5 = this.settings.readString("beagle", 1245186);
            // A null password text matches only a null stored value.
            if (text3 != null) {
                b3 = text3.equals(string5);
            }
            else {
                b3 = (b && string5 == null);
            }
            b2 &= b3;
        }
        return b2;
    }

    /**
     * Besides setting the flag for finish, it clears the voice mail availability flag and cancels
     * its notification, since messages belong to the old account.
     */
    private void onSIPIdOrSIPServerChanged() {
        Logger.info("Com9902SActivity", "onSIPIdOrSIPServerChanged");
        this.sipChanged = true;
        VoiceMailUtils.setVoiceMailExists(this, false);
        VoiceMailUtils.cancelNotification(this);
    }

    /**
     * Does nothing until a SIP ID is known. Writes the number and nickname, then, if a home domain
     * is stored, rebuilds the SIP URI in the core section and notifies the core service.
     */
    private void onTelnoUpdate() {
        if (TextUtils.isEmpty(this.sipId)) {
            return;
        }
        // The number is derived by PhoneAccountHelper, while the nickname keeps the raw SIP ID.
        final String telNumber = PhoneAccountHelper.toTelNumber(this.sipId);
        final String sipId = this.sipId;
        this.settings.setString(ConfigAccessor.CONFIG_SECTION, ConfigKeys.TELNO, telNumber);
        this.settings.setString(ConfigAccessor.CONFIG_SECTION, ConfigKeys.NICKNAME, sipId);
        Logger.debug("Com9902SActivity", "onTelnoUpdate: telno=[" + telNumber + "], nickname=[" + sipId + "]");
        // Without a home domain, no URI can be built, so the core entry is left as it was.
        final String string = this.settings.readString(ConfigAccessor.CONFIG_SECTION, ConfigKeys.HOME_DOMAIN);
        if (TextUtils.isEmpty(string)) {
            return;
        }
        final SipUri sipUri = new SipUri(1, this.sipId, string, -1);
        this.settings.setString("framework.core", 327681, sipUri.toString());
        this.getCoreService().onPuidChanged(this);
        Logger.debug("Com9902SActivity", "puid=[" + sipUri + "]");
    }

    @Override
    public void finish() {
        // Runs before super.finish on every exit path, including the discard dialog and the push
        // call result.
        if (this.sipChanged && !this.voiceMailChanged) {
            this.initVoiceMailPassword();
        }
        super.finish();
    }

    /**
     * Maps the screen's dialog ids to builders: 2 and 3 are the non-cancelable clear dialogs, 1 is
     * reset and 15 is discard; any other id goes to the base class.
     */
    @Override
    public Dialog createDialog(final int n, final Bundle bundle, final CommonDialogFragment commonDialogFragment) {
        if (n == Com9902SActivity.DIALOG_SERVICE_CODE_ERROR) {
            commonDialogFragment.setCancelable(false);
            return this.createClearServiceCodeDialog();
        }
        if (n == Com9902SActivity.DIALOG_VOICE_MAIL_PASSWORD_ERROR) {
            commonDialogFragment.setCancelable(false);
            return this.createClearVoiceMailDialog();
        }
        if (n == Com9902SActivity.DIALOG_RESET) {
            return this.createResetConfirmDialog();
        }
        if (n != Com9902SActivity.DIALOG_DISCARD_CHANGES) {
        	return super.createDialog(n, bundle, commonDialogFragment);
        }
        return this.createExitDialog();
    }

    /**
     * SIP password preferences get their own dialog fragment keyed by the preference key; for
     * other preference types this method returns null.
     */
    @Override
    public PreferenceDialogFragmentCompat createDialog(final Preference preference) {
        if (preference instanceof SipPasswordPreference) {
            return SipPasswordPreferenceDialog.newInstance(preference.getKey());
        }
        return null;
    }

    /**
     * After the base class, passes the service code dialog and the reset and discard dialogs to
     * different DialogHelper callbacks; the voice mail dialog gets neither.
     */
    @Override
    public void onDialogStart(final int n, final Dialog dialog, final Bundle bundle, final CommonDialogFragment commonDialogFragment) {
        super.onDialogStart(n, dialog, bundle, commonDialogFragment);
        if (n == Com9902SActivity.DIALOG_SERVICE_CODE_ERROR) {
            DialogHelper.onDialogCancelled(this, dialog);
        }
        else if (n == Com9902SActivity.DIALOG_RESET || n == Com9902SActivity.DIALOG_DISCARD_CHANGES) {
            DialogHelper.onDialogCreated(this, dialog);
        }
    }

    /**
     * The save button handler. saving is set first so isEditable turns false and each handler
     * takes its persisting branch.
     */
    @Override
    public void onClick(final View view) {
        this.saving = true;
        this.handleServiceCode(null, true);
        // The P-CSCF address is saved before the SIP ID, and each save calls onTelnoUpdate with
        // the SIP ID cached by the last load.
        this.handlePreferenceChange(this.prefs, "pref_pcscf_addr", true);
        this.handlePreferenceChange(this.prefs, "pref_sipid", true);
        this.handlePreferenceChange(this.prefs, "pref_passwd", true);
        this.handleVoiceMailPreference(true);
        // Cleared before the push call check so the screen returns to editable mode if it stays
        // open.
        this.saving = false;
        // Without push calls the screen closes at once; otherwise the push call screen opens, and
        // its RESULT_OK closes this one.
        if (!PushCallUtils.isPushCallEnabled(this)) {
            this.finish();
            return;
        }
        this.activityLauncher.launch(new Intent(this, PushCallActivity.class).putExtra("push_call_timing", PushCallTiming.ACOUNT_CHANGED.name()));
    }

    @Override
    public void onCreate(final Bundle bundle) {
        Logger.debug("Com9902SActivity", "onCreate");
        // Read before super.onCreate so the flag is set before any later callback checks it.
        this.adminMode = this.getIntent().getBooleanExtra("admin_intent", false);
        super.onCreate(bundle);
        // The preference fragment's view holds the save button and message onViewInflated looks up.
        this.getTheme().applyStyle(R.style.ButtonPreferenceScreen, true);
        // A callback registered on the dispatcher replaces the default back behaviour while it is
        // enabled.
        this.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (Com9902SActivity.this.isSettingsUnchanged()) {
                    // Disabling this callback first lets the re-dispatched back press reach the
                    // default handling instead of looping back here.
                    this.setEnabled(false);
                    Com9902SActivity.this.getOnBackPressedDispatcher().onBackPressed();
                }
                else {
                    CommonDialogFragment.showActivityDialog(Com9902SActivity.this, Com9902SActivity.DIALOG_DISCARD_CHANGES, null);
                }
            }
        });
        this.setPreferenceFragment(CallbackBridge.ConfigProvider.getPreferenceResId());
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the admin menu whether or not admin mode is on; its home item opens the reset
        // dialog.
        this.getMenuInflater().inflate(CallbackBridge.MenuRes.getAdminMenuId(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Returns false for other items so they are not marked handled here.
        if (menuItem.getItemId() == CallbackBridge.ViewIds.homeItemId()) {
            CommonDialogFragment.showActivityDialog(this, Com9902SActivity.DIALOG_RESET, null);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        this.resumed = false;
        Logger.debug("Com9902SActivity", "onPause");
        super.onPause();
        // Removed before the activity is hidden so background preference writes do not trigger
        // saves.
        this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefsChangeWatcher);
        VoipUtils.markUsage(this);
        // The account change is reported only when the screen is closing, not when it is merely
        // paused.
        if (this.isFinishing()) {
            PushCallUtils.sendAccountChanged(this);
        }
    }

    @Override
    public void onResume() {
        this.resumed = true;
        Logger.debug("Com9902SActivity", "onResume");
        super.onResume();
        // A new SettingsHandler is made on every resume before loadPreferenceValues reads from it.
        this.settings = new SettingsHandler(this);
        // Loading happens before the watcher is registered, so copying stored values into the
        // preferences does not trigger saves.
        this.loadPreferenceValues();
        this.prefs.registerOnSharedPreferenceChangeListener(this.prefsChangeWatcher);
        // Shows a dialog requested while paused; showDialogOrDefer clears pendingDialogId once
        // shown.
        if (-1 != this.pendingDialogId) {
            this.showDialogOrDefer(this.pendingDialogId);
        }
    }

    /**
     * Sets up the preference tree after it exists: it removes the domain suffix outside admin
     * mode, adds input filters to the SIP ID, P-CSCF and voice mail fields, and stores the account
     * for push calls if enabled.
     */
    @Override
    public void onPreferencesReady() {
        // Outside admin mode, the suffix still applies through its stored value or the default
        // domain, but it cannot be edited here.
        if (!this.adminMode) {
            this.getPreferenceScreenRoot().removePreference(this.getPreferenceByKey("pref_pcscf_addr_domain_smartpbx"));
        }
        ((SecureEditTextPreference)this.getPreferenceByKey("pref_sipid")).applyInputFilters(new InputFilter[] { new AlphaNumericInputFilter() });
        ((SecureEditTextPreference)this.getPreferenceByKey("pref_pcscf_addr")).applyInputFilters(new InputFilter[] { new HostInputFilter() });
        ((SecureEditTextPreference)this.getPreferenceByKey("pref_voice_mail_passwd")).applyInputFilters(new InputFilter[] { new DigitsOnlyInputFilter() });
        // setupPreferenceScreen runs after the filters are applied so it can add the service code
        // filter or remove that entry.
        PushCallUtils.storeAccountIfEnabled(this);
        this.setupPreferenceScreen();
    }

    /**
     * Takes the save button from the inflated layout; every later isEditable check and
     * submitButton access depends on this callback having run.
     */
    @Override
    public void onViewInflated(final View view) {
        this.submitButton = (Button)this.findViewById(android.R.id.button1);
        // Makes the next loadPreferenceValues take the copy-from-store branches.
        this.viewInflated = true;
        if (!this.adminMode) {
            this.submitButton.setText(CallbackBridge.StringIds.saveButton());
            this.submitButton.setEnabled(false);
            this.submitButton.setOnClickListener(this);
        }
        else {
            // Value 4 is View.INVISIBLE, so the button keeps its space but cannot be pressed in
            // admin mode.
            this.submitButton.setVisibility(4);
        }
        // The admin text view is filled only when AppFlags.ENABLED is true, the same flag that
        // controls the service code entry.
        if (AppFlags.ENABLED) {
            ((TextView)this.findViewById(CallbackBridge.ViewIds.adminTextViewId())).setText(this.getString(CallbackBridge.StringIds.adminTextId()));
        }
    }
}
