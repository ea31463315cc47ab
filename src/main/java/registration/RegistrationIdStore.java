package registration;

import android.content.Context;
import android.text.TextUtils;

import common.CursorUtil;

/**
 * The push registration id (the messaging token) last handed to this app, kept in the named
 * preferences "&lt;package&gt;_push".
 */
public class RegistrationIdStore {
    private static final String SUFFIX = "_push";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    /** The stored id, or "" when none is stored. */
    public static String getRegistrationId(Context context) {
        return CursorUtil.getValue(context, KEY_REGISTRATION_ID, "", SUFFIX);
    }

    public static void storeRegistrationId(Context context, String registrationId) {
        CursorUtil.putValue(context, KEY_REGISTRATION_ID, registrationId == null ? "" : registrationId, SUFFIX);
    }

    /** Forgets the stored id when it is the given one; another stored id stays. */
    public static void removeRegistrationId(Context context, String registrationId) {
        if (TextUtils.equals(getRegistrationId(context), registrationId)) {
            CursorUtil.putValue(context, KEY_REGISTRATION_ID, "", SUFFIX);
        }
    }
}
