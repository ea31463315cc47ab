package app.contacts;

/**
 * Feature checks on the spec mode of the IMS framework (framework setting 65537), and on the
 * contacts access mode (AccessSettings.getMode).
 * <p>
 * A spec mode packs a variant and a level: variant * 100 + level. Variant 0 is the standard IMS
 * spec, 1 a business PBX and 2 the carrier PBM variant of the PBX; the level counts up with the
 * features of the variant. The setting's text is the number, or a variant name with its level
 * ("ims", "pbx6", "pbm3"). The checks that come in pairs ask for the PBX family (variants 1 and 2)
 * and its level.
 * </p>
 */
public class ContactsAccessChecker {

    public static final int VARIANT_IMS = 0;
    public static final int VARIANT_PBX = 1;
    public static final int VARIANT_PBM = 2;

    public static final int DEFAULT_SPEC_MODE = VARIANT_IMS * 100;
    public static final int DEFAULT_MODE = DEFAULT_SPEC_MODE;

    /** The variant whose security context is reset when the framework restarts (AKA). */
    public static final int CRYPTO_RESET = VARIANT_IMS;

    /** Level span of the VPN timing profile and of the network recheck timeout. */
    public static final int VPN_MIN = 1;
    public static final int VPN_MAX = 6;
    public static final int TIMEOUT_BASE = 1;
    public static final int TIMEOUT_LIMIT = 6;

    /** Contacts access mode bits (AccessSettings.getMode). */
    public static final int MODE_FAVORITES = 1;
    public static final int MODE_EDITABLE = 2;
    public static final int MODE_CALLABLE = 4;

    private static final String[] VARIANT_NAMES = {"ims", "pbx", "pbm"};

    /**
     * The spec mode of a setting text: a number as it is, or a variant name followed by its level.
     * Null, empty or unknown text gives DEFAULT_SPEC_MODE.
     */
    public static int parse(String text) {
        if (text == null) {
            return DEFAULT_SPEC_MODE;
        }
        String value = text.trim().toLowerCase();
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // a variant name and level follow
        }
        for (int variant = 0; variant < VARIANT_NAMES.length; variant++) {
            if (value.startsWith(VARIANT_NAMES[variant])) {
                String level = value.substring(VARIANT_NAMES[variant].length()).replace("-", "");
                try {
                    return variant * 100 + (level.isEmpty() ? 0 : Integer.parseInt(level));
                } catch (NumberFormatException e) {
                    return DEFAULT_SPEC_MODE;
                }
            }
        }
        return DEFAULT_SPEC_MODE;
    }

    public static int parseSpecMode(String text) {
        return parse(text);
    }

    public static int parseInt(String text) {
        return parse(text);
    }

    /** The spec mode of a stored setting value, text or number. */
    public static int toSpecMode(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return parse(value == null ? null : value.toString());
    }

    public static int getVariant(int specMode) {
        return specMode / 100;
    }

    public static int getVersion(int specMode) {
        return specMode % 100;
    }

    public static boolean isPbxFamily(int specMode) {
        int variant = getVariant(specMode);
        return variant == VARIANT_PBX || variant == VARIANT_PBM;
    }

    // Variant checks, under the names the callers use.

    public static boolean isLegacyType(int specMode) {
        return getVariant(specMode) == VARIANT_IMS;
    }

    public static boolean isDocomoPbm(int specMode) {
        return getVariant(specMode) == VARIANT_PBM;
    }

    /** Session description transfer: only the PBM variant has it, and then the hold button goes. */
    public static boolean isSdtEnabled(int specMode) {
        return isDocomoPbm(specMode);
    }

    public static int getCryptoMode(int specMode) {
        return getVariant(specMode);
    }

    public static boolean isPushType(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isSpec(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isSpecMode(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isValid(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isFmcSpec(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isManaged(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isAllowed(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isGranted(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isAvailable(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isSlotValid(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isEnabled(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isNetworkRecheck(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isVpnRange(int specMode) {
        return isPbxFamily(specMode);
    }

    /** The PBX family registers without AKA, so its keys are outside the framework's AKA range. */
    public static boolean isFrameworkRange(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isPbxMode(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isFeatureTagMode(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isRFactorEnabled(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isRfc2833Supported(int specMode) {
        return isPbxFamily(specMode);
    }

    /**
     * The carrier PBM variant: the keypad takes no number handed over by other screens or links,
     * and a call needs the contract (CallController "non contract"). The business PBX takes them.
     */
    public static boolean isRestricted(int specMode) {
        return isDocomoPbm(specMode);
    }

    public static boolean isCallAllowed(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean hasAccess(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean hasBackAccess(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isSearchBlocked(int specMode) {
        return isPbxFamily(specMode);
    }

    public static boolean isBackBlocked(int specMode) {
        return isPbxFamily(specMode);
    }

    // Level of a spec mode, under the names the callers use.

    public static int getSpecLevel(int specMode) {
        return getVersion(specMode);
    }

    public static int getLevel(int specMode) {
        return getVersion(specMode);
    }

    public static int getAccessLevel(int specMode) {
        return getVersion(specMode);
    }

    public static int getLimit(int specMode) {
        return getVersion(specMode);
    }

    public static int getMaxChannels(int specMode) {
        return getVersion(specMode);
    }

    public static int getSlotLevel(int specMode) {
        return getVersion(specMode);
    }

    public static int getNetworkTimeout(int specMode) {
        return getVersion(specMode);
    }

    public static int rangeWidth(int specMode) {
        return getVersion(specMode);
    }

    public static int getProfileLevel(int specMode) {
        return getVersion(specMode);
    }

    public static int getVersionLevel(int specMode) {
        return getVersion(specMode);
    }

    /** The VoIP screens need level 5 or more. */
    public static boolean isAccessible(int specMode) {
        return getVersion(specMode) >= 5;
    }

    // Contacts access mode.

    public static boolean isFavoritesMode(int mode) {
        return (mode & MODE_FAVORITES) != 0;
    }

    public static boolean isEditable(int mode) {
        return (mode & MODE_EDITABLE) != 0;
    }

    public static boolean isCallable(int mode) {
        return (mode & MODE_CALLABLE) != 0;
    }
}
