package app.calling;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Phone numbers as the screens show and look them up: formatted for the country of the device,
 * which init reads from the SIM, then the network, then the locale.
 */
public class ActivityHelper {
    private static String countryIso = Locale.getDefault().getCountry();

    public static void init(Context context) {
        String iso = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            iso = tm.getSimCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        countryIso = iso.toUpperCase(Locale.ROOT);
    }

    /**
     * Formats the number for countryIso, or for the device's country when it is null. A number
     * that cannot be formatted (a SIP user, a service code) comes back unchanged.
     */
    public static String formatNumber(String number, String countryIso) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        String iso = countryIso != null ? countryIso : ActivityHelper.countryIso;
        if (TextUtils.isEmpty(iso)) {
            return number;
        }
        String formatted = PhoneNumberUtils.formatNumber(number, iso);
        return formatted != null ? formatted : number;
    }

    /**
     * The number as the contacts store it for the country of this device.
     */
    public static String normalizeNumber(Context context, String number) {
        return formatNumber(number, null);
    }

    /**
     * The dialable part of the number, escaped for a tel: URI.
     */
    public static String toTelNumber(String number) {
        return Uri.encode(PhoneNumberUtils.stripSeparators(number));
    }

    public static boolean isDialableChar(char ch) {
        return PhoneNumberUtils.isDialable(ch);
    }

    /**
     * True when the text is made of digits, '+', '*' and '#' only.
     */
    public static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        for (int i = 0; i < number.length(); i++) {
            if (!PhoneNumberUtils.isReallyDialable(number.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSameNumber(String a, String b) {
        return PhoneNumberUtils.compare(a, b);
    }

    public static Uri phoneLookupUri(String number) {
        return Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
    }
}
