package app.network;

import android.net.ConnectivityManager;

/**
 * The state of a VPN connection as the VPN broadcast reports it (state = ordinal of the VPN
 * profile state: 3 CONNECTED, 4 DISCONNECTED), with the profile name and the local address, over
 * the network last seen under it. -1 stands for a VPN found connected by a check rather than an
 * event.
 */
public class CallAction extends NetworkInfo2 {

    private static final String[] STATE_NAMES = {
        "CONNECTING", "DISCONNECTING", "CANCELLED", "CONNECTED", "DISCONNECTED", "UNUSABLE", "UNKNOWN"
    };

    public static final String PROFILE_KEY = "vpn-profile";

    private final int state;
    private final NetworkInfo2 underlying;

    public CallAction(int state, String profileName, String localAddress, NetworkInfo2 underlying) {
        super(null, localAddress);
        this.state = state;
        this.underlying = underlying;
        setExtra(TYPE_NAME_KEY, "VPN");
        setExtra(PROFILE_KEY, profileName);
    }

    public static String stateName(int state) {
        return (state >= 0 && state < STATE_NAMES.length) ? STATE_NAMES[state] : "NONE(" + state + ")";
    }

    /** The type of the network under the VPN, -1 when none was seen. */
    @Override
    public int getType() {
        return (underlying != null) ? underlying.getType() : -1;
    }

    @Override
    public NetworkInfo.State getState() {
        return (state == 3 || state == -1) ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
    }

    @Override
    public boolean isAvailable() {
        return isConnected();
    }

    @Override
    public boolean isIpv6() {
        String addr = getLocalAddress();
        return addr != null && addr.indexOf(':') >= 0;
    }

    @Override
    public boolean isWimax() {
        return getType() == ConnectivityManager.TYPE_WIMAX;
    }
}
