package com.altaria.android.ims.call.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/**
 * Reads and writes call records in the call_logs table (ServiceLocator slot 9). The base maps the
 * version 1 columns; an app's subclass adds its schema's columns and its list rules.
 */
public abstract class CallLogQuery {
    public static final Uri CONTENT_URI = CallLogContract.Calls.CONTENT_URI;

    /**
     * Inserts the record and writes the new row id into it. Returns the row id, or -1.
     */
    public abstract long insertCallRecord(Context context, CallInfo item);

    /**
     * Writes the record back to its row. Returns the number of rows updated, or -1.
     */
    public abstract int updateCallRecord(Context context, CallInfo item);

    /** Received and missed calls, newest first. */
    public abstract List<CallInfo> getAllCallLogs(Context context);

    /** Outgoing calls, newest first. */
    public abstract List<CallInfo> getWModeCallLogs(Context context);

    /**
     * Row ids of the records of one call log tab: 1 received and missed, 2 outgoing.
     */
    public abstract List<Long> getCallLogIds(Context context, int type);

    public abstract CallInfo getCallLog(Context context, long id);

    /**
     * The record at a single-row Uri, or null when it matches no row or several.
     */
    public abstract CallInfo getCallLogByUri(Context context, Uri uri);

    /**
     * The record at the cursor's current row, from the version 1 columns; duration goes from
     * seconds to milliseconds.
     */
    public CallInfo cursorToCallInfo(Cursor cursor) {
        return new CallInfo(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getInt(cursor.getColumnIndex("type")),
                cursor.getString(cursor.getColumnIndex("number")),
                cursor.getLong(cursor.getColumnIndex("date")),
                cursor.getLong(cursor.getColumnIndex("duration")) * 1000,
                cursor.getInt(cursor.getColumnIndex("new")) != 0,
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("numberlabel")),
                cursor.getInt(cursor.getColumnIndex("numbertype")),
                cursor.getLong(cursor.getColumnIndex("phone_id")),
                0, "", "", "", "", 0, "", 0);
    }
}
