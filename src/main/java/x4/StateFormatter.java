package x4;

/**
 * Names of the core enabler's states: 0 not registered, 1 registered, 2 registering,
 * 3 unregistering; -100 when the service cannot tell.
 */
public final class StateFormatter {

    private StateFormatter() {
    }

    public static String format(final int state) {
        switch (state) {
        case 0: return "NOT_REGISTERED";
        case 1: return "REGISTERED";
        case 2: return "REGISTERING";
        case 3: return "UNREGISTERING";
        case -100: return "UNKNOWN";
        default: return "UNKNOWN(" + state + ")";
        }
    }
}
