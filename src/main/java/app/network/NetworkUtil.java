package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import app.log2.AddressParser;
import app.log2.Logger;

/**
 * Reads networks from ConnectivityManager into NetworkInfo and finds the local address to use on
 * them.
 */
public final class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    /** Interface name prefixes per network type, for the lookup without LinkProperties. */
    private static final String[] WIFI_INTERFACES = {"wlan", "eth"};
    private static final String[] MOBILE_INTERFACES = {"rmnet", "ccmni", "pdp", "v4-rmnet", "seth", "usb"};
    private static final String[] WIMAX_INTERFACES = {"wimax", "uwbr"};
    private static final String[] VPN_INTERFACES = {"tun", "ppp", "ipsec"};

    /** The BSSID the platform reports without location permission. */
    private static final String REDACTED_BSSID = "02:00:00:00:00:00";

    private NetworkUtil() {
    }

    /**
     * Registers network callbacks so that they see Wi-Fi details (SSID, BSSID) in the
     * capabilities' transport info: from Android 12 on that needs a callback made with
     * FLAG_INCLUDE_LOCATION_INFO, so the given callback is wrapped in one.
     */
    public static final class CallbackRegistrar {

        private CallbackRegistrar() {
        }

        public static ConnectivityManager.NetworkCallback create(final ConnectivityManager.NetworkCallback callback) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                return callback;
            }
            return new ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                @Override
                public void onAvailable(@NonNull Network network) {
                    callback.onAvailable(network);
                }

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities capabilities) {
                    callback.onCapabilitiesChanged(network, capabilities);
                }

                @Override
                public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                    callback.onLinkPropertiesChanged(network, linkProperties);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    callback.onLost(network);
                }
            };
        }
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The active (default) network, null when there is none.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return null;
        }
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return null;
        }
        return createNetworkInfo(context, network, cm.getNetworkCapabilities(network), cm.getLinkProperties(network));
    }

    /**
     * The network that carries the traffic: the active network, or, while a VPN is active, the
     * connected network under it. Null when there is none.
     */
    public static NetworkInfo getDefaultNetworkInfo(Context context) {
        NetworkInfo active = getNetworkInfo(context);
        if (active == null || active.getType() != ConnectivityManager.TYPE_VPN) {
            return active;
        }
        ConnectivityManager cm = getConnectivityManager(context);
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                NetworkInfo info = createNetworkInfo(context, network, caps, cm.getLinkProperties(network));
                if (info != null && info.isConnected()) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The current state of the network a connectivity broadcast told about: the platform's network
     * of the same type, or the broadcast's info itself when that network is gone.
     */
    public static NetworkInfo resolve(Context context, NetworkInfo info) {
        if (info == null) {
            return getNetworkInfo(context);
        }
        ConnectivityManager cm = getConnectivityManager(context);
        for (Network network : cm.getAllNetworks()) {
            NetworkInfo current = createNetworkInfo(context, network, cm.getNetworkCapabilities(network), cm.getLinkProperties(network));
            if (current != null && current.getType() == info.getType()) {
                return current;
            }
        }
        return info;
    }

    /**
     * A NetworkInfo of the network from its capabilities and link properties: the type from the
     * capabilities' transports, the state from the platform's legacy network info (without one,
     * connected unless the capabilities tell it is suspended). Null when neither is known.
     */
    public static NetworkInfo createNetworkInfo(Context context, Network network, NetworkCapabilities capabilities, LinkProperties linkProperties) {
        ConnectivityManager cm = getConnectivityManager(context);
        @SuppressWarnings("deprecation")
        android.net.NetworkInfo legacy = (cm != null && network != null) ? cm.getNetworkInfo(network) : null;

        if (capabilities == null && legacy == null) {
            return null;
        }
        int type = (capabilities != null) ? typeOf(capabilities) : legacy.getType();
        NetworkInfo.State state;
        if (legacy != null) {
            state = toState(legacy.getState());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) {
            state = NetworkInfo.State.SUSPENDED;
        } else {
            state = NetworkInfo.State.CONNECTED;
        }

        InetAddress address = AddressParser.getInetAddress(linkProperties);
        boolean ipv6 = address instanceof Inet6Address;
        String localAddress = (address != null) ? address.getHostAddress() : null;

        int subtype = 0;
        if (type == ConnectivityManager.TYPE_MOBILE) {
            subtype = getDataNetworkType(context);
        }
        NetworkInfo info = new NetworkInfo(network, type, subtype, state, AddressParser.normalize(localAddress), ipv6);

        if (type == ConnectivityManager.TYPE_WIFI) {
            WifiInfo wifi = null;
            if (capabilities != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && capabilities.getTransportInfo() instanceof WifiInfo) {
                wifi = (WifiInfo) capabilities.getTransportInfo();
            }
            if (wifi == null) {
                wifi = getConnectionInfo(context);
            }
            if (wifi != null) {
                info.setExtraInfo(unquote(wifi.getSSID()));
                String bssid = wifi.getBSSID();
                info.setBssid(REDACTED_BSSID.equals(bssid) ? null : bssid);
            }
        } else if (legacy != null && !TextUtils.isEmpty(legacy.getExtraInfo())) {
            // the APN of a mobile network
            info.setExtraInfo(legacy.getExtraInfo());
        }
        return info;
    }

    @SuppressWarnings("deprecation")
    private static WifiInfo getConnectionInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return (wm != null) ? wm.getConnectionInfo() : null;
        } catch (RuntimeException ex) {
            Logger.warn(TAG, "failed to read the Wi-Fi connection: " + ex);
            return null;
        }
    }

    private static int getDataNetworkType(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return (tm != null) ? tm.getDataNetworkType() : 0;
        } catch (SecurityException ex) {
            // READ_PHONE_STATE not granted
            return 0;
        }
    }

    private static String unquote(String ssid) {
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo.State toState(android.net.NetworkInfo.State state) {
        if (state == null) {
            return NetworkInfo.State.UNKNOWN;
        }
        try {
            return NetworkInfo.State.valueOf(state.name());
        } catch (IllegalArgumentException ex) {
            return NetworkInfo.State.UNKNOWN;
        }
    }

    /** The legacy ConnectivityManager.TYPE_* of a network with these capabilities. */
    @SuppressWarnings("deprecation")
    private static int typeOf(NetworkCapabilities caps) {
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return ConnectivityManager.TYPE_VPN;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return ConnectivityManager.TYPE_WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return ConnectivityManager.TYPE_MOBILE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return ConnectivityManager.TYPE_ETHERNET;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return ConnectivityManager.TYPE_BLUETOOTH;
        }
        return -1;
    }

    /**
     * Whether two infos tell of the same network: the same Network handle, or, without handles,
     * the same type and local address.
     */
    public static boolean isSameNetwork(NetworkInfo a, NetworkInfo b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.getNetwork() != null && b.getNetwork() != null) {
            return a.getNetwork().equals(b.getNetwork());
        }
        return a.getType() == b.getType() && TextUtils.equals(a.getLocalAddress(), b.getLocalAddress());
    }

    /**
     * The local address on a network of the given type: the source address the system picks
     * toward host when that has the asked IP version, else the first address of that version on
     * an interface of the type. "::" (IPv6) or null (IPv4) when none is found.
     */
    public static String lookupLocalAddress(boolean ipv6, int type, String host) {
        InetAddress address = routeTo(null, host);
        if (address == null || (address instanceof Inet6Address) != ipv6) {
            address = findInterfaceAddress(ipv6, type);
        }
        if (address == null) {
            Logger.warn(TAG, "lookupLocalAddress: no " + (ipv6 ? "IPv6" : "IPv4") + " address. type=[" + type + "], host=[" + host + "]");
            return ipv6 ? "::" : null;
        }
        return AddressParser.normalize(address.getHostAddress());
    }

    /**
     * As lookupLocalAddress, for a network whose address the platform already reported: that
     * address is kept when it has the asked IP version.
     */
    public static String lookupLocalAddressFor(boolean ipv6, int type, String host, String localAddr) {
        String addr = AddressParser.normalize(localAddr);
        if (!TextUtils.isEmpty(addr) && (addr.indexOf(':') >= 0) == ipv6) {
            return addr;
        }
        return lookupLocalAddress(ipv6, type, host);
    }

    /**
     * The local address that traffic to remoteHost uses on the given network (its link address
     * of the same IP version when the route cannot be taken), null when none is found.
     */
    public static String getLocalAddress(Network network, int type, String remoteHost) {
        InetAddress address = routeTo(network, remoteHost);
        if (address == null) {
            boolean ipv6 = remoteHost != null && remoteHost.indexOf(':') >= 0;
            address = findInterfaceAddress(ipv6, type);
        }
        return (address != null) ? AddressParser.normalize(address.getHostAddress()) : null;
    }

    /**
     * The source address of a UDP socket connected to host (bound to the network when given);
     * connecting a UDP socket sends nothing.
     */
    private static InetAddress routeTo(Network network, String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            if (network != null) {
                try {
                    network.bindSocket(socket);
                } catch (Exception ex) {
                    Logger.debug(TAG, "routeTo: cannot bind to " + network + ": " + ex);
                    return null;
                }
            }
            socket.connect(new InetSocketAddress(AddressParser.parse(host), 9));
            InetAddress local = socket.getLocalAddress();
            if (local == null || local.isAnyLocalAddress()) {
                return null;
            }
            return local;
        } catch (Exception ex) {
            Logger.debug(TAG, "routeTo: no route to [" + host + "]: " + ex);
            return null;
        }
    }

    private static InetAddress findInterfaceAddress(boolean ipv6, int type) {
        String[] prefixes;
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                prefixes = WIFI_INTERFACES;
                break;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                prefixes = MOBILE_INTERFACES;
                break;
            case ConnectivityManager.TYPE_WIMAX:
                prefixes = WIMAX_INTERFACES;
                break;
            case ConnectivityManager.TYPE_VPN:
                prefixes = VPN_INTERFACES;
                break;
            default:
                return null;
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback() || !hasPrefix(nif.getName(), prefixes)) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLinkLocalAddress() || address.isLoopbackAddress()) {
                        continue;
                    }
                    if (ipv6 ? address instanceof Inet6Address : address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.warn(TAG, "failed to list network interfaces: " + ex);
        }
        return null;
    }

    private static boolean hasPrefix(String name, String[] prefixes) {
        for (String prefix : prefixes) {
            if (name != null && name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
