/*
 * Extends the group form: once the new group row exists, it finds the members of the new group. It
 * first gathers the contact ids of every group-membership row. It then walks the account's
 * non-deleted raw contacts and adds each raw contact whose contact is in none of those rows to the
 * new group, as a membership data row.
 */
package com.altaria.android.ims.call.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import app.log2.CursorUtils;

import com.altaria.android.ims.call.CallbackBridge;

import java.util.HashSet;
import java.util.Set;

/**
 * Creates a group, as AddGroupActivity does, of the unregistered contacts: every contact of the
 * account that belongs to no group becomes a member of the new group.
 */
public class AddUnRegGroupActivity extends AddGroupActivity {

    @Override
    protected void onGroupCreated(long groupId) {
        // Membership rows of all accounts count, so a contact that is grouped only under another
        // account is left out too.
        Set<Long> grouped = new HashSet<Long>();
        Cursor c = getContentResolver().query(Data.CONTENT_URI, new String[] {GroupMembership.CONTACT_ID},
                GroupMembership.MIMETYPE + "=?", new String[] {GroupMembership.CONTENT_ITEM_TYPE}, null);
        while (c != null && c.moveToNext()) {
            grouped.add(c.getLong(0));
        }
        CursorUtils.closeQuietly(c);

        c = getContentResolver().query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID, RawContacts.CONTACT_ID},
                RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.DELETED + "=0",
                new String[] {accountName, getString(CallbackBridge.StringIds.accountType())}, null);
        while (c != null && c.moveToNext()) {
            // The test uses the contact id (column 1), not the raw contact id. If any raw contact
            // of a contact is grouped, every raw contact of that contact is skipped.
            if (grouped.contains(c.getLong(1))) {
                continue;
            }
            ContentValues values = new ContentValues(3);
            values.put(GroupMembership.RAW_CONTACT_ID, c.getLong(0));
            values.put(GroupMembership.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            values.put(GroupMembership.GROUP_ROW_ID, groupId);
            // The new memberships do not affect this loop, since grouped was filled before it.
            // Each match is one separate insert, made while the cursor is still open.
            getContentResolver().insert(Data.CONTENT_URI, values);
        }
        CursorUtils.closeQuietly(c);
    }
}
