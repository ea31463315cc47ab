/*
 * Binds a debug settings screen to SettingsHandler. Each preference key comes from a subclass and
 * maps to one config entry, and a sync helper either loads the stored value into the widget or
 * writes the widget's value back. syncAllPreferences runs every key in load mode once the
 * preferences are ready. While the screen is between onResume and onPause, the SharedPreferences
 * listener runs each changed key in store mode. Summaries show the current value, with "
 * (default)" appended when it equals what SettingsHandler's get methods return, and some stores
 * have side effects on Logger, the service and push handling.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;

import config.ConfigAccessor;
import config.ConfigKeys;

import app.crash.CrashHandler;
import app.ims.service.SettingsHandler;
import app.log2.LogLevels;
import app.log2.Logger;

import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.util.SecureListPreference;

import restart.ServiceRestarter;

public abstract class BaseDebugAppSettingsActivity extends BasePreferenceActivity implements ConfigAccessor {
    /**
     * Created in onCreate; every sync helper reads and writes through it, so no helper may run
     * before onCreate.
     */
    protected SettingsHandler settings;
    /**
     * One listener instance, so that onPause unregisters the same object that onResume registered.
     */
    private SettingsChangeListener listener = new SettingsChangeListener();
    /** True while the ranged field's text is being rewritten, so the listener ignores that change. */
    private boolean updatingText;

    protected abstract String getLogTag();

    protected abstract int getPreferenceXmlResId();

    /**
     * Each get*PrefKey must return a distinct key: onPreferenceKeyChanged tests them in a fixed
     * order and the first match wins.
     */
    protected abstract String getBeaglePrefKey();
    protected abstract String getLevelPrefKey();

    protected abstract String getIntPrefKey();
    protected abstract String getPortPrefKey();
    protected abstract String getRangedPrefKey();
    protected abstract String getListPrefKey();
    protected abstract String getTimerPrefKey();
    protected abstract String getEnablePrefKey();

    protected abstract String getTextPrefKey();
    protected abstract String getSummaryPrefKey();

    /**
     * The log-level list is held encrypted in the "beagle" section. In load mode the stored
     * encrypted string goes to the widget. In both modes the decrypted value drives the summary.
     * In store mode that value is applied to Logger at once and then saved.
     */
    private void syncBeaglePreference(boolean showat_store) {
        SecureListPreference lp = (SecureListPreference) getPreferenceByKey(getBeaglePrefKey());
        if (null == lp) {
            return;
        }

        if (!showat_store) {
            String encrypted = settings.readString("beagle", 1114113);
            lp.setEncryptedValue(encrypted);
        }

        String dftLevel = settings.getString("beagle", 1114113);
        String beagleLevel = lp.getDecryptedValue();
        if (TextUtils.equals(beagleLevel, dftLevel)) {
            lp.setSummary(beagleLevel + " (default)");
        } else {
            lp.setSummary(beagleLevel);
        }

        if (showat_store) {
            Logger.setLevel(LogLevels.parseLogLevel(beagleLevel));

            settings.setString("beagle", 1114113, beagleLevel);
        }
    }

    /**
     * Returns the value in effect, or -1 when the preference is absent. Empty or unparsable text
     * falls back to the settings.getInt default, and the summary then shows that default. For
     * example, with default 5 and text "abc", the summary becomes "5 (default)" and 5 is stored,
     * but the widget text itself is not rewritten.
     */
    private int syncIntPreference(String prefKey, int cfgKey, boolean showat_store) {
        int ival = -1;
        EditTextPreference ep = (EditTextPreference) getPreferenceByKey(prefKey);
        if (null == ep) {
            return ival;
        }

        if (!showat_store) {
            ival = settings.readInt(SECTION, cfgKey);
            ep.setText(Integer.toString(ival));
        }

        int dft_ival = settings.getInt(SECTION, cfgKey);
        String sval = ep.getText();
        if (TextUtils.isEmpty(sval)) {
            sval = Integer.toString(dft_ival);
        }
        try {
            ival = Integer.valueOf(sval);
        } catch (NumberFormatException e) {
            ival = dft_ival;
            sval = Integer.toString(ival);
        }
        if ((ival == dft_ival)) {
            ep.setSummary(sval + " (default)");
        } else {
            ep.setSummary(sval);
        }

        if (showat_store) {
            settings.setInt(SECTION, cfgKey, ival);
        }

        return ival;
    }

    /**
     * Works like syncIntPreference, but clamps to 0..9999 and always writes the normalized number
     * back into the widget. With default 100, "12345" and "-1" both become 100, "abc" stays 100,
     * and "42" stays 42.
     */
    private int syncRangedIntPreference(String prefKey, int cfgKey,
                                    boolean showat_store) {
        int ival = -1;
        EditTextPreference ep = (EditTextPreference) getPreferenceByKey(prefKey);
        if (null == ep) {
            return ival;
        }
        if (!showat_store) {
            ival = settings.readInt(SECTION, cfgKey);
            ep.setText(Integer.toString(ival));
        }

        int dft_ival = settings.getInt(SECTION, cfgKey);

        String sval = ep.getText();
        // Preset so that a parse failure, including empty or null text, leaves the default in
        // place.
        ival = dft_ival;
        try {
            ival = Integer.valueOf(sval);
        } catch (NumberFormatException e) {
            // ignore.
        }

        if (ival > 9999 || ival < 0) {
            ival = dft_ival;
        }

        sval = Integer.toString(ival);
        // Without the flag, this write would come back through the listener as another store, and
        // for this key that also restarts the service a second time.
        updatingText = true;
        try {
            ep.setText(sval);
        } finally {
            updatingText = false;
        }

        if ((ival == dft_ival)) {
            ep.setSummary(sval + " (default)");
        } else {
            ep.setSummary(sval);
        }

        if (showat_store) {
            settings.setInt(SECTION, cfgKey, ival);
        }

        return ival;
    }

    /**
     * No parsing or validation: whatever text the widget holds is stored as it is, including an
     * empty string. TextUtils.equals counts two nulls as equal, so a null value with a null
     * default is also labelled default.
     */
    private void syncStringPreference(String prefKey, int cfgKey,
                                      boolean showat_store) {
        EditTextPreference ep = (EditTextPreference) getPreferenceByKey(prefKey);
        if (null == ep) {
            return;
        }

        if (!showat_store) {
            String value = settings.readString(SECTION, cfgKey);
            ep.setText(value);
        }

        String dft_value = settings.getString(SECTION, cfgKey);
        String value = ep.getText();
        if ((TextUtils.equals(value, dft_value))) {
            ep.setSummary(value + " (default)");
        } else {
            ep.setSummary(value);
        }

        if (showat_store) {
            settings.setString(SECTION, cfgKey, value);
        }
    }

    /**
     * The default check compares the decrypted value, but the summary shows the selected item's
     * display entry instead.
     */
    private void syncListPreference(boolean showat_store) {
        SecureListPreference lp = (SecureListPreference) getPreferenceByKey(getListPrefKey());
        if (null == lp) {
            return;
        }

        if (!showat_store) {
            String mStateString = settings.readString(SECTION, ConfigKeys.CFG_LIST_VALUE);
            lp.setEncryptedValue(mStateString);
        }

        String dftStr = settings.getString(SECTION, ConfigKeys.CFG_LIST_VALUE);
        String value = lp.getDecryptedValue();
        String sval = lp.getEntry().toString();
        if ((TextUtils.equals(value, dftStr))) {
            lp.setSummary(sval + " (default)");
        } else {
            lp.setSummary(sval);
        }

        if (showat_store) {
            settings.setString(SECTION, ConfigKeys.CFG_LIST_VALUE, value);
        }
    }

    /**
     * Sets no summary and no default marker. Load mode takes the state from settings.isEnabledFor,
     * and store mode saves the checkbox through setBoolean. Protected, so subclasses can call it
     * for their own keys.
     */
    protected void syncCheckBoxPreference(String prefKey, int cfgKey, boolean showat_store) {
        CheckBoxPreference cbp = (CheckBoxPreference) getPreferenceByKey(prefKey);
        if (null == cbp) {
            return;
        }

        if (showat_store) {
            boolean checked = cbp.isChecked();
            settings.setBoolean(SECTION, cfgKey, checked);

        } else {
            boolean checked = settings.isEnabledFor(SECTION, cfgKey);
            cbp.setChecked(checked);
        }
    }

    /**
     * Initial population: every key is loaded from settings in load mode.
     */
    @Override
    public void onPreferencesReady() {
        syncAllPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(getLogTag(), "onCreate");
        super.onCreate(savedInstanceState);

        // Assigned before the fragment is set up, since loading the preferences reads through it.
        settings = new SettingsHandler(this);
        setPreferenceFragment(getPreferenceXmlResId());
    }

    @Override
    public void onPause() {
        Logger.log(getLogTag(), "onPause");
        super.onPause();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onResume() {
        Logger.log(getLogTag(), "onResume");
        super.onResume();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Only edits made while the screen is in the foreground are stored.
        pref.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Turns each user edit into a store-mode sync of that one key.
     */
    private class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
            Logger.log(getLogTag(), "onSharedPreferenceChanged; key=[" + key + "]");
            // SharedPreferences reports a null key when preferences are cleared, and there is then
            // no single entry to sync.
            if (null == key) {
                return;
            }
            if (updatingText) {
                return;
            }

            onPreferenceKeyChanged(pref, key, true);
        }
    }

    /**
     * Dispatches one key to its sync helper: showat_store false loads config into the widget, and
     * true saves the widget into config. Unmatched keys do nothing. Service restart and push setup
     * run only on store.
     */
    protected void onPreferenceKeyChanged(SharedPreferences pref, String key, boolean showat_store) {
        // Log level
        if (getBeaglePrefKey().equals(key)) {
            syncBeaglePreference(showat_store);
            return;
        }

        if (getLevelPrefKey().equals(key)) {
            // Stored under CFG_MAX_FILES and handed to CrashHandler in both load and store mode;
            // an absent preference passes -1.
            int maxCnt = syncIntPreference(key, ConfigKeys.CFG_MAX_FILES, showat_store);
            CrashHandler.setMaxFiles(maxCnt);
            return;
        }

        // Int config
        if (getIntPrefKey().equals(key)) {
            syncIntPreference(key, ConfigKeys.CFG_INT_VALUE, showat_store);
            return;
        }

        if (getPortPrefKey().equals(key)) {
            syncIntPreference(key, ConfigKeys.CFG_PORT, showat_store);
            return;
        }

        if (getListPrefKey().equals(key)) {
            syncListPreference(showat_store);
            return;
        }

        if (getTimerPrefKey().equals(key)) {
            syncStringPreference(key, ConfigKeys.CFG_TIMER, showat_store);
            return;
        }

        // The text and summary keys only mirror their text into the summary; nothing is read from
        // or written to settings.
        if (getTextPrefKey().equals(key)) {
            syncSummary(key);

            return;
        }

        if (getSummaryPrefKey().equals(key)) {
            syncSummary(key);

            return;
        }

        if (getRangedPrefKey().equals(key)) {
            syncRangedIntPreference(key, ConfigKeys.CFG_RANGED_VALUE, showat_store);

            // Restarts only on a real store, so the initial load never restarts the service.
            if (showat_store) {
                ServiceRestarter.restart(this);
            }
            return;
        }

        if (getEnablePrefKey().equals(key)) {
            syncCheckBoxPreference(key, ConfigKeys.CFG_ENABLE, showat_store);
            if (showat_store) {
                // Requires the application object to be a BaseComApplication; otherwise this cast
                // throws.
                BaseComApplication app = (BaseComApplication) getApplicationContext();
                app.getPushHandler().setupFirebaseFunctions();
            }
        }
    }

    /**
     * Runs load mode for all ten keys in a fixed order. A preference missing from the XML is
     * skipped by its helper's null check.
     */
    protected void syncAllPreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        onPreferenceKeyChanged(pref, getBeaglePrefKey(), false);
        onPreferenceKeyChanged(pref, getLevelPrefKey(), false);
        onPreferenceKeyChanged(pref, getIntPrefKey(), false);
        onPreferenceKeyChanged(pref, getPortPrefKey(), false);
        onPreferenceKeyChanged(pref, getListPrefKey(), false);
        onPreferenceKeyChanged(pref, getTimerPrefKey(), false);
        onPreferenceKeyChanged(pref, getTextPrefKey(), false);
        onPreferenceKeyChanged(pref, getSummaryPrefKey(), false);
        onPreferenceKeyChanged(pref, getRangedPrefKey(), false);
        onPreferenceKeyChanged(pref, getEnablePrefKey(), false);
    }

    /**
     * The summary mirrors the raw text, with no default marker and no storage.
     */
    protected void syncSummary(String prefKey) {
        EditTextPreference tp = (EditTextPreference) getPreferenceByKey(prefKey);
        if (null == tp) {
            return;
        }

        String sval = tp.getText();
        tp.setSummary(sval);
    }
}
