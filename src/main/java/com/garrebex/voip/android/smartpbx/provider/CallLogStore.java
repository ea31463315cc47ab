/*
 * Stores and reads call records in two content-provider tables: the Calls table of CallLogContract
 * and the WModeContract call-log table. Each insert writes a CallInfo as ContentValues and then
 * trims a log so that rows from position 100 on are deleted. Type-2 Calls rows and all
 * WModeContract rows are trimmed together through queryMergedCallLogs, which interleaves both
 * queries by date into one MatrixCursor. Reads turn cursor rows back into CallInfo through
 * cursorToCallInfo. The static AppDataProvider.databaseVersion, read on every call, decides which
 * optional columns inserts and updates write and whether the parent class's row reader is used.
 */
package com.garrebex.voip.android.smartpbx.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.altaria.android.ims.call.provider.AppDataProvider;
import com.altaria.android.ims.call.provider.CallLogQuery;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.call.provider.CallInfo;

import app.calling.CursorDateMerger;

import app.log2.Logger;

import vpn.MergedCallLogColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Overrides the insert, read and update hooks of CallLogQuery, and adds static helpers for the
 * WModeContract table and for the merged view of the two tables.
 */
public class CallLogStore extends CallLogQuery {
    private static final String TAG = "CallLogStore";

    /**
     * Inserts into the WModeContract table rather than Calls and returns the new row id, or -1
     * when the item is rejected or the insert gives no Uri. On success it also stores the id back
     * into the item.
     */
    public static long insertWModeRecord(Context context, CallInfo item) {
        Logger.debug(TAG, "adding wmode call record. item=[" + item + "]");

        // A type of 0 or a null number rejects the item before any database work, so nothing is
        // inserted and nothing is trimmed.
        if (item.getType() == 0) return -1;
        if (item.getNumber() == null) return -1;

        long id = -1;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("type", item.getType());
        values.put("number", item.getNumber());
        values.put("date", item.getDate());
        // Duration is held in milliseconds on CallInfo but stored in whole seconds; for example,
        // 65432 ms is stored as 65, and cursorToCallInfo later reads it back as 65000.
        values.put("duration", item.getDuration() / 1000);
        values.put("new", item.isNew());
        values.put("name", item.getName());
        values.put("numberlabel", item.getNumberLabel());
        values.put("numbertype", item.getNumberType());
        // Columns are added only for schema versions that have them. At version 3, for example,
        // the call_division through responder columns are written but bad_network_detection_time
        // is not, and at version 1 only the eight base columns are written.
        if (2 <= AppDataProvider.databaseVersion) {
            values.put("call_division", item.getCallDivision());
            values.put("display_company_name", item.getDisplayCompanyName());
            values.put("call_id", item.getCallId());
        }
        if (3 <= AppDataProvider.databaseVersion) {
            values.put("incoming_call_type", item.getIncomingCallType());
            values.put("call_identifier", item.getCallIdentifier());
            values.put("responder_resolved", item.getResponderResolved());
            values.put("responder", item.getResponder());
        }
        if (4 <= AppDataProvider.databaseVersion) {
            values.put("bad_network_detection_time", item.getBadNetworkDetectionTime());
        }
        // The new row's id is the last path segment of the returned Uri, which ContentUris.parseId
        // reads.
        Uri uri = cr.insert(WModeContract.CallLogs.callLogsUri, values);

        // Trimming runs only after a successful insert, so a failed insert leaves both tables
        // untouched and the method returns -1.
        if (uri != null) {
            id = ContentUris.parseId(uri);
            item.setRowId(id);
            Cursor c = queryMergedCallLogs(context);
            if (c != null) {
                // Positions are zero-based, so position 100 is the 101st merged row. With 103
                // rows, positions 100, 101 and 102 are deleted and 100 rows remain.
                if (c.getCount() > 100) {
                    c.moveToPosition(100);
                    do {
                        int type_col = c.getColumnIndex("type");
                        // A merged row does not record which table it came from. Type 2 is taken
                        // to mean the Calls table when a Calls row with that _id and date exists,
                        // and the WModeContract table otherwise. Anything else is the WModeContract
                        // table. "actual_id" holds the row's _id in that table.
                        if (c.getInt(type_col) == 2) {
                            int id_col = c.getColumnIndex("actual_id");
                            long del_id = c.getLong(id_col);
                            long del_date = c.getLong(c.getColumnIndex("date"));
                            // Matching on date as well as _id keeps a WModeContract row whose _id
                            // happens to equal a Calls _id from deleting the wrong Calls row.
                            int deleted = cr.delete(CallLogContract.Calls.CONTENT_URI, "_id=? AND date=?", new String[] {String.valueOf(del_id), String.valueOf(del_date)});
                            // Zero deleted Calls rows means the type-2 row came from the
                            // WModeContract table, so it is deleted there by _id instead.
                            if (deleted == 0) {
                                cr.delete(WModeContract.CallLogs.callLogsUri, "_id=?", new String[] {String.valueOf(del_id)});
                            }
                        } else {
                            // Rows of any type other than 2 can only have come from the
                            // WModeContract table, because the merged query reads only type-2 rows
                            // from Calls.
                            int id_col = c.getColumnIndex("actual_id");
                            long del_id = c.getLong(id_col);
                            cr.delete(WModeContract.CallLogs.callLogsUri, "_id=?", new String[] {String.valueOf(del_id)});
                        }
                    } while (c.moveToNext());
                }
                // The cursor is closed after all deletes, so each delete works from the merged
                // snapshot taken before trimming began.
                closeCursor(c);
            }
        }
        return id;
    }

    /**
     * Closes the cursor if it is not null, so callers can pass a query result without checking it
     * first.
     */
    private static void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    // Deletes merged entries beyond the newest 100 and returns the merged call logs
    public static Cursor queryTrimmedCallLogs(Context context) {
        Cursor c = queryMergedCallLogs(context);
        // With 100 rows or fewer nothing is deleted, and the first merged cursor is returned
        // unchanged and still open.
        if (c != null && c.getCount() > 100) {
            c.moveToPosition(100);
            do {
                int type_col = c.getColumnIndex("type");
                if (c.getInt(type_col) == 2) {
                    int id_col = c.getColumnIndex("actual_id");
                    long del_id = c.getLong(id_col);
                    long del_date = c.getLong(c.getColumnIndex("date"));
                    int deleted = context.getContentResolver().delete(CallLogContract.Calls.CONTENT_URI, "_id=? AND date=?", new String[] {String.valueOf(del_id), String.valueOf(del_date)});
                    if (deleted == 0) {
                        context.getContentResolver().delete(WModeContract.CallLogs.callLogsUri, "_id=?", new String[] {String.valueOf(del_id)});
                    }
                } else {
                    int id_col = c.getColumnIndex("actual_id");
                    long del_id = c.getLong(id_col);
                    context.getContentResolver().delete(WModeContract.CallLogs.callLogsUri, "_id=?", new String[] {String.valueOf(del_id)});
                }
            } while (c.moveToNext());
            // After deletion the old snapshot still lists the deleted rows, so it is closed and
            // the merged view is queried again; the caller owns the returned cursor.
            closeCursor(c);
            c = queryMergedCallLogs(context);
        }
        return c;
    }

    /**
     * Builds an in-memory cursor over the type-2 Calls rows and all WModeContract rows, both read
     * in descending date order and merged on their date columns. It returns the MatrixCursor built
     * here in every case, and the caller must close it.
     */
    public static Cursor queryMergedCallLogs(Context context) {
        // Counts up from 0 to give each merged row a distinct first value in merge order, separate
        // from its source _id.
        long dummy_id = 0;
        MatrixCursor mx;
        Cursor hc;
        Cursor wc;
        // The MatrixCursor copies each value array as a row, so it stays readable after the two
        // source cursors are closed below.
        mx = new MatrixCursor(MergedCallLogColumns.COLUMN_NAMES);

        // CallLogs を降順(Desc)で取得
        hc = context.getContentResolver().query(CallLogContract.Calls.CONTENT_URI, null, "type=2", null, "date DESC");
        // No type filter is applied here, unlike the Calls query, so every WModeContract row
        // enters the merge.
        wc = context.getContentResolver().query(WModeContract.CallLogs.callLogsUri, null ,null, null, "date DESC");

        // Both sides are compared on their "date" columns, and the two source cursors are moved by
        // this iteration rather than by the loop body.
        CursorDateMerger ct = new CursorDateMerger(hc, new String[]{"date"}, wc, new String[]{"date"} );
        // On each step the side value picks the source: LEFT copies the current Calls row, RIGHT
        // copies the current WModeContract row, and any other value copies one row from each.
        for (CursorDateMerger.MergeSide side: ct) {
            try {
                if (side == CursorDateMerger.MergeSide.LEFT) {
                    // The value order must match MergedCallLogColumns.COLUMN_NAMES. If any read throws,
                    // that row is skipped with a warning logged and the loop goes on.
                    mx.addRow(new Object[]{
                                    dummy_id++,
                                    hc.getString(hc.getColumnIndex("number")),
                                    hc.getLong(hc.getColumnIndex("date")),
                                    hc.getLong(hc.getColumnIndex("duration")),
                                    hc.getInt(hc.getColumnIndex("type")),
                                    hc.getInt(hc.getColumnIndex("new")),
                                    hc.getString(hc.getColumnIndex("name")),
                                    hc.getInt(hc.getColumnIndex("numbertype")),
                                    hc.getString(hc.getColumnIndex("numberlabel")),
                                    hc.getLong(hc.getColumnIndex("phone_id")),
                                    hc.getInt(hc.getColumnIndex("call_division")),
                                    hc.getString(hc.getColumnIndex("display_company_name")),
                                    hc.getString(hc.getColumnIndex("call_id")),
                                    hc.getString(hc.getColumnIndex("incoming_call_type")),
                                    hc.getString(hc.getColumnIndex("call_identifier")),
                                    hc.getInt(hc.getColumnIndex("responder_resolved")),
                                    hc.getString(hc.getColumnIndex("responder")),
                                    hc.getInt(hc.getColumnIndex("bad_network_detection_time")),
                                    hc.getLong(hc.getColumnIndex("_id")),
                            }
                    );
                } else if (side == CursorDateMerger.MergeSide.RIGHT) {
                    // Same column order as the Calls row above, read from the WModeContract
                    // cursor.
                    mx.addRow(new Object[]{
                                    dummy_id++,
                                    wc.getString(wc.getColumnIndex("number")),
                                    wc.getLong(wc.getColumnIndex("date")),
                                    wc.getLong(wc.getColumnIndex("duration")),
                                    wc.getInt(wc.getColumnIndex("type")),
                                    wc.getInt(wc.getColumnIndex("new")),
                                    wc.getString(wc.getColumnIndex("name")),
                                    wc.getInt(wc.getColumnIndex("numbertype")),
                                    wc.getString(wc.getColumnIndex("numberlabel")),
                                    wc.getLong(wc.getColumnIndex("phone_id")),
                                    wc.getInt(wc.getColumnIndex("call_division")),
                                    wc.getString(wc.getColumnIndex("display_company_name")),
                                    wc.getString(wc.getColumnIndex("call_id")),
                                    wc.getString(wc.getColumnIndex("incoming_call_type")),
                                    wc.getString(wc.getColumnIndex("call_identifier")),
                                    wc.getInt(wc.getColumnIndex("responder_resolved")),
                                    wc.getString(wc.getColumnIndex("responder")),
                                    wc.getInt(wc.getColumnIndex("bad_network_detection_time")),
                                    wc.getLong(wc.getColumnIndex("_id")),
                            }
                    );
                } else {
                    // When neither side alone is chosen, both current rows are added, the Calls
                    // row first, and each takes its own dummy_id.
                    mx.addRow(new Object[]{
                                    dummy_id++,
                                    hc.getString(hc.getColumnIndex("number")),
                                    hc.getLong(hc.getColumnIndex("date")),
                                    hc.getLong(hc.getColumnIndex("duration")),
                                    hc.getInt(hc.getColumnIndex("type")),
                                    hc.getInt(hc.getColumnIndex("new")),
                                    hc.getString(hc.getColumnIndex("name")),
                                    hc.getInt(hc.getColumnIndex("numbertype")),
                                    hc.getString(hc.getColumnIndex("numberlabel")),
                                    hc.getLong(hc.getColumnIndex("phone_id")),
                                    hc.getInt(hc.getColumnIndex("call_division")),
                                    hc.getString(hc.getColumnIndex("display_company_name")),
                                    hc.getString(hc.getColumnIndex("call_id")),
                                    hc.getString(hc.getColumnIndex("incoming_call_type")),
                                    hc.getString(hc.getColumnIndex("call_identifier")),
                                    hc.getInt(hc.getColumnIndex("responder_resolved")),
                                    hc.getString(hc.getColumnIndex("responder")),
                                    hc.getInt(hc.getColumnIndex("bad_network_detection_time")),
                                    hc.getLong(hc.getColumnIndex("_id")),
                            }
                    );
                    // If this second read throws, the Calls row added just before it stays in the
                    // cursor, because both rows share one try block.
                    mx.addRow(new Object[]{
                                    dummy_id++,
                                    wc.getString(wc.getColumnIndex("number")),
                                    wc.getLong(wc.getColumnIndex("date")),
                                    wc.getLong(wc.getColumnIndex("duration")),
                                    wc.getInt(wc.getColumnIndex("type")),
                                    wc.getInt(wc.getColumnIndex("new")),
                                    wc.getString(wc.getColumnIndex("name")),
                                    wc.getInt(wc.getColumnIndex("numbertype")),
                                    wc.getString(wc.getColumnIndex("numberlabel")),
                                    wc.getLong(wc.getColumnIndex("phone_id")),
                                    wc.getInt(wc.getColumnIndex("call_division")),
                                    wc.getString(wc.getColumnIndex("display_company_name")),
                                    wc.getString(wc.getColumnIndex("call_id")),
                                    wc.getString(wc.getColumnIndex("incoming_call_type")),
                                    wc.getString(wc.getColumnIndex("call_identifier")),
                                    wc.getInt(wc.getColumnIndex("responder_resolved")),
                                    wc.getString(wc.getColumnIndex("responder")),
                                    wc.getInt(wc.getColumnIndex("bad_network_detection_time")),
                                    wc.getLong(wc.getColumnIndex("_id")),
                            }
                    );
                }
            } catch (Exception e) {
                // Logs the failure and moves on, so a bad source row is missing from the result
                // instead of failing the whole query.
                Logger.warn(TAG, "skipped a call log row while merging: " + e);
            }
        }

        // Both source cursors are closed here, so callers see only the returned MatrixCursor.
        closeCursor(hc);
        closeCursor(wc);
        return mx;
    }

    /**
     * Inserts into the Calls table with the same checks and column gating as insertWModeRecord. It
     * then trims either the non-type-2 Calls rows on their own or the merged type-2 view,
     * depending on the item's type.
     */
    @Override
    public long insertCallRecord(Context context, CallInfo item) {
        Logger.debug(TAG, "adding call record. item=[" + item + "]");

        if (item.getType() == 0) return -1;
        if (item.getNumber() == null) return -1;

        long id = -1;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("type", item.getType());
        values.put("number", item.getNumber());
        values.put("date", item.getDate());
        values.put("duration", item.getDuration() / 1000);
        values.put("new", item.isNew());
        values.put("name", item.getName());
        values.put("numberlabel", item.getNumberLabel());
        values.put("numbertype", item.getNumberType());
        if (2 <= AppDataProvider.databaseVersion) {
            values.put("call_division", item.getCallDivision());
            values.put("display_company_name", item.getDisplayCompanyName());
            values.put("call_id", item.getCallId());
        }
        if (3 <= AppDataProvider.databaseVersion) {
            values.put("incoming_call_type", item.getIncomingCallType());
            values.put("call_identifier", item.getCallIdentifier());
            values.put("responder_resolved", item.getResponderResolved());
            values.put("responder", item.getResponder());
        }
        if (4 <= AppDataProvider.databaseVersion) {
            values.put("bad_network_detection_time", item.getBadNetworkDetectionTime());
        }
        // The target is the Calls table of CallLogContract; the returned Uri yields the row id in
        // the same way as the WModeContract insert.
        Uri uri = cr.insert(CallLogContract.Calls.CONTENT_URI, values);

        if (uri != null) {
            id = ContentUris.parseId(uri);

            item.setRowId(id);

            // Non-type-2 calls form their own log with a limit of 100. Type-2 calls share one
            // limit of 100 with the WModeContract rows.
            if (item.getType() != 2) {
                // The query is sorted newest first, so positions from 100 on hold the oldest
                // non-type-2 rows.
                Cursor c = cr.query(CallLogContract.Calls.CONTENT_URI, null, "type!=2", null, "date DESC");

                if(c != null) {
                    if (c.getCount() > 100) {
                        c.moveToPosition(100);

                        do {
                            int id_col = c.getColumnIndex("_id");
                            // These rows come straight from Calls, so their own _id column
                            // identifies them without a date check.
                            cr.delete(CallLogContract.Calls.CONTENT_URI, "_id=?", new String[] {String.valueOf(c.getLong(id_col))});
                        } while(c.moveToNext());
                    }
                    closeCursor(c);
                }
            } else {
                // A type-2 insert trims the merged view, just as insertWModeRecord does.
                Cursor c = queryMergedCallLogs(context);

                if (c != null) {
                    if (c.getCount() > 100) {
                        c.moveToPosition(100);
                        do {
                            int type_col = c.getColumnIndex("type");
                            if (c.getInt(type_col) == 2) {
                                int id_col = c.getColumnIndex("actual_id");
                                long del_id = c.getLong(id_col);
                                // Here a type-2 row is deleted from Calls by _id alone, and no
                                // WModeContract fallback is tried, unlike in insertWModeRecord and
                                // queryTrimmedCallLogs.
                                cr.delete(CallLogContract.Calls.CONTENT_URI, "_id=?", new String[] {String.valueOf(del_id)});
                            } else {
                                int id_col = c.getColumnIndex("actual_id");
                                long del_id = c.getLong(id_col);
                                cr.delete(WModeContract.CallLogs.callLogsUri, "_id=?", new String[] {String.valueOf(del_id)});
                            }
                        } while (c.moveToNext());
                    }
                    closeCursor(c);
                }
            }
        }
        return id;
    }

    /**
     * Builds a CallInfo from the cursor's current row by column name, so it works on Calls rows
     * and on merged MatrixCursor rows alike.
     */
    @Override
    public CallInfo cursorToCallInfo(Cursor cursor) {
        // Schema version 1 lacks the optional columns, so reading is left to the parent class.
        if (AppDataProvider.databaseVersion == 1) {
            return super.cursorToCallInfo(cursor);
        }

        // Indexes are looked up by name on every call, so the method does not depend on the column
        // order of the cursor it is given.
        int id_col = cursor.getColumnIndex("_id");
        int type_col = cursor.getColumnIndex("type");
        int number_col = cursor.getColumnIndex("number");
        int date_col = cursor.getColumnIndex("date");
        int duration_col = cursor.getColumnIndex("duration");
        int isNew_col = cursor.getColumnIndex("new");
        int name_col = cursor.getColumnIndex("name");
        int number_label_col = cursor.getColumnIndex("numberlabel");
        int number_type_col = cursor.getColumnIndex("numbertype");
        int phone_id_col = cursor.getColumnIndex("phone_id");
        int call_division_col = cursor.getColumnIndex("call_division");
        int display_company_name_col = cursor.getColumnIndex("display_company_name");
        int call_id_col = cursor.getColumnIndex("call_id");
        int incoming_call_type_col = cursor.getColumnIndex("incoming_call_type");
        int call_identifier_col = cursor.getColumnIndex("call_identifier");
        int responder_resolved_col = cursor.getColumnIndex("responder_resolved");
        int responder_col = cursor.getColumnIndex("responder");
        int bad_network_detection_time_col = cursor.getColumnIndex("bad_network_detection_time");

        // Duration is converted back from seconds to milliseconds, for example 65 to 65000. The
        // stored "new" value is read as an int and mapped to true when it is nonzero.
        CallInfo record = new CallInfo(
                cursor.getLong(id_col),
                cursor.getInt(type_col),
                cursor.getString(number_col),
                cursor.getLong(date_col),
                cursor.getLong(duration_col) * 1000,
                cursor.getInt(isNew_col) != 0,
                cursor.getString(name_col),
                cursor.getString(number_label_col),
                cursor.getInt(number_type_col),
                cursor.getLong(phone_id_col),
                cursor.getInt(call_division_col),
                cursor.getString(display_company_name_col),
                cursor.getString(call_id_col),
                cursor.getString(incoming_call_type_col),
                cursor.getString(call_identifier_col),
                cursor.getInt(responder_resolved_col),
                cursor.getString(responder_col),
                cursor.getInt(bad_network_detection_time_col)
        );
        return record;
    }

    /**
     * Returns every Calls row whose type is not 2, newest first, or an empty list when the query
     * returns null.
     */
    @Override
    public List<CallInfo> getAllCallLogs(Context context) {
        ArrayList<CallInfo> callLogs = new ArrayList<>();
        Cursor c = context.getContentResolver().query(CallLogContract.Calls.CONTENT_URI, null, "type!=2", null, "date DESC");

        if (c == null) return callLogs;

        if (c.moveToFirst()) {
            do {
                callLogs.add(cursorToCallInfo(c));
            } while (c.moveToNext());
        }
        // The cursor is closed only after all rows have been copied into CallInfo objects, so the
        // returned list does not depend on it.
        c.close();

        return callLogs;
    }

    /**
     * Returns the merged type-2 Calls and WModeContract rows, converted one by one through
     * cursorToCallInfo in merged order.
     */
    @Override
    public List<CallInfo> getWModeCallLogs(Context context) {
        ArrayList<CallInfo> callLogs = new ArrayList<>();
        Cursor c = queryMergedCallLogs(context);
        if (c == null) return callLogs;

        if (c.moveToFirst()) {
            do {
                callLogs.add(cursorToCallInfo(c));
            } while (c.moveToNext());
        }
        c.close();
        return callLogs;
    }

    /**
     * Collects the row ids of the list chosen by type: 1 selects the non-type-2 Calls log and 2
     * the merged log.
     */
    @Override
    public List<Long> getCallLogIds(Context context, int type) {
        List<Long> ids = new ArrayList<>();
        List<CallInfo> calls = new ArrayList<>();

        // Any other type matches no case, so the empty list made above is used and no ids are
        // returned.
        switch(type) {
            case 1:
                calls = getAllCallLogs(context);
                break;
            case 2:
                calls = getWModeCallLogs(context);
                break;
        }

        for (ListIterator<CallInfo> it = calls.listIterator(); it.hasNext();) {
            ids.add(it.next().getRowId());
        }
        return ids;
    }

    /**
     * Looks up one row by id in the Calls table only, by appending the id to the Calls URI.
     */
    @Override
    public CallInfo getCallLog(Context context, long id) {
        return getCallLogByUri(context, ContentUris.withAppendedId(CallLogContract.Calls.CONTENT_URI, id));
    }

    /**
     * Returns null when the query gives no cursor or the Uri matches zero rows or more than one
     * row; otherwise it converts the single row.
     */
    @Override
    public CallInfo getCallLogByUri(Context context, Uri uri) {
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c == null) return null;
        if (c.getCount() != 1) {
            c.close();
            return null;
        }
        CallInfo ci = null;
        if (c.moveToFirst()) ci = cursorToCallInfo(c);
        c.close();
        return ci;
    }

    /**
     * Rewrites one Calls row picked by the item's row id and returns the number of rows updated,
     * or -1 when the id is negative.
     */
    @Override
    public int updateCallRecord(Context context, CallInfo item) {
        // Rejects a negative row id before any query; such an id cannot form a valid item Uri.
        if (item.getRowId() < 0) {
            Logger.warn(TAG, "updateItem; Incorrect ID. Updates invalid");
            return -1;
        }

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();

        // Number and date are not written, so an update keeps the row's original number and call
        // time.
        values.put("type", item.getType());
        values.put("duration", item.getDuration() / 1000);
        values.put("new", item.isNew());
        values.put("name", item.getName());
        values.put("numberlabel", item.getNumberLabel());
        values.put("numbertype", item.getNumberType());
        // phone_id is written only by updates; the insert methods never set it.
        values.put("phone_id", item.getPhoneId());
        if (2 <= AppDataProvider.databaseVersion) {
            values.put("call_division", item.getCallDivision());
            values.put("display_company_name", item.getDisplayCompanyName());
            values.put("call_id", item.getCallId());
        }
        if (3 <= AppDataProvider.databaseVersion) {
            values.put("incoming_call_type", item.getIncomingCallType());
            values.put("call_identifier", item.getCallIdentifier());
            values.put("responder_resolved", item.getResponderResolved());
            values.put("responder", item.getResponder());
        }
        if (4 <= AppDataProvider.databaseVersion) {
            values.put("bad_network_detection_time", item.getBadNetworkDetectionTime());
        }
        Logger.info(TAG, "updateItem; id=[" + item.getRowId() + "]");
        // Only the Calls table is targeted, so a row that lives in the WModeContract table matches
        // nothing here and the update returns 0.
        return cr.update(ContentUris.withAppendedId(CallLogContract.Calls.CONTENT_URI, item.getRowId()), values, null, null);
    }
}
