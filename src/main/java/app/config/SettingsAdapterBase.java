package app.config;

import android.content.Context;

import config.ConfigKeys;

/**
 * Base of the settings adapter registered as global 12. It seeds the settings store with the
 * bundled defaults (initSettings, part of the app's initial settings) and loads the stored values
 * into the config it was made for (applySettings, when the IMS service process starts).
 */
public abstract class SettingsAdapterBase {
    protected final Context context;
    protected final ConfigKeys config;

    protected SettingsAdapterBase(Context context, ConfigKeys config) {
        this.context = context;
        this.config = config;
    }

    public abstract void initSettings();

    public abstract void applySettings();
}
