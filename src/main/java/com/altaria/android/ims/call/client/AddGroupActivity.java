/*
 * Shows a form with a name field, a create button and a cancel button. Cancel only finishes.
 * Create trims the name and rejects an empty name or one already used, with a toast, leaving the
 * form open. Otherwise it inserts a visible group row for the account, passes the new row id to
 * onGroupCreated and finishes. Subclasses override onGroupCreated to act on the group once its row
 * exists.
 */
package com.altaria.android.ims.call.client;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.log2.CursorUtils;
import app.log2.Logger;

import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.CallbackBridge;

/**
 * Creates a contacts group in the account given by the extra "account_name". The name is trimmed
 * like EditGroupActivity does, and must be set and not taken by another group.
 */
public class AddGroupActivity extends BaseActivity {
    private static final String TAG = "AddGroupActivity";

    /**
     * Protected so that subclasses can query the same account's contacts. It is null when the
     * intent has no "account_name" extra, and is then stored as null in the group row.
     */
    protected String accountName;
    private EditText titleField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CallbackBridge.layoutIds.getCom0415());
        accountName = getIntent().getStringExtra("account_name");
        titleField = (EditText) findViewById(CallbackBridge.viewIds.getNewgroupEditName());
        findViewById(CallbackBridge.viewIds.getNewgroupButtonCreate()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createGroup();
            }
        });
        findViewById(CallbackBridge.viewIds.getNewgroupButtonCancel()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void createGroup() {
        String title = titleField.getText().toString();
        title = title.replaceAll("^[\\s\u3000]*", "");
        title = title.replaceAll("[\\s\u3000]*$", "");
        if (title.length() == 0) {
            Toast.makeText(this, CallbackBridge.StringIds.getEmptyNameMessageId(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The duplicate check skips deleted groups and matches the exact trimmed title in groups
        // of every account, not only this one.
        Cursor c = getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, null, "deleted = 0 AND title=?",
                new String[] {title}, null);
        // Any matching row means the name is taken; a null cursor counts as no match, so creation
        // goes on.
        boolean exists = c != null && c.moveToFirst();
        CursorUtils.closeQuietly(c);
        if (exists) {
            Toast.makeText(this, CallbackBridge.StringIds.getGroupExistsMessageId(), Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues(4);
        values.put(ContactsContract.Groups.TITLE, title);
        values.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, getString(CallbackBridge.StringIds.accountType()));
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
        // When insert returns null, no group id is known, so onGroupCreated is skipped, but the
        // screen still finishes as if it had succeeded.
        Uri uri = getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);
        Logger.debug(TAG, "group created: " + uri);
        if (uri != null) {
            onGroupCreated(ContentUris.parseId(uri));
        }
        finish();
    }

    /**
     * Called with the new group's row id once the group exists.
     */
    protected void onGroupCreated(long groupId) {
    }
}
