/*
 * Reads the contacts provider, the app's call log provider and the favourites store, wraps each
 * answer through result, and builds the call intent for the extension service. Contact and
 * call-log reads go through query, which turns a provider RuntimeException into a logged null, so
 * those readers treat a null cursor like an empty one. getContactList and getContactInfo first
 * find contact ids and then build each ContactInfo with loadContact, which adds the phone rows
 * through addNumbers. No state is kept between calls.
 */
package contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import app.call.view.CallIntents;
import app.call2.CallLogEntry;
import app.call2.ContactInfo;
import app.calling.CallLogProvider;
import app.log2.CursorUtils;
import app.log2.Logger;

import com.altaria.android.ims.call.client.CallActivity;
import com.altaria.android.ims.call.provider.CallLogContract;

import java.util.ArrayList;

/**
 * Answers the extension service's queries from the contacts, the call log and the favourites, and
 * starts its calls. Each answer is a Bundle holding the result under "obj", as the service's events
 * are.
 */
public final class ContactAccessor {
    private static final String TAG = "ContactAccessor";

    /**
     * Only static members; never instantiated.
     */
    private ContactAccessor() {
    }

    /**
     * A RuntimeException from the resolver, such as a SecurityException when contacts permission
     * is missing, is logged and becomes null, so every caller checks for null before moving the
     * cursor.
     */
    private static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] args, String order) {
        try {
            return context.getContentResolver().query(uri, projection, selection, args, order);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "query failed. uri=[" + uri + "]", e);
            return null;
        }
    }

    /**
     * Serves both the list answers and the single ContactInfo of getContactInfo; both pass here as
     * Serializable values.
     */
    private static Bundle result(java.io.Serializable value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("obj", value);
        return bundle;
    }

    /**
     * The contact with its numbers; null when no contact has that id.
     */
    private static ContactInfo loadContact(Context context, long contactId) {
        // Selecting by _ID yields at most one row, so only the first is read; indexes 0 to 3
        // follow the projection order.
        Cursor c = query(context, Contacts.CONTENT_URI, new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID,
                Contacts.SORT_KEY_PRIMARY}, Contacts._ID + "=?", new String[] {String.valueOf(contactId)}, null);
        ContactInfo info = null;
        if (c != null && c.moveToFirst()) {
            info = new ContactInfo();
            info.setContactId(c.getLong(0));
            info.setName(c.getString(1));
            info.setPhotoId(c.getLong(2));
            info.setSortKey(c.getString(3));
        }
        // The contact cursor is closed before addNumbers opens its own query, so only one cursor
        // is held at a time.
        CursorUtils.closeQuietly(c);
        // Phones are looked up only for a contact that was found; a contact without phone rows
        // still comes back, with no numbers.
        if (info != null) {
            addNumbers(context, info, Phone.CONTACT_ID + "=?", String.valueOf(contactId));
        }
        return info;
    }

    /**
     * Appends a phone id, a number and a label in step, one of each per phone row.
     */
    private static void addNumbers(Context context, ContactInfo info, String selection, String arg) {
        Cursor c = query(context, Phone.CONTENT_URI, new String[] {Phone._ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL},
                selection, new String[] {arg}, null);
        while (c != null && c.moveToNext()) {
            info.addPhoneId(c.getLong(0));
            info.addNumber(c.getString(1));
            // getTypeLabel gives the localized name of the phone type, or the LABEL column when
            // the type is TYPE_CUSTOM.
            info.addLabel(Phone.getTypeLabel(context.getResources(), c.getInt(2), c.getString(3)).toString());
        }
        CursorUtils.closeQuietly(c);
    }

    /**
     * Every contact that has a number, in the contacts' sort order.
     */
    public static Bundle getContactList(Context context) {
        ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
        // Only ids are read here, filtered to contacts with a number and ordered by the primary
        // sort key; each id then costs two more queries in loadContact, one for the contact row
        // and one for its phones.
        Cursor c = query(context, Contacts.CONTENT_URI, new String[] {Contacts._ID}, Contacts.HAS_PHONE_NUMBER + "=1", null,
                Contacts.SORT_KEY_PRIMARY);
        while (c != null && c.moveToNext()) {
            ContactInfo info = loadContact(context, c.getLong(0));
            // A contact deleted between the id query and loadContact gives null and is skipped.
            if (info != null) {
                list.add(info);
            }
        }
        CursorUtils.closeQuietly(c);
        return result(list);
    }

    /**
     * The contact of a call log entry: the one of its phone id, else the one with its number; no
     * "obj" when neither exists.
     */
    public static Bundle getContactInfo(Context context, CallLogEntry call) {
        // A null entry gets the same empty Bundle as an unknown contact.
        if (call == null) {
            return new Bundle();
        }
        long contactId = -1;
        Cursor c = null;
        // A positive phone id names one phone row exactly and is tried first; the number lookup
        // runs only when the id is zero or negative, and a phone id that finds no row does not
        // fall back to the number.
        if (call.getPhoneId() > 0) {
            c = query(context, Phone.CONTENT_URI, new String[] {Phone.CONTACT_ID}, Phone._ID + "=?",
                    new String[] {String.valueOf(call.getPhoneId())}, null);
        } else if (!TextUtils.isEmpty(call.getNumber())) {
            // The filter URI matches numbers loosely and may return several contacts; the first
            // row wins. Uri.encode keeps characters such as # or + from breaking the path.
            c = query(context, Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(call.getNumber())),
                    new String[] {Phone.CONTACT_ID}, null, null, null);
        }
        if (c != null && c.moveToFirst()) {
            contactId = c.getLong(0);
        }
        CursorUtils.closeQuietly(c);
        // -1 stays when no row matched, and then no contact is loaded.
        ContactInfo info = (contactId != -1) ? loadContact(context, contactId) : null;
        return (info != null) ? result(info) : new Bundle();
    }

    /**
     * The app's call log, newest first. The date is the call's time in milliseconds.
     */
    public static Bundle getCallLogList(Context context) {
        ArrayList<CallLogEntry> list = new ArrayList<CallLogEntry>();
        // Columns are named as plain strings and read back by position 0 to 5 in this order.
        Cursor c = query(context, CallLogContract.Calls.CONTENT_URI, new String[] {"_id", "type", "number", "date", "name", "phone_id"},
                null, null, "date DESC");
        while (c != null && c.moveToNext()) {
            CallLogEntry entry = new CallLogEntry();
            entry.setId(c.getLong(0));
            entry.setType(c.getInt(1));
            entry.setNumber(c.getString(2));
            // The millisecond value is turned into its decimal string.
            entry.setDate(String.valueOf(c.getLong(3)));
            entry.setName(c.getString(4));
            entry.setPhoneId(c.getLong(5));
            list.add(entry);
        }
        CursorUtils.closeQuietly(c);
        return result(list);
    }

    /**
     * The favourites, one entry with one number each, in the order they were added.
     */
    public static Bundle getFavoriteList(Context context) {
        ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
        // The favourites cursor is read by column name, so the provider's column order does not
        // matter.
        Cursor c = new CallLogProvider(context).query();
        while (c.moveToNext()) {
            ContactInfo info = new ContactInfo();
            info.setContactId(c.getLong(c.getColumnIndex(CallLogProvider.COLUMN_PHOTO_ID)));
            info.setName(c.getString(c.getColumnIndex(CallLogProvider.COLUMN_NAME)));
            info.setPhotoId(c.getLong(c.getColumnIndex(CallLogProvider.COLUMN_TYPE)));
            info.addPhoneId(c.getLong(c.getColumnIndex(CallLogProvider.COLUMN_ID)));
            info.addNumber(c.getString(c.getColumnIndex(CallLogProvider.COLUMN_NUMBER)));
            info.addLabel(c.getString(c.getColumnIndex(CallLogProvider.COLUMN_LABEL)));
            list.add(info);
        }
        c.close();
        return result(list);
    }

    /**
     * Opens the call screen for the number, as the dialer does.
     */
    public static void startCall(Context context, String number, String name, long phoneId) {
        // A null or empty number is only logged; no activity starts.
        if (TextUtils.isEmpty(number)) {
            Logger.warn(TAG, "startCall: no number");
            return;
        }
        // # is escaped as %23 because in a URI it would start a fragment and cut the number short;
        // the intent names CallActivity explicitly.
        Intent intent = new Intent(CallIntents.actionCall, Uri.parse("tel:" + number.replace("#", "%23")), context, CallActivity.class);
        // NEW_TASK is needed because the context may be a service or application context rather
        // than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (name != null) {
            intent.putExtra("phone.name", name);
        }
        // -1 means no phone row is known, so the extra is left out.
        if (phoneId != -1) {
            intent.putExtra("phone.id", phoneId);
        }
        context.startActivity(intent);
    }
}
