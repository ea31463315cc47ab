package app.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import app.contacts.ContactsAccessChecker;

/**
 * The contacts access mode: which of the ContactsAccessChecker.MODE_* bits the contact list
 * honours. It lives in the app's default preferences under "contacts_access_mode"; without a
 * stored value the list shows favourites and leaves editing and calling to its own menus.
 */
public class AccessSettings {

    public static final String KEY_MODE = "contacts_access_mode";

    public static int getMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_MODE, ContactsAccessChecker.MODE_FAVORITES);
    }
}
