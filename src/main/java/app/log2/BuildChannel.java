/*
 * Names build channels and parses a name case-insensitively, so develop gives DEVELOP while null
 * or any unknown name gives UNDEFINED.
 */
package app.log2;

public enum BuildChannel {
    RELEASE,
    DEVELOP,
    INTERNAL,
    UNDEFINED;

    static public final BuildChannel fromString(String channelName) {
        if (RELEASE.name().equalsIgnoreCase(channelName)) {
            return RELEASE;
        } else if (DEVELOP.name().equalsIgnoreCase(channelName)) {
            return DEVELOP;
        } else if (INTERNAL.name().equalsIgnoreCase(channelName)) {
            return INTERNAL;
        } else {
            return UNDEFINED;
        }
    }
}
