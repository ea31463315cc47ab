package app.media;

/**
 * The hold mode setting (65586) as text: 0 SENDONLY (re-offer a=sendonly), 1 INACTIVE (re-offer
 * a=inactive), 256 MUTE (no re-offer; the media is only muted locally).
 */
public final class DoubleParser {

    public static final int SENDONLY = 0;
    public static final int INACTIVE = 1;
    public static final int MUTE = 256;

    private DoubleParser() {
    }

    /** The mode of a text, case ignored; unknown text gives SENDONLY. */
    public static int parse(String text) {
        if (text != null) {
            String t = text.trim();
            if ("INACTIVE".equalsIgnoreCase(t)) {
                return INACTIVE;
            }
            if ("MUTE".equalsIgnoreCase(t)) {
                return MUTE;
            }
        }
        return SENDONLY;
    }

    public static String toText(int mode) {
        return modeName(mode);
    }

    public static String modeName(int mode) {
        switch (mode) {
        case INACTIVE:
            return "INACTIVE";
        case MUTE:
            return "MUTE";
        default:
            return "SENDONLY";
        }
    }

    public static boolean isInactiveHold(int mode) {
        return mode == INACTIVE;
    }

    public static boolean isMuteHold(int mode) {
        return mode == MUTE;
    }
}
