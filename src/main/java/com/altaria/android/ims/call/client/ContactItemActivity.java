/*
 * Reads one contact through the content resolver each time the screen resumes and fills the header
 * views and a list of detail rows. load() sets contactId and displayName first; the bind methods,
 * loadDetails and setStarred all use contactId as their query key, so they only make sense after
 * load has found the contact. loadDetails rebuilds the shared details list in the order numbers,
 * mail addresses, postal addresses, and the adapter, the row click listener and the context menu
 * all index that list by list position. A row tap goes through openDetail by kind, the star
 * checkbox writes STARRED back, and the context menu inserts or deletes favourites rows keyed by
 * the number's data row id.
 */
package com.altaria.android.ims.call.client;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.call.resolve.CallServiceResolver;
import app.call.view.CallIntents;
import app.calling.CallLogProvider;
import app.calling.CallingStateMonitor;
import app.log2.ActivityUtils;
import app.log2.CursorUtils;
import app.log2.Logger;

import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.provider.CallLogContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of one contact (the intent's data: a contact or lookup URI): photo, names, organisation,
 * account and its star, then its numbers (call; long press adds or removes the number from the
 * app's favourites), mail addresses (send) and postal addresses (map).
 */
public class ContactItemActivity extends BaseActivity {
    private static final String TAG = "ContactItemActivity";

    /**
     * Row kinds. openDetail and getView switch on these, and getView's default branch treats any
     * kind other than phone or mail as an address.
     */
    private static final int KIND_PHONE = 0;
    private static final int KIND_MAIL = 1;
    private static final int KIND_ADDRESS = 2;

    /** One row of the list: a number, a mail address or a postal address. */
    private static class Detail {
        /**
         * One of the KIND_ values.
         */
        int kind;
        /**
         * The _ID of the data row; for a number it is stored as phone_id in favourites and is also
         * the adapter's item id.
         */
        long id;
        String label;
        String value;
        /**
         * postCode and street are only filled for address rows.
         */
        String postCode;
        String street;
    }

    /**
     * Rebuilt in place by loadDetails; adapter positions, clicks and context menu positions all
     * index into it, so a position is only meaningful until the next load.
     */
    private final List<Detail> details = new ArrayList<Detail>();
    /**
     * -1 means no contact was found; load resets it before querying so that a failed or empty
     * query closes the screen.
     */
    private long contactId = -1;
    /**
     * Kept from the last load and passed on in call() as the contact's name for the call.
     */
    private String displayName;
    private DetailAdapter adapter;

    /**
     * Casts the application global stored at index 2; another type there would throw
     * ClassCastException.
     */
    protected CallServiceResolver getCallManager() {
        return (CallServiceResolver) SpitzApplication.getGlobal(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CallbackBridge.layoutIds.getCom0404());
        // The list is created in code and placed into the layout's container view.
        ListView list = new ListView(this);
        ((FrameLayout) findViewById(CallbackBridge.viewIds.getCom0404ListContainer())).addView(list);
        adapter = new DetailAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the click position indexes details directly.
                openDetail(details.get(position));
            }
        });
        // A long press on a row then reaches onCreateContextMenu with the row position in its menu
        // info.
        registerForContextMenu(list);
        ((CheckBox) findViewById(CallbackBridge.viewIds.getCom0404Star())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the ticked state for the contactId of the last load.
                setStarred(((CheckBox) view).isChecked());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The contact may have been edited meanwhile.
        load();
    }

    /**
     * Reads the contact of the intent's data. A contact that no longer exists closes the screen.
     */
    private void load() {
        Uri uri = getIntent().getData();
        Cursor c = null;
        contactId = -1;
        // 0 stands for no photo; bindPhoto only looks one up when the id is greater than 0.
        long photoId = 0;
        boolean starred = false;
        try {
            c = getContentResolver().query(uri, new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID,
                    Contacts.STARRED, Contacts.PHONETIC_NAME}, null, null, null);
            // Only the first row is read; a null cursor or an empty result leaves contactId at -1.
            if (c != null && c.moveToFirst()) {
                contactId = c.getLong(0);
                displayName = c.getString(1);
                photoId = c.getLong(2);
                starred = c.getInt(3) != 0;
                // setText hides the phonetic name view when the column is null or empty.
                setText(CallbackBridge.viewIds.getCom0404Phoneticname(), c.getString(4));
            }
        } catch (RuntimeException e) {
            // A failing query is logged and then handled like a missing contact.
            Logger.warn(TAG, "contact query failed. uri=[" + uri + "]", e);
        } finally {
            CursorUtils.closeQuietly(c);
        }
        if (contactId == -1) {
            Logger.info(TAG, "no contact: " + uri);
            // Returning after finish keeps the bind methods from querying with contactId -1.
            finish();
            return;
        }
        // A null or empty display name shows the unknown-name string instead.
        setText(CallbackBridge.viewIds.getCom0404Contactname(),
                TextUtils.isEmpty(displayName) ? getString(CallbackBridge.StringIds.unknownName()) : displayName);
        ((CheckBox) findViewById(CallbackBridge.viewIds.getCom0404Star())).setChecked(starred);
        bindPhoto(photoId);
        bindOrganization();
        bindAccount();
        // loadDetails must finish before notifyDataSetChanged so the adapter sees the new row
        // count.
        loadDetails();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the text and hides the view when it is null or empty, so, for example, a contact
     * without a company has no affiliation line.
     */
    private void setText(int viewId, String text) {
        TextView view = (TextView) findViewById(viewId);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns null instead of throwing when the query fails; every caller checks for null before
     * moving the cursor.
     */
    private Cursor queryData(Uri uri, String[] projection, String selection, String[] args) {
        try {
            return getContentResolver().query(uri, projection, selection, args, null);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "query failed. uri=[" + uri + "]", e);
            return null;
        }
    }

    /**
     * Reads the photo bytes from row photoId of CallLogProvider.DATA_URI and decodes them; with no
     * id, no row or a null blob, the default drawable is shown.
     */
    private void bindPhoto(long photoId) {
        ImageView photo = (ImageView) findViewById(CallbackBridge.viewIds.getCom0404PhotoImage());
        byte[] data = null;
        if (photoId > 0) {
            Cursor c = queryData(ContentUris.withAppendedId(CallLogProvider.DATA_URI, photoId),
                    new String[] {CallLogProvider.PHOTO_DATA}, null, null);
            if (c != null && c.moveToFirst()) {
                data = c.getBlob(0);
            }
            CursorUtils.closeQuietly(c);
        }
        if (data != null) {
            photo.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        } else {
            photo.setImageResource(CallbackBridge.DrawableIds.defaultPhoto());
        }
    }

    /**
     * Only the first organisation row of the contact is used; company and title are hidden
     * separately when missing.
     */
    private void bindOrganization() {
        String company = null;
        String title = null;
        Cursor c = queryData(ContactsContract.Data.CONTENT_URI, new String[] {Organization.COMPANY, Organization.TITLE},
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[] {String.valueOf(contactId), Organization.CONTENT_ITEM_TYPE});
        if (c != null && c.moveToFirst()) {
            company = c.getString(0);
            title = c.getString(1);
        }
        CursorUtils.closeQuietly(c);
        setText(CallbackBridge.viewIds.getCom0404Affiliation(), company);
        setText(CallbackBridge.viewIds.getCom0404Job(), title);
    }

    /**
     * Only the first raw contact is read, so a contact joined from several raw contacts shows a
     * single account; the type and the name go to separate views.
     */
    private void bindAccount() {
        String name = null;
        String type = null;
        Cursor c = queryData(RawContacts.CONTENT_URI, new String[] {RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE},
                RawContacts.CONTACT_ID + "=?", new String[] {String.valueOf(contactId)});
        if (c != null && c.moveToFirst()) {
            name = c.getString(0);
            type = c.getString(1);
        }
        CursorUtils.closeQuietly(c);
        setText(CallbackBridge.viewIds.getCom0404Account(), type);
        setText(CallbackBridge.viewIds.getCom0404AccountName(), name);
    }

    private void loadDetails() {
        // Cleared first so that each resume does not append a second copy of every row.
        details.clear();
        String[] args = {String.valueOf(contactId)};
        Cursor c = queryData(Phone.CONTENT_URI, new String[] {Phone._ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL},
                Phone.CONTACT_ID + "=?", args);
        // The null test inside the loop condition lets a failed query simply add no rows.
        while (c != null && c.moveToNext()) {
            Detail d = new Detail();
            d.kind = KIND_PHONE;
            d.id = c.getLong(0);
            d.value = c.getString(1);
            // getTypeLabel gives the custom LABEL text for a custom type and the localised type
            // name otherwise.
            d.label = Phone.getTypeLabel(getResources(), c.getInt(2), c.getString(3)).toString();
            details.add(d);
        }
        CursorUtils.closeQuietly(c);
        c = queryData(Email.CONTENT_URI, new String[] {Email._ID, Email.ADDRESS, Email.TYPE, Email.LABEL},
                Email.CONTACT_ID + "=?", args);
        while (c != null && c.moveToNext()) {
            Detail d = new Detail();
            d.kind = KIND_MAIL;
            d.id = c.getLong(0);
            d.value = c.getString(1);
            d.label = Email.getTypeLabel(getResources(), c.getInt(2), c.getString(3)).toString();
            details.add(d);
        }
        CursorUtils.closeQuietly(c);
        // Postal rows also carry the post code and street, which only the address layout shows.
        c = queryData(StructuredPostal.CONTENT_URI, new String[] {StructuredPostal._ID, StructuredPostal.FORMATTED_ADDRESS,
                StructuredPostal.TYPE, StructuredPostal.LABEL, StructuredPostal.POSTCODE, StructuredPostal.STREET},
                StructuredPostal.CONTACT_ID + "=?", args);
        while (c != null && c.moveToNext()) {
            Detail d = new Detail();
            d.kind = KIND_ADDRESS;
            d.id = c.getLong(0);
            d.value = c.getString(1);
            d.label = StructuredPostal.getTypeLabel(getResources(), c.getInt(2), c.getString(3)).toString();
            d.postCode = c.getString(4);
            d.street = c.getString(5);
            details.add(d);
        }
        CursorUtils.closeQuietly(c);
    }

    /**
     * Writes 1 or 0 into the contact's STARRED column; the update count is not checked, and the
     * checkbox keeps the state the user clicked.
     */
    private void setStarred(boolean starred) {
        ContentValues values = new ContentValues(1);
        values.put(Contacts.STARRED, starred ? 1 : 0);
        getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), values, null, null);
    }

    private void openDetail(Detail detail) {
        switch (detail.kind) {
            case KIND_PHONE:
                call(detail);
                break;
            case KIND_MAIL:
                // Opens a mail composer addressed to the row's value through a mailto URI.
                ActivityUtils.startActivitySafely(this, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", detail.value, null)));
                break;
            case KIND_ADDRESS:
                // The formatted address is encoded into a geo query, so "1 Main St" becomes
                // geo:0,0?q=1%20Main%20St.
                ActivityUtils.startActivitySafely(this, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(detail.value))));
                break;
        }
    }

    /**
     * Calls the number when the app can call now, as the contacts list does.
     */
    private void call(Detail detail) {
        CallingStateMonitor monitor = CallingStateMonitor.getInstance();
        // Shows the busy message and stops when the device phone is active or when the monitor
        // does not report isCalling.
        if (monitor.isDevicePhoneActive() || !monitor.isCalling()) {
            Toast.makeText(this, CallbackBridge.StringIds.busyMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The global at index 3 is unboxed as a boolean; true hands the call to onCallRecorded
        // with name, label and row id, false starts CallActivity with the URI built from the
        // number.
        if ((boolean) SpitzApplication.getGlobal(3)) {
            getCallManager().onCallRecorded(this, detail.value, displayName, detail.label, detail.id);
        } else {
            Uri callUri = getCallManager().buildUri(detail.value, this);
            startActivity(new Intent(CallIntents.actionCall, callUri, this, CallActivity.class));
        }
    }

    /**
     * True when at least one favourites row has this phone_id; a failed query counts as not a
     * favourite.
     */
    private boolean isFavorite(long phoneId) {
        Cursor c = queryData(CallLogContract.FavoritesContract.CONTENT_URI, new String[] {"_id"}, "phone_id=?",
                new String[] {String.valueOf(phoneId)});
        boolean found = c != null && c.getCount() > 0;
        CursorUtils.closeQuietly(c);
        return found;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        Detail detail = details.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        // Only numbers get a menu; mail and address rows open nothing on long press.
        if (detail.kind != KIND_PHONE) {
            return;
        }
        menu.setHeaderTitle(detail.value);
        // Item id 2 is delete and id 1 is add; onContextItemSelected branches on the same ids.
        if (isFavorite(detail.id)) {
            menu.add(0, 2, 0, CallbackBridge.stringIds.getCom0404DeleteFavorite());
        } else {
            menu.add(0, 1, 0, CallbackBridge.stringIds.getCom0404AddFavorite());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row is looked up again by position when the item is chosen.
        Detail detail = details.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        if (item.getItemId() == 1) {
            // Stores the data row id and the number; the menu only offers this item when
            // isFavorite was false.
            ContentValues values = new ContentValues(2);
            values.put("phone_id", detail.id);
            values.put("phone_num", detail.value);
            getContentResolver().insert(CallLogContract.FavoritesContract.CONTENT_URI, values);
            return true;
        } else if (item.getItemId() == 2) {
            // Removes every favourites row with this phone_id.
            getContentResolver().delete(CallLogContract.FavoritesContract.CONTENT_URI, "phone_id=?",
                    new String[] {String.valueOf(detail.id)});
            return true;
        }
        // Any other item id is left to the superclass.
        return super.onContextItemSelected(item);
    }

    /**
     * Adapter over details; it reads the list live, so it only shows changes after
     * notifyDataSetChanged.
     */
    private class DetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public Object getItem(int position) {
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The data row id; rows from the phone, mail and postal tables may share the same
            // value.
            return details.get(position).id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ContactItemActivity.this).inflate(CallbackBridge.layoutIds.getCom0404Item(), parent, false);
            }
            final Detail detail = details.get(position);
            // All three kind layouts get their visibility set on every bind, so a recycled row
            // from another kind shows only the current one.
            view.findViewById(CallbackBridge.viewIds.getCom0404LayoutCall()).setVisibility(detail.kind == KIND_PHONE ? View.VISIBLE : View.GONE);
            view.findViewById(CallbackBridge.viewIds.getCom0404LayoutMail()).setVisibility(detail.kind == KIND_MAIL ? View.VISIBLE : View.GONE);
            view.findViewById(CallbackBridge.viewIds.getCom0404LayoutAddress()).setVisibility(detail.kind == KIND_ADDRESS ? View.VISIBLE : View.GONE);
            // A new listener per bind captures this row's detail, so a recycled view never opens
            // the row it showed before.
            View.OnClickListener open = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(detail);
                }
            };
            switch (detail.kind) {
                case KIND_PHONE:
                    ((TextView) view.findViewById(CallbackBridge.viewIds.getCom0404Callto())).setText(detail.label);
                    ((TextView) view.findViewById(CallbackBridge.viewIds.getCom0404Number())).setText(detail.value);
                    view.findViewById(CallbackBridge.viewIds.getCom0404Call()).setOnClickListener(open);
                    break;
                case KIND_MAIL:
                    ((TextView) view.findViewById(CallbackBridge.viewIds.getCom0404Mailto())).setText(detail.label);
                    ((TextView) view.findViewById(CallbackBridge.viewIds.getCom0404MailAddress())).setText(detail.value);
                    view.findViewById(CallbackBridge.viewIds.getCom0404Mail()).setOnClickListener(open);
                    break;
                default:
                    ((TextView) view.findViewById(CallbackBridge.viewIds.getCom0404Addressto())).setText(detail.label);
                    ((TextView) view.findViewById(CallbackBridge.viewIds.getCom0404PostNumber())).setText(detail.postCode);
                    ((TextView) view.findViewById(CallbackBridge.viewIds.getCom0404Street())).setText(detail.street);
                    ((TextView) view.findViewById(CallbackBridge.viewIds.getCom0404Address())).setText(detail.value);
                    view.findViewById(CallbackBridge.viewIds.getCom0404Map()).setOnClickListener(open);
                    break;
            }
            return view;
        }
    }
}
