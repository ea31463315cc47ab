package app.status;

/**
 * Names of the network connection states the framework gives on the bus (bus.InfoKeys
 * CONNECTION_STATE).
 */
public final class ConnectionStateNames {

    private ConnectionStateNames() {
    }

    public static String nameOf(final int state) {
        switch (state) {
        case 0: return "UNKNOWN";
        case 1: return "CONNECTED";
        case 2: return "DISCONNECTED";
        default: return "UNKNOWN(" + state + ")";
        }
    }
}
