/*
 * Shows contact groups as a column of colored buttons and the members of the selected group in a
 * second list, with menu actions to add, edit, delete and recolor groups. A loader queries the
 * platform's non-deleted group summaries; onLoadFinished stores that cursor in a static field and
 * calls reloadAdapters, which rebuilds the button rows through buildGroupCursor and refills the
 * member list for the current selection. Beside real groups there are three pseudo-groups with ids
 * -1 (all contacts), -3 (waiting) and -2 (unregistered), and reloadAdapters as well as each
 * button's click handler branch on these ids. The selection lives in static fields, is saved in
 * onPause and read back in onCreate before the loader starts, and button colors come from a
 * provider table keyed by group_id.
 */
package com.altaria.android.ims.call.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.provider.ProviderContract;
import com.altaria.android.ims.call.CallbackBridge.DrawableIds;
import com.altaria.android.ims.call.CallbackBridge.LayoutIds;
import com.altaria.android.ims.call.CallbackBridge.StringIds;
import com.altaria.android.ims.call.CallbackBridge.ViewIds;

import app.call.resolve.CallServiceResolver;
import app.call.view.CallIntents;
import app.calling.ActivityHelper;
import app.calling.CallLogProvider;
import app.calling.ColorPalette;
import app.calling.CursorJoiner;
import app.calling.DialogHelper;
import app.calling.SimpleCursorLoader;
import app.log2.ActivityUtils;
import logging.AppLog;
import app.log2.CursorUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own loader callback and as the item click listener of the member list; the group
 * list gets no item listener because each group button carries its own OnClickListener, set in
 * GroupAdapter.bindView.
 */
public class GroupListActivity extends BaseActivity implements CallIntents, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks {
    /**
     * Selection state is static, so it outlives this activity instance and is shared by every
     * instance. currentCursor holds the loader's latest groups cursor; it is closed when a
     * different one arrives or in onDestroy, unless a configuration change recreates the activity
     * and the retained loader delivers it again.
     */
    private static Cursor currentCursor;
    /**
     * Id of the selected group: -1, -2 and -3 name the pseudo-groups, and any other value is the
     * first id of a real, possibly merged, group row. It is read from preferences in onCreate and
     * written back in onPause, so the last selection survives a restart of the activity.
     */
    private static long selectedGroupId = -1;
    /**
     * Row of the group cursor that bindView draws with the selected background. It depends on the
     * row order produced by buildGroupCursor: All at 0, Waiting at 1, Unregistered at the last
     * row.
     */
    private static int selectedPosition = -1;
    /**
     * True for pseudo-groups and for groups with a provider system id or the starred title; while
     * true, onPrepareOptionsMenu hides the delete item and case 4 does nothing.
     */
    private static boolean selectedIsSystem = true;
    /**
     * Raw provider title of the selection; it is the key used when the group is deleted and is
     * passed to the edit screen.
     */
    private static String selectedTitle = "";
    /**
     * Label shown for the selection; for known system groups it is a localized string rather than
     * the raw title, and it is used in the delete prompt and passed to the edit and color screens.
     */
    private static String selectedDisplay = "";
    /**
     * Schema of the MatrixCursor built in buildGroupCursor. CursorAdapter needs the column named
     * _id; more_id holds the comma-joined ids of groups merged by title, and system_id holds the
     * boolean system flag, not the provider's system id value.
     */
    public static final String[] groupColumns = {
            "_id",
            "title",
            "display",
            "count",
            "more_id",
            "system_id"
            , "button_color"
    };
    /**
     * Projection used when the unregistered button counts every contact because no group
     * membership rows exist.
     */
    public static final String[] memberColumns = {
            CallLogProvider.ID,
            CallLogProvider.NAME,
            CallLogProvider.PHOTO_ID,
            CallLogProvider.PHONE_TYPE,
            CallLogProvider.PHONE_NUMBER
    };
    /**
     * Created in onCreate; it must exist before the loader delivers, since every refill of the
     * member list goes through queryContacts.
     */
    private CallLogProvider contactDao;
    private GroupAdapter groupAdapter;
    private MemberAdapter memberAdapter;
    private Context appContext;
    /**
     * Replaced with a fresh list each time the unregistered set is computed, in reloadAdapters and
     * in both the bind and click code of the -2 button.
     */
    private ArrayList<Long> memberIds;
    /**
     * Palette index used wherever a group has no color row; buildGroupCursor also writes it into
     * the color table for such groups.
     */
    private final int defaultColor = 8;
    /**
     * Size of the unregistered set, -1 until first computed; onPrepareOptionsMenu shows menu item
     * 1 only when it is above zero and -2 is selected.
     */
    private int memberCount = -1;
    /**
     * Member counts of the pseudo-group buttons keyed by their ids -1, -2 and -3, so repeated
     * bindView calls while scrolling do not repeat the count queries; reloadAdapters clears it so
     * counts are refreshed after each load.
     */
    private final HashMap<Long, Integer> countCache = new HashMap<Long, Integer>();

    /**
     * Turns a cursor of member rows into the cursor the member adapter shows by passing the ids
     * taken from it, with the true flag, to queryContacts. The member list is hidden when that
     * returns null and shown otherwise, so callers hand the result straight to
     * memberAdapter.changeCursor and the visibility stays in step with the adapter.
     */
    private Cursor updateMemberList(Cursor memberCursor) {
        Cursor cursor = contactDao.queryContacts(CallLogProvider.extractIds(memberCursor), true);
        ListView lv = (ListView) findViewById(ViewIds.memberList());
        if (cursor == null) {
            lv.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.VISIBLE);
        }

        return cursor;

    }

    /**
     * Builds the button rows from currentCursor in a fixed order: All (-1), Waiting (-3), system
     * groups with members, user groups, then Unregistered (-2). selectedPosition and the fixed
     * positions 0, 1 and count minus one used elsewhere depend on this order. Each color lookup
     * also makes sure the color table has a row for that group, inserting defaultColor when none
     * is found, so the color screen later has a row to update.
     */
    private Cursor buildGroupCursor() {
        MatrixCursor mc = null;
        mc = new MatrixCursor(groupColumns);

        // One ContentValues is reused for every insert in this method; each use clears it first so
        // no key from the previous group is carried over.
        ContentValues value2 = new ContentValues(2);

        int color_all = defaultColor;

        // Color row of the All pseudo-group uses group_id -1; when the query finds no row or
        // returns no cursor, a default row is inserted and color_all keeps defaultColor.
        Cursor cursor2 = appContext.getContentResolver().query(ProviderContract.ButtonColor.CONTENT_URI, null,
                "group_id = -1", null, null);
        if (cursor2 != null) {
            if (cursor2.moveToFirst()) {
                color_all = cursor2.getInt(cursor2.getColumnIndex("color"));
            } else {
                value2.clear();
                value2.put("group_id", -1);
                value2.put("color", defaultColor);
                this.getContentResolver().insert(ProviderContract.ButtonColor.CONTENT_URI,
                        value2);
            }
            cursor2.close();
        } else {
            value2.clear();
            value2.put("group_id", -1);
            value2.put("color", defaultColor);
            this.getContentResolver().insert(ProviderContract.ButtonColor.CONTENT_URI,
                    value2);
        }
        // Pseudo-group rows carry null count and more_id and are flagged system so they cannot be
        // deleted; their button counts are computed in bindView instead of being stored in the
        // row.
        mc.addRow(new Object[]{
                -1,
                getString(StringIds.groupAll()),
                getString(StringIds.groupAll()),
                null,
                null,
                true,
                color_all
        });

        int color_callwaiting = defaultColor;

        // Waiting pseudo-group, keyed -3, follows the same lookup-or-insert steps; its row is
        // added second, so it sits at position 1.
        Cursor cursor3 = getContentResolver().query(ProviderContract.ButtonColor.CONTENT_URI, null,
                "group_id = -3", null, null);
        if (cursor3 != null) {
            if (cursor3.moveToFirst()) {
                color_callwaiting = cursor3.getInt(cursor3.getColumnIndex("color"));
            } else {
                value2.clear();
                value2.put("group_id", -3);
                value2.put("color", defaultColor);
                this.getContentResolver().insert(ProviderContract.ButtonColor.CONTENT_URI,
                        value2);
            }
            cursor3.close();
        } else {
            value2.clear();
            value2.put("group_id", -3);
            value2.put("color", defaultColor);
            this.getContentResolver().insert(ProviderContract.ButtonColor.CONTENT_URI,
                    value2);
        }
        mc.addRow(new Object[]{
                -3,
                getString(StringIds.groupWaiting()),
                getString(StringIds.groupWaiting()),
                null,
                null,
                true,
                color_callwaiting
        });

        // Real groups are read only when the loader has delivered a non-empty cursor; with no
        // cursor or no groups, only the three pseudo-group rows are produced.
        if (currentCursor != null && currentCursor.moveToFirst()) {
            GroupRow gr;
            ArrayList<GroupRow> list = new ArrayList<GroupRow>();
            do {
                gr = new GroupRow();
                // SUMMARY_COUNT is available because the loader queries CONTENT_SUMMARY_URI rather
                // than the plain groups URI.
                gr.id = currentCursor.getLong(currentCursor.getColumnIndex(ContactsContract.Groups._ID));
                gr.title = currentCursor.getString(currentCursor.getColumnIndex(ContactsContract.Groups.TITLE));
                gr.count = currentCursor.getLong(currentCursor.getColumnIndex(ContactsContract.Groups.SUMMARY_COUNT));
                // Groups with a null title are dropped entirely, since the title is the merge key
                // and is compared with equals below.
                if (gr.title != null) {
                    boolean flag = true;
                    // groups sharing a title are merged into the first one
                    for (int i = 0; i < list.size(); i++) {
                        GroupRow g = list.get(i);
                        // Example: group 5 titled Friends with 3 members followed by group 9
                        // titled Friends with 2 gives a single row with id 5, moreIds "5,9" and
                        // count 5. Because each title enters the list once, at most one entry can
                        // match here.
                        if (g.title.equals(gr.title)) {
                            if (g.moreIds == null) {
                                g.moreIds = g.id + "," + gr.id;
                            } else {
                                g.moreIds += "," + gr.id;
                            }
                            g.count += gr.count;
                            flag = false;
                        }
                    }
                    // A group counts as system when the provider gives it a system id or its title
                    // equals the starred title; for a merged duplicate this value is computed but
                    // not stored, so the first group of that title decides the flag.
                    gr.system = !currentCursor.isNull(currentCursor
                            .getColumnIndex(ContactsContract.Groups.SYSTEM_ID))
                            || gr.title
                            .equals(getString(StringIds.starredTitle()));
                    // Only a group that opens a new row looks up its color, so a merged row shows
                    // the color stored for its first id, which is also the id the color screen
                    // receives as group_id.
                    if (flag) {
                        Cursor cursor4 = getContentResolver()
                                .query(ProviderContract.ButtonColor.CONTENT_URI, null,
                                        "group_id = " + gr.id, null, null);
                        if (cursor4 != null) {
                            if (cursor4.moveToFirst()) {
                                gr.color = cursor4.getInt(cursor4.getColumnIndex("color"));
                            } else {
                                value2.clear();
                                value2.put("group_id", gr.id);
                                value2.put("color", defaultColor);
                                this.getContentResolver().insert(ProviderContract.ButtonColor.CONTENT_URI,
                                        value2);
                                gr.color = defaultColor;
                            }
                            cursor4.close();
                        } else {
                            value2.clear();
                            value2.put("group_id", gr.id);
                            value2.put("color", defaultColor);
                            this.getContentResolver().insert(ProviderContract.ButtonColor.CONTENT_URI,
                                    value2);
                            gr.color = defaultColor;
                        }
                        list.add(gr);
                    }
                }
            } while (currentCursor.moveToNext());

            // Two passes put system groups before user groups. System groups with a count of zero
            // are left out, while user groups are added even when their count is zero.
            for (int i = 0; i < list.size(); i++) {
                gr = list.get(i);
                if (gr.system && gr.count != 0) {
                    // Known system titles map to localized display strings; any other system title
                    // is shown as it is.
                    if (gr.title.equals(getString(StringIds.myContactsTitle()))) {
                        gr.display = getString(StringIds.myContactsDisplay());
                    } else if (gr.title
                            .equals(getString(StringIds.friendsTitle()))) {
                        gr.display = getString(StringIds.friendsDisplay());
                    } else if (gr.title.equals(getString(StringIds.familyTitle()))) {
                        gr.display = getString(StringIds.familyDisplay());
                    } else if (gr.title.equals(getString(StringIds.coworkersTitle()))) {
                        gr.display = getString(StringIds.coworkersDisplay());
                    } else if (gr.title.equals(getString(StringIds.starredTitle()))) {
                        gr.display = getString(StringIds.starredDisplay());
                    } else {
                        gr.display = gr.title;
                    }
                    mc.addRow(new Object[]{
                            gr.id,
                            gr.title,
                            gr.display,
                            gr.count,
                            gr.moreIds,
                            gr.system
                            , gr.color
                    });
                }
            }
            for (int i = 0; i < list.size(); i++) {
                gr = list.get(i);
                if (!gr.system) {
                    gr.display = gr.title;
                    mc.addRow(new Object[]{
                            gr.id,
                            gr.title,
                            gr.display,
                            gr.count,
                            gr.moreIds,
                            gr.system
                            , gr.color
                    });
                }
            }
        }
        // Unregistered pseudo-group is appended last, which is why its selected position is taken
        // as the row count minus one.
        int color_unregistered = defaultColor;
        Cursor cursor = getContentResolver().query(ProviderContract.ButtonColor.CONTENT_URI, null,
                "group_id = -2", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                color_unregistered = cursor.getInt(cursor.getColumnIndex("color"));
            } else {
                value2.clear();
                value2.put("group_id", -2);
                value2.put("color", defaultColor);
                this.getContentResolver().insert(ProviderContract.ButtonColor.CONTENT_URI,
                        value2);
            }
            cursor.close();
        } else {
            value2.clear();
            value2.put("group_id", -2);
            value2.put("color", defaultColor);
            this.getContentResolver().insert(ProviderContract.ButtonColor.CONTENT_URI,
                    value2);
        }
        mc.addRow(new Object[]{
                -2,
                getString(StringIds.groupUnregistered()),
                getString(StringIds.groupUnregistered()),
                null,
                null,
                true,
                color_unregistered
        });
        return mc;
    }

    /**
     * The null check lets callers pass ids that may be absent from the menu without a
     * NullPointerException.
     */
    private void setMenuItemVisible(Menu menu, int id, boolean shown) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(shown);
        }
    }

    /**
     * Rebuilds the group buttons, then refills the member list for selectedGroupId and sets the
     * other selection fields to match. It runs after every load, which is where the selection
     * restored in onCreate takes effect. A real group id that no longer matches any row falls back
     * to All.
     */
    private void reloadAdapters() {
        AppLog.debug("GroupListActivity", "resetListAdapter");
        // Clearing the counts makes bindView recount the pseudo-groups against the freshly loaded
        // data.
        countCache.clear();

        groupAdapter.changeCursor(buildGroupCursor());

        // All pseudo-group: queryContacts with null is used throughout this class for the full
        // contact list.
        if (selectedGroupId == -1) {
            Cursor c3 = contactDao.queryContacts(null);
            memberAdapter.changeCursor(updateMemberList(c3));
            selectedIsSystem = true;
            selectedDisplay = selectedTitle = getString(StringIds.groupAll());
            selectedPosition = 0;
        } else if (selectedGroupId == -2) {
            // Unregistered: group membership rows sorted by contact id are joined with all contact
            // ids sorted ascending, and for each RIGHT result the id read from the contact cursor
            // is added to memberIds.
            Cursor cursor2 = getContentResolver().query(Data.CONTENT_URI,
                    new String[]{GroupMembership.CONTACT_ID},
                    GroupMembership.MIMETYPE + "=?",
                    new String[]{GroupMembership.CONTENT_ITEM_TYPE},
                    GroupMembership.CONTACT_ID + " ASC");
            memberIds = new ArrayList<Long>();
            Cursor cursor4;
            if (cursor2 != null) {
                if (cursor2.moveToFirst()) {
                    Cursor cursor3 = getContentResolver().query(CallLogProvider.CONTENT_URI,
                            new String[]{CallLogProvider.ID},
                            null, null, CallLogProvider.ID + " ASC");
                    if (cursor3 != null) {
                        CursorJoiner joiner = new CursorJoiner(cursor2, new String[]{GroupMembership.CONTACT_ID},
                                cursor3, new String[]{CallLogProvider.ID});
                        for (CursorJoiner.JoinResult joinerResult : joiner) {
                            try {
                                if (joinerResult == CursorJoiner.JoinResult.RIGHT) {
                                    long contactId = cursor3.getLong(cursor3.getColumnIndex(CallLogProvider.ID));
                                    memberIds.add(contactId);
                                }
                            } catch (Exception e) {
                            }
                        }
                        cursor3.close();
                    }
                    cursor4 = contactDao.queryContacts(memberIds);
                } else {
                    // With no membership rows at all, every contact is listed.
                    cursor4 = contactDao.queryContacts(null);
                }
                cursor2.close();
            } else {
                cursor4 = contactDao.queryContacts(null);
            }
            // memberCount is refreshed here so the visibility of menu item 1 reflects the current
            // unregistered set.
            memberCount = cursor4.getCount();
            memberAdapter.changeCursor(updateMemberList(cursor4));
            selectedIsSystem = true;
            selectedDisplay = selectedTitle = getString(StringIds.groupUnregistered());
            // Unregistered is the last row of the group cursor built just above.
            selectedPosition = groupAdapter.getCursor().getCount() - 1;
        } else if (selectedGroupId == -3) {
            // Waiting: the contact ids come from the service, which is given the waiting-call rows
            // ordered by contact id.
            ArrayList<Long> crtIds = getAppService()
                    .getWaitingContactIds(this, getContentResolver().query(CallLogProvider.WAITING_CONTENT_URI,
                            null, null, null, CallLogProvider.CONTACT_ID + " ASC"));

            Cursor c2 = contactDao.queryContacts(crtIds);
            memberAdapter.changeCursor(updateMemberList(c2));
            selectedIsSystem = true;
            selectedDisplay = selectedTitle = getString(StringIds.groupWaiting());
            selectedPosition = 1;
        } else {
            // Real group: the rows are scanned for the one whose first id matches, because a
            // merged row keeps all its ids in more_id with the first one equal to its _id.
            Cursor groupCursor = groupAdapter.getCursor();
            // The adapter's cursor position is saved here and restored after the scan, so the
            // adapter is not left pointing at a different row.
            int tmp = groupCursor.getPosition();
            if (groupCursor.moveToFirst()) {
                boolean ret = true;

                do {
                    String idStr = null;
                    if (groupCursor.isNull(groupCursor.getColumnIndex("more_id"))) {
                        idStr = groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Groups._ID));
                    } else {
                        idStr = groupCursor.getString(groupCursor.getColumnIndex("more_id"));
                    }
                    // Example: more_id "5,9" splits into "5" and "9"; the row matches when
                    // selectedGroupId is 5.
                    String[] groupContactId = idStr.split(",");

                    if (selectedGroupId == Integer.parseInt(groupContactId[0])) {
                        // Builds a filter on GroupMembership.DATA1, the group row id column,
                        // covering every merged id: for "5,9" the selection becomes (data1=5 OR
                        // data1=9) AND mimetype=?.
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < groupContactId.length; i++) {
                            builder.append(GroupMembership.DATA1 + "=" + groupContactId[i]);
                            if (i != groupContactId.length - 1) {
                                builder.append(" OR ");
                            }
                        }

                        Cursor cursor2 = getContentResolver().query(Data.CONTENT_URI,
                                new String[]{GroupMembership.CONTACT_ID},
                                "(" + builder.toString() + ") AND " + GroupMembership.MIMETYPE + "=?",
                                new String[]{GroupMembership.CONTENT_ITEM_TYPE},
                                GroupMembership.CONTACT_ID + " ASC");
                        if (cursor2 != null) {
                            Cursor cursor3 = null;
                            if (cursor2.moveToFirst()) {
                                ArrayList<Long> groupMemberIds = new ArrayList<Long>();

                                do {
                                    long contactId = cursor2.getLong(cursor2.getColumnIndex(CallLogProvider.CONTACT_ID));
                                    groupMemberIds.add(contactId);
                                } while (cursor2.moveToNext());
                                cursor3 = contactDao.queryContacts(groupMemberIds);
                            }
                            // When the groups have no members, cursor3 stays null and
                            // updateMemberList hides the member list.
                            memberAdapter.changeCursor(updateMemberList(cursor3));
                            cursor2.close();
                        } else {
                            memberAdapter.changeCursor(null);
                        }

                        selectedGroupId = Integer.parseInt(groupContactId[0]);
                        // Reads the system flag and raw title of the first id so the selection
                        // fields follow the same rules buildGroupCursor used for the button label.
                        Cursor cursor = getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI,
                                new String[]{ContactsContract.Groups.SYSTEM_ID,
                                        ContactsContract.Groups.TITLE},
                                ContactsContract.Groups._ID + " = '" + groupContactId[0] + "'", null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                selectedIsSystem = !cursor
                                        .isNull(cursor
                                                .getColumnIndex(ContactsContract.Groups.SYSTEM_ID))
                                        || cursor
                                        .getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE))
                                        .equals(getString(StringIds.starredTitle()));
                                selectedTitle = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
                                if (selectedIsSystem) {
                                    if (selectedTitle.equals(getString(StringIds.myContactsTitle()))) {
                                        selectedDisplay = getString(StringIds.myContactsDisplay());
                                    } else if (selectedTitle.equals(getString(StringIds.friendsTitle()))) {
                                        selectedDisplay = getString(StringIds.friendsDisplay());
                                    } else if (selectedTitle.equals(getString(StringIds.familyTitle()))) {
                                        selectedDisplay = getString(StringIds.familyDisplay());
                                    } else if (selectedTitle.equals(getString(StringIds.coworkersTitle()))) {
                                        selectedDisplay = getString(StringIds.coworkersDisplay());
                                    } else if (selectedTitle.equals(getString(StringIds.starredTitle()))) {
                                        selectedDisplay = getString(StringIds.starredDisplay());
                                    } else {
                                        selectedDisplay = selectedTitle;
                                    }
                                } else {
                                    selectedDisplay = selectedTitle;
                                }
                                // The position comes from the scan itself, so it is the row now
                                // drawn as selected.
                                selectedPosition = groupCursor.getPosition();
                            }
                            cursor.close();
                        }
                        // Records that a row matched so the fallback to All is skipped; the scan
                        // still continues through the remaining rows.
                        ret = false;
                    }
                } while (groupCursor.moveToNext());
                // No row matched, for example because the saved group no longer exists: the
                // selection resets to All.
                if (ret) {
                    selectedGroupId = -1;
                    Cursor cursor6 = contactDao.queryContacts(null);

                    memberAdapter.changeCursor(updateMemberList(cursor6));
                    selectedIsSystem = true;
                    selectedDisplay = selectedTitle = getString(StringIds.groupAll());
                    selectedPosition = 0;
                }
            }
            groupCursor.moveToPosition(tmp);
        }

        // Redraws the buttons so the selected background follows the new selectedPosition.
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the id saved by onPause, or -1 (All) when nothing was stored. Only the id is restored;
     * title, display, system flag and position are recomputed in reloadAdapters.
     */
    private void loadSelectedGroup() {
        SharedPreferences sharedPref = getSharedPreferences("com0402",
                Context.MODE_PRIVATE);
        selectedGroupId = sharedPref.getLong("last_selected_group", -1);
    }

    /**
     * Service object taken from the application's globals; it supplies the waiting-call ids, the
     * waiting-call check per contact and the state applied in onResume.
     */
    protected CallServiceResolver getAppService() {
        return (CallServiceResolver) SpitzApplication.getGlobal(2);
    }

    /**
     * The order matters: contactDao, both adapters and the saved selection must be in place before
     * initLoader, because the loader's result triggers reloadAdapters, which uses all of them.
     * Both adapters start with no cursor until the first load.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(LayoutIds.groupListActivity());
        AppLog.debug("GroupListActivity", "onCreate");

        contactDao = new CallLogProvider(this);
        ActivityHelper.init(this);
        appContext = this;

        groupAdapter = new GroupAdapter(null);
        ListView gl = (ListView) findViewById(ViewIds.groupList());
        gl.setAdapter(groupAdapter);

        memberAdapter = new MemberAdapter(null);
        ListView ml = (ListView) findViewById(ViewIds.memberList());
        // The member list registers this activity for its context menu and for item clicks.
        ml.setOnCreateContextMenuListener(this);
        ml.setOnItemClickListener(this);
        ml.setAdapter(memberAdapter);

        loadSelectedGroup();

        // Loader id 0 is the only loader this activity uses.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * Loads the group summaries, which include SUMMARY_COUNT, leaving out groups flagged as
     * deleted. The query runs on the loader's background thread and the result is handled in
     * onLoadFinished on the main thread.
     */
    @Override
    @NonNull
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        AppLog.verbose("GroupListActivity", "onCreateLoader");
        return new SimpleCursorLoader(this) {
            @Override
            public Cursor loadInBackground() {
                AppLog.verbose("GroupListActivity", "loadInBackground");
                return GroupListActivity.this.getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI,
                        null,
                        ContactsContract.Groups.DELETED + " = 0", null, null);
            }
        };
    }

    /**
     * Item ids 1 to 6 are the cases handled in onOptionsItemSelected; which of them show is
     * decided in onPrepareOptionsMenu before each display.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppLog.debug("GroupListActivity", "onCreateOptionsMenu");

        menu.add(0, 1, 0, getString(StringIds.menuAddUnregGroup()))
                .setIcon(DrawableIds.iconAddUnregGroup());
        menu.add(0, 2, 0, getString(StringIds.menuAddGroup()))
                .setIcon(DrawableIds.iconAddGroup());
        menu.add(0, 3, 0, getString(StringIds.menuEditGroup()))
                .setIcon(DrawableIds.iconEditGroup());
        menu.add(0, 4, 0, getString(StringIds.menuDeleteGroup()))
                .setIcon(DrawableIds.iconDeleteGroup());
        menu.add(0, 5, 0, getString(StringIds.menuButtonColor()))
                .setIcon(DrawableIds.iconButtonColor());
        menu.add(0, 6, 0, getString(StringIds.menuAddContact()))
                .setIcon(android.R.drawable.ic_menu_add);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AppLog.debug("GroupListActivity", "onDestroy");

        // Dropping the cached counts here means nothing computed by this instance is reused by the
        // next one.
        countCache.clear();
        // On a configuration change the retained loader hands the same cursor to the next
        // instance, so closing it here would leave that instance with a closed cursor.
        if (!isChangingConfigurations()) {
            CursorUtils.closeQuietly(currentCursor);
        }

        super.onDestroy();
    }

    /**
     * Rows with id -1 are phone-type headers; any other id is a contact id appended to the
     * contacts URI and opened in ContactItemActivity. When the boolean from global 3 is true, this
     * activity finishes after starting it.
     */
    @Override
    public void onItemClick(AdapterView<?> av, View v, int position,
                            long id) {
        AppLog.debug("GroupListActivity", "onListItemClick id:" + id);
        Uri contactsUri = id == -1 ? null : ContentUris
                .withAppendedId(CallLogProvider.CONTENT_URI, id);

        if (null != contactsUri) {
            startActivity(new Intent(null, contactsUri, this,
                    ContactItemActivity.class));
            if ((boolean) SpitzApplication.getGlobal(3)) {
                finish();
            }
        } else {
            // A click that reaches a header moves the list selection to the row after it.
            av.setSelection(position + 1);
        }
    }

    /**
     * Closes the previous cursor only when a different one arrives, so a cursor delivered again
     * after a configuration change stays open; then stores the result in the shared static field
     * and rebuilds both lists from it.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        AppLog.verbose("GroupListActivity", "onLoadFinished");

        if (data != null && data.equals(currentCursor)) {
            // the old cursor is still current
        } else {
            CursorUtils.closeQuietly(currentCursor);
        }
        currentCursor = (Cursor) data;

        reloadAdapters();
    }

    /**
     * The cursor is not released here; it is closed in onLoadFinished when replaced, or in
     * onDestroy.
     */
    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        AppLog.verbose("GroupListActivity", "onLoaderReset");
    }

    /**
     * Every action needs the group rows, so nothing is handled until the first load has given the
     * adapter a cursor. Cases that break reach the superclass call at the end; only item 6 returns
     * true directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.debug("GroupListActivity", "onOptionsItemSelected");

        Cursor groupCursor = groupAdapter.getCursor();
        if (groupCursor == null) {
            return false;
        }

        switch (item.getItemId()) {
            case 1: {
                // Names of device accounts whose type equals the configured account type string;
                // if there are none the action ends here.
                ArrayList<String> googleAccountList = new ArrayList<>();

                Account[] accountList = AccountManager.get(GroupListActivity.this).getAccounts();
                if (accountList.length > 0) {
                    for (Account account : accountList) {
                        if (account.type
                                .equals(getString(StringIds.accountType()))) {
                            googleAccountList.add(account.name);
                        }
                    }
                    if (googleAccountList.size() == 0) {
                        break;
                    }
                    // Distinct account names of raw contacts of the configured type, gathered from
                    // the join of membership rows with raw contacts; both cursors are sorted
                    // ascending by contact id.
                    ArrayList<String> accountList1 = new ArrayList<>();
                    Cursor cursor2 = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                            new String[]{GroupMembership.CONTACT_ID},
                            GroupMembership.MIMETYPE + "=?",
                            new String[]{GroupMembership.CONTENT_ITEM_TYPE},
                            GroupMembership.CONTACT_ID + " ASC");
                    if (cursor2 != null) {
                        if (cursor2.moveToFirst()) {
                            Cursor cursor3 = getContentResolver().query(RawContacts.CONTENT_URI,
                                    new String[]{RawContacts.ACCOUNT_NAME, RawContacts.CONTACT_ID},
                                    RawContacts.ACCOUNT_TYPE + " = '" + getString(StringIds.accountType()) + "'",
                                    null, RawContacts.CONTACT_ID + " ASC");
                            if (cursor3 != null) {
                                CursorJoiner joiner = new CursorJoiner(cursor2, new String[]{GroupMembership.CONTACT_ID},
                                        cursor3, new String[]{RawContacts.CONTACT_ID});
                                for (CursorJoiner.JoinResult joinerResult : joiner) {
                                    try {
                                        if (joinerResult == CursorJoiner.JoinResult.RIGHT) {
                                            String account = cursor3.getString(cursor3.getColumnIndex(RawContacts.ACCOUNT_NAME));
                                            if (accountList1.size() == 0) {
                                                accountList1.add(account);
                                            } else {
                                                // Duplicate check: temp counts the stored names that
                                                // differ from this one, so it equals the list size
                                                // only for a name not yet stored. Example: list [a,
                                                // b] and name c gives temp 2, so c is added; name a
                                                // gives temp 1 and is skipped.
                                                int temp = 0;
                                                for (int i = 0; i < accountList1.size(); i++) {
                                                    if (!account.equals(accountList1.get(i))) {
                                                        temp++;
                                                    }
                                                }
                                                if (temp == accountList1.size()) {
                                                    accountList1.add(account);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                cursor3.close();
                            }
                        }
                        cursor2.close();
                    }

                    // No name found is only logged; one name opens AddUnRegGroupActivity with it
                    // directly; several names are offered in a dialog first.
                    if (accountList1.size() == 0) {
                        AppLog.debug("GroupListActivity", "no account");
                    } else if (accountList1.size() == 1) {
                        Intent intent = new Intent(this, AddUnRegGroupActivity.class);
                        intent.putExtra("account_name", accountList1.get(0));
                        startActivity(intent);
                        AppLog.debug("GroupListActivity", "only account");
                    } else {
                        String[] accounts = new String[accountList1.size()];
                        for (int i = 0; i < accountList1.size(); i++) {
                            accounts[i] = accountList1.get(i);
                        }
                        AlertDialog.Builder accountDialog = new AlertDialog.Builder(this);
                        accountDialog.setTitle(StringIds.selectAccount());
                        // The listener reads the effectively final accounts array, so the index of
                        // the chosen item maps straight to an account name.
                        accountDialog.setItems(accounts, new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(GroupListActivity.this,
                                        AddUnRegGroupActivity.class);
                                intent.putExtra("account_name",
                                        accounts[which]);
                                startActivity(intent);
                            }
                        });
                        accountDialog.show();
                    }
                }
            }
            break;

            // Adding a normal group needs only a device account of the configured type: with one
            // it opens AddGroupActivity directly, with more it asks which account to use.
            case 2: {
                ArrayList<String> googleAccountList = new ArrayList<>();
                Account[] accountList = AccountManager.get(GroupListActivity.this).getAccounts();
                if (accountList.length > 0) {
                    for (Account account : accountList) {
                        if (account.type
                                .equals(getString(StringIds.accountType()))) {
                            googleAccountList.add(account.name);
                        }
                    }
                    if (googleAccountList.size() == 0) {
                        break;
                    }
                    if (googleAccountList.size() == 1) {
                        Intent intent = new Intent(this, AddGroupActivity.class);
                        intent.putExtra("account_name",
                                googleAccountList.get(0));
                        startActivity(intent);
                    } else {
                        String[] accounts = new String[googleAccountList.size()];
                        for (int i = 0; i < googleAccountList.size(); i++) {
                            accounts[i] = googleAccountList.get(i);
                        }
                        AlertDialog.Builder accountDialog = new AlertDialog.Builder(this);
                        accountDialog.setTitle(StringIds.selectAccount());
                        accountDialog.setItems(accounts, new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(GroupListActivity.this,
                                        AddGroupActivity.class);
                                intent.putExtra("account_name",
                                        accounts[which]);
                                startActivity(intent);
                            }
                        });
                        accountDialog.show();
                    }
                }
            }
            break;

            // Editing is refused for All and Unregistered; the title, system flag and display
            // label of the selection are passed to EditGroupActivity.
            case 3: {
                if (selectedGroupId == -1 || selectedGroupId == -2) {
                    break;
                }
                Intent intent = new Intent(this, EditGroupActivity.class);
                intent.putExtra("group_title", selectedTitle);
                intent.putExtra("group_system", selectedIsSystem);
                intent.putExtra("group_display", selectedDisplay);
                startActivity(intent);
            }
            break;

            case 4: {
                // Only user groups can be deleted; the confirmation prompt is formatted with the
                // display label.
                if (!selectedIsSystem) {
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
                    deleteDialog.setTitle(StringIds.deleteGroupTitle());
                    deleteDialog.setMessage(MessageFormat.format(
                            getString(StringIds.deleteGroupMessage()),
                            selectedDisplay));
                    deleteDialog.setPositiveButton(StringIds.ok(),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes by title, so every group sharing that title, that is
                                    // every group merged into the selected row, is removed.
                                    getContentResolver().delete(
                                            ContactsContract.Groups.CONTENT_URI,
                                            ContactsContract.Groups.TITLE
                                                    + "=?",
                                            new String[]{selectedTitle});
                                    // Afterwards the selection falls back to All and the member
                                    // list is refilled with every contact.
                                    selectedGroupId = -1;
                                    Cursor cursor3 = contactDao.queryContacts(null);

                                    memberAdapter.changeCursor(updateMemberList(cursor3));

                                    selectedIsSystem = true;
                                    selectedDisplay = selectedTitle = getString(StringIds.groupAll());
                                }
                            });
                    deleteDialog.setNegativeButton(StringIds.cancel(),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    DialogHelper.onDialogCreated(this, deleteDialog.show());
                }
            }
            break;

            case 5: {
                // Counts member rows that are contacts, skipping -1 header rows, and restores the
                // cursor position afterwards. Example: two headers and five contacts give a
                // group_count of 5.
                int total = 0;
                Intent intent = new Intent(this, GroupButtonColorActivity.class);
                Cursor cursor = memberAdapter.getCursor();
                if (cursor != null) {
                    int tmp = cursor.getPosition();
                    if (cursor.moveToFirst()) {
                        do {
                            if (cursor.getLong(cursor.getColumnIndex("_id")) != -1) {
                                total++;
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.moveToPosition(tmp);
                }
                intent.putExtra("group_id", selectedGroupId);
                intent.putExtra("group_display", selectedDisplay);
                intent.putExtra("group_count", total);
                startActivity(intent);
            }
            break;
            case 6:
                // Starts the platform insert action on the contacts URI through
                // startActivitySafely.
                ActivityUtils.startActivitySafely(this, new Intent(
                        "android.intent.action.INSERT", CallLogProvider.CONTENT_URI));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the selection on every pause so loadSelectedGroup can restore it; commit writes the
     * preference synchronously before returning.
     */
    @Override
    protected void onPause() {
        AppLog.debug("GroupListActivity", "onPause");
        super.onPause();
        SharedPreferences sharedPref = getSharedPreferences("com0402",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("last_selected_group", selectedGroupId);
        editor.commit();
    }

    /**
     * Runs before each menu display, so visibility tracks the current selection: item 1 only for a
     * non-empty Unregistered, item 4 only for user groups, item 3 only for real groups. Items 2, 5
     * and 6 keep their default visibility.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (selectedGroupId == -2 && memberCount > 0) {
            setMenuItemVisible(menu, 1, true);
        } else {
            setMenuItemVisible(menu, 1, false);
        }

        if (!selectedIsSystem) {
            setMenuItemVisible(menu, 4, true);
        } else {
            setMenuItemVisible(menu, 4, false);
        }

        if (selectedGroupId != -1 && selectedGroupId != -2
                && selectedGroupId != -3) {
            setMenuItemVisible(menu, 3, true);
        } else {
            setMenuItemVisible(menu, 3, false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        AppLog.debug("GroupListActivity", "onResume");

        // Reads the service state for this activity and applies it before the superclass resume
        // runs.
        getAppService().applyState(this, getAppService().getState(this));

        super.onResume();
    }

    /**
     * Binds each row of the group cursor to a colored button labeled with its display name and
     * member count. The adapter registers a content observer on its cursor.
     */
    private class GroupAdapter extends CursorAdapter {

        public GroupAdapter(Cursor cursor) {
            super(GroupListActivity.this, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
        }

        private void setItemBackground(ImageView iv, Drawable d) {
            iv.setBackground(d);
        }

        /**
         * SRC_IN keeps the drawable's shape and alpha and replaces its colors with the given one.
         * API 29 and later use BlendModeColorFilter; older versions use the PorterDuff overload
         * for the same result.
         */
        private void tintDrawable(final Drawable drawable, final int color) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.setColorFilter(
                        new BlendModeColorFilter(color, BlendMode.SRC_IN));
            } else {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * Each branch sets the label and a click handler that acts only when the button is not
         * already selected; the handler refills the member list, updates the selection fields and
         * redraws the buttons. Pseudo-group counts come from countCache, filled on first bind
         * after each reload.
         */
        @Override
        public void bindView(View view, Context context, final Cursor cursor) {
            Button btn = (Button) view.findViewById(ViewIds.groupButton());
            // Label is the display text, a line break and the count in parentheses, for example
            // Friends, then (5) on the next line.
            StringBuilder shortName = new StringBuilder();
            shortName.append(cursor.getString(cursor.getColumnIndex("display")));
            shortName.append("\n");
            final long gid = cursor.getLong(cursor.getColumnIndex(ContactsContract.Groups._ID));
            if (gid == -1) {
                if (countCache.get(gid) == null) {
                    // All: the number of rows in the contacts URI, computed once per reload.
                    Cursor cursor2 = getContentResolver().query(CallLogProvider.CONTENT_URI,
                            null, null, null, null);
                    countCache.put(gid, cursor2.getCount());
                    cursor2.close();
                }
                shortName.append("(" + countCache.get(gid) + ")");
                btn.setText(shortName);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedGroupId != -1) {
                            selectedGroupId = -1;

                            Cursor cursor3 = contactDao.queryContacts(null);
                            memberAdapter.changeCursor(updateMemberList(cursor3));

                            selectedIsSystem = true;
                            selectedDisplay = getString(StringIds.groupAll());
                            selectedPosition = 0;
                            groupAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else if (gid == -2) {
                // Unregistered: the membership query runs on every bind, but the join and count
                // run only when the cache has no entry.
                Cursor membershipCursor = getContentResolver().query(Data.CONTENT_URI,
                        new String[]{GroupMembership.CONTACT_ID},
                        GroupMembership.MIMETYPE + "=?",
                        new String[]{GroupMembership.CONTENT_ITEM_TYPE},
                        GroupMembership.CONTACT_ID + " ASC");
                memberIds = new ArrayList<Long>();
                if (membershipCursor != null) {
                    if (countCache.get(gid) == null) {
                        if (membershipCursor.moveToFirst()) {
                            Cursor cursor2 = getContentResolver().query(CallLogProvider.CONTENT_URI,
                                    new String[]{CallLogProvider.ID},
                                    null, null, CallLogProvider.ID + " ASC");
                            if (cursor2 != null) {
                                CursorJoiner joiner = new CursorJoiner(membershipCursor, new String[]{GroupMembership.CONTACT_ID},
                                        cursor2, new String[]{CallLogProvider.ID});
                                for (CursorJoiner.JoinResult joinerResult : joiner) {
                                    try {
                                        if (joinerResult == CursorJoiner.JoinResult.RIGHT) {
                                            long contactId = cursor2.getLong(cursor2.getColumnIndex(CallLogProvider.ID));
                                            memberIds.add(contactId);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                cursor2.close();
                            }
                            memberCount = memberIds.size();
                        } else {
                            // Without membership rows every contact is unregistered, so the count
                            // is the full contact count.
                            Cursor cursor3 = getContentResolver().query(
                                    CallLogProvider.CONTENT_URI,
                                    memberColumns,
                                    null,
                                    null,
                                    CallLogProvider.DEFAULT_SORT_ORDER);
                            memberCount = cursor3.getCount();
                            cursor3.close();
                        }
                        // The cached count equals memberCount, which onPrepareOptionsMenu reads.
                        countCache.put(gid, memberCount);

                    }
                    shortName.append("(" + countCache.get(gid) + ")");
                    btn.setText(shortName);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same join as the -2 branch of reloadAdapters, producing the member
                            // list for the unregistered selection.
                            if (selectedGroupId != -2) {
                                selectedGroupId = -2;

                                Cursor cursor = getContentResolver().query(Data.CONTENT_URI,
                                        new String[]{GroupMembership.CONTACT_ID},
                                        GroupMembership.MIMETYPE + "=?",
                                        new String[]{GroupMembership.CONTENT_ITEM_TYPE},
                                        GroupMembership.CONTACT_ID + " ASC");
                                memberIds = new ArrayList<Long>();
                                Cursor cursor2 = null;
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        Cursor cursor3 = getContentResolver().query(CallLogProvider.CONTENT_URI,
                                                new String[]{CallLogProvider.ID},
                                                null, null, CallLogProvider.ID + " ASC");
                                        if (cursor3 != null) {
                                            CursorJoiner joiner = new CursorJoiner(cursor, new String[]{GroupMembership.CONTACT_ID},
                                                    cursor3, new String[]{CallLogProvider.ID});
                                            for (CursorJoiner.JoinResult joinerResult : joiner) {
                                                try {
                                                    if (joinerResult == CursorJoiner.JoinResult.RIGHT) {
                                                        long contactId = cursor3.getLong(cursor3.getColumnIndex(CallLogProvider.ID));
                                                        memberIds.add(contactId);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                            cursor3.close();
                                        }
                                        cursor2 = contactDao.queryContacts(memberIds);
                                    } else {
                                        cursor2 = contactDao.queryContacts(null);
                                    }
                                    cursor.close();
                                } else {
                                    cursor2 = contactDao.queryContacts(null);
                                }

                                memberAdapter.changeCursor(updateMemberList(cursor2));

                                selectedIsSystem = true;
                                selectedDisplay = getString(StringIds.groupUnregistered());
                                selectedPosition = groupAdapter.getCursor().getCount() - 1;
                                groupAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    membershipCursor.close();
                }
            } else if (gid == -3) {
                // Waiting: the count is the number of ids the service returns for the waiting-call
                // rows.
                if (countCache.get(gid) == null) {
                    ArrayList<Long> crtIds = getAppService()
                            .getWaitingContactIds(GroupListActivity.this, getContentResolver().query(CallLogProvider.WAITING_CONTENT_URI,
                                    null, null, null, CallLogProvider.CONTACT_ID + " ASC"));
                    countCache.put(gid, crtIds.size());
                }
                shortName.append("(" + countCache.get(gid) + ")");
                btn.setText(shortName);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedGroupId != -3) {
                            selectedGroupId = -3;
                            ArrayList<Long> crtIds = getAppService()
                                    .getWaitingContactIds(GroupListActivity.this, getContentResolver().query(CallLogProvider.WAITING_CONTENT_URI,
                                            null, null, null, CallLogProvider.CONTACT_ID + " ASC"));

                            Cursor cursor2 = contactDao.queryContacts(crtIds);
                            memberAdapter.changeCursor(updateMemberList(cursor2));
                            selectedIsSystem = true;
                            selectedDisplay = getString(StringIds.groupWaiting());
                            selectedPosition = 1;
                            groupAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                // Real groups show the count stored in the row, which for a merged row is the sum
                // over its groups.
                shortName.append("(" + cursor.getInt(cursor.getColumnIndex("count")) + ")");
                btn.setText(shortName);
                // The tag holds all ids of a merged row, or the single _id, so the click handler
                // can build its membership filter without the cursor, which will have moved on by
                // the time of the click.
                if (cursor.isNull(cursor.getColumnIndex("more_id"))) {
                    btn.setTag(cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID)));
                } else {
                    btn.setTag(cursor.getString(cursor.getColumnIndex("more_id")));
                }
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String idStr = null;
                        idStr = v.getTag().toString();

                        String[] groupContactId = idStr.split(",");
                        // Compares with the first id, which is the row's _id and the value
                        // selectedGroupId stores.
                        if (selectedGroupId != Integer.parseInt(groupContactId[0])) {
                            selectedGroupId = Integer.parseInt(groupContactId[0]);

                            // Same OR filter as in reloadAdapters: tag "5,9" gives (data1=5 OR
                            // data1=9) AND mimetype=?.
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < groupContactId.length; i++) {
                                builder.append(GroupMembership.DATA1 + "=" + groupContactId[i]);
                                if (i != groupContactId.length - 1) {
                                    builder.append(" OR ");
                                }
                            }

                            Cursor cursor = getContentResolver().query(Data.CONTENT_URI,
                                    new String[]{GroupMembership.CONTACT_ID},
                                    "(" + builder.toString() + ") AND " + GroupMembership.MIMETYPE + "=?",
                                    new String[]{GroupMembership.CONTENT_ITEM_TYPE},
                                    GroupMembership.CONTACT_ID + " ASC");
                            if (cursor != null) {
                                Cursor cursor2 = null;
                                if (cursor.moveToFirst()) {
                                    ArrayList<Long> groupMemberIds = new ArrayList<Long>();

                                    do {
                                        long contactId = cursor.getLong(cursor.getColumnIndex(CallLogProvider.CONTACT_ID));
                                        groupMemberIds.add(contactId);
                                    } while (cursor.moveToNext());
                                    cursor2 = contactDao.queryContacts(groupMemberIds);
                                }
                                memberAdapter.changeCursor(updateMemberList(cursor2));
                                cursor.close();
                            } else {
                                memberAdapter.changeCursor(null);
                            }

                            Cursor cursor1 = getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI,
                                    new String[]{ContactsContract.Groups.SYSTEM_ID,
                                            ContactsContract.Groups.TITLE},
                                    ContactsContract.Groups._ID + " = '" + groupContactId[0] + "'", null, null);
                            if (cursor1 != null) {
                                if (cursor1.moveToFirst()) {
                                    selectedIsSystem = !cursor1
                                            .isNull(cursor1
                                                    .getColumnIndex(ContactsContract.Groups.SYSTEM_ID))
                                            || cursor1
                                            .getString(cursor1.getColumnIndex(ContactsContract.Groups.TITLE))
                                            .equals(getString(StringIds.starredTitle()));
                                    // Title and display label are derived with the same rules as
                                    // in buildGroupCursor.
                                    selectedTitle = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Groups.TITLE));
                                    if (selectedIsSystem) {
                                        if (selectedTitle.equals(getString(StringIds.myContactsTitle()))) {
                                            selectedDisplay = getString(StringIds.myContactsDisplay());
                                        } else if (selectedTitle.equals(getString(StringIds.friendsTitle()))) {
                                            selectedDisplay = getString(StringIds.friendsDisplay());
                                        } else if (selectedTitle.equals(getString(StringIds.familyTitle()))) {
                                            selectedDisplay = getString(StringIds.familyDisplay());
                                        } else if (selectedTitle.equals(getString(StringIds.coworkersTitle()))) {
                                            selectedDisplay = getString(StringIds.coworkersDisplay());
                                        } else if (selectedTitle.equals(getString(StringIds.starredTitle()))) {
                                            selectedDisplay = getString(StringIds.starredDisplay());
                                        } else {
                                            selectedDisplay = selectedTitle;
                                        }
                                    } else {
                                        selectedDisplay = selectedTitle;
                                    }

                                    // The selected row is found by matching _id against
                                    // selectedGroupId, then the adapter's cursor is moved back to
                                    // where it was.
                                    Cursor groupCursor = groupAdapter.getCursor();

                                    int tmp = groupCursor.getPosition();
                                    if (groupCursor.moveToFirst()) {
                                        do {
                                            if (groupCursor.getLong(groupCursor
                                                    .getColumnIndex(ContactsContract.Groups._ID)) == selectedGroupId) {
                                                selectedPosition = groupCursor.getPosition();
                                            }
                                        } while (groupCursor.moveToNext());
                                    }
                                    groupCursor.moveToPosition(tmp);
                                    groupAdapter.notifyDataSetChanged();
                                }
                                cursor1.close();
                            }
                        }
                    }
                });
            }

            // Button color is read from the color table on each bind; a missing row falls back to
            // defaultColor without inserting one here.
            Cursor colorCursor = getContentResolver().query(ProviderContract.ButtonColor.CONTENT_URI, null,
                    "group_id = " + gid, null, null);

            ImageView iv2 = (ImageView) view.findViewById(ViewIds.groupColor());
            Drawable d = iv2.getBackground();

            if (colorCursor != null) {
                if (colorCursor.moveToFirst()) {
                    int color = colorCursor.getInt(colorCursor.getColumnIndex("color"));
                    // Text color is chosen for contrast with the palette color, and the palette
                    // entry's string resource is parsed as a color to tint the swatch.
                    btn.setTextColor(ColorPalette.getContrastTextColor(color, GroupListActivity.this));
                    tintDrawable(d, Color.parseColor(getString(ColorPalette.getColorResId(color))));
                    setItemBackground(iv2, d);
                } else {
                    btn.setTextColor(ColorPalette.getContrastTextColor(defaultColor, GroupListActivity.this));
                    tintDrawable(d, Color.parseColor(getString(ColorPalette.getColorResId(defaultColor))));
                    setItemBackground(iv2, d);
                }
                colorCursor.close();
            } else {
                btn.setTextColor(ColorPalette.getContrastTextColor(defaultColor, GroupListActivity.this));
                tintDrawable(d, Color.parseColor(getString(ColorPalette.getColorResId(defaultColor))));
                setItemBackground(iv2, d);
            }

            // Selection is matched by cursor position, not by id, so it relies on the fixed row
            // order from buildGroupCursor.
            if (selectedPosition == cursor.getPosition()) {
                btn.setBackgroundResource(DrawableIds.buttonSelected());
            } else {
                btn.setBackgroundResource(DrawableIds.buttonNormal());
            }

        }

        /**
         * Inflates the button layout into a new LinearLayout; bindView fills in label, colors and
         * click handler.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LinearLayout ll = new LinearLayout(context);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(LayoutIds.groupButtonItem(), ll, true);
            return ll;
        }
    }

    /**
     * Shows the cursor from queryContacts, in which _id -1 rows are phone-type section headers and
     * other rows are contacts.
     */
    private class MemberAdapter extends CursorAdapter {

        public MemberAdapter(Cursor cursor) {
            super(GroupListActivity.this, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
        }

        /**
         * Views are recycled between headers and contacts, so each branch sets the visibility of
         * the header, the info block and the waiting icon every time.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            if (id != -1) {
                TextView tv1 = (TextView) view.findViewById(ViewIds.memberName());
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if (name != null && name.length() != 0) {
                    tv1.setText(name);
                } else {
                    tv1.setText(StringIds.typeUnknown());
                }
                TextView tv2 = (TextView) view.findViewById(ViewIds.memberNumber());
                // The phone number is fetched per row from contactDao; when empty the field
                // becomes INVISIBLE and keeps its space in the layout.
                String tel = contactDao.getPhoneNumber(id);
                if (tel != null && tel.length() != 0) {
                    tv2.setText(tel);
                    tv2.setVisibility(View.VISIBLE);
                } else {
                    tv2.setVisibility(View.INVISIBLE);
                }
                ImageView cim = (ImageView) view.findViewById(ViewIds.memberWaitingIcon());
                // The waiting icon shows when the service reports a waiting call among this
                // contact's rows in the waiting-call provider.
                Cursor crtCursor = getContentResolver().query(CallLogProvider.WAITING_CONTENT_URI,
                        new String[]{CallLogProvider.CALL_STATUS}, CallLogProvider.CONTACT_ID + "=?", new String[]{String.valueOf(id)},
                        null);
                if (getAppService().hasWaitingCall(context, crtCursor)) {
                    cim.setVisibility(View.VISIBLE);
                } else {
                    cim.setVisibility(View.INVISIBLE);
                }
                TextView tv = (TextView) view.findViewById(ViewIds.memberHeader());
                tv.setVisibility(View.GONE);
                LinearLayout ll = (LinearLayout) view.findViewById(ViewIds.memberInfo());
                ll.setVisibility(View.VISIBLE);
            } else {
                // header row for a phone type section
                TextView tv = (TextView) view.findViewById(ViewIds.memberHeader());
                // For headers the name column carries the phone type; the three known labels are
                // replaced with localized strings and any other value is shown as it is.
                String phone_type = cursor.getString(cursor.getColumnIndex("name"));
                if (phone_type.equals("Number")) {
                    phone_type = getString(StringIds.typeNumber());
                } else if (phone_type.equals("Other")) {
                    phone_type = getString(StringIds.typeOther());
                } else if (phone_type.equals("Unknown")) {
                    phone_type = getString(StringIds.typeUnknown());
                }
                tv.setText(phone_type);

                // Headers take the color of the selected group's button, falling back to
                // defaultColor when no color row is found.
                Cursor cursor2 = getContentResolver().query(ProviderContract.ButtonColor.CONTENT_URI, null,
                        "group_id = " + selectedGroupId, null, null);

                if (cursor2 != null) {
                    if (cursor2.moveToFirst()) {
                        int color = cursor2.getInt(cursor2.getColumnIndex("color"));
                        tv.setTextColor(ColorPalette.getContrastTextColor(color, GroupListActivity.this));
                        tv.setBackgroundResource(ColorPalette.getColorResId(color));
                    } else {
                        tv.setTextColor(ColorPalette.getContrastTextColor(defaultColor, GroupListActivity.this));
                        tv.setBackgroundResource(ColorPalette.getColorResId(defaultColor));
                    }
                    cursor2.close();
                } else {
                    tv.setTextColor(ColorPalette.getContrastTextColor(defaultColor, GroupListActivity.this));
                    tv.setBackgroundResource(ColorPalette.getColorResId(defaultColor));
                }
                tv.setVisibility(View.VISIBLE);
                LinearLayout ll = (LinearLayout) view.findViewById(ViewIds.memberInfo());
                ll.setVisibility(View.GONE);
                ImageView cim = (ImageView) view.findViewById(ViewIds.memberWaitingIcon());
                cim.setVisibility(View.GONE);
            }
        }

        /**
         * Header rows are reported as disabled, so the list does not treat them as clickable
         * items; other rows defer to the superclass.
         */
        public boolean isEnabled(int position) {
            Cursor item = (Cursor) memberAdapter.getItem(position);
            long flag = item.getLong(item.getColumnIndex("_id"));
            if (flag == -1) {
                return false;
            }
            return super.isEnabled(position);
        }

        /**
         * Same wrapping as the group adapter: the member layout is inflated into a new
         * LinearLayout.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LinearLayout ll = new LinearLayout(context);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(LayoutIds.memberItem(), ll, true);
            return ll;
        }

    }

    /**
     * Holder for one group while buildGroupCursor merges and orders the rows; its fields map onto
     * groupColumns. display is filled only in the ordering passes and color only for a group that
     * opens a new row.
     */
    static class GroupRow {
        long id = -3;
        String moreIds = null;
        long count = -1;

        String title = null;
        String display = null;
        boolean system = false;
        int color = -1;
    }
}
