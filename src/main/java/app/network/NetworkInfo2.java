/*
 * Holds what the monitor reports for one network: the platform NetworkInfo (which may be null), a
 * replaceable local address and a map of text extras seeded with the type name. Subclasses
 * override the kind checks and may override getType or getState. Since isConnected and toString go
 * through those overridable getters, a subclass without a NetworkInfo still reports a state and
 * type.
 */
package app.network;

import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one monitored network as NetworkMonitor reports it to its listener: the platform's
 * NetworkInfo, the local address to use on it and named extras ("type-name", and per kind of
 * network e.g. "wifi-ssid").
 */
public class NetworkInfo2 {

    public static final String TYPE_NAME_KEY = "type-name";

    private final NetworkInfo info;
    private String localAddress;
    /**
     * Never holds null values, because setExtra removes the key instead, so a null from getExtra
     * always means the extra is absent.
     */
    private final Map<String, String> extras = new HashMap<>();

    public NetworkInfo2(NetworkInfo info, String localAddress) {
        this.info = info;
        this.localAddress = localAddress;
        // With a null info no type name is seeded, and a subclass has to set "type-name" itself.
        if (info != null) {
            extras.put(TYPE_NAME_KEY, info.getTypeName());
        }
    }

    public NetworkInfo getNetworkInfo() {
        return info;
    }

    /** ConnectivityManager.TYPE_* of the network, -1 when unknown. */
    public int getType() {
        return (info != null) ? info.getType() : -1;
    }

    public NetworkInfo.State getState() {
        return (info != null) ? info.getState() : NetworkInfo.State.UNKNOWN;
    }

    public boolean isConnected() {
        // Goes through getState rather than info, so a subclass that overrides getState also
        // changes isConnected.
        return getState() == NetworkInfo.State.CONNECTED;
    }

    public boolean isAvailable() {
        return info != null && info.isAvailable();
    }

    public boolean isCellular() {
        return false;
    }

    public boolean isWifi() {
        return false;
    }

    public boolean isWimax() {
        return getType() == ConnectivityManager.TYPE_WIMAX;
    }

    public boolean isIpv6() {
        return info != null && info.isIpv6();
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    protected void setExtra(String key, String value) {
        if (value == null) {
            extras.remove(key);
        } else {
            extras.put(key, value);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + NetworkMonitor.networkTypeName(getType())
                + ", state=" + getState() + ", local=" + localAddress + (isIpv6() ? " (IPv6)" : "")
                + ", extras=" + extras + "}";
    }
}
