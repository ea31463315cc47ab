package com.altaria.android.ims.call;

/**
 * The preference screen of the ringtone settings. CallbackBridge.ConfigProvider holds the other
 * screens; its getPreferenceXml is the app settings screen.
 */
public final class ConfigProvider {
    private ConfigProvider() {
    }

    public static int getPreferenceXml() {
        return CallbackBridge.xmlIds.getPrefCom0106();
    }
}
