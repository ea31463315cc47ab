package app.status;

/**
 * Names of the registration states the framework gives on the bus (bus.InfoKeys
 * REGISTRATION_STATE).
 */
public final class RegistrationStateNames {

    private RegistrationStateNames() {
    }

    public static String nameOf(final int state) {
        switch (state) {
        case 0: return "NOT_REGISTERED";
        case 1: return "REGISTERED";
        case 2: return "REGISTERING";
        case 3: return "DEREGISTERING";
        default: return "UNKNOWN(" + state + ")";
        }
    }
}
