/*
 * Shows the contact list as a ListFragment whose rows come from the contacts database through a
 * search query and a filter, rebuilt by refreshList each time loader 0 finishes or the search text
 * changes. onViewCreated either handles a lookup, insert-number or call-contact intent by starting
 * another screen and finishing the activity, or sets up the list, the search box and the loader.
 * ContactAdapter binds rows from the cursor, reusing ContactEntry objects from entryCache and
 * queuing a ContactPhotoLoader on BackgroundExecutor for entries without a photo. Each loader
 * fills in the phone label, photo and star flag off the main thread and posts the result back
 * through mainHandler. photoOwners maps each row ImageView to the contact id it currently shows,
 * so a late result is drawn only if the view still belongs to that contact. The context menu and
 * options menu start calls, edits, deletes, star toggles and inserts through the content resolver
 * or intents.
 */
package app.call.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.client.CallActivity;
import com.altaria.android.ims.call.client.ContactItemActivity;

import app.contacts.ContactsAccessChecker;
import app.call.resolve.CallServiceResolver;
import app.calling.CallLogProvider;
import app.calling.CallingStateMonitor;
import app.calling.SimpleCursorLoader;
import app.log2.ActivityUtils;
import app.log2.BackgroundExecutor;
import app.log2.CursorUtils;
import app.log2.Logger;
import app.settings.AccessSettings;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.HashMap;

/**
 * LoaderCallbacks covers loader 0, which is created in onViewCreated and destroyed in
 * onDestroyView; MenuProvider supplies the add-contact item; CallIntents supplies the actionCall
 * constant used in call intents.
 */
public class ContactListFragment extends ListFragment implements CallIntents, LoaderManager.LoaderCallbacks,
        MenuProvider
 {

    // context menu item ids
    private static final int CALL_ACTION_ID = 3;
    /**
     * These context item ids are added under group 100 in onCreateContextMenu and matched in
     * onContextItemSelected, which ignores items of any other group.
     */
    private static final int EDIT_ACTION_ID = 4;
    private static final int DELETE_ACTION_ID = 5;
    private static final int ADD_STAR_ACTION_ID = 7;
    private static final int SHOW_ITEM_ACTION_ID = 8;

    // options menu item ids
    private static final int AddContactActionMenuId = 2;
    /**
     * onMenuItemSelected answers this id by opening the activity's search UI; onCreateMenu itself
     * adds only the add-contact item.
     */
    private static final int SEARCH_MENU_ID = 6;

    // list modes
    private static final int MODE_NORMAL = 0;
    /**
     * In pick mode, onListItemClick returns the chosen contact URI as the activity result instead
     * of opening the detail screen; onViewCreated sets MODE_NORMAL.
     */
    private static final int MODE_PICK = 1;

    /**
     * Created by refreshList on the first non-null list cursor and set as the list adapter; later
     * refreshes only swap its cursor.
     */
    protected ContactAdapter adapter;
    /**
     * Created lazily by getContactsDatabase; onViewCreated also assigns a fresh instance on the
     * normal list path.
     */
    protected CallLogProvider contactsDatabase;
    /**
     * Filter text for the list, taken from a search intent, from the parent ContactTabFragment's
     * primaryText, or from the SearchView; onPause copies it back to the parent.
     */
    protected String searchQuery = null;
    /**
     * Assigned in onViewCreated from getGlobal(2); the photo loader's updateStarred and the
     * favorites-mode call path use it.
     */
    protected CallServiceResolver callManager = null;

    // Position of the last selected list item (for dpad selection correction)
    private int lastSelectedPosition;

    // temporary caches
    protected final HashMap<Long, ContactEntry> entryCache = new HashMap<>();
    /**
     * entryCache holds ContactEntry objects by _id so rebinding a row skips reloading its photo;
     * photoOwners is keyed by ImageView identity, so when a recycled row view is bound to another
     * contact its key is replaced and older loaders for that view see a mismatch.
     */
    protected final HashMap<ImageView, Long> photoOwners = new HashMap<>();

    /**
     * Decoded once in onViewCreated; used as a placeholder while a photo loads and as the photo
     * when a contact has none.
     */
    protected Bitmap defaultPhoto;
    /**
     * The cursor delivered by loader 0; it is only kept so it can be closed when replaced or when
     * the view is destroyed.
     */
    protected Cursor loaderCursor;
    /**
     * searchCursor is the result of searchContacts; listCursor is that result passed through
     * filterContacts and is what the adapter displays.
     */
    protected Cursor searchCursor;
    protected Cursor listCursor;
    /**
     * Selects between MODE_NORMAL and MODE_PICK behaviour in onListItemClick.
     */
    private int listMode;

    /**
     * Bound to the main looper in onCreate so that photo loaders running on a background thread
     * can hand view updates back to the UI thread.
     */
    private Handler mainHandler = null;
    /**
     * Set from outside through setCallCapability; isUnregistering() on it gates calling in the
     * context menu and for the call-contact intent, and it is read without a null check, so it
     * must be set before those paths run.
     */
    private CallingStateMonitor.RegistrationState callCapability;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onViewCreated can bind rows and queue loaders that post to
        // it.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazily creates the database helper on first use and returns the same instance afterwards.
     */
    private CallLogProvider getContactsDatabase() {
        if (contactsDatabase == null)
            contactsDatabase = new CallLogProvider(getActivity());
        return contactsDatabase;
    }

    /**
     * Reads the resolver from getGlobal(2) on every call instead of using the callManager field.
     */
    protected CallServiceResolver getCallManager() {
        return (CallServiceResolver) SpitzApplication.getGlobal(2);
    }


    /**
     * Detail screen opened for a contact URI by list clicks, the show-item context action and the
     * lookup intent; subclasses can return another activity.
     */
    protected Class<? extends Activity> getDetailActivityClass() {
        return ContactItemActivity.class;
    }

    /**
     * One background task per row bind: it captures the row's views, the entry and the contact id
     * it was started for, and every path through run2 ends with exactly one post to the main
     * thread, carrying either the filled entry or null.
     */
    protected class ContactPhotoLoader implements BackgroundExecutor.Task2 {

        Context context;
        ImageView photoView;
        TextView subtitleView;
        protected ContactEntry entry;
        protected long entryId;
        protected ImageView starView;

        /**
         * key is the entry's contactId as passed by loadPhotoFor; it is compared against
         * photoOwners to tell whether the row view still shows this contact.
         */
        public ContactPhotoLoader(Context c, ImageView i, TextView t, ContactEntry e, long key, ImageView star) {
            context = c;
            photoView = i;
            subtitleView = t;
            entry = e;
            entryId = key;
            starView = star;
        }

        /* Read the contact photo from the database */

        /**
         * Given the photo ID, obtains a byte array of the photo in question.
         * @param photoId the photo id to lookup
         * @return a byte array of the photo
         */
        private byte[] readPhotoBytes(long photoId) {
            Logger.d("ContactListFragment", "getPhotoData: photoId=[" + photoId + "]");
            byte[] photoData = null;
            // Builds the photo row URI by appending photoId to photoUri and asks only for the
            // photo column.
            Uri photoUri = ContentUris.withAppendedId(CallLogProvider.photoUri, photoId);
            Cursor cursor = null;
            try {
                // A failed query is logged and leaves cursor null, so the method returns null and
                // run2 falls back to the default photo.
                cursor = context.getContentResolver().query(photoUri,
                        new String[]{CallLogProvider.photoColumn},
                        null, null, null);
            } catch (Exception e) {
                Logger.w("ContactListFragment", "getPhotoDataQuery:Exception = " + e);
            }

            if (cursor == null) {
                return null;
            }
            try {
                // Only the first row's blob is read; an empty result leaves photoData null.
                if (cursor.moveToFirst()) {
                    photoData = cursor.getBlob(0);
                } else {
                    Logger.i("ContactListFragment", "Index 0 requested, with a size of 0");
                }
            } catch (Exception e) {
                Logger.e("ContactListFragment", "Photo load failed.", e);
            } finally {
                // The cursor is closed in finally even when getBlob throws.
                cursor.close();
            }
            return photoData;
        }

        /**
         * Apply the entry's photo to its view and put the entry back in the cache.
         * @param entry the entry whose photo is applied
         */
        private void applyPhoto(ContactEntry entry) {
            // A null entry means run2 abandoned the load, so nothing is drawn and the cache is
            // left unchanged.
            if (entry != null) {
                // Draws only if the view is still mapped to this loader's contact id; for example,
                // if the view was rebound from contact 12 to contact 40, photoOwners now maps it
                // to 40 and the loader for 12 skips drawing but still caches entry 12.
                if (photoView != null && photoOwners.get(photoView) != null) {
                    long key = photoOwners.get(photoView);
                    if (entryId == key) {
                        // photo can still be null here if decodeByteArray could not decode the
                        // stored bytes; then nothing is drawn, and the next bindView sees the null
                        // photo and queues a new load.
                        if (entry.photo != null) {
                            photoView.setImageBitmap(entry.photo);
                            if (entry.phoneLabel != null && entry.phoneLabel.length() != 0) {
                                subtitleView.setText(entry.phoneLabel);
                            } else {
                                subtitleView.setText("");
                            }
                            // Only has an effect in favorites mode, where run2 has already made
                            // sure starView is not null.
                            updateStarIcon();
                        }
                    }
                }
                // Put the entry back in the cache.
                entryCache.remove(entry.contactId);
                // Together with the remove above, this stores the filled entry under its id. A
                // later bindView for this id then takes the cached branch and sets the photo
                // directly instead of queuing another loader, even when the view was recycled
                // before this result arrived.
                entryCache.put(entry.contactId, entry);
            }
        }

        /**
         * Since this will be called on a background thread, need to delegate
         * this task to a handler (on the main UI thread).
         * @param entry the entry (or null if there is nothing to apply)
         */
        private void postToMainThread(final ContactEntry entry) {
            // View updates must run on the UI thread; posting null still goes through applyPhoto,
            // which returns without doing anything.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyPhoto(entry);
                }
            });
        }

        @Override
        public void run2() {
            // A row without photo or detail view, or a missing entry, cannot be updated, so the
            // task ends without touching the database.
            if (photoView == null || subtitleView == null || entry == null) {
                postToMainThread(null);
                return;
            }

            // A missing owner means refreshList or onDestroyView cleared photoOwners after this
            // task was queued, so the result would have nowhere to go.
            Long owner = photoOwners.get(photoView);
            if (owner == null ) {
                postToMainThread(null);
                return;
            }

            long key = owner;
            // The view has been rebound to another contact since this task was queued; loading for
            // the old contact would be wasted.
            if (entryId != key) {
                postToMainThread(null);
                return;
            }

            // In favorites mode the star icon must be updated, but newView looks up starView only
            // in that mode, so a row created before the mode applied has no star view and is
            // skipped.
            if (ContactsAccessChecker.isFavoritesMode(AccessSettings.getMode(context))
                    && starView == null) {
                postToMainThread(null);
                return;
            }

            // set the phone number
            entry.phoneLabel = getContactsDatabase().getPhoneNumber(entry.contactId);

            // A photoId of 0 or -1 (bindView reads it from the photoid column) means the contact
            // has no stored photo.
            if (entry.photoId == -1 || entry.photoId == 0) {
                entry.photo = defaultPhoto;
            } else {
                try {
                    byte[] bytes = readPhotoBytes(entry.photoId);
                    // Fall back to the default photo when none is stored.
                    if (bytes != null) {
                        // decodeByteArray returns null for bytes it cannot decode, which leaves
                        // entry.photo null.
                        entry.photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } else {
                        entry.photo = defaultPhoto;
                    }
                } catch (Exception e) {
                    // On any failure the entry is not cached and nothing is drawn, so a later bind
                    // of this contact tries again.
                    Logger.e("ContactListFragment", "Photo load failed.", e);
                    postToMainThread(null);
                    return;
                }
            }

            // Skip the update if the fragment is no longer resumed.
            if (!isResumed()) {
                postToMainThread(null);
                return;
            }
            // The star flag is queried here on the background thread so it is ready when
            // applyPhoto calls updateStarIcon on the main thread.
            updateStarred();
            postToMainThread(entry);
        }

        /**
         * In favorites mode, queries the data rows whose contact-id column equals entryId and sets
         * entry.starred to what callManager.isCursorValid reports for that cursor; outside
         * favorites mode starred keeps its value.
         */
        protected void updateStarred() {
            if (ContactsAccessChecker.isFavoritesMode(AccessSettings.getMode(context))) {
                Cursor cursor = context.getContentResolver().query(
                        CallLogProvider.dataUri, new String[] {CallLogProvider.dataIdColumn},
                        CallLogProvider.dataContactIdColumn + "=?",
                        new String[] {String.valueOf(entryId)},
                        null);
                entry.starred = callManager.isCursorValid(context, cursor);
            }
        }

        /**
         * Shows or hides starView from entry.starred; outside favorites mode it does nothing.
         */
        protected void updateStarIcon() {
            if (ContactsAccessChecker.isFavoritesMode(AccessSettings.getMode(context))) {
                if (entry.starred) {
                    starView.setVisibility(View.VISIBLE);
                } else {
                    starView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs the action picked from the context menu built by onCreateContextMenu, working on the
     * cursor row at the long-pressed position.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Logger.v("ContactListFragment", "onContextItemSelected id: " + item.getItemId() + " group: " + item.getGroupId());
        // Group 100 is the group onCreateContextMenu puts all its items in; items from other menus
        // are left to other handlers.
        if (item.getGroupId() != 100 /* CONTEXT_MENU_GROUP */)
            return false;
        getActivity().getIntent();
        AdapterView.AdapterContextMenuInfo info;
        try {
             // A menu info of another type cannot give a row position, so the item is not handled.
             info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Logger.w("ContactListFragment", "bad menuInfo", e);
            return false;
        }
        // Built from the list row id; the delete and edit actions use this URI.
        Uri contactUri = ContentUris.withAppendedId(CallLogProvider.contactsUri, info.id);
        // CursorAdapter.getItem returns the adapter's cursor moved to that position, so the column
        // reads below see the long-pressed row.
        Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
        if (cursor == null)
            return false;

        switch (item.getItemId()) {
            case SHOW_ITEM_ACTION_ID: {
                // An id of -1 marks a header row; instead of opening anything, the selection moves
                // one row down, as in onListItemClick.
                Uri uri = info.id == -1 ? null : ContentUris.withAppendedId(CallLogProvider.contactsUri, info.id);
                Logger.d("ContactListFragment", "content uri:" + uri);
                if (uri == null) {
                    getListView().setSelection(info.position + 1);
                    return true;
                }
                startActivity(new Intent(null, uri, getActivity(), getDetailActivityClass()));
                // When getGlobal(3) is true and the access mode is not editable, the host activity
                // is finished after starting the detail screen.
                if ((boolean) SpitzApplication.getGlobal(3)
                        && !ContactsAccessChecker.isEditable(AccessSettings.getMode(getActivity()))) {
                    getActivity().finish();
                    return true;
                }
                return false;
            }

            case ADD_STAR_ACTION_ID:
                ContentValues values = new ContentValues(1);
                int star;
                // Toggles the starred column: 0 becomes 1 and any other value becomes 0, so a row
                // with starred 1 writes 0.
                star = (cursor.getInt(cursor.getColumnIndex("starred")) == 0 ? 1 : 0);
                values.put(CallLogProvider.starredColumn, star);
                // The contact URI here is built from column 0 of the row rather than from info.id.
                Uri personUri = ContentUris.withAppendedId(CallLogProvider.contactsUri,
                        cursor.getInt(0));

                getActivity().getContentResolver().update(personUri, values, null, null);
                return true;

            case DELETE_ACTION_ID:
                // The delete only happens when the positive button is pressed; the negative button
                // closes the dialog without changing anything.
                final Uri personUriCopy = contactUri;
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setTitle(CallbackBridge.StringIds.getDeleteDialogTitle());
                dialog.setMessage(CallbackBridge.StringIds.getDeleteDialogMessage());
                dialog.setPositiveButton(CallbackBridge.StringIds.getPositiveButtonText(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().getContentResolver().delete(personUriCopy, null, null);
                            }
                        });
                dialog.setNegativeButton(CallbackBridge.StringIds.getNegativeButtonText(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                dialog.show();
                return true;

            case EDIT_ACTION_ID:
                Intent editIntent = new Intent(Intent.ACTION_EDIT, contactUri);
                ActivityUtils.startActivitySafely(getContext(), editIntent);
                return true;

            case CALL_ACTION_ID:
                // Favorites-mode call: collects every number of the contact, calls it directly
                // when there is exactly one, and otherwise lets the user choose from a dialog.
                if (ContactsAccessChecker.isFavoritesMode(AccessSettings.getMode(getActivity()))) {
                    String cid = cursor.getString(cursor.getColumnIndex(CallLogProvider.contactIdColumn));
                    final String displayName = cursor.getString(cursor.getColumnIndex("name"));
                    Cursor phones = getContactsDatabase().findNumbers(cid);
                    if (phones != null) {
                        // All arrays are sized by the row count and filled at the cursor position,
                        // so the dialog's index 'which' selects the number, type and id of the
                        // same row.
                        final String[] descr = new String[phones.getCount()];
                        final String[] numbers = new String[phones.getCount()];
                        final String[] types = new String[phones.getCount()];
                        final long[] ids = new long[phones.getCount()];
                        if (phones.moveToFirst()) {
                            do {
                                final String number = phones.getString(phones.getColumnIndex("number"));
                                final int pos = phones.getPosition();
                                long id = phones.getLong(phones.getColumnIndex("_id"));
                                String type = phones.getString(phones.getColumnIndex("typestring"));
                                // Each dialog label is the phone-type format filled with the type
                                // string, a line separator from println, then the number.
                                String retNumber = MessageFormat.format(getString(CallbackBridge.StringIds.getPhoneTypeFormat()),
                                        type);
                                StringWriter sw = new StringWriter();
                                PrintWriter writer = new PrintWriter(sw);
                                writer.println(retNumber);
                                writer.print(number);
                                descr[pos] = sw.toString();
                                numbers[pos] = number;
                                types[pos] = type;
                                ids[pos] = id;
                            } while (phones.moveToNext());

                            // With one number the call starts at once; with two or more a chooser
                            // opens; with zero rows moveToFirst fails and neither happens.
                            if (phones.getCount() != 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getString(CallbackBridge.StringIds.getChooseNumberTitle()));
                                builder.setItems(descr, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Passes the chosen number together with the contact's
                                        // display name, phone type and phone row id.
                                        callManager.onCallRecorded(getActivity(), numbers[which], displayName, types[which], ids[which]);
                                    }
                                });
                                builder.show();
                            } else {
                                callManager.onCallRecorded(getActivity(), numbers[0], displayName, types[0],
                                        ids[0]);
                            }
                        }
                        // Closed right after the dialog is built; the click handler only reads the
                        // copied arrays, not the cursor.
                        CursorUtils.closeQuietly(phones);
                    }
                    return true;
                } else if (callCapability.isUnregistering()) {
                    String contactId = cursor.getString(cursor.getColumnIndex(CallLogProvider.contactIdColumn));
                    Cursor phones = getContactsDatabase().findNumbers(contactId);
                    if (phones != null) {
                        final String[] descr = new String[phones.getCount()];
                        final String[] numbers = new String[phones.getCount()];

                        if (phones.moveToFirst()) {
                            do {
                                final String number = phones.getString(phones.getColumnIndex("number"));
                                final int pos = phones.getPosition();
                                String type = phones.getString(phones.getColumnIndex("typestring"));
                                String retNumber = MessageFormat.format(getString(CallbackBridge.StringIds.getPhoneTypeFormat()),
                                        type);
                                StringWriter sw = new StringWriter();
                                PrintWriter writer = new PrintWriter(sw);
                                writer.println(retNumber);
                                writer.print(number);
                                descr[pos] = sw.toString();
                                numbers[pos] = number;
                            } while (phones.moveToNext());

                            if (phones.getCount() != 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getString(CallbackBridge.StringIds.getChooseNumberTitle()));
                                builder.setItems(descr, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String number = numbers[which];
                                        // When getGlobal(3) is true the call manager gets only the
                                        // number; otherwise a CallActivity is started with the URI
                                        // built by buildUri.
                                        if ((boolean) SpitzApplication.getGlobal(3)) {
                                            getCallManager().onCallRecorded(getActivity(), number , null , null ,0);
                                        }
                                        else {
                                            Uri callUri = getCallManager().buildUri(number, getActivity());
                                            Intent action = new Intent(CallIntents.actionCall, callUri,
                                                        getActivity(), CallActivity.class);
                                            startActivity(action);
                                        }
                                    }
                                });
                                builder.show();
                            } else {
                                String number = numbers[0];
                                if ((boolean) SpitzApplication.getGlobal(3) ) {
                                    getCallManager().onCallRecorded(getActivity(), number , null , null, 0);
                                }
                                else {
                                    Uri callUri = getCallManager().buildUri(number, getActivity());
                                    Intent action = new Intent(CallIntents.actionCall, callUri,
                                            getActivity(), CallActivity.class);
                                    startActivity(action);
                                }
                            }
                        }
                        CursorUtils.closeQuietly(phones);
                    }
                    return true;
                }
                // A call item picked when neither condition holds is consumed without any action.
                return true;
        }
        // Reached for ids in group 100 that none of the cases handle.
        return false;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Logger.w("ContactListFragment", "bad menuInfo" , e);
            return;
        }
        Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
        if (cursor == null) {
            return;
        }
        // When getGlobal(3) is true and the access mode allows neither editing nor calling, no
        // menu is shown.
        if ((boolean) SpitzApplication.getGlobal(3)) {
            if (!ContactsAccessChecker.isEditable(AccessSettings.getMode(getActivity()))
                    && !ContactsAccessChecker.isCallable(AccessSettings.getMode(getActivity()))) {
                return;
            }
        }
        // Rows whose contact id is -1 are section headers.
        if (cursor.getLong(cursor.getColumnIndex(CallLogProvider.contactIdColumn)) == -1)
            return;
        String name = cursor.getString(cursor.getColumnIndex("name"));
        menu.setHeaderTitle(name);

        // The number is looked up on the main thread only to decide whether a Call item is added;
        // an empty or null result hides it.
        String phoneNumber = getContactsDatabase().getPhoneNumber(cursor
                .getLong(cursor.getColumnIndex(CallLogProvider.contactIdColumn)));

        // Favorites mode offers View, Call when a number exists, and Edit only when isEditable
        // returns false for the current mode.
        if (ContactsAccessChecker.isFavoritesMode(AccessSettings.getMode(getActivity()))) {
            menu.add(100, SHOW_ITEM_ACTION_ID, 0, CallbackBridge.StringIds.getViewContactLabel());
            if (phoneNumber != null && phoneNumber.length() != 0) {
                menu.add(100, CALL_ACTION_ID, 0, CallbackBridge.StringIds.getCallLabel());
            }
            if (!ContactsAccessChecker.isEditable(AccessSettings.getMode(getActivity()))) {
                menu.add(100, EDIT_ACTION_ID, 0, CallbackBridge.StringIds.getEditLabel());
            }
        } else {
            // Other modes offer Call only while isUnregistering() is true and a number exists,
            // then always Edit and Delete, and a star item labelled add or remove from the row's
            // starred column.
            if (callCapability.isUnregistering()) {
                if (phoneNumber != null && phoneNumber.length() != 0)
                    menu.add(100, CALL_ACTION_ID, 0, CallbackBridge.StringIds.getCallLabel());
            }

            menu.add(100, EDIT_ACTION_ID, 0, CallbackBridge.StringIds.getEditLabel());
            menu.add(100, DELETE_ACTION_ID, 0, CallbackBridge.StringIds.getDeleteLabel());

            if (cursor.getInt(cursor.getColumnIndex("starred")) == 0)
                menu.add(100, ADD_STAR_ACTION_ID , 0, CallbackBridge.StringIds.getAddFavoriteLabel());
            else
                menu.add(100, ADD_STAR_ACTION_ID, 0, CallbackBridge.StringIds.getRemoveFavoriteLabel());
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable final Bundle args) {
        Logger.i("ContactListFragment", "onCreateLoader");
        return new SimpleCursorLoader(getActivity()) {
            @Override
            public Cursor loadInBackground() {
                Logger.i("ContactListFragment", "loadInBackground");
                return getActivity().getContentResolver()
                        .query(CallLogProvider.contactsUri, null, null, null, null);
            }
        };
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // The add-contact item, which onMenuItemSelected maps to an insert intent, is added only
        // when getGlobal(3) is false.
        if (!(boolean)SpitzApplication.getGlobal(3)) {
            menu.add(0, AddContactActionMenuId, 1, getString(CallbackBridge.StringIds.getAddContactLabel()))
                    .setIcon(android.R.drawable.ic_menu_add);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Without contacts permission the no-permission layout is inflated; onViewCreated then
        // skips starting the loader.
        if (ContactTabFragment.hasContactsPermission(getActivity())) {
            return inflater.inflate(CallbackBridge.LayoutIds.getContactListLayout(), container, false);
        } else {
            return inflater.inflate(CallbackBridge.LayoutIds.getNoPermissionLayout(), container, false);
        }
    }

    @Override
    public void onDestroy() {
        Logger.i("ContactListFragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        Logger.d("ContactListFragment", "onDestroyView");
        LoaderManager.getInstance(this).destroyLoader(0);
        entryCache.clear();
        photoOwners.clear();
        CursorUtils.closeQuietly(loaderCursor);
        CursorUtils.closeQuietly(searchCursor);
        CursorUtils.closeQuietly(listCursor);
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Logger.v("ContactListFragment", "onListItemClick id:" + id);
        Uri uri = id == -1 ? null : ContentUris.withAppendedId(CallLogProvider.contactsUri, id);
        Logger.d("ContactListFragment", "content uri:" + uri);
        if (uri == null) {
            getListView().setSelection(position + 1);
            return;
        }

        if (listMode == MODE_PICK) {
            getActivity().setResult(Activity.RESULT_OK, new Intent().setData(uri));
            getActivity().finish();
        } else {
            startActivity(new Intent(null, uri, getActivity(), getDetailActivityClass()));
            // With getGlobal(3) true and the mode neither editable nor callable, the host activity
            // is finished once the detail screen has been started.
            if ((boolean) SpitzApplication.getGlobal(3)
                    && !ContactsAccessChecker.isEditable(AccessSettings.getMode(getActivity()))
                    && !ContactsAccessChecker.isCallable(AccessSettings.getMode(getActivity()))) {
                getActivity().finish();
            }
        }

    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Logger.i("ContactListFragment", "onLoadFinished");
        // The old cursor is closed unless the same cursor object is delivered again; for example,
        // redelivering the same cursor keeps it open.
        if (data == null || !data.equals(loaderCursor)) {
            CursorUtils.closeQuietly(loaderCursor);
        }
        loaderCursor = (Cursor) data;
        // refreshList runs its own search query; loaderCursor is not what the adapter displays.
        refreshList();

        SearchView searchView = (SearchView) getActivity().findViewById(CallbackBridge.ViewIds.getSearchViewId());
        if (searchView != null) {
            searchView.setVisibility(View.VISIBLE);
            EditText searchText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            if (searchText != null) {
                searchText.setText(searchQuery);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        Logger.i("ContactListFragment", "onLoaderReset");
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case AddContactActionMenuId:
                Intent addContact = new Intent(Intent.ACTION_INSERT, CallLogProvider.contactsUri);
                ActivityUtils.startActivitySafely(getContext(), addContact);
                return true;
            case SEARCH_MENU_ID:
                getActivity().startSearch(null, false, null, false);
                return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        Logger.d("ContactListFragment", "onPause");
        super.onPause();
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof ContactTabFragment) {
            ((ContactTabFragment)parentFragment).primaryText = searchQuery;
        }
    }

    @Override
    public void onResume() {
        Logger.d("ContactListFragment", "onResume");
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The options menu (add contact) is the host screen's while the list is resumed.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        // Must be set before the context menu or photo loaders use callManager.
        callManager = (CallServiceResolver) SpitzApplication
                .getGlobal(2);
        listMode = MODE_NORMAL;

        Intent intent = getActivity().getIntent();
        String action = intent.getAction();

        // Takes the path text after the last "lookup/" (seven characters skipped), e.g.
        // "/x/lookup/abc/12" gives "abc/12", then encodes it keeping slashes and appends it to
        // lookupUri.
        if (CallLogProvider.actionContactLookup.equals(action)) {
            String id = intent.getData().getPath();
            id = id.substring(id.lastIndexOf("lookup/") + 7);
            Uri lookup = Uri.withAppendedPath(CallLogProvider.lookupUri, Uri.encode(id, "/"));
            startActivity(new Intent(null, lookup, getActivity(), getDetailActivityClass()));
            getActivity().finish();
            return;

        } else if (CallLogProvider.actionInsertNumber.equals(action)) {
            // Takes the scheme-specific part of the data URI as the number, e.g. "tel:5551234"
            // gives "5551234"; when getGlobal(3) is true no insert screen is opened and the
            // activity just finishes.
            if (!(boolean) SpitzApplication.getGlobal(3)) {
                Intent insertContact = new Intent(Intent.ACTION_INSERT, CallLogProvider.contactsUri);
                String phoneNumber = intent.getData().getSchemeSpecificPart();
                insertContact.putExtra(CallLogProvider.numberExtra, phoneNumber);
                ActivityUtils.startActivitySafely(getContext(), insertContact);
            }
            getActivity().finish();
            return;

        } else if (CallLogProvider.actionCallContact.equals(action)) {
            // The call is placed only while isUnregistering() is true; the activity finishes
            // either way.
            if (callCapability.isUnregistering()) {
                if ((boolean) SpitzApplication.getGlobal(3)) {
                    if (ContactsAccessChecker.isCallable(AccessSettings.getMode(getActivity()))) {
                        getCallManager().onCallRecorded(getActivity(), intent.getDataString(), null , null, 0);
                    }
                }
                else {
                    startActivity(new Intent(CallIntents.actionCall, intent.getData(), getActivity(), CallActivity.class));
                }
            }
            getActivity().finish();
            return;

        } else {
            // Normal list path: register the context menu and a selection listener that keeps
            // D-pad focus off header rows.
            getListView().setOnCreateContextMenuListener(ContactListFragment.this);
            getListView().setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position,
                                long id) {
                            ListView listview = (ListView) parent;
                            // When selection lands on a header (id -1) it jumps past it in the
                            // direction of travel: with lastSelectedPosition 5, a header at 4
                            // selects 3 and a header at 6 selects 7.
                            if (id == -1) {
                                if (position < lastSelectedPosition) {
                                    listview.setSelection(position - 1);
                                } else {
                                    listview.setSelection(position + 1);
                                }
                            }
                            lastSelectedPosition = listview.getSelectedItemPosition();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            ListView listview = (ListView) parent;
                            lastSelectedPosition = listview.getSelectedItemPosition();
                        }
                    });

            /* Create temporary objects */
            contactsDatabase = new CallLogProvider(getActivity());

            /* check if called from search intent. */
            if (Intent.ACTION_SEARCH.equals(action)) {
                // A search intent provides the starting query; caches are cleared because their
                // entries belong to the previous list.
                searchQuery = intent.getStringExtra(SearchManager.QUERY);
                entryCache.clear();
                photoOwners.clear();
            }

            // Decoded before any row can be bound, since bindView and the photo loader use it as
            // placeholder and fallback.
            defaultPhoto = BitmapFactory.decodeResource(getResources(), CallbackBridge.DrawableIds.getDefaultPhotoDrawable());
            if (ContactTabFragment.hasContactsPermission(getActivity())) {
                // Without permission no loader starts, so onLoadFinished never runs and the list
                // stays empty.
                LoaderManager.getInstance(this).initLoader(0, null, this);
            }

            Fragment parentFragment = getParentFragment();
            if (parentFragment != null && parentFragment instanceof ContactTabFragment) {
                // The parent's saved text, stored in onPause, takes precedence over the search
                // intent's query.
                searchQuery = ((ContactTabFragment)parentFragment).primaryText;
            }

            // Tints the search text, close button and magnifier icon of the embedded SearchView
            // with the search text color; a missing child view is skipped.
            SearchView searchView = (SearchView) view.findViewById(CallbackBridge.ViewIds.getSearchViewId());
            if (searchView != null) {
                EditText searchText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                if (searchText != null) {
                    searchText.setTextColor(
                            getResources().getColor(CallbackBridge.ColorIds.getSearchTextColorId(), view.getContext().getTheme()));
                }
                ImageView closeView = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
                if (closeView != null) {
                    closeView.setColorFilter(
                            getResources().getColor(CallbackBridge.ColorIds.getSearchTextColorId(), view.getContext().getTheme()));
                }
                ImageView searchIcon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
                if (searchIcon != null) {
                    searchIcon.setColorFilter(
                            getResources().getColor(CallbackBridge.ColorIds.getSearchTextColorId(), view.getContext().getTheme()));
                }
                // Every text change stores the query and rebuilds the list, clearing both caches;
                // submit returns false so the SearchView keeps its default handling.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchQuery = newText;
                        refreshList();
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String newText) {
                        return false;
                    }
                });
            }
        }
        Logger.d("ContactListFragment", "onViewCreated");
    }

    /**
     * cache of data entries to display in the list.
     */
    protected class ContactEntry {
        /**
         * contactId -1 marks a section header, which uses headerText and has no name, photo or
         * number; a photoId of 0 or -1 means no stored photo.
         */
        public long contactId = 0L;
        public String displayName = null;
        /* The phone and photo load asynchronously */
        public String phoneLabel = null;
        public String headerText = null;
        public Bitmap photo = null;
        public long position = 0;
        public long photoId = 0L;
        public boolean starred = false;
    }

    /**
     * Attached as the tag of each row view by newView; starView is looked up only in favorites
     * mode and is null otherwise.
     */
    public class ContactViewHolder {
        public LinearLayout rowContainer;
        public TextView nameView;
        public TextView detailView;
        public ImageView photoView;
        public ImageView starView;
        public TextView headerView;
    }

    /**
     * Binds contact and header rows from the filtered cursor; FLAG_REGISTER_CONTENT_OBSERVER makes
     * the adapter react to content change notifications on that cursor.
     */
    protected class ContactAdapter extends CursorAdapter {

        public ContactAdapter(Cursor c) {
            super(getActivity(), c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        }

        /**
         * Hides the star until the photo loader has queried the starred state; outside favorites
         * mode starView may be null and is not touched.
         */
        protected void hideStarIcon(Context context, ContactViewHolder viewHolder, View view) {
            if (ContactsAccessChecker.isFavoritesMode(AccessSettings.getMode(context))) {
                viewHolder.starView.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the star from a cached entry's starred flag; it only acts in favorites mode, where
         * starView exists.
         */
        protected void updateStarIcon(Context context, ContactEntry entry, ContactViewHolder viewHolder, View view) {
            if (ContactsAccessChecker.isFavoritesMode(AccessSettings.getMode(context))) {
                if (entry.starred) {
                    viewHolder.starView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.starView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            int idKey = cursor.getColumnIndex("_id");
            long key = cursor.getLong(idKey);
            final ContactViewHolder viewHolder = (ContactViewHolder) view.getTag();
            // Entries are keyed by the row's _id, the same key stored in photoOwners for the row's
            // photo view.
            ContactEntry entry = entryCache.get(key);

            if (entry == null) {
                entry = new ContactEntry();
                entry.position = cursor.getPosition();
                entry.contactId = cursor.getLong(idKey);

                if (entry.contactId != -1) {
                    entry.photoId = cursor.getInt(cursor.getColumnIndex("photoid"));
                    // The placeholder photo and empty detail text are set before the asynchronous
                    // load so a recycled view does not keep showing the previous contact's data.
                    viewHolder.photoView.setImageBitmap(defaultPhoto);
                    viewHolder.detailView.setText(""); // initialize the default separately

                    // assign the name
                    entry.displayName = cursor.getString(cursor.getColumnIndex("name"));
                    if (entry.displayName != null && entry.displayName.length() != 0) {
                        viewHolder.nameView.setText(entry.displayName);
                    } else {
                        viewHolder.nameView.setText(CallbackBridge.StringIds.getUnknownLabel());
                    }
                    viewHolder.headerView.setVisibility(View.GONE);
                    viewHolder.rowContainer.setVisibility(View.VISIBLE);
                    hideStarIcon(context, viewHolder, view);
                    getListView().setFooterDividersEnabled(true);

                    // temporary hashmap for performance optimizations
                    photoOwners.put(viewHolder.photoView, key);

                    loadPhotoFor(entry, viewHolder, view);

                } else {
                    entry.headerText = cursor.getString(cursor.getColumnIndex("name"));
                    // Header texts "Number", "Other" and "Unknown" are replaced by localized
                    // strings; any other header text is shown unchanged.
                    if (entry.headerText.equals("Number")) {
                        entry.headerText = getString(CallbackBridge.StringIds.getNumberLabel());
                    }
                    else if (entry.headerText.equals("Other")) {
                        entry.headerText = getString(CallbackBridge.StringIds.getOtherLabel());
                    }
                    else if (entry.headerText.equals("Unknown")) {
                        entry.headerText = getString(CallbackBridge.StringIds.getUnknownLabel());
                    }
                    viewHolder.headerView.setText(entry.headerText);
                    viewHolder.headerView.setVisibility(View.VISIBLE);
                    viewHolder.rowContainer.setVisibility(View.GONE);
                    getListView().setHeaderDividersEnabled(false);
                    getListView().setFooterDividersEnabled(false);
                }
            } else {
                // Cached contact: name, number and star come from the entry; the ownership key is
                // refreshed because this view may have shown another row before.
                if (entry.contactId != -1) {

                    if (entry.displayName != null && entry.displayName.length() != 0) {
                        viewHolder.nameView.setText(entry.displayName);
                    } else {
                        viewHolder.nameView.setText(CallbackBridge.StringIds.getUnknownLabel());
                    }

                    if (entry.phoneLabel != null && entry.phoneLabel.length() != 0) {
                        viewHolder.detailView.setText(entry.phoneLabel);
                    } else {
                        viewHolder.detailView.setText("");
                    }

                    // temporary hashmap for performance optimizations
                    photoOwners.put(viewHolder.photoView, key);

                    // A cached entry without a photo is one whose earlier load posted no bitmap,
                    // so loading starts again.
                    if (entry.photo == null) {
                        loadPhotoFor(entry, viewHolder, view);
                    } else {
                        viewHolder.photoView.setImageBitmap(entry.photo);
                    }

                    updateStarIcon(context, entry, viewHolder, view);
                    viewHolder.headerView.setVisibility(View.GONE);
                    viewHolder.rowContainer.setVisibility(View.VISIBLE);
                    getListView().setFooterDividersEnabled(true);
                }
                else {
                    viewHolder.headerView.setVisibility(View.VISIBLE);
                    viewHolder.rowContainer.setVisibility(View.GONE);
                    viewHolder.headerView.setText(entry.headerText);
                    getListView().setHeaderDividersEnabled(false);
                    getListView().setFooterDividersEnabled(false);
                }
            }
        }

        /**
         * Uses the application context so the background task holds no reference to the activity;
         * the key passed is the entry's contactId.
         */
        protected void loadPhotoFor(ContactEntry entry, ContactViewHolder viewHolder, View view) {
            ContactPhotoLoader loader = new ContactPhotoLoader(getActivity().getApplicationContext(),
                    viewHolder.photoView, viewHolder.detailView, entry, entry.contactId, viewHolder.starView);
            BackgroundExecutor.runInBackground(loader);
        }

        @Override
        public boolean isEnabled(int position) {
            Cursor cursor = (Cursor) getListAdapter().getItem(position);
            if (cursor.getLong(cursor.getColumnIndex("_id")) == -1)
                return false;
            else
                return super.isEnabled(position);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LinearLayout layout = new LinearLayout(context);
            View.inflate(getActivity(), CallbackBridge.LayoutIds.getContactRowLayout(), layout);

            final ContactViewHolder viewHolder = new ContactViewHolder();
            viewHolder.nameView = (TextView) layout.findViewById(CallbackBridge.ViewIds.getNameViewId());
            viewHolder.detailView = (TextView) layout.findViewById(CallbackBridge.ViewIds.getDetailViewId());
            viewHolder.headerView = (TextView) layout.findViewById(CallbackBridge.ViewIds.getHeaderViewId());
            viewHolder.photoView = (ImageView) layout.findViewById(CallbackBridge.ViewIds.getPhotoViewId());
            viewHolder.rowContainer = (LinearLayout) layout.findViewById(CallbackBridge.ViewIds.getRowContainerViewId());
            if (ContactsAccessChecker.isFavoritesMode(AccessSettings.getMode(context))) {
                viewHolder.starView = (ImageView) layout.findViewById(CallbackBridge.ViewIds.getStarViewId());
            }
            layout.setTag(viewHolder);
            return layout;
        }
    }

    /**
     * Caches are cleared first because ids and positions can change with a new query. The list is
     * rebuilt from searchContacts and queryContacts; the adapter is created once and later only
     * has its cursor swapped, and a null result empties it.
     */
    protected void refreshList() {
        Logger.d("ContactListFragment", "resetListAdapter");
        entryCache.clear();
        photoOwners.clear();
        searchCursor = getContactsDatabase().searchContacts(null, searchQuery);
        listCursor = queryContacts();
        if (listCursor != null) {
            if (adapter == null) {
                adapter = new ContactAdapter(listCursor);
                setListAdapter(adapter);
            } else {
                // CursorAdapter.changeCursor closes the cursor it replaces.
                adapter.changeCursor(listCursor);
            }
        } else {
            if (adapter != null)
                adapter.changeCursor(null);
        }
    }

    /**
     * Filters the current search result; subclasses can override to change which rows are shown.
     */
    protected Cursor queryContacts() {
        return getContactsDatabase().filterContacts(searchCursor, true);
    }

    /**
     * Supplies the registration state whose isUnregistering() check the calling paths use.
     */
    public void setCallCapability(CallingStateMonitor.RegistrationState callCapability) {
        this.callCapability = callCapability;
    }
}
