package app.config;

/**
 * config.ConfigKeys with the static name lookup under the name its callers use. The lookup cannot
 * sit in config.ConfigKeys itself, whose subclass VoIPConfig has an instance getKeyName(int).
 */
public abstract class ConfigKeys extends config.ConfigKeys {

    private ConfigKeys() {
        super(null, null);
    }

    public static String getKeyName(int key) {
        return keyName(key);
    }
}
