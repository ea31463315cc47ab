package app.log2;

import android.content.Context;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Address text and network address helpers.
 */
public class AddressParser {

    /**
     * The address of an IP literal or host name (brackets and scope id allowed); null for null or
     * empty text.
     */
    public static InetAddress parse(String address) throws UnknownHostException {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        return InetAddress.getByName(address.trim());
    }

    /**
     * The address text without surrounding blanks, IPv6 brackets or a "%scope" suffix.
     */
    public static String normalize(String address) {
        if (TextUtils.isEmpty(address)) {
            return address;
        }
        String text = address.trim();
        if (text.startsWith("[") && text.endsWith("]")) {
            text = text.substring(1, text.length() - 1);
        }
        int scope = text.indexOf('%');
        if (scope >= 0) {
            text = text.substring(0, scope);
        }
        return text;
    }

    /**
     * The local address of a link: its first IPv4 address, else its first global address, else
     * null.
     */
    public static InetAddress getInetAddress(LinkProperties linkProperties) {
        if (linkProperties == null) {
            return null;
        }
        InetAddress found = null;
        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
            InetAddress address = linkAddress.getAddress();
            if (address == null || address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                continue;
            }
            if (address instanceof Inet4Address) {
                return address;
            }
            if (found == null) {
                found = address;
            }
        }
        return found;
    }

    /**
     * False while the device is in airplane mode.
     */
    public static boolean isNetworkEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
    }
}
