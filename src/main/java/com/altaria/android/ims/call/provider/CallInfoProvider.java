package com.altaria.android.ims.call.provider;

import android.content.Context;

import app.log2.Logger;
import locator.ServiceLocator;

/**
 * Keeps the records of calls in the call log (ServiceLocator slot 8). Writes go through the call
 * log store in slot 9, so that its schema version and trimming rules apply.
 */
public class CallInfoProvider {
    private static final String TAG = "CallInfoProvider";

    private static CallLogQuery getStore() {
        return (CallLogQuery) ServiceLocator.get(9);
    }

    /**
     * Adds the record to the call log; its row id is written into it. Returns the row id, or -1.
     */
    public long insert(Context context, CallInfo info) {
        long id = getStore().insertCallRecord(context, info);
        Logger.debug(TAG, "insert id=[" + id + "]");
        return id;
    }

    /**
     * Writes the record back to its row. Returns the number of rows updated, or -1.
     */
    public int update(Context context, CallInfo info) {
        return getStore().updateCallRecord(context, info);
    }

    /**
     * Stores the record at the end of a call: a record that has no row yet is inserted, one that
     * has a row (a push record taken over by the call, or one stored before) is updated.
     */
    public void save(Context context, CallInfo info) {
        if (info.getRowId() < 0) {
            insert(context, info);
        } else {
            update(context, info);
        }
    }

    /**
     * Removes the record's row from the call log. Returns the number of rows deleted.
     */
    public int delete(Context context, CallInfo info) {
        if (info == null || info.getRowId() < 0) {
            return 0;
        }
        return context.getContentResolver().delete(CallLogContract.Calls.CONTENT_URI, "_id=?",
                new String[] {String.valueOf(info.getRowId())});
    }
}
