package com.altaria.android.ims.call.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;

import androidx.core.content.ContextCompat;

import app.calling.ActivityHelper;
import app.calling.CallLogProvider;
import app.calling.ServiceLookup;
import app.carrier.ActivityKeys;
import app.log2.CursorUtils;
import app.log2.Logger;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.provider.CallLogContract;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The rows of one call log list (mode 1: all but outgoing calls, mode 2: outgoing calls), as
 * entries that an ItemBinder shows in a row layout. Each entry is built once per cursor from the
 * call record and the contact that has its number; a contact whose name, type or label differs
 * from the record is written back to the record. While inactive, changes of the table are only
 * noted and the list is reloaded when it becomes active again.
 */
public class CallLogAdapter {
    private static final String TAG = "CommonCallLogBase";

    /**
     * Shows one entry in a row view.
     */
    public interface ItemBinder {
        void bindView(View view, CallLogEntry entry);
    }

    /**
     * What a row shows. id is the row's _id in the list's cursor.
     */
    public static class CallLogEntry {
        public long id;
        public long phoneId;
        public String number;
        public int iconResId;
        public int textColor;
        public int missedVisibility;
        public String name;
        public String subText;
        public int subTextVisibility;
        public String labelText;
        public int labelVisibility;
        /** The day; shown above the first row of each day (groupVisibility). */
        public String detailText;
        public int groupVisibility;
        /** Time of day of the call. */
        public String subDetailText;
        /** Duration of the call. */
        public String noteText;
        public String extraText;
        public Bitmap photo;
        /** The row view that shows this entry last. */
        public ImageView photoView;
        /** False for a call without a number: it can only be deleted. */
        public boolean openable;
        /** True when the number can not be dialed. */
        public boolean dialHidden;
    }

    protected final Context context;
    protected final int mode;
    private final EntryBinder cursorAdapter;
    private final Map<Long, CallLogEntry> entries = new HashMap<Long, CallLogEntry>();
    /** The _id of the first row of each day. */
    private final Map<String, Long> firstIdByDay = new HashMap<String, Long>();
    private final CallLogProvider contacts;
    private Bitmap defaultPhoto;
    private ItemBinder itemBinder;
    private boolean active;
    private boolean dirty;
    private boolean released;

    protected final ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            if (released) {
                return;
            }
            if (active) {
                refresh();
            } else {
                dirty = true;
            }
        }
    };

    public CallLogAdapter(Context context, int layout, int mode) {
        this.context = context;
        this.mode = mode;
        this.contacts = new CallLogProvider(context);
        this.cursorAdapter = createItem(context, layout);
        context.getContentResolver().registerContentObserver(CallLogContract.Calls.CONTENT_URI, true, contentObserver);
    }

    /**
     * The list adapter of the rows.
     */
    protected EntryBinder createItem(Context context, int resource) {
        return new EntryBinder(context, resource);
    }

    /**
     * Mode 1: every call but outgoing ones, mode 2: outgoing calls; newest first.
     */
    protected Cursor queryCursor() {
        String selection = (mode == 1) ? "type!=2" : "type=2";
        return context.getContentResolver().query(CallLogContract.Calls.CONTENT_URI, null, selection, null, "date DESC");
    }

    public boolean hasContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, ActivityKeys.CONTACTS_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    public EntryBinder getCursorAdapter() {
        return cursorAdapter;
    }

    public void setItemBinder(ItemBinder binder) {
        this.itemBinder = binder;
    }

    /**
     * An inactive adapter does not reload on changes; becoming active reloads what changed
     * meanwhile.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active && dirty) {
            refresh();
        }
    }

    /**
     * Queries the rows again and forgets the entries built from the old cursor.
     */
    public void refresh() {
        if (released) {
            return;
        }
        dirty = false;
        Cursor cursor;
        try {
            cursor = queryCursor();
        } catch (SQLiteException e) {
            Logger.warn(TAG, "query failed", e);
            cursor = null;
        }
        synchronized (entries) {
            entries.clear();
            firstIdByDay.clear();
            cacheDates(cursor);
        }
        cursorAdapter.changeCursor(cursor);
    }

    /**
     * The entry of the row with this _id, or null when the list has no such row.
     */
    public CallLogEntry getItem(long id) {
        synchronized (entries) {
            CallLogEntry entry = entries.get(id);
            if (entry != null) {
                return entry;
            }
        }
        Cursor cursor = cursorAdapter.getCursor();
        if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
            return null;
        }
        int idColumn = cursor.getColumnIndex("_id");
        do {
            if (cursor.getLong(idColumn) == id) {
                return cursorAdapter.getEntry(cursor);
            }
        } while (cursor.moveToNext());
        return null;
    }

    /**
     * Deletes the call record; the observer then reloads the list.
     */
    protected void onCallLogRemoved(long id) {
        context.getContentResolver().delete(CallLogContract.Calls.CONTENT_URI, "_id=?", new String[] {String.valueOf(id)});
    }

    public void unregisterObserver() {
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Stops watching the table and closes the cursor; the adapter is not used afterwards.
     */
    public void release() {
        released = true;
        active = false;
        unregisterObserver();
        cursorAdapter.changeCursor(null);
        synchronized (entries) {
            entries.clear();
            firstIdByDay.clear();
        }
    }

    private void cacheDates(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        int dateColumn = cursor.getColumnIndex("date");
        int idColumn = cursor.getColumnIndex("_id");
        do {
            String day = dayKey(cursor.getLong(dateColumn));
            if (!firstIdByDay.containsKey(day)) {
                firstIdByDay.put(day, cursor.getLong(idColumn));
            }
        } while (cursor.moveToNext());
    }

    private static String dayKey(long millis) {
        return new SimpleDateFormat("yyyyMMdd").format(millis);
    }

    private String dayTitle(long millis) {
        if (DateUtils.isToday(millis)) {
            return context.getString(CallbackBridge.stringIds.getSp31LogtitleToday());
        }
        if (DateUtils.isToday(millis + DateUtils.DAY_IN_MILLIS)) {
            return context.getString(CallbackBridge.stringIds.getSp31LogtitleYesterday());
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(millis);
    }

    private Bitmap getDefaultPhoto() {
        if (defaultPhoto == null) {
            defaultPhoto = BitmapFactory.decodeResource(context.getResources(), CallbackBridge.DrawableIds.defaultPhoto());
        }
        return defaultPhoto;
    }

    /**
     * The rows of the list: builds each row's entry from the cursor and hands it to the ItemBinder.
     */
    public class EntryBinder extends ResourceCursorAdapter {

        /**
         * The contact data a call record keeps: name, number type and label, and the phone row's id
         * (-1 when no contact has the number).
         */
        public static class CallerInfo {
            public String name;
            public int numberType;
            public String numberLabel;
            public long phoneId = -1;
        }

        public EntryBinder(Context context, int resource) {
            super(context, resource, null, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CallLogEntry entry = getEntry(cursor);
            if (itemBinder != null) {
                itemBinder.bindView(view, entry);
            }
        }

        /**
         * The entry of the cursor's current row, built on first use.
         */
        protected CallLogEntry getEntry(Cursor cursor) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            synchronized (entries) {
                CallLogEntry entry = entries.get(id);
                if (entry == null) {
                    entry = newItem();
                    fillItem(entry, cursor, id);
                    entries.put(id, entry);
                }
                return entry;
            }
        }

        protected CallLogEntry newItem() {
            return new CallLogEntry();
        }

        protected void fillItem(CallLogEntry entry, Cursor cursor, long id) {
            bindPhoneId(entry, cursor, id);
            bindItemType(entry, cursor);

            String number = cursor.getString(cursor.getColumnIndex("number"));
            CallerInfo info = new CallerInfo();
            info.name = cursor.getString(cursor.getColumnIndex("name"));
            info.numberType = cursor.getInt(cursor.getColumnIndex("numbertype"));
            info.numberLabel = cursor.getString(cursor.getColumnIndex("numberlabel"));
            info.phoneId = entry.phoneId;
            entry.number = number;
            entry.photo = getDefaultPhoto();
            entry.openable = !TextUtils.isEmpty(number);
            entry.dialHidden = !ActivityHelper.isPhoneNumber(number);

            if (entry.openable && hasContactsPermission(context)) {
                lookupContact(entry, number, info);
            }

            if (!entry.openable) {
                entry.name = context.getString(CallbackBridge.StringIds.unknownName());
                entry.subTextVisibility = View.GONE;
                entry.labelText = "";
                entry.labelVisibility = View.GONE;
            } else if (TextUtils.isEmpty(info.name) || info.name.trim().length() == 0) {
                entry.name = ActivityHelper.formatNumber(number, null);
                entry.subText = "";
                entry.subTextVisibility = View.GONE;
                entry.labelText = context.getString(CallbackBridge.StringIds.noNameLabel());
                entry.labelVisibility = View.VISIBLE;
            } else {
                entry.name = info.name;
                entry.subText = ActivityHelper.formatNumber(number, null);
                entry.subTextVisibility = View.VISIBLE;
                // Type 0 is a custom type with its own label.
                String label = (info.numberType == 0) ? info.numberLabel : contacts.getTypeLabel(info.numberType);
                entry.labelText = TextUtils.isEmpty(label) ? context.getString(CallbackBridge.StringIds.defaultLabel()) : label;
                entry.labelVisibility = View.VISIBLE;
            }

            long date = cursor.getLong(cursor.getColumnIndex("date"));
            entry.subDetailText = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
            long duration = cursor.getLong(cursor.getColumnIndex("duration"));
            // A record of a push call still waiting for its call has duration -1.
            entry.noteText = (duration < 0) ? context.getString(CallbackBridge.StringIds.missingDurationText())
                    : ServiceLookup.lookupLabel(context, duration * 1000);
            entry.detailText = dayTitle(date);
            Long first = firstIdByDay.get(dayKey(date));
            entry.groupVisibility = (first != null && first == id) ? View.VISIBLE : View.GONE;

            bindExtraFields(entry, cursor, id);
        }

        /**
         * Finds the contact with the number; when the record keeps other contact data, the record
         * is rewritten (every record of the phone row when only the contact changed).
         */
        private void lookupContact(CallLogEntry entry, String number, CallerInfo stored) {
            CallerInfo found = new CallerInfo();
            long photoId = 0;
            Cursor c = null;
            try {
                c = context.getContentResolver().query(Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(number)),
                        new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.TYPE, Phone.LABEL, Phone.PHOTO_ID},
                        null, null, null);
                if (c != null && c.moveToFirst()) {
                    found.phoneId = c.getLong(0);
                    found.name = c.getString(1);
                    found.numberType = c.getInt(2);
                    found.numberLabel = c.getString(3);
                    photoId = c.getLong(4);
                }
            } catch (RuntimeException e) {
                Logger.warn(TAG, "contact lookup failed", e);
                return;
            } finally {
                CursorUtils.closeQuietly(c);
            }
            if (!TextUtils.equals(found.name, stored.name) || found.numberType != stored.numberType
                    || !TextUtils.equals(found.numberLabel, stored.numberLabel) || found.phoneId != stored.phoneId) {
                if (found.phoneId > 0 && found.phoneId == stored.phoneId) {
                    updatePhoneInfo(found.phoneId, found);
                } else {
                    updateItem(entry, found);
                }
                stored.name = found.name;
                stored.numberType = found.numberType;
                stored.numberLabel = found.numberLabel;
                stored.phoneId = found.phoneId;
                entry.phoneId = found.phoneId;
            }
            if (photoId > 0) {
                Bitmap photo = loadPhoto(photoId);
                if (photo != null) {
                    entry.photo = photo;
                }
            }
        }

        private Bitmap loadPhoto(long photoId) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {CallLogProvider.PHOTO_DATA},
                        ContactsContract.Data._ID + "=?", new String[] {String.valueOf(photoId)}, null);
                if (c != null && c.moveToFirst()) {
                    byte[] data = c.getBlob(0);
                    if (data != null) {
                        return BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                }
            } catch (RuntimeException e) {
                Logger.warn(TAG, "photo load failed", e);
            } finally {
                CursorUtils.closeQuietly(c);
            }
            return null;
        }

        protected void bindPhoneId(CallLogEntry entry, Cursor cursor, long id) {
            entry.id = id;
            entry.phoneId = cursor.getLong(cursor.getColumnIndex("phone_id"));
        }

        /**
         * The type icon, and red text for a missed call (type 3; 4 once it was opened).
         */
        protected void bindItemType(CallLogEntry entry, Cursor cursor) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            entry.missedVisibility = View.GONE;
            entry.textColor = -1;
            switch (type) {
                case 1:
                    entry.iconResId = CallbackBridge.DrawableIds.incomingIcon();
                    break;
                case 2:
                    entry.iconResId = CallbackBridge.DrawableIds.outgoingIcon();
                    break;
                case 3:
                    entry.iconResId = CallbackBridge.DrawableIds.missedIcon();
                    entry.missedVisibility = View.VISIBLE;
                    entry.textColor = Color.RED;
                    break;
                case 4:
                    entry.iconResId = CallbackBridge.DrawableIds.sentIcon();
                    break;
                default:
                    entry.iconResId = CallbackBridge.DrawableIds.outgoingIcon();
                    break;
            }
        }

        /**
         * The responder that answered for the call, where the table keeps one.
         */
        protected void bindExtraFields(CallLogEntry entry, Cursor cursor, long id) {
            int column = cursor.getColumnIndex("responder");
            String responder = (column > -1) ? cursor.getString(column) : null;
            entry.extraText = (responder != null) ? responder : "";
        }

        protected void updateItem(CallLogEntry entry, CallerInfo info) {
            updateCallInfo(entry.id, info);
        }

        /**
         * Rewrites the contact data of every record of the phone row.
         */
        protected void updatePhoneInfo(long phoneId, CallerInfo info) {
            ContentValues values = new ContentValues(3);
            values.put("name", info.name);
            values.put("numbertype", info.numberType);
            values.put("numberlabel", info.numberLabel);
            update(values, "phone_id=?", phoneId);
        }

        protected void updateCallInfo(long id, CallerInfo info) {
            ContentValues values = new ContentValues(4);
            values.put("name", info.name);
            values.put("numbertype", info.numberType);
            values.put("numberlabel", info.numberLabel);
            values.put("phone_id", info.phoneId);
            update(values, "_id=?", id);
        }

        private void update(ContentValues values, String where, long arg) {
            try {
                context.getContentResolver().update(CallLogContract.Calls.CONTENT_URI, values, where, new String[] {String.valueOf(arg)});
            } catch (SQLiteException e) {
                Logger.warn(TAG, "Exception while updating call info", e);
            }
        }
    }
}
