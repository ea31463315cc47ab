/*
 * Edits a contacts group found by title: renaming it and changing which contacts belong to it.
 * onCreate finds every group with the title passed in the intent and records its current members
 * in memberContacts. For each group's account it maps contact ids to that group and to a raw
 * contact id, then loads those contacts into the static contactCursor and copies their ids into
 * contactIds. onViewInflated builds the adapter, seeds selectedContacts from the members and wires
 * save and cancel, while row and checkbox taps toggle selectedContacts. Save compares selection
 * against membership, inserts or deletes group_membership data rows, then finishes.
 */
package com.altaria.android.ims.call.client;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.call.resolve.CallServiceResolver;
import app.call.view.CallIntents;
import app.calling.CallLogProvider;
import app.log2.Logger;

import com.altaria.android.ims.call.BaseListActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class EditGroupActivity extends BaseListActivity implements CallIntents {
    /**
     * Each row view holds both a header view and a contact layout, and bindView shows exactly one
     * of them; rows are recycled, so both branches set the visibility of both views.
     */
    private class ContactAdapter extends CursorAdapter {
        
        public ContactAdapter(Cursor cursor) {
            // Flag value 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, so the adapter watches
            // for content changes without auto-requery.
            super(EditGroupActivity.this, cursor, 2);
        }
        
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The _id value serves both as the header sentinel and as the key into
            // selectedContacts, which is how checkbox state follows a contact across recycled
            // rows.
            long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
            
            // Rows with id -1 are section headers.
            if (contactId == -1) {
                TextView addressText = (TextView) view.findViewById(CallbackBridge.ViewIds.getHeaderViewId());
                
                String name = cursor.getString(cursor.getColumnIndex("name"));
                
                // Only the three names "Number", "Unknown" and "Other" are replaced by localized
                // labels; any other header name is shown as stored.
                if (name.equals("Number")) {
                    name = getString(CallbackBridge.StringIds.getNumberLabelId());
                } else if (name.equals("Unknown")) {
                    name = getString(CallbackBridge.StringIds.getUnknownLabelId());
                } else if (name.equals("Other")) {
                    name = getString(CallbackBridge.StringIds.getOtherLabelId());
                }
                
                addressText.setText(name);
                
                ((TextView) view.findViewById(CallbackBridge.ViewIds.getHeaderViewId())).setVisibility(View.VISIBLE);
                ((LinearLayout) view.findViewById(CallbackBridge.ViewIds.getContactLayoutId())).setVisibility(View.GONE);
                // Header rows stop here, since the photo, name and number steps below need contact
                // columns.
                return;
            }
            
            ImageView photoView = (ImageView) view.findViewById(CallbackBridge.ViewIds.getPhotoViewId());
            // A photoid of -1 means the contact has no photo; any other value is looked up as a
            // row id under PHOTO_CONTENT_URI on every bind.
            int photoUri = cursor.getInt(cursor.getColumnIndex("photoid"));
            
            if (photoUri == -1) {
                photoView.setImageResource(CallbackBridge.DrawableIds.getDefaultPhotoId());
            } else {
                Uri uri = ContentUris.withAppendedId(CallLogProvider.PHOTO_CONTENT_URI, photoUri);
                Cursor photoCursor = null;
                
                try {
                    photoCursor = EditGroupActivity.this.getContentResolver().query(uri, new String[] {CallLogProvider.PHOTO_DATA_COLUMN}, null, null, null);
                } catch (Exception ex) {
                    Logger.error("EditGroupActivity", "getPhotoDataQuery:Exception = " + ex);
                }
                
                byte[] photoData = null;
                
                if (photoCursor != null) {
                    // On an empty result moveToFirst returns false and getBlob throws; that
                    // exception is swallowed, so photoData stays null and the default photo is
                    // used.
                    photoCursor.moveToFirst();
                    
                    try {
                        photoData = photoCursor.getBlob(0);
                    } catch (Exception ex) {
                    }
                    
                    photoCursor.close();
                }
                
                if (photoData != null) {
                    photoView.setImageBitmap(BitmapFactory.decodeByteArray(photoData, 0, photoData.length));
                } else {
                    photoView.setImageResource(CallbackBridge.DrawableIds.getDefaultPhotoId());
                }
            }
            
            TextView nameText = (TextView) view.findViewById(CallbackBridge.ViewIds.getNameViewId());
            String recordName = cursor.getString(cursor.getColumnIndex("name"));
            
            if ((recordName == null) || (recordName.length() == 0)) {
                // A null or empty name shows the unknown label, passed as a resource id to
                // setText.
                nameText.setText(CallbackBridge.StringIds.getUnknownLabelId());
            } else {
                nameText.setText(recordName);
            }
            
            TextView addressLabel = (TextView) view.findViewById(CallbackBridge.ViewIds.getLabelViewId());
            // The number is fetched per row through contactHelper; a null or empty result hides
            // the label instead of leaving old text from a recycled view.
            String address = contactHelper.getPhoneNumber(contactId);
            
            if ((address == null) || (address.length() == 0)) {
                addressLabel.setVisibility(View.GONE);
            } else {
                addressLabel.setText(address);
                addressLabel.setVisibility(View.VISIBLE);
            }
            
            CheckBox isSelected = (CheckBox) view.findViewById(CallbackBridge.ViewIds.getCheckBoxId());
            
            // The tag carries the contact id so the listener can tell which contact its box
            // belongs to. A missing map entry counts as unchecked, so the first click on contact
            // 42 stores true and a second stores false.
            isSelected.setTag(Long.valueOf(contactId));
            isSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Long contactId = (Long) view.getTag();
                    
                    boolean isChecked = false;
                    
                    if (EditGroupActivity.this.selectedContacts.containsKey(contactId)) {
                        isChecked = EditGroupActivity.this.selectedContacts.get(contactId);
                    }
                    
                    EditGroupActivity.this.selectedContacts.put(contactId, !isChecked);
                }
            });
            
            // Checked state is restored from the map on every bind, because a recycled box may
            // still show the state of another contact.
            boolean isSelected2 = false;
            
            if (EditGroupActivity.this.selectedContacts.containsKey(Long.valueOf(contactId))) {
                isSelected2 = EditGroupActivity.this.selectedContacts.get(Long.valueOf(contactId));
            }
            
            isSelected.setChecked(isSelected2);
            
            ((TextView) view.findViewById(CallbackBridge.ViewIds.getHeaderViewId())).setVisibility(View.GONE);
            ((LinearLayout) view.findViewById(CallbackBridge.ViewIds.getContactLayoutId())).setVisibility(View.VISIBLE);
        }
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The row layout is inflated into a fresh LinearLayout that bindView later fills.
            LinearLayout view = new LinearLayout(context);
            
            ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(CallbackBridge.LayoutIds.getContactRowLayoutId(), view, true);
            
            return view;
        }
    }
    /**
     * Static and shared across instances: contactCursor is read by buildContactCursor, and
     * groupCursor stays open so save can rename groups and remove memberships.
     */
    public static Cursor contactCursor;
    public static Cursor groupCursor;
    
    private ArrayList<Long> contactIds = new ArrayList<Long>();
    
    private CursorAdapter adapter;
    private Button cancelButton;
    /**
     * Maps a candidate contact id to the id of the group whose account lists that contact.
     */
    private HashMap<Long, Long> contactGroupIds;
    /**
     * Maps a candidate contact id to its raw contact id in that account; save inserts memberships
     * for this raw contact.
     */
    private HashMap<Long, Long> contactRawIds;
    private CallLogProvider contactHelper;
    private String displayName;
    private String groupTitle;
    private boolean isSystemGroup;
    /**
     * Contact ids already in any matched group; every value stored is true.
     */
    private HashMap<Long, Boolean> memberContacts;
    
    /**
     * Current checkbox state, created and seeded from memberContacts in onViewInflated.
     */
    private HashMap<Long, Boolean> selectedContacts;
    
    private Button saveButton;
    private EditText titleField;
    
    private Cursor buildContactCursor() {
        // The list shown is re-queried from the ids held in contactCursor, so the candidates
        // collected in onCreate decide what rows appear.
        return contactHelper.queryContacts(CallLogProvider.extractIds(EditGroupActivity.contactCursor), true);
    }
    
    protected CallServiceResolver getAppSettings() {
        return (CallServiceResolver) SpitzApplication.getGlobal(2);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupListViewFull(CallbackBridge.LayoutIds.getListLayoutId(), CallbackBridge.ViewIds.getListViewId(), 0, CallbackBridge.StringIds.getEmptyListTextId(), CallbackBridge.DimenRes.getListPaddingId());
        
        contactHelper = new CallLogProvider(this);
        Intent it = getIntent();
        // group_title selects the groups, group_display fills the title field and is compared on
        // save, and group_system makes the title read-only.
        groupTitle = it.getStringExtra("group_title");
        isSystemGroup = it.getBooleanExtra("group_system", false);
        displayName = it.getStringExtra("group_display");
        
        this.memberContacts = new HashMap<Long, Boolean>();
        this.contactGroupIds = new HashMap<Long, Long>();
        this.contactRawIds = new HashMap<Long, Long>();
        
        // Groups are matched by title only, so one group per account with that title can match,
        // and each match is processed below.
        Cursor cs = getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, new String[] {"_id", "account_name"}, "title = ?", new String[] {String.valueOf(groupTitle)}, null);
        // The earlier static cursor is closed before the field is overwritten.
        if (groupCursor != null) {
            groupCursor.close();
        }
        groupCursor = cs;
        ArrayList<Long> rawIds;
        Cursor cs2;
        
        // If no group matches, contactCursor is not reassigned in this method.
        if ((groupCursor != null) && (groupCursor.moveToFirst())) {
            rawIds = new ArrayList<Long>();
            do {
                long groupId = groupCursor.getLong(0);
                // Membership is stored as data rows with the group_membership mimetype whose data1
                // holds the group id; each contact found there is marked as a member.
                cs2 = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"contact_id"}, "mimetype =? AND data1 =?", new String[] {"vnd.android.cursor.item/group_membership", String.valueOf(groupId)}, null);
                
                if (cs2 != null) {
                    if (cs2.moveToFirst()) {
                        do {
                            long contactId = cs2.getLong(0);
                            memberContacts.put(Long.valueOf(contactId), Boolean.valueOf(true));
                        } while (cs2.moveToNext());
                    }
                    
                    cs2.close();
                }
                
                String account = groupCursor.getString(1);
                // Every contact of the group's account is a candidate. Each is mapped to that
                // account's group and to its raw contact in that account, and a contact found
                // under several groups keeps the last one.
                cs2 = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] {"contact_id", "_id"}, "account_name = ?", new String[] {String.valueOf(account)}, null);
                
                if (cs2 != null) {
                    if (cs2.moveToFirst()) {
                        do {
                            rawIds.add(cs2.getLong(0));
                            contactGroupIds.put(Long.valueOf(cs2.getLong(0)), Long.valueOf(groupId));
                            contactRawIds.put(Long.valueOf(cs2.getLong(0)), Long.valueOf(cs2.getLong(1)));
                        } while (cs2.moveToNext());
                    }
                    
                    cs2.close();
                }
            } while (groupCursor.moveToNext());
            
            // The collected contact ids, across all matched accounts, become the candidate list.
            EditGroupActivity.contactCursor = contactHelper.contactsByIds(rawIds);
        }
        
        // contactIds keeps the cursor's order and drives the save loop, so only contacts listed
        // here can gain or lose membership.
        if ((contactCursor != null) && (contactCursor.moveToFirst())) {
            do {
                contactIds.add(Long.valueOf(contactCursor.getLong(contactCursor.getColumnIndex("contact_id"))));
            } while (contactCursor.moveToNext());
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key is consumed so it has no effect on this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // The maps are cleared only when the activity is finishing; selectedContacts must exist by
        // then, which onViewInflated ensures.
        if (isFinishing()) {
            this.selectedContacts.clear();
            this.memberContacts.clear();
            this.contactGroupIds.clear();
        }
    }
    
    @Override
    public void onResume() {
        getAppSettings().onMessageReceived(this, getAppSettings().getStoredState(this));
        super.onResume();
    }
    
    @Override
    public void onViewInflated(View view) {
        this.adapter = new ContactAdapter(buildContactCursor());
        applyListAdapter(this.adapter);
        // Members start checked, while non-members have no entry and read as unchecked.
        this.selectedContacts = new HashMap<Long, Boolean>();
        this.selectedContacts.putAll(memberContacts);
        this.saveButton = ((Button) findViewById(CallbackBridge.ViewIds.getSaveButtonId()));
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues values = new ContentValues(3);
                String groupTitle = titleField.getText().toString();
                groupTitle = groupTitle.replaceAll("^[\\s\u3000]*", "");
                groupTitle = groupTitle.replaceAll("[\\s\u3000]*$", "");
                
                // An empty title shows a toast and returns before any rename or membership write.
                if ((groupTitle.length() == 0) || (groupTitle.equals("")) ) {
                    Toast.makeText(EditGroupActivity.this, CallbackBridge.StringIds.getEmptyNameMessageId(), 0).show();
                    return;
                }
                
                // Renaming runs only when the trimmed title differs from the displayed name. A
                // non-deleted group that already has the new title stops the whole save,
                // membership changes included.
                if (!groupTitle.equals(EditGroupActivity.this.displayName)) {
                    Cursor gc = EditGroupActivity.this.getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, null, "deleted = 0 AND title=?", new String[] {groupTitle}, null);
                    
                    if (gc != null) {
                        if (gc.moveToFirst()) {
                            Toast.makeText(EditGroupActivity.this, CallbackBridge.StringIds.getGroupExistsMessageId(), 0).show();
                            gc.close();
                            return;
                        }
                        
                        gc.close();
                    }
                    
                    values.put("title", groupTitle);
                    
                    // Every group matched in onCreate gets the new title, so all accounts' copies
                    // stay in step.
                    if ((EditGroupActivity.groupCursor != null) && (EditGroupActivity.groupCursor.moveToFirst()))
                    {
                        do {
                            EditGroupActivity.this.getContentResolver().update(ContactsContract.Groups.CONTENT_URI, values, "_id=?", new String[] {String.valueOf(EditGroupActivity.groupCursor.getLong(0))});
                        } while (EditGroupActivity.groupCursor.moveToNext());
                    }
                }
                
                // Members change only when their selection differs from their starting state;
                // non-members can only be added.
                for (int i = 0; i < contactIds.size(); i++) {
                    if (memberContacts.containsKey(contactIds.get(i))) {
                        boolean preSelect = memberContacts.get(contactIds.get(i));
                        // Members always have an entry here, since selectedContacts was seeded
                        // with all of memberContacts.
                        boolean selected = selectedContacts.get(contactIds.get(i));
                        
                        if (preSelect != selected) {
                            // The raw contact listed under the group's account gains the
                            // membership; every raw contact of the contact loses it.
                            Cursor rc = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] {"_id"}, "contact_id = '" + contactIds.get(i)+ "'", null, null);
                            
                            if (rc.moveToFirst()) {
                                if (!selected)
                                {
                                    Logger.debug("EditGroupActivity", "onchange");
                                    // Every group matched in onCreate is tried, whichever account
                                    // holds the membership.
                                    do {
                                        long rawId = rc.getLong(rc.getColumnIndex("_id"));
                                        // groupCursor is rewound for each raw contact, so every
                                        // pair of raw contact and matched group is deleted.
                                        if (EditGroupActivity.groupCursor.moveToFirst()) {
                                            do {
                                                long groupId = EditGroupActivity.groupCursor.getLong(0);
                                                getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id=? AND mimetype=? AND data1=?", new String[] {String.valueOf(rawId), "vnd.android.cursor.item/group_membership", String.valueOf(groupId)});
                                            } while (EditGroupActivity.groupCursor.moveToNext());
                                        }
                                    } while (rc.moveToNext());
                                } else {
                                    // values is cleared first because it may still hold the title
                                    // from the rename, which must not go into a data row.
                                    values.clear();
                                    values.put("raw_contact_id", contactRawIds.get(contactIds.get(i)));
                                    values.put("mimetype", "vnd.android.cursor.item/group_membership");
                                    // The group comes from the last account that listed this
                                    // contact during onCreate.
                                    Long groupId = contactGroupIds.get(contactIds.get(i));
                                    
                                    values.put("data1", Long.valueOf(groupId.longValue()));
                                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                                }
                            }
                            rc.close();
                        }
                    }
                    else
                    {
                        // For non-members, a missing entry means unselected. Only checked contacts
                        // get a membership row, and only when a matched group lists them.
                        boolean selected2 = selectedContacts.containsKey(contactIds.get(i)) ? selectedContacts.get(contactIds.get(i)) : false;
                        
                        if (selected2 && contactGroupIds.containsKey(contactIds.get(i))) {
                            Cursor rc = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] {"_id"}, "contact_id = '" + contactIds.get(i) + "'", null, null);
                            
                            if (rc.moveToFirst()) {
                                values.clear();
                                // The cursor above only confirms the contact still has raw
                                // contacts; the inserted row uses the raw id mapped in onCreate.
                                long rawId = contactRawIds.get(contactIds.get(i));
                                values.put("raw_contact_id", Long.valueOf(rawId));
                                values.put("mimetype", "vnd.android.cursor.item/group_membership");
                                Long groupId = contactGroupIds.get(contactIds.get(i));
                                
                                values.put("data1", Long.valueOf(groupId.longValue()));
                                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                            }
                            
                            rc.close();
                        }
                    }
                }
                
                // The activity closes after all writes, also when nothing changed.
                finish();
            }
        });
        this.cancelButton = ((Button) findViewById(CallbackBridge.ViewIds.getCancelButtonId()));
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel discards the selection; no rows are written.
                finish();
            }
        });
        this.titleField = ((EditText) findViewById(CallbackBridge.ViewIds.getTitleFieldId()));
        titleField.setText(displayName);
        // For system groups the field takes no input and no focus, so the title stays as the
        // display name.
        if (isSystemGroup) {
            titleField.setMovementMethod(null);
            titleField.setLinksClickable(false);
            titleField.setInputType(0);
            titleField.setFocusable(false);
            titleField.setFocusableInTouchMode(false);
        }
    }
    
    @Override
    public void onListItemClicked(ListView parent, View view, int position, long id)
    {
        Logger.debug("EditGroupActivity", "onListItemClick id:" + id);
        // The row id is the cursor _id, the same key the checkbox tag uses, so list taps and box
        // taps toggle the same entry.
        CheckBox isSelected = (CheckBox) view.findViewById(CallbackBridge.ViewIds.getCheckBoxId());
        boolean isChecked = false;
        
        if (selectedContacts.containsKey(Long.valueOf(id))) {
            isChecked = selectedContacts.get(Long.valueOf(id)).booleanValue();
        }
        
        selectedContacts.put(Long.valueOf(id), Boolean.valueOf(!isChecked));
        // setChecked does not fire the box's click listener, so the map is toggled once per tap.
        isSelected.setChecked(!isChecked);
        super.onListItemClicked(parent, view, position, id);
    }
}
