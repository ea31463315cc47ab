package bus;

/**
 * Keys of the values the framework gives its enablers over the bus: the framework's state values
 * and its settings.
 */
public final class InfoKeys {

    /** The IMS specification mode. */
    public static final int SPEC_MODE = 65537;

    /** Registration state: 0 not registered, 1 registered, 2 registering, 3 deregistering. */
    public static final int REGISTRATION_STATE = 65539;

    /** Network state: 0 unknown, 1 connected, 2 disconnected. */
    public static final int CONNECTION_STATE = 65540;

    /** The access network type in use. */
    public static final int NETWORK_TYPE = 65542;

    /** The access network type used before. */
    public static final int PREV_NETWORK_TYPE = 65544;

    /** The public user identity (the enabler's URI). */
    public static final int PUBLIC_UID = 327681;

    /** The URI registered (the Contact). */
    public static final int REGISTERED_URI = 327683;

    private InfoKeys() {
    }

    public static String keyName(final int key) {
        switch (key) {
        case SPEC_MODE: return "SPEC_MODE";
        case REGISTRATION_STATE: return "REGISTRATION_STATE";
        case CONNECTION_STATE: return "CONNECTION_STATE";
        case NETWORK_TYPE: return "NETWORK_TYPE";
        case PREV_NETWORK_TYPE: return "PREV_NETWORK_TYPE";
        case PUBLIC_UID: return "PUBLIC_UID";
        case REGISTERED_URI: return "REGISTERED_URI";
        default: return FrameworkKeyNames.getKeyName(key);
        }
    }
}
