/*
 * Call log deletion screen that handles deletion itself on tab index 2. resetCheckedItems fills
 * checkedItems and rowsById from the trimmed call log cursor, keyed by the cursor's _id.
 * deleteChecked later maps each checked key back through rowsById to its actual_id and to one of
 * two content providers. On other tabs both methods fall back to the parent. Rows are drawn by
 * CallLogCursorAdapter and by a binder that tints the call type icon.
 */
package com.garrebex.voip.android.smartpbx.client;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.garrebex.voip.android.smartpbx.provider.WModeContract;
import com.garrebex.voip.android.smartpbx.server.WpbActivityLifecycleCallbacks;
import com.altaria.android.ims.call.CallbackBridge.ViewIds;
import com.altaria.android.ims.call.client.CallLogAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CallLogDeleteActivity extends com.altaria.android.ims.call.client.CallLogDeleteActivity implements WpbActivityLifecycleCallbacks.WpbActivity {

    /**
     * Maps each list row id (the cursor _id) to its provider row id and target table; it is filled
     * only by resetCheckedItems on tab 2 and cleared there and in onDestroy.
     */
    private final Map<Long, CallLogRow> rowsById = new HashMap<>();

    @Override
    protected CallLogAdapter createAdapter(Context context, int cursorId, int mode) {
        return new CallLogCursorAdapter(context, cursorId, mode);
    }

    /**
     * Returns the total number of rows deleted. On tab 2, checked entries are split into two
     * OR-joined where clauses of _id=? placeholders, one per provider, so each provider gets a
     * single delete call. Example: checked key A (group, actual_id 7) and key B (not group,
     * actual_id 9) give "_id=?" with [7] for WModeContract and "_id=?" with [9] for
     * CallLogContract.
     */
    @Override
    protected int deleteChecked(Iterator<Map.Entry<Long, Boolean>> iterator) {
        int result = 0;
        if (com.altaria.android.ims.call.client.CallLogDeleteActivity.currentTab != 2) {
            result += super.deleteChecked(iterator);
        } else {
            StringBuilder callLogDeleteWhere = new StringBuilder();
            StringBuilder wpbCallLogDeleteWhere = new StringBuilder();

            ArrayList<String> wpbLogArgs = new ArrayList<>();
            ArrayList<String> callLogArgs = new ArrayList<>();

            // These flags mark the first term of each clause so that " OR " only goes between
            // terms: three group rows give "_id=? OR _id=? OR _id=?".
            boolean callLogWhere = true;
            boolean wpbLogWhere= true;
            while (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                // Unchecked entries are skipped. rowsById supplies actual_id because the iterator
                // key is the list _id, not the provider row id.
                if ((Boolean) entry.getValue()) {
                    CallLogRow rowData = this.rowsById.get(entry.getKey());
                    if (rowData.isGroupType) {
                        if (wpbLogWhere) {
                            wpbLogWhere = false;
                        } else {
                            wpbCallLogDeleteWhere.append(" OR ");
                        }
                        wpbCallLogDeleteWhere.append("_id=?");
                        wpbLogArgs.add(String.valueOf(rowData.actualId));
                    } else {
                        if (callLogWhere) {
                            callLogWhere = false;
                        } else {
                            callLogDeleteWhere.append(" OR ");
                        }
                        callLogDeleteWhere.append("_id=?");
                        callLogArgs.add(String.valueOf(rowData.actualId));
                    }
                }
            }
            // A provider is only called when at least one of its rows was checked, so a selection
            // of one kind triggers a single delete.
            if (wpbCallLogDeleteWhere.length() != 0 && wpbLogArgs.size() > 0) {
                // Copies the arguments in iteration order, which matches the placeholder order in
                // the where clause.
                String[] argsArray = new String[wpbLogArgs.size()];
                Iterator wpbLogIt = wpbLogArgs.iterator();
                for (int index = 0;wpbLogIt.hasNext();index++) {
                    argsArray[index] = (String) wpbLogIt.next();
                }
                result +=
                        getContentResolver().delete(WModeContract.CallLogs.callLogsUri, wpbCallLogDeleteWhere.toString(), argsArray);
            }
            if (callLogDeleteWhere.length() != 0 && callLogArgs.size() > 0) {
                String[] argsArray = new String[callLogArgs.size()];
                Iterator callLogIt = callLogArgs.iterator();
                for (int index = 0;callLogIt.hasNext();index++) {
                    argsArray[index] = (String) callLogIt.next();
                }
                result +=
                        getContentResolver().delete(com.altaria.android.ims.call.provider.CallLogContract.Calls.CONTENT_URI, callLogDeleteWhere.toString(), argsArray);
            }
        }
        return result;
    }

    /**
     * On tab 2 the checked state is rebuilt from queryTrimmedCallLogs. Both maps are cleared first
     * so that no id from an earlier load survives.
     */
    @Override
    protected void resetCheckedItems() {
        if (com.altaria.android.ims.call.client.CallLogDeleteActivity.currentTab != 2) {
            super.resetCheckedItems();
            return;
        }
        this.checkedItems.clear();
        this.rowsById.clear();
        Cursor trimItems = com.garrebex.voip.android.smartpbx.provider.CallLogStore.queryTrimmedCallLogs(this);
        if (trimItems != null) {
            if (trimItems.moveToFirst()) {
                while (true) {
                    CallLogRow rowData = new CallLogRow();
                    // Column indexes are looked up by name for each row. _id keys the maps, while
                    // actual_id is the id later passed to the provider on delete.
                    long id = trimItems.getLong(trimItems.getColumnIndex("_id"));
                    int type = trimItems.getInt(trimItems.getColumnIndex("type"));
                    // Type 2 rows go to the CallLogContract provider and type 5 rows go to
                    // WModeContract. Any other type closes the cursor and ends the scan, keeping
                    // only the rows read before it.
                    if (type == 2) {
                        rowData.isGroupType = false;
                    } else if (type == 5) {
                        rowData.isGroupType = true;
                    } else {
                        trimItems.close();
                        return;
                    }
                    rowData.actualId = trimItems.getLong(trimItems.getColumnIndex("actual_id"));
                    // Every loaded row starts unchecked.
                    this.checkedItems.put(id, Boolean.FALSE);
                    this.rowsById.put(id, rowData);
                    if (!trimItems.moveToNext()) {
                        break;
                    }
                }
            }
            trimItems.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.rowsById.clear();
    }

    /**
     * Row binder that keeps the parent binding and then multiplies the call type icon by a colour:
     * #34b4e3 for items flagged isStoredInDb, and white otherwise, which leaves the icon's colours
     * unchanged under MULTIPLY.
     */
    private class HighlightHolder extends DeleteRowBinder {
        private HighlightHolder() {
            super();
        }

        @Override
        public void bindView(View view, CallLogAdapter.CallLogEntry rowData) {
            super.bindView(view, rowData);
            int parseColor;
            ImageView callTypeView = (ImageView) view.findViewById(ViewIds.callTypeIcon());
            // Relies on entries being CallLogCursorAdapter.CallLogItem, the adapter type that
            // createAdapter returns.
            if (((CallLogCursorAdapter.CallLogItem) rowData).isStoredInDb) {
                parseColor = Color.parseColor("#34b4e3");
            } else {
                parseColor = Color.WHITE;
            }
            callTypeView.setColorFilter(parseColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    protected HighlightHolder createRowBinder() {
        return new HighlightHolder();
    }

    /**
     * Per-row routing data: actualId is the provider row id, and isGroupType selects WModeContract
     * (true) or CallLogContract (false) for deletion.
     */
    private class CallLogRow {
        long actualId;
        boolean isGroupType;
    }

}
