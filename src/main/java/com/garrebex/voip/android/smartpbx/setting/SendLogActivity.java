/*
 * Settings screen that controls a MailLogRecorder: starting and stopping recording, clearing logs,
 * mailing logs, the maximum number of log files, and a link to an inquiry web form. onCreate loads
 * the preference XML and a SettingsHandler. onPreferencesReady creates the recorder and wires
 * preference clicks, which open dialogs by numeric id through CommonDialogFragment, and
 * createDialog maps ids 1 to 4 to the builders here. The recorder reports its state through
 * onRefresh, which enables or disables the preferences. While the screen is in the foreground, a
 * shared preference listener writes max-file changes into the log settings.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;

import app.calling.CommonUtil;
import app.ims.service.SettingsHandler;
import app.log2.CommonDialogFragment;
import app.log2.FileUtils;
import app.log2.Logger;
import logcat.LogcatRecorder;
import recorder.MailLogRecorder;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.util.ServiceCodeManager;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.settings.SettingsStore;
import com.altaria.android.util.SecureListPreference;

/**
 * Activity for initiate to send log files.
 */
public class SendLogActivity extends BasePreferenceActivity implements LogcatRecorder.Listener, SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "SendLogActivity";

    /**
     * Created in onPreferencesReady and null before that, so onDestroy checks it.
     */
    private MailLogRecorder logRecorder = null;
    /**
     * Created in onCreate and used by syncMaxFilesPref to read and write the log-section setting.
     */
    private SettingsHandler logSettings;

    /**
     * Append text contains HTML tags to Editable.
     *
     * @param text to append
     * @param html include HTML tags
     */
    private void appendHtml(final Editable text, final String html) {
        // FROM_HTML_MODE_LEGACY makes the anchor tag a clickable span inside the Editable.
        text.append(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Create common Dialog to show invalid browser warning.
     *
     * @return Dialog created
     */
    private Dialog createNoBrowserDialog() {
        return new AlertDialog.Builder(this)
                .setMessage(R.string.sp50_no_valid_browser)
                .setPositiveButton(CallbackBridge.strings.okLabel(), null)
                .create();
    }

    /**
     * Create a dialog to prompt user input.
     *
     * @return Dialog created
     */
    private Dialog createClearLogDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.com0302_log_clear_dlg);
        // Clears the recorder's logs, then deletes the logcat and crash zip archives, whose paths
        // come from string resources resolved by FileUtils.getStorageFile.
        builder.setPositiveButton(CallbackBridge.strings.yesLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // logRecorder is set by the time this runs, because the dialog opens only from a
                // preference click wired in onPreferencesReady.
                logRecorder.clearLogs();
                // Delete the zipped log archives.
                ComApplication.isCallActive();
                String logcatZipPath = getString(R.string.defval_logcat_zip_pathname);
                FileUtils.getStorageFile(SendLogActivity.this, logcatZipPath).delete();
                ComApplication.isCallActive();
                String crashZipPath = getString(R.string.defval_crash_zip_pathname);
                FileUtils.getStorageFile(SendLogActivity.this, crashZipPath).delete();
            }
        });
        // Does nothing, so the dialog just closes.
        builder.setNegativeButton(CallbackBridge.strings.noLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }

    /**
     * Create a dialog to prompt user input.
     *
     * @return Dialog created
     */
    private Dialog createSendLogDialog() {
		// The message is plain text followed by an HTML anchor whose target and label both come
		// from string resources.
		Editable dialogMessage = Editable.Factory.getInstance().newEditable(getText(R.string.com0302_send_check_dlg_1));
		String linkForm = "<a href=\"" + getString(R.string.com0302_send_check_dlg_2) + "\">"
				+ getString(R.string.com0302_send_check_dlg_3) + "</a>";
		appendHtml(dialogMessage, linkForm);

		AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(dialogMessage)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String subject = getString(R.string.com0302_mail_subject);
                        String body = getString(R.string.com0302_mail_body);
                        String sender_address;
                        // Prefers the first alternative service code as the sender. Only when it
                        // is empty is the stored mail address used.
                        String carrierCode = ServiceCodeManager.getInstance().getFirstAlternativeCode();
                        if (!TextUtils.isEmpty(carrierCode)) {
                            sender_address = carrierCode;
                        } else {
                            // Decrypt the stored mail address
                            sender_address = getStoredPref("pref_mail_addr", CallbackBridge.strings.defaultMailAddress());
                        }
                        // Decrypt the stored password
                        String password = getStoredPref("pref_mail_password", CallbackBridge.strings.defaultMailPassword());
                        logRecorder.sendLogs(subject, body, sender_address, password);
                    }
                })
                .setNeutralButton(R.string.common_cancel, null)
                .create();
		// The message view exists only once the dialog is shown, so the link handling is attached
		// in onShow.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				TextView msg = ((Dialog) dialogInterface).findViewById(android.R.id.message);

				// - Attach Method to treat link in the message.
				msg.setMovementMethod(LinkMovementMethod.getInstance());

				// - Measure and treat touch event by ourself, then we can catch exception when it happens.
				msg.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent event) {
						try {
							return view.onTouchEvent(event);
						}
						catch (Throwable tr) {
							Logger.error(TAG, "failed to start web browser. ", tr);
						}
						// Returns true after a failure so the touch still counts as handled.
						return true;
					}
				});
			}
		});
		return dialog;
    }

    /**
     * Create a dialog to prompt user input.
     *
     * @return Dialog created
     */
    private Dialog createStartLogDialog() {
        return new AlertDialog.Builder(this)
                .setMessage(R.string.com0302_start_check_dlg)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checkbox is checked only after recording starts from this
                        // confirmation. The click handler in onPreferencesReady always unchecks
                        // it.
                        logRecorder.startRecording();

                        CheckBoxPreference startPreference = (CheckBoxPreference) getPreferenceByKey("pref_log_start");
                        startPreference.setChecked(true);
                    }
                })
                .setNeutralButton(R.string.common_cancel, null)
                .create();
    }

    /**
     * Get a decrypted preference value(string type).
     *
     * @param key preference key
     * @param valResId preference default value id
     * @return a decrypted preference value
     */
    private String getStoredPref(String key, int valResId) {
        // Reads the string from the default shared preferences, falling back to the resource
        // default, and passes either one through decryptFieldValue.
        return SettingsStore.decryptFieldValue(PreferenceManager.getDefaultSharedPreferences(
                this).getString(key, getString(valResId)));
    }

    /**
     * Synchronize UI with max number of log files.
     *
     * @param key preference key
     * @param defKey setting key
     * @param updateSettings flag to update settings store
     * @return an integer value of selected preference value
     */
    private int syncMaxFilesPref(String key, int defKey, boolean updateSettings) {
        // Works in two directions. When updateSettings is false, it loads the value from the
        // settings into the preference. When it is true, it writes the preference's value into the
        // settings. Both update the summary. For example, a stored 5 becomes the encrypted value
        // "5", decrypts to 5, and the summary shows the matching entry label or "5". It returns -1
        // when the preference is missing.
        SecureListPreference maxFilePref = (SecureListPreference) getPreferenceByKey(key);
        int maxFileValue = -1;
        if (maxFilePref != null) {
            if (!updateSettings) {  // if pref value refresh
                // Get encrypted data from settings and decrypt it.
                maxFilePref.setEncryptedValue(Integer.toString(logSettings.readInt(ConfigAccessor.LOG_SECTION, defKey)));
            }
            // Decrypt encrypted value.
            maxFileValue = Integer.parseInt(maxFilePref.getDecryptedValue());
            // Fall back to the raw value when no entry is available.
            if (maxFilePref.getEntry() != null) {
                maxFilePref.setSummary(maxFilePref.getEntry().toString());
            } else {
                maxFilePref.setSummary(String.valueOf(maxFileValue));
            }
            if (updateSettings) {   // Command: write to settings
                logSettings.setInt(ConfigAccessor.LOG_SECTION, defKey,
                        maxFileValue);
                CommonUtil.logSetting(this, ConfigAccessor.LOG_SECTION, defKey);
            }
        }
        return maxFileValue;
    }

	@Override
	public void onPreferencesReady() {
        logRecorder = new MailLogRecorder(this);
        logRecorder.setListener(this);
        logRecorder.setActive(true);

        getPreferenceByKey("pref_log_start").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // A click either stops recording and unchecks the box, or keeps it
                        // unchecked and asks for confirmation through dialog 2. Each branch
                        // returns false.
                        if (logRecorder.isRecording()) {
                            logRecorder.stopRecording();
                            ((CheckBoxPreference) preference).setChecked(false);
                        } else {
                            ((CheckBoxPreference) preference).setChecked(false);
                            CommonDialogFragment.showActivityDialog(SendLogActivity.this, 2, null);
                        }
                        return false;
                    }
                });

        getPreferenceByKey("pref_log_clear").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        CommonDialogFragment.showActivityDialog(SendLogActivity.this, 1, null);
                        return false;
                    }
                });

        getPreferenceByKey("pref_log_send").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        CommonDialogFragment.showActivityDialog(SendLogActivity.this, 3, null);
                        return false;
                    }
                });

        // The inquiry web form category is shown only when no current service code is set.
        String serviceCode = ServiceCodeManager.getInstance().getCurrentServiceCode();
        boolean isServiceCodeEmpty = TextUtils.isEmpty(serviceCode);
        PreferenceCategory inquiryWebForm = (PreferenceCategory) getPreferenceByKey("pref_category_inquiry_web_form");
        inquiryWebForm.setVisible(isServiceCodeEmpty);

        getPreferenceByKey("pref_inquiry_web_form").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
						String url = getString(R.string.defval_inquiry_web_form_url);
						// An empty URL resource is logged and the click is ignored.
						if (url.length() == 0) {
							Logger.warn(TAG, "Illegal URL");
							return false;
						}
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // If no activity can open the URL, dialog 4 tells the user no browser is
                        // available.
                        try {
                            startActivity(i);
                        } catch (Exception e) {
                            Logger.warn(TAG, "Activity not found");
							CommonDialogFragment.showActivityDialog(SendLogActivity.this, 4, null);
                        }

                        return false;
                    }
                });
	}

    @Override
    public Dialog createDialog(int id, Bundle args, CommonDialogFragment dialogFragment) {
        // Ids: 1 clear logs, 2 start recording, 3 send logs, 4 no browser. Any other id goes to
        // the base class.
        switch (id) {
            case 1:
                return createClearLogDialog();
            case 2:
                return createStartLogDialog();
            case 3:
                return createSendLogDialog();
            case 4:
                // The no-browser warning can be closed only with its button.
                dialogFragment.setCancelable(false);
                return createNoBrowserDialog();
            default:
                return super.createDialog(id, args, dialogFragment);
        }
    }

	@Override
	public void onRefresh(boolean isLogRecorderReady) {
        Logger.debug(TAG, "onRefresh: ready=[" + isLogRecorderReady + "]");
        if (isLogRecorderReady) {
            CheckBoxPreference startPref = (CheckBoxPreference) getPreferenceByKey(
                    "pref_log_start");
            if (logRecorder.isRecording() || logRecorder.hasLogs()) {
                startPref.setEnabled(true);
            } else {
                startPref.setEnabled(false);
            }
            startPref.setChecked(logRecorder.isRecording());

            syncMaxFilesPref("pref_log_max_files", ConfigKeys.LOG_MAX_FILES,
                    false);
            SecureListPreference filePref= (SecureListPreference) getPreferenceByKey(
                    "pref_log_max_files");
            if (logRecorder.hasLogs()) {
                filePref.setEnabled(true);
            } else {
                filePref.setEnabled(false);
            }

            Preference clearPref = getPreferenceByKey("pref_log_clear");
            if (logRecorder.isClearable()) {
                // Logs cannot be cleared while recording is running.
                clearPref.setEnabled(logRecorder.isRecording() ? false : true);
            } else {
                clearPref.setEnabled(false);
            }

            Preference sendPref = getPreferenceByKey("pref_log_send");
            if (logRecorder.hasLogs()) {
                sendPref.setEnabled(true);
            } else {
                sendPref.setEnabled(false);
            }
        } else {
            Logger.warn(TAG, "logcat recorder is not ready");
            getPreferenceByKey("pref_log_start").setEnabled(false);
            getPreferenceByKey("pref_log_clear").setEnabled(false);
            getPreferenceByKey("pref_log_send").setEnabled(false);
        }
	}

	@Override
    public void onCreate(final Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

        setPreferenceFragment(R.xml.pref_com0302);
        logSettings = new SettingsHandler(this);
	}

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");

        if (logRecorder != null) {
            logRecorder.setActive(false);
            logRecorder.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.debug(TAG, "onPause");
        super.onPause();

        // Unregister the listener when activity is not visible.
        PreferenceManager.getDefaultSharedPreferences(this).
                unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();

        // Register the listener while this activity is in foreground.
        PreferenceManager.getDefaultSharedPreferences(this).
                registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Logger.debug(TAG, "onSharedPreferenceChanged; key=[" + key + "]");

        // Only the max-files key is handled, and it is saved with updateSettings true, so a new
        // list choice reaches the log settings.
        if ("pref_log_max_files".equals(key)) {
            // Synchronize the settings with the selected entry
            syncMaxFilesPref(key, ConfigKeys.LOG_MAX_FILES, true);
        }
    }
}
