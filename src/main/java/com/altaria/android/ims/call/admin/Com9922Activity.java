/*
 * Configures the parent debug-settings screen by supplying its preference XML, its log tag and one
 * preference key for each hook. The parent decides how each hook's key is used, so a key's
 * handling is set by the hook that returns it. syncAllPreferences only delegates to the parent.
 */
package com.altaria.android.ims.call.admin;

import com.altaria.android.ims.call.CallbackBridge;

public class Com9922Activity extends BaseDebugAppSettingsActivity {
    @Override
    protected String getListPrefKey() {
        return "pref_logcat_filter_level";
    }

    @Override
    protected String getTextPrefKey() {
        return "pref_mail_addr";
    }

    @Override
    protected String getSummaryPrefKey() {
        return "pref_mail_password";
    }

    @Override
    protected String getRangedPrefKey() {
        return "pref_service_recovery_interval";
    }

    @Override
    protected String getLevelPrefKey() {
        return "pref_crash_max_files";
    }

    @Override
    protected String getTimerPrefKey() {
        return "pref_logcat_filter_tags";
    }

    @Override
    protected String getIntPrefKey() {
        return "pref_logcat_max_files";
    }

    @Override
    protected String getPortPrefKey() {
        return "pref_logcat_max_size";
    }

    @Override
    protected int getPreferenceXmlResId() {
        // The XML resource id is resolved through CallbackBridge each time the parent asks for it.
        return CallbackBridge.ConfigProvider.debugAppSettingsXml();
    }

    @Override
    protected String getBeaglePrefKey() {
        return "pref_log_level";
    }

    @Override
    protected String getLogTag() {
        return "Com9922Activity";
    }

    @Override
    protected String getEnablePrefKey() {
        return "pref_firebase_enabled";
    }

    @Override
    protected void syncAllPreferences() {
        super.syncAllPreferences();
    }
}
