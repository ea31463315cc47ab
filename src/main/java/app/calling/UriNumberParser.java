package app.calling;

import android.text.TextUtils;

import app.call.CallControl;

/**
 * Turns a dialled string or call URI into the bare number part. The stored CallControl is not used
 * by any method here.
 */
public class UriNumberParser {
    private static final String[] uriSchemes = {"tel:", "sip:"};
    private CallControl callControl;

    public UriNumberParser(CallControl callControl) {
        this.callControl = callControl;
    }

    /**
     * A call URI gives its number part first: the formatter hands back what it cannot format
     * unchanged, scheme and all, and the dialer would turn the letters of "tel:" into the keypad
     * digits "835".
     */
    public static String normalizeNumber(String number) {
        return ActivityHelper.formatNumber(TextUtils.isEmpty(number) ? number : extractNumber(number), null);
    }

    /**
     * Strips a leading "tel:" or "sip:". Only SIP URIs also lose everything from "@" on. Null or
     * empty input returns null; other text comes back unchanged.
     */
    public static String extractNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        if (number.startsWith(uriSchemes[0])) {
            number = number.substring(uriSchemes[0].length());
        } else if (number.startsWith(uriSchemes[1])) {
            number = number.substring(uriSchemes[1].length());

            // Drop the domain part of a SIP URI
            int domainPos = number.indexOf("@");
            // A leading "@" at position 0 is kept, so "sip:@host" yields "@host".
            if (domainPos > 0) {
                number = number.substring(0, domainPos);
            }
        }
        return number;
    }
}
