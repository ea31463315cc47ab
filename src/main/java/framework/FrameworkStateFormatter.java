package framework;

/**
 * Names of the framework states: -1 unknown, 0 stopped, 1 starting, 2 connecting, 3 started,
 * 4 stopping, 5 halting, 6 suspended, 7 recovering.
 */
public final class FrameworkStateFormatter {

    private static final String[] NAMES = {
        "STOPPED", "STARTING", "CONNECTING", "STARTED", "STOPPING", "HALTING", "SUSPENDED", "RECOVERING"
    };

    private FrameworkStateFormatter() {
    }

    public static String format(final int state) {
        if (state >= 0 && state < NAMES.length) {
            return NAMES[state];
        }
        return state == -1 ? "UNKNOWN" : "UNKNOWN(" + state + ")";
    }
}
