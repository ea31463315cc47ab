// Stand-in for one Firebase Remote Config value (not served by a registry the build reaches).
package com.google.firebase.remoteconfig;

import java.util.regex.Pattern;

/**
 * One value of the remote configuration and where it came from: 0 static (none), 1 the app's
 * defaults, 2 the server.
 */
public class FirebaseRemoteConfigValue {
    private static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_PATTERN = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private final String value;
    private final int source;

    public FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    /**
     * The text as is; "" for a static value.
     */
    public String getAsString() {
        return source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC || value == null ? "" : value;
    }

    public boolean getAsBoolean() {
        String text = getAsString().trim();
        if (TRUE_PATTERN.matcher(text).matches()) {
            return true;
        }
        if (FALSE_PATTERN.matcher(text).matches()) {
            return false;
        }
        throw new IllegalArgumentException("[Value: " + text + "] cannot be interpreted as a boolean.");
    }

    public double getAsNumber() {
        String text = getAsString().trim();
        if (text.isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + text + "] cannot be converted to a double.", e);
        }
    }
}
