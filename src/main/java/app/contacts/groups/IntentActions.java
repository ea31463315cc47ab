package app.contacts.groups;

/**
 * Intent actions the app's own screens and services send each other. Broadcasts are limited to
 * this package by their senders.
 */
public class IntentActions {

    private static final String PREFIX = "com.garrebex.voip.android.smartpbx.action.";

    /** The web phonebook settings or the mode it works in changed. */
    public static final String ACTION_WPB_STATE_CHANGED = PREFIX + "WPB_STATE_CHANGED";
    public static final String WPB_STATE_CHANGED = ACTION_WPB_STATE_CHANGED;
    public static final String WPB_STATE_CHANGED_ACTION = ACTION_WPB_STATE_CHANGED;

    /** The web phonebook login was checked again; the settings screen refreshes its account check. */
    public static final String actionRefreshAccountCheck = PREFIX + "REFRESH_ACCOUNT_CHECK";

    /** The favourites changed; the favourites list reloads. */
    public static final String ACTION_REFRESH = PREFIX + "REFRESH";

    /** The dial state changed; the dialer updates its buttons. */
    public static final String ACTION_DIAL_STATE = PREFIX + "DIAL_STATE";

    /** Sent to the IMS service: synchronise, connect, report the connection mode, bind for the web phonebook. */
    public static final String ACTION_SYNC = PREFIX + "SYNC";
    public static final String ACTION_CONNECT = PREFIX + "CONNECT";
    public static final String ACTION_CONNECTION_MODE = PREFIX + "CONNECTION_MODE";
    public static final String ACTION_BIND_WPB = PREFIX + "BIND_WPB";

    /** Why the IMS service is restarted (the "restart_cause" extra carries the name). */
    public enum RestartCause {
        PUSH_CALL_IF_SEND_DONE
    }
}
