// Stand-in for Firebase Remote Config (not served by a registry the build reaches). No server is
// reached: a fetch activates nothing, so every value comes from the defaults the app set
// (source 1), or is static (source 0) when it has none.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<String, String>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        synchronized (defaults) {
            defaults.clear();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof byte[]) {
                    defaults.put(entry.getKey(), new String((byte[]) value));
                } else if (value != null) {
                    defaults.put(entry.getKey(), value.toString());
                }
            }
        }
        return Tasks.forResult(null);
    }

    /** True when fetched values were activated; with no server, none are. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(Boolean.FALSE);
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        synchronized (defaults) {
            String value = defaults.get(key);
            if (value == null) {
                return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
            }
            return new FirebaseRemoteConfigValue(value, VALUE_SOURCE_DEFAULT);
        }
    }

    public boolean getBoolean(String key) {
        FirebaseRemoteConfigValue value = getValue(key);
        return value.getSource() != VALUE_SOURCE_STATIC && value.getAsBoolean();
    }

    public long getLong(String key) {
        return (long) getValue(key).getAsNumber();
    }

    public String getString(String key) {
        return getValue(key).getAsString();
    }
}
