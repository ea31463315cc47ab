package app.calling;

import android.text.TextUtils;

/**
 * Finds the caller's number in the P-Asserted-Identity header (else the From header) of an
 * incoming INVITE. When the network gives a reason instead of a number (in the display name or
 * user part: "Anonymous", "Coin line/payphone", "Interaction with other service",
 * "Unavailable"), or the caller asked for privacy, the result is the matching RESOLVE_ marker.
 */
public final class CallerDisplayResolver {
    public static final String ANONYMOUS = "RESOLVE_ANONYMOUS";
    public static final String COINLINE = "RESOLVE_COINLINE";
    public static final String INTERACTION = "RESOLVE_INTERACTION";
    public static final String UNAVAILABLE = "RESOLVE_UNAVAILABLE";

    private CallerDisplayResolver() {
    }

    /**
     * The number (user part of the identity's URI), a RESOLVE_ marker, or null without headers.
     */
    public static String resolve(String pai, String from, boolean hidden) {
        if (hidden) {
            return ANONYMOUS;
        }
        String header = !TextUtils.isEmpty(pai) ? pai : from;
        if (TextUtils.isEmpty(header)) {
            return null;
        }
        String display = "";
        String uri = header.trim();
        int lt = uri.indexOf('<');
        if (lt >= 0) {
            display = uri.substring(0, lt).trim().replace("\"", "");
            int gt = uri.indexOf('>', lt);
            uri = uri.substring(lt + 1, (gt < 0) ? uri.length() : gt);
        }
        String user = userPart(uri);
        String reason = reasonOf(display);
        if (reason == null) {
            reason = reasonOf(user);
        }
        return (reason != null) ? reason : user;
    }

    private static String reasonOf(String text) {
        if ("Anonymous".equalsIgnoreCase(text)) {
            return ANONYMOUS;
        } else if ("Coin line/payphone".equalsIgnoreCase(text)) {
            return COINLINE;
        } else if ("Interaction with other service".equalsIgnoreCase(text)) {
            return INTERACTION;
        } else if ("Unavailable".equalsIgnoreCase(text)) {
            return UNAVAILABLE;
        }
        return null;
    }

    // "sip:0312345678@host;user=phone" and "tel:+81312345678;phone-context=x" give the number
    private static String userPart(String uri) {
        int colon = uri.indexOf(':');
        String user = (colon >= 0) ? uri.substring(colon + 1) : uri;
        int at = user.indexOf('@');
        if (at >= 0) {
            user = user.substring(0, at);
        }
        int semi = user.indexOf(';');
        if (semi >= 0) {
            user = user.substring(0, semi);
        }
        return user.trim();
    }
}
