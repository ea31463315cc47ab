package app.calling;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.altaria.android.ims.call.provider.CallLogContract;

import java.util.ArrayList;
import java.util.List;

import app.log2.Logger;

/**
 * The app's access to the device contacts: Uris, column names and intent values of the contacts
 * provider under the names the screens use, and the queries behind the contact, group, favourite
 * and call screens.
 *
 * Contact lists are handed to the screens as display cursors with the columns
 * {@link #DISPLAY_COLUMNS}: one row per contact (_id = contact id), and, when headers are asked
 * for, a header row (_id = -1) before each section whose "name" is the section title: the first
 * letter of the names that follow, "Number", "Other" or "Unknown".
 */
public class CallLogProvider {
    private static final String TAG = "CallLogProvider";

    // Contacts
    public static final Uri CONTENT_URI = Contacts.CONTENT_URI;
    public static final Uri contactsUri = Contacts.CONTENT_URI;
    public static final Uri OBSERVE_URI = Contacts.CONTENT_URI;
    public static final Uri lookupUri = Contacts.CONTENT_LOOKUP_URI;
    public static final String ID = Contacts._ID;
    public static final String NAME = Contacts.DISPLAY_NAME;
    public static final String PHONE_NUMBER = Contacts.HAS_PHONE_NUMBER;
    public static final String PHONE_TYPE = Contacts.LOOKUP_KEY;
    public static final String starredColumn = Contacts.STARRED;
    public static final String DEFAULT_SORT_ORDER = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

    // Phone numbers
    public static final Uri PHONES_URI = Phone.CONTENT_URI;
    public static final Uri CONTACTS_URI = Phone.CONTENT_URI;
    public static final String PHONE_ID = Phone._ID;
    public static final String NUMBER = Phone.NUMBER;
    public static final String LOOKUP_COLUMN = Phone.NUMBER;
    public static final String numberColumn = Phone.NUMBER;
    public static final String NUMBER_TYPE = Phone.TYPE;
    public static final String NUMBER_LABEL = Phone.LABEL;
    public static final String CONTACT_ID = Phone.CONTACT_ID;
    public static final String CONTACT_ID_COLUMN = Phone.CONTACT_ID;
    public static final String DISPLAY_NAME = Phone.DISPLAY_NAME;
    public static final String DISPLAY_NAME_COLUMN = Phone.DISPLAY_NAME;
    public static final String PHOTO_ID = Phone.PHOTO_ID;
    public static final String PHOTO_ID_COLUMN = Phone.PHOTO_ID;
    public static final String CUSTOM_RINGTONE = Phone.CUSTOM_RINGTONE;
    public static final String RINGTONE_COLUMN = Phone.CUSTOM_RINGTONE;

    // Data rows; a photo is the data row whose id is the contact's photo id
    public static final Uri dataUri = Data.CONTENT_URI;
    public static final Uri DATA_URI = Data.CONTENT_URI;
    public static final Uri PHOTO_URI = Data.CONTENT_URI;
    public static final Uri PHOTO_CONTENT_URI = Data.CONTENT_URI;
    public static final Uri photoUri = Data.CONTENT_URI;
    public static final String dataIdColumn = Data._ID;
    public static final String dataContactIdColumn = Data.CONTACT_ID;
    public static final String PHOTO_DATA = Photo.PHOTO;
    public static final String PHOTO_DATA_COLUMN = Photo.PHOTO;
    public static final String COLUMN_PHOTO_DATA = Photo.PHOTO;
    public static final String photoColumn = Photo.PHOTO;

    /** Presence of the contacts: contacts whose status is set are in the "Waiting" group. */
    public static final Uri WAITING_CONTENT_URI = Data.CONTENT_URI;
    public static final String CALL_STATUS = Data.PRESENCE;

    // Intents
    public static final String CONTENT_ITEM_TYPE = Contacts.CONTENT_ITEM_TYPE;
    public static final String CONTACT_MIME_TYPE = Contacts.CONTENT_ITEM_TYPE;
    public static final String MIME_TYPE = Contacts.CONTENT_ITEM_TYPE;
    public static final String EXTRA_PHONE = ContactsContract.Intents.Insert.PHONE;
    public static final String EXTRA_NUMBER = ContactsContract.Intents.Insert.PHONE;
    public static final String numberExtra = ContactsContract.Intents.Insert.PHONE;
    public static final String actionContactLookup = ContactsContract.Intents.SEARCH_SUGGESTION_CLICKED;
    public static final String actionCallContact = ContactsContract.Intents.SEARCH_SUGGESTION_DIAL_NUMBER_CLICKED;
    public static final String actionInsertNumber = ContactsContract.Intents.SEARCH_SUGGESTION_CREATE_CONTACT_CLICKED;
    /** The contacts list's own filter action, delivered like ACTION_SEARCH. */
    public static final String ACTION_CONTACT_SEARCH = "com.android.contacts.action.FILTER_CONTACTS";

    /** Rows of the numbers list on the call log detail screen. */
    public static final String[] ROW_COLUMNS = {"_id", "number", "type", "label"};

    /** Contact rows and section headers, see the class comment. */
    public static final String[] DISPLAY_COLUMNS = {"_id", "name", "photoid", "starred"};
    public static final String contactIdColumn = "_id";

    // Favourites list rows (see query()): the contact id is handed on as the row's "photo id",
    // by which the list opens the contact, and the photo id as its type code, by which it loads
    // the photo.
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = Phone.DISPLAY_NAME;
    public static final String COLUMN_NUMBER = Phone.NUMBER;
    public static final String COLUMN_LABEL = Phone.LABEL;
    public static final String COLUMN_LABEL_TYPE = Phone.TYPE;
    public static final String COLUMN_PHOTO_ID = Phone.CONTACT_ID;
    public static final String COLUMN_TYPE = Phone.PHOTO_ID;

    private static final String[] CONTACT_PROJECTION = {
            Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID, Contacts.STARRED};

    private final Context context;

    public CallLogProvider(Context context) {
        this.context = context;
    }

    /**
     * The label of a phone number type, e.g. "Mobile" for Phone.TYPE_MOBILE.
     */
    public String getTypeLabel(int type) {
        return Phone.getTypeLabel(context.getResources(), type, "").toString();
    }

    /**
     * The contact's primary number, else its first one; null when it has none.
     */
    public String getPhoneNumber(long contactId) {
        Cursor c = query(context, PHONES_URI, new String[] {Phone.NUMBER}, Phone.CONTACT_ID + "=?",
                new String[] {String.valueOf(contactId)}, Phone.IS_SUPER_PRIMARY + " DESC");
        String number = null;
        if (c != null) {
            if (c.moveToFirst()) {
                number = c.getString(0);
            }
            c.close();
        }
        return number;
    }

    /**
     * The numbers of one contact as rows of _id (the number's data id), number and typestring
     * (the type label, or the custom label of a custom type).
     */
    public Cursor findNumbers(String contactId) {
        MatrixCursor result = new MatrixCursor(new String[] {"_id", "number", "typestring"});
        Cursor c = query(context, PHONES_URI, new String[] {Phone._ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL},
                Phone.CONTACT_ID + "=?", new String[] {contactId}, null);
        if (c != null) {
            while (c.moveToNext()) {
                int type = c.getInt(2);
                String label = (type == Phone.TYPE_CUSTOM) ? c.getString(3) : getTypeLabel(type);
                result.addRow(new Object[] {c.getLong(0), c.getString(1), label});
            }
            c.close();
        }
        return result;
    }

    /**
     * The contacts with the given ids (all contacts for null), sorted by name, with the columns
     * _id, display_name, photo_id and starred. Never null: a failed query gives no rows.
     */
    public Cursor queryContacts(List<Long> ids) {
        if (ids != null && ids.isEmpty()) {
            return new MatrixCursor(CONTACT_PROJECTION);
        }
        String selection = null;
        String[] args = null;
        if (ids != null) {
            args = new String[ids.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = String.valueOf(ids.get(i));
            }
            selection = Contacts._ID + " IN (" + TextUtils.join(",", java.util.Collections.nCopies(args.length, "?")) + ")";
        }
        Cursor c = query(context, CONTENT_URI, CONTACT_PROJECTION, selection, args, DEFAULT_SORT_ORDER);
        return (c != null) ? c : new MatrixCursor(CONTACT_PROJECTION);
    }

    /**
     * The contacts with the given ids (all for null) as a display cursor.
     */
    public Cursor queryContacts(List<Long> ids, boolean withHeaders) {
        return filterContacts(queryContacts(ids), withHeaders);
    }

    /**
     * Contacts among ids (all for null) whose name matches the text; all of them for empty text.
     */
    public Cursor searchContacts(List<Long> ids, String text) {
        if (TextUtils.isEmpty(text)) {
            return queryContacts(ids);
        }
        Cursor c = query(context, Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(text)),
                CONTACT_PROJECTION, null, null, DEFAULT_SORT_ORDER);
        if (c == null) {
            return new MatrixCursor(CONTACT_PROJECTION);
        }
        if (ids == null) {
            return c;
        }
        MatrixCursor result = new MatrixCursor(CONTACT_PROJECTION);
        while (c.moveToNext()) {
            if (ids.contains(c.getLong(0))) {
                result.addRow(new Object[] {c.getLong(0), c.getString(1), c.getLong(2), c.getInt(3)});
            }
        }
        c.close();
        return result;
    }

    /**
     * Turns a contacts cursor (as from queryContacts, sorted by name) into a display cursor and
     * closes it.
     */
    public Cursor filterContacts(Cursor contacts, boolean withHeaders) {
        MatrixCursor result = new MatrixCursor(DISPLAY_COLUMNS);
        if (contacts == null) {
            return result;
        }
        int idCol = contacts.getColumnIndex(Contacts._ID);
        int nameCol = contacts.getColumnIndex(Contacts.DISPLAY_NAME);
        int photoCol = contacts.getColumnIndex(Contacts.PHOTO_ID);
        int starredCol = contacts.getColumnIndex(Contacts.STARRED);
        String section = null;
        while (contacts.moveToNext()) {
            String name = contacts.getString(nameCol);
            if (withHeaders) {
                String title = sectionOf(name);
                if (!title.equals(section)) {
                    section = title;
                    result.addRow(new Object[] {-1L, title, -1L, 0});
                }
            }
            long photoId = (photoCol < 0 || contacts.isNull(photoCol)) ? -1L : contacts.getLong(photoCol);
            int starred = (starredCol < 0) ? 0 : contacts.getInt(starredCol);
            result.addRow(new Object[] {contacts.getLong(idCol), name, photoId, starred});
        }
        contacts.close();
        return result;
    }

    private static String sectionOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return "Unknown";
        }
        char first = name.charAt(0);
        if (Character.isDigit(first)) {
            return "Number";
        }
        if (Character.isLetter(first)) {
            return String.valueOf(first).toUpperCase();
        }
        return "Other";
    }

    /**
     * The contacts with the given ids, sorted by name, as rows of contact_id and name.
     */
    public Cursor contactsByIds(List<Long> ids) {
        MatrixCursor result = new MatrixCursor(new String[] {"_id", "contact_id", "name"});
        Cursor c = queryContacts(ids);
        while (c.moveToNext()) {
            result.addRow(new Object[] {c.getLong(0), c.getLong(0), c.getString(1)});
        }
        c.close();
        return result;
    }

    /**
     * The contact ids in a cursor's "contact_id" column, or its "_id" column when it has none;
     * header rows (-1) are skipped and the cursor's position is kept.
     */
    public static ArrayList<Long> extractIds(Cursor cursor) {
        ArrayList<Long> ids = new ArrayList<Long>();
        if (cursor == null) {
            return ids;
        }
        int col = cursor.getColumnIndex("contact_id");
        if (col < 0) {
            col = cursor.getColumnIndex("_id");
        }
        int pos = cursor.getPosition();
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(col);
                if (id != -1 && !ids.contains(id)) {
                    ids.add(id);
                }
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(pos);
        return ids;
    }

    /**
     * The favourites list: one row per entry of the favorites table, in the order they were
     * added, filled from the phone number's contact (see the COLUMN_ constants). An entry whose
     * number is no longer in the contacts keeps its stored number and has contact id -1.
     */
    public Cursor query() {
        MatrixCursor result = new MatrixCursor(new String[] {COLUMN_ID, COLUMN_NAME, COLUMN_NUMBER,
                COLUMN_LABEL, COLUMN_LABEL_TYPE, COLUMN_PHOTO_ID, COLUMN_TYPE});
        Cursor fav = query(context, CallLogContract.FavoritesContract.CONTENT_URI,
                new String[] {"phone_id", "phone_num"}, null, null, "_id ASC");
        if (fav == null) {
            return result;
        }
        while (fav.moveToNext()) {
            long phoneId = fav.getLong(0);
            Object[] row = {phoneId, null, fav.getString(1), null, 0, -1L, 0L};
            Cursor c = query(context, PHONES_URI, new String[] {Phone.DISPLAY_NAME, Phone.NUMBER,
                    Phone.LABEL, Phone.TYPE, Phone.CONTACT_ID, Phone.PHOTO_ID}, Phone._ID + "=?",
                    new String[] {String.valueOf(phoneId)}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    row = new Object[] {phoneId, c.getString(0), c.getString(1), c.getString(2), c.getInt(3),
                            c.getLong(4), c.getLong(5)};
                }
                c.close();
            }
            result.addRow(row);
        }
        fav.close();
        return result;
    }

    /**
     * The contact of a phone number: {name, number type, number label, number of matching
     * numbers}; name null and count 0 when none matches.
     */
    public static Object[] lookupContact(Context context, String number) {
        Object[] data = {null, 0, "", 0};
        Cursor c = lookup(context, number);
        if (c != null) {
            if (c.moveToFirst()) {
                data[0] = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                data[1] = c.getInt(c.getColumnIndex(PhoneLookup.TYPE));
                String label = c.getString(c.getColumnIndex(PhoneLookup.LABEL));
                data[2] = (label != null) ? label : "";
                data[3] = c.getCount();
            }
            c.close();
        }
        return data;
    }

    /**
     * The first contact of a phone number as [name, contact id], or an empty list.
     */
    public static List<Object> findContact(Context context, String number) {
        List<Object> result = new ArrayList<Object>();
        Cursor c = lookup(context, number);
        if (c != null) {
            if (c.moveToFirst()) {
                result.add(c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME)));
                result.add(c.getLong(c.getColumnIndex(PhoneLookup._ID)));
            }
            c.close();
        }
        return result;
    }

    /**
     * The name of the first contact of a phone number, or null.
     */
    public static String findDisplayName(Context context, String number) {
        List<Object> contact = findContact(context, number);
        return contact.isEmpty() ? null : (String) contact.get(0);
    }

    private static Cursor lookup(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        return query(context, Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[] {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE, PhoneLookup.LABEL},
                null, null, null);
    }

    /**
     * A failed query (no contacts permission, no provider) counts as no rows.
     */
    private static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] args, String sortOrder) {
        try {
            return context.getContentResolver().query(uri, projection, selection, args, sortOrder);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "query failed. uri=[" + uri + "]", e);
            return null;
        }
    }
}
