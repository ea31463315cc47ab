package app.media;

/**
 * Names of the codec types used by the sound engines (see AudioEngine.MediaDescription).
 */
public final class CodecUtil {

    private static final String[] NAMES = {"AMR-NB", "PCMA", "PCMU", "G722", "G729", "GSM", "SILK-NB", "<UNSUPPORTED>", "SILK-WB"};

    private CodecUtil() {
    }

    public static String codecName(int codec) {
        return codec >= 0 && codec < NAMES.length ? NAMES[codec] : "<UNKNOWN(" + codec + ")>";
    }
}
