package com.altaria.android.ims.call.util;

import android.content.Context;

import app.calling.CommonUtil;
import app.device.DeviceModeChecker;
import config.ConfigKeys;

/**
 * Settings of the web portal: its address over the internet or, in VPN mode, over the closed
 * network, its HTTP authentication, and the newest version code already made known to the user.
 */
public class WebPortalSettings {

    public static String getDefaultUrl(Context context) {
        return CommonUtil.getDefaultSettingString(context, ConfigKeys.VERSION_UP_URL);
    }

    public static String getAlternateUrl(Context context) {
        return CommonUtil.getDefaultSettingString(context, ConfigKeys.VERSION_UP_URL2);
    }

    public static boolean useAlternateUrl(Context context) {
        return DeviceModeChecker.isAltMode(context);
    }

    public static String getAuthUser(Context context) {
        return CommonUtil.getDefaultSettingString(context, ConfigKeys.VERSION_NAME);
    }

    public static String getAuthPassword(Context context) {
        return CommonUtil.getDefaultSettingString(context, ConfigKeys.VERSION_PASS);
    }

    public static int getNotifiedVersionCode(Context context) {
        return CommonUtil.getDefaultSettingInt(context, ConfigKeys.VERSION_INFO_CODE);
    }

    public static void setNotifiedVersionCode(Context context, int versionCode) {
        CommonUtil.setDefaultSettingInt(context, ConfigKeys.VERSION_INFO_CODE, versionCode);
    }
}
