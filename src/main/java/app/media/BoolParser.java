package app.media;

/**
 * The DTMF mode setting (65564) as text: 0 RFC2833 (telephone-event in RTP), 1 INBAND (tones in
 * the audio), 2 INFO (SIP INFO).
 */
public final class BoolParser {

    private static final String[] NAMES = {"RFC2833", "INBAND", "INFO"};

    private BoolParser() {
    }

    /** The mode of a text, case ignored; unknown text gives 0. */
    public static int parse(String text) {
        if (text != null) {
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equalsIgnoreCase(text.trim())) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static String toText(int mode) {
        return mode >= 0 && mode < NAMES.length ? NAMES[mode] : NAMES[0];
    }
}
