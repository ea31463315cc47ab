package com.altaria.android.ims.call.util;

import android.content.Context;
import android.text.TextUtils;

import app.calling.CommonUtil;
import app.ims.service.SettingsHandler;
import config.ConfigAccessor;
import config.ConfigKeys;

/**
 * Settings of the version check.
 */
public class CallUtil {

    /** The version check can run only when a version check URL is set. */
    public static boolean isAvailable(Context context) {
        return !TextUtils.isEmpty(CommonUtil.getDefaultSettingString(context, ConfigKeys.VERSION_CHECK_URL));
    }

    /** Milliseconds between two version checks. */
    public static long getVersionCheckInterval(Context context) {
        return new SettingsHandler(context).readLong(ConfigAccessor.CONFIG_NAME, ConfigKeys.VERSION_INTERVAL);
    }
}
