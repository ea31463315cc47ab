package app.network;

/**
 * The platform's connectivity broadcast (sent before Android 10 with the changed network).
 */
public final class ConnectivityActions {

    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    public static final String EXTRA_NETWORK_INFO = "networkInfo";

    private ConnectivityActions() {
    }
}
