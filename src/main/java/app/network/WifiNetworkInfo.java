package app.network;

/**
 * A Wi-Fi network; its SSID and BSSID tell one access point from another.
 */
public class WifiNetworkInfo extends NetworkInfo2 {

    public static final String SSID_KEY = "wifi-ssid";
    public static final String BSSID_KEY = "wifi-bssid";

    public WifiNetworkInfo(NetworkInfo info, String localAddress) {
        super(info, localAddress);
        if (info != null) {
            setExtra(SSID_KEY, info.getSsid());
            setExtra(BSSID_KEY, info.getBssid());
        }
    }

    @Override
    public boolean isWifi() {
        return true;
    }

    public String getSsid() {
        return getExtra(SSID_KEY);
    }
}
