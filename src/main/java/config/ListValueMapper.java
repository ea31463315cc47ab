package config;

/**
 * The labels of list settings and their values: "none" 0, "supported" 1, "required" 2 (the
 * option-tag settings such as I_PREF_TAG and I_PATH_TAG). A number is taken as it is.
 */
public final class ListValueMapper {

    private static final String[] LABELS = {"none", "supported", "required"};

    private ListValueMapper() {
    }

    /** The value of a label, -1 when unknown. */
    public static int labelToValue(final String label) {
        if (label == null) {
            return -1;
        }
        final String l = label.trim();
        for (int i = 0; i < LABELS.length; i++) {
            if (LABELS[i].equalsIgnoreCase(l)) {
                return i;
            }
        }
        try {
            return Integer.parseInt(l);
        } catch (final NumberFormatException e) {
            return -1;
        }
    }

    public static int map(final String label) {
        return labelToValue(label);
    }

    public static Integer parse(final String label) {
        return labelToValue(label);
    }

    public static int indexOf(final String label) {
        return labelToValue(label);
    }

    /** The label of a value; the value itself when it has none. */
    public static String valueToLabel(final int value) {
        return value >= 0 && value < LABELS.length ? LABELS[value] : String.valueOf(value);
    }

    public static String valueAt(final int index) {
        return valueToLabel(index);
    }
}
