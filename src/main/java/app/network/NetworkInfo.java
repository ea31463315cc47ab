package app.network;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * One network as the platform reports it: its legacy type (ConnectivityManager.TYPE_*), state,
 * Network handle, local address and the extra data of its link (APN of a mobile network, SSID and
 * BSSID of a Wi-Fi network). Built by NetworkUtil.
 */
public class NetworkInfo {

    public enum State {
        CONNECTING,
        CONNECTED,
        SUSPENDED,
        DISCONNECTING,
        DISCONNECTED,
        UNKNOWN
    }

    private final Network network;
    private final int type;
    private final int subtype;
    private State state;
    private String reason;
    private String extraInfo;
    private String bssid;
    private final String localAddress;
    private boolean hasLocalAddress;
    private final boolean ipv6;

    public NetworkInfo(Network network, int type, int subtype, State state, String localAddress, boolean ipv6) {
        this.network = network;
        this.type = type;
        this.subtype = subtype;
        this.state = state;
        this.localAddress = localAddress;
        this.hasLocalAddress = localAddress != null;
        this.ipv6 = ipv6;
    }

    public Network getNetwork() {
        return network;
    }

    /** ConnectivityManager.TYPE_* of the network, -1 when none fits. */
    public int getType() {
        return type;
    }

    /** TelephonyManager.NETWORK_TYPE_* of a mobile network, else 0. */
    public int getSubtype() {
        return subtype;
    }

    public String getTypeName() {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return "MOBILE";
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_WIMAX:
                return "WIMAX";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case ConnectivityManager.TYPE_BLUETOOTH:
                return "BLUETOOTH";
            case ConnectivityManager.TYPE_VPN:
                return "VPN";
            default:
                return "UNKNOWN";
        }
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized boolean isConnected() {
        return state == State.CONNECTED;
    }

    /** Connected or only suspended for a while. */
    public synchronized boolean isAvailable() {
        return state == State.CONNECTED || state == State.SUSPENDED;
    }

    public boolean isMobile() {
        return type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_HIPRI;
    }

    public boolean isIpv6() {
        return ipv6;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public synchronized boolean hasLocalAddress() {
        return hasLocalAddress;
    }

    public synchronized void setHasLocalAddress(boolean hasLocalAddress) {
        this.hasLocalAddress = hasLocalAddress;
    }

    /**
     * Sets the state; reason and extraInfo are kept when given (null leaves the extra info as it
     * was).
     */
    public synchronized void updateState(State state, String reason, String extraInfo) {
        this.state = state;
        this.reason = reason;
        if (extraInfo != null) {
            this.extraInfo = extraInfo;
        }
    }

    /** The APN of a mobile network or the SSID of a Wi-Fi network, null when unknown. */
    public synchronized String getExtraInfo() {
        return extraInfo;
    }

    void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getApnName() {
        return isMobile() ? getExtraInfo() : null;
    }

    public String getSsid() {
        return type == ConnectivityManager.TYPE_WIFI ? getExtraInfo() : null;
    }

    public String getBssid() {
        return bssid;
    }

    void setBssid(String bssid) {
        this.bssid = bssid;
    }

    @Override
    public synchronized String toString() {
        return "type: " + getTypeName() + "[" + subtype + "], state: " + state
                + (reason != null ? ", reason: " + reason : "")
                + ", extra: " + extraInfo + ", local: " + localAddress + (ipv6 ? " (IPv6)" : "")
                + ", network: " + network;
    }
}
