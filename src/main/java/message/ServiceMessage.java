package message;

/**
 * Work items of the IMS service's handler thread; the ordinal is the Message.what.
 */
public enum ServiceMessage {
    ON_CREATE,
    ON_START_COMMAND,
    START_FRAMEWORK,
    PENDING_REQUEST,
    TRY_REGISTERING,
    ALARM,
    SETTINGS_CHANGED,
    NET_CONNECTED,
    NET_DISCONNECTED,
    NET_RECONNECTED,
    IMS_START,
    IMS_STOP,
    IMS_QUICK_STOP,
    IMS_HALT,
    IMS_RESTART
}
