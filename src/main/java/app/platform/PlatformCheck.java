package app.platform;

/**
 * Whether the app runs in platform mode, where the IMS framework keeps its own configuration:
 * the call config is not loaded from settings, the VoIP config reloads only its identity strings
 * and the IMS settings reload the reduced set. ComApplication turns it on at start.
 */
public class PlatformCheck {

    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isActive() {
        return enabled;
    }

    public static boolean isSupported() {
        return enabled;
    }
}
