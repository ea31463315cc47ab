package config;

/**
 * The enabler id (settings group) of the VoIP client's own settings, the keys in ConfigKeys, under
 * each name its callers use. Implementing this interface gives the names without qualification.
 */
public interface ConfigAccessor {

    String CONFIG_NAME = "voip";

    String ALIAS_NAME = CONFIG_NAME;
    String CALL_GROUP = CONFIG_NAME;
    String CALL_QUALITY_KEY = CONFIG_NAME;
    String CONFIG_KEY_SERVICE = CONFIG_NAME;
    String CONFIG_SECTION = CONFIG_NAME;
    String DEFAULT_SECTION = CONFIG_NAME;
    String ENABLER_ID = CONFIG_NAME;
    String GROUP_NAME = CONFIG_NAME;
    String LOG_SECTION = CONFIG_NAME;
    String NAMESPACE = CONFIG_NAME;
    String PUSH_CALL_SECTION = CONFIG_NAME;
    String SECTION = CONFIG_NAME;
    String SERVICE_NAME = CONFIG_NAME;
    String SETTINGS_GROUP = CONFIG_NAME;
    String SETTINGS_NAME = CONFIG_NAME;
    String SETTINGS_SECTION = CONFIG_NAME;
    String STORE = CONFIG_NAME;
    String callSettings = CONFIG_NAME;
    String domain = CONFIG_NAME;
    String prefsGroup = CONFIG_NAME;
    String prefsName = CONFIG_NAME;
    String settingName = CONFIG_NAME;

    /**
     * The stored name of a key of this group, for example "S_TEL_NO".
     */
    default String getKeyName(int key) {
        return ConfigKeys.keyName(key);
    }

    /**
     * A feature flag read from a resource string: "true" (any case) or "1" turns it on, any other
     * text, or none, leaves it off.
     */
    final class FeatureFlagCheck {
        private final boolean enabled;

        private FeatureFlagCheck(boolean enabled) {
            this.enabled = enabled;
        }

        public static FeatureFlagCheck parse(String text) {
            String value = text == null ? "" : text.trim();
            return new FeatureFlagCheck("true".equalsIgnoreCase(value) || "1".equals(value));
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
