/*
 * Wraps a cellular network's platform info together with the phone's TelephonyManager, so callers
 * can ask about the phone type, the SIM operator and the APN. The APN is held in two places:
 * getApnName reads what the platform reported into NetworkInfo, while getApn and setApn use the
 * "apn" extra of NetworkInfo2. That extra starts empty, so matchesApn returns false until a caller
 * has called setApn.
 */
package app.network;

import android.telephony.TelephonyManager;

/**
 * A cellular network; its APN tells one access point from another.
 */
public class CellularNetworkState extends NetworkInfo2 {

    public static final String APN_KEY = "apn";

    /** SIM operators (MCC+MNC) of au. */
    private static final String[] AU_OPERATORS = {
        "44050", "44051", "44052", "44053", "44054", "44070", "44071", "44072", "44073", "44074",
        "44075", "44076", "44077", "44078", "44079", "44088", "44089"
    };

    /**
     * May be null, in which case isCdma and isAu both report false.
     */
    private final TelephonyManager telephony;

    public CellularNetworkState(NetworkInfo info, String localAddress, TelephonyManager telephony) {
        super(info, localAddress);
        this.telephony = telephony;
    }

    @Override
    public boolean isCellular() {
        return true;
    }

    public boolean isCdma() {
        return telephony != null && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }

    /** The APN the platform reports for the network, null when it reports none. */
    public String getApnName() {
        NetworkInfo info = getNetworkInfo();
        return (info != null) ? info.getApnName() : null;
    }

    public String getApn() {
        return getExtra(APN_KEY);
    }

    /**
     * Passing null removes the extra rather than storing null, so getApn returns null again
     * afterwards.
     */
    public void setApn(String apn) {
        setExtra(APN_KEY, apn);
    }

    /** Whether the APN is the given one, ignoring case; false when either is unknown. */
    public boolean matchesApn(String apn) {
        String own = getApn();
        // Both sides are trimmed and compared ignoring case, e.g. " Internet " matches "internet".
        // A null on either side gives false before any trimming happens.
        return own != null && apn != null && own.trim().equalsIgnoreCase(apn.trim());
    }

    /** Whether the SIM is one of au's. */
    public boolean isAu() {
        // The operator code is compared as exact text against the list, so "44050" matches but a
        // padded or longer value does not.
        String operator = (telephony != null) ? telephony.getSimOperator() : null;
        if (operator == null) {
            return false;
        }
        for (String au : AU_OPERATORS) {
            if (au.equals(operator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a subtype as NetworkInfo.getSubtype gives it into a label for logs; a subtype of 0
     * (not mobile, or the type could not be read) has no case and gives "UNKNOWN(0)".
     */
    public static String getNetworkTypeName(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN: return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            case TelephonyManager.NETWORK_TYPE_NR: return "NR";
            default: return "UNKNOWN(" + networkType + ")";
        }
    }
}
