/*
 * Lets the user register answer conditions: either "all", or "select" with any of unreachable,
 * busy and no-response, plus a no-response timeout chosen from a list. Preference changes are
 * written to MemoryCache through storePreferenceValue, and loadPreferences and updateButtonState
 * read them back from there. The register button shows error dialog 2 when no-response is checked
 * without a timeout, otherwise confirm dialog 0, whose OK runs saveAnswerCondition to start
 * SccCallAction.ANSWER_CONDITION with or without the conditions. The keys are static fields filled
 * from string resources in initKeys, and every other method here reads them, so initKeys must run
 * first.
 */
package com.garrebex.voip.android.smartpbx.setting.scc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.util.RadioButtonPreference;

import app.cache.MemoryCache;
import app.log2.CommonDialogFragment;

/**
 * 回答条件設定のアクティビティ.
 */
public class RegistAnswerConditionActivity
        extends SccActivity {

    public static final String TAG = RegistTransferConditionActivity.class.getSimpleName();

    /** 回答条件：すべて */
    private static String allKey;
    /** 回答条件：選択*/
    private static String selectKey;
    /** 回答条件：通話不可 */
    private static String unreachableKey;
    /** 回答条件：話し中 */
    private static String busyKey;
    /** 回答条件：無応答 */
    private static String noResponseKey;
    /** 無応答タイムアウト値 */
    private static String timeoutKey;

    /**
     * (無応答)タイムアウトの配列インデックスに対してサマリ文字列を取得する。
     * @param which タイムアウトの配列インデックス。-1はデフォルト設定とする。
     * @return サマリ文字列
     */
    private String timeoutSummary(int which) {
        // -1 means no timeout has been chosen and shows the default text; any other value must be
        // a valid index into scc_call_timeout_entries.
        if (which == -1) {
            return getString(R.string.scc06_no_response_timeout_default);
        } else {
            return getResources().getStringArray(R.array.scc_call_timeout_entries)[which];
        }
    }

    /**
     * 画面で選択された回答条件で回答条件設定を実施する。
     */
    private void saveAnswerCondition() {

        // Conditions are sent only in "select" mode, with the three flags read from the checkboxes
        // on screen.
        if (selectKey.equals(RadioButtonPreference.getSelectedKey())) {
            final boolean unreachable = ((CheckBoxPreference) getPreferenceByKey(unreachableKey)).isChecked();
            final boolean busy = ((CheckBoxPreference) getPreferenceByKey(busyKey)).isChecked();
            final boolean noResponse = ((CheckBoxPreference) getPreferenceByKey(noResponseKey)).isChecked();
            // The cached value is the index picked in dialog 1, and it is used on
            // scc_call_timeout_vals, so the entries and values arrays must line up by index; for
            // example, picking entry 2 sends scc_call_timeout_vals[2].
            final int timeoutIndex = MemoryCache.getOrDefault(timeoutKey, -1);
            // The timeout is -1 when no-response is unchecked or no index is cached, even if a
            // timeout was picked earlier.
            final int timeout = (noResponse && timeoutIndex != -1) ? getResources().getIntArray(
                    R.array.scc_call_timeout_vals)[timeoutIndex]
                    : -1;
            SccCallAction.ANSWER_CONDITION.startWithCondition(RegistAnswerConditionActivity.this,
                    unreachable, busy, noResponse, timeout);
        } else {
            // With "all" selected, or any other key, the action starts with no conditions.
            SccCallAction.ANSWER_CONDITION.start(RegistAnswerConditionActivity.this);
        }

    }

    /** {@inheritDoc} */
    @Override
    protected int getPreferenceXml() {
        return R.xml.pref_scc06;
    }

    /** {@inheritDoc} */
    @Override
    protected void updateButtonState() {
        // Enabling requires that a call can be made and that a radio option is selected.
        boolean isEnable = isCallReady();
        if (RadioButtonPreference.getSelectedKey() == null) {
            isEnable = false;
        }
        // In "select" mode at least one of the three cached flags must be true; for example, all
        // three false disables the button even when a call is ready.
        if (selectKey.equals(RadioButtonPreference.getSelectedKey())) {
            // 回答条件が1つも選択されていなければ無効
            isEnable &= MemoryCache.getOrDefault(unreachableKey, false)
                    | MemoryCache.getOrDefault(busyKey, false)
                    | MemoryCache.getOrDefault(noResponseKey, false);
        }
        findViewById(android.R.id.button1).setEnabled(isEnable);
    }

    /** {@inheritDoc} */
    @Override
    public Dialog createDialog(final int id, final Bundle vargs, final CommonDialogFragment dialog) {
        switch (id) {
        case 0: {
            // Confirmation dialog: OK runs saveAnswerCondition, and the neutral cancel button only
            // closes the dialog.
            return new AlertDialog.Builder(this).setTitle(R.string.scc06_regist_dlg_title)
                    .setMessage(R.string.scc06_regist_dlg_message)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            saveAnswerCondition();
                        }
                    }).setNeutralButton(R.string.common_cancel, null).create();
        }
        case 1: {
            // The tapped list position is cached as the timeout index and shown at once as the
            // preference summary.
            return new AlertDialog.Builder(this).setTitle(R.string.scc06_no_response_timeout_dialog_title)
                    .setItems(R.array.scc_call_timeout_entries, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            storePreferenceValue(timeoutKey, which);
                            getPreferenceByKey(timeoutKey).setSummary(timeoutSummary(which));
                        }
                    }).create();
        }
        case 2: {
            // Error dialog shown by the register button when no-response is checked but no timeout
            // is cached.
            return new AlertDialog.Builder(this).setMessage(R.string.scc06_no_response_timeout_error_message)
                    .setNeutralButton(R.string.scc06_button_close, null).create();
        }
        default:
            return super.createDialog(id, vargs, dialog);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void initKeys() {
        // The keys come from string resources, so they are known only once a Context exists.
        allKey = getString(R.string.scc06_key_all);
        selectKey = getString(R.string.scc06_key_select);
        unreachableKey = getString(R.string.scc06_key_unreachable);
        busyKey = getString(R.string.scc06_key_busy);
        noResponseKey = getString(R.string.scc06_key_no_response);
        timeoutKey = getString(R.string.scc06_key_timeout);
    }

    /** {@inheritDoc} */
    @Override
    protected void loadPreferences() {
        // "all" wins if both cached flags are true; if neither is true, no option is selected and
        // the register button stays disabled.
        if (MemoryCache.getOrDefault(allKey, false)) {
            ((RadioButtonPreference) getPreferenceByKey(allKey)).selectKey();
        } else if (MemoryCache.getOrDefault(selectKey, false)) {
            ((RadioButtonPreference) getPreferenceByKey(selectKey)).selectKey();
        }
        ((CheckBoxPreference) getPreferenceByKey(unreachableKey))
                .setChecked(MemoryCache.getOrDefault(unreachableKey, false));
        ((CheckBoxPreference) getPreferenceByKey(busyKey)).setChecked(MemoryCache.getOrDefault(busyKey, false));
        ((CheckBoxPreference) getPreferenceByKey(noResponseKey)).setChecked(MemoryCache.getOrDefault(noResponseKey,
                false));
        // A timeout never chosen reads as -1 and shows the default summary.
        final int timeoutIndex = MemoryCache.getOrDefault(timeoutKey, -1);
        getPreferenceByKey(timeoutKey).setSummary(timeoutSummary(timeoutIndex));
    }

    /** {@inheritDoc} */
    @Override
    protected void bindListeners() {
        // The click selects this radio option; returning false leaves the click unhandled, so
        // default preference handling still runs.
        getPreferenceByKey(allKey).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                ((RadioButtonPreference) preference).selectKey();
                return false;
            }
        });
        // Change events for both radio options go to this activity's own listener.
        getPreferenceByKey(allKey).setOnPreferenceChangeListener(this);
        getPreferenceByKey(selectKey).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                ((RadioButtonPreference) preference).selectKey();
                return false;
            }
        });
        getPreferenceByKey(selectKey).setOnPreferenceChangeListener(this);
        // Each checkbox change is cached before the button state is recomputed, because
        // updateButtonState reads the cache, not the checkbox; returning true accepts the change.
        getPreferenceByKey(unreachableKey).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                storePreferenceValue(preference.getKey(), newValue);
                updateButtonState();
                return true;
            }
        });
        getPreferenceByKey(busyKey).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                storePreferenceValue(preference.getKey(), newValue);
                updateButtonState();
                return true;
            }
        });
        getPreferenceByKey(noResponseKey).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                storePreferenceValue(preference.getKey(), newValue);
                updateButtonState();
                return true;
            }
        });
        // Tapping the timeout opens list dialog 1 instead of changing a value directly.
        getPreferenceByKey(timeoutKey).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                CommonDialogFragment.showActivityDialog(RegistAnswerConditionActivity.this, 1, null);
                return false;
            }
        });
        setButtonTitle(R.string.scc06_button_regist);
        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (selectKey.equals(RadioButtonPreference.getSelectedKey())) {
                    // This check uses whether a cache entry exists, while saveAnswerCondition
                    // reads a missing entry as -1.
                    if (((CheckBoxPreference) getPreferenceByKey(noResponseKey)).isChecked()
                            && MemoryCache.get(timeoutKey) == null) {
                        CommonDialogFragment.showActivityDialog(RegistAnswerConditionActivity.this, 2, null);
                        return;
                    }
                }
                // Every path that passes the check asks for confirmation before anything is saved.
                CommonDialogFragment.showActivityDialog(RegistAnswerConditionActivity.this, 0, null);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Only defers to the parent; setup goes through the overridden initKeys, loadPreferences
        // and bindListeners methods.
        super.onCreate(savedInstanceState);
    }
}
