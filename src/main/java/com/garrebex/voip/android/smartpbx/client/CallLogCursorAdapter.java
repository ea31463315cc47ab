/*
 * Supplies the call log list with rows and per-row state: queryCursor picks the data source by
 * mode, the inner binder turns each cursor row into a CallLogItem, and resolved caller details are
 * written back to whichever table the row came from. Rows from the app's own call log table are
 * marked isStoredInDb and keyed by actualId; other rows are keyed by phone_id or actualId. The
 * observer registered in the constructor stays registered until unregisterObserver runs, which
 * also performs the superclass cleanup.
 */
package com.garrebex.voip.android.smartpbx.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Color;
import android.provider.CallLog;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.carrier.ActivityKeys;
import app.log2.Logger;
import com.garrebex.voip.android.smartpbx.provider.CallLogStore;
import com.garrebex.voip.android.smartpbx.provider.WModeContract;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.client.CallLogAdapter;
import com.altaria.android.ims.call.provider.CallLogQuery;

/**
 * Mode 1 lists the provider behind CallLogQuery, excluding outgoing rows. Other modes list
 * CallLogStore.queryTrimmedCallLogs. Changes to the WModeContract call log table trigger the observer.
 */
public class CallLogCursorAdapter extends CallLogAdapter implements ActivityKeys {

	/**
	 * Context passed to the constructor; every query, update, delete and observer call goes
	 * through its content resolver.
	 */
	private Context appContext;

	public CallLogCursorAdapter(Context context, int mode, int layout) {
		super(context, mode, layout);
		appContext = context;
		// Registered with notifyForDescendants set to true, so per-row URIs under callLogsUri
		// count as well; the matching unregister is in unregisterObserver.
		appContext.getContentResolver().registerContentObserver(WModeContract.CallLogs.callLogsUri, true, contentObserver);
	}

	/**
	 * Deletes the app-table rows whose _id equals id; an id with no matching row deletes nothing.
	 */
	public void deleteCallLog(long id) {
		appContext.getContentResolver().delete(WModeContract.CallLogs.callLogsUri, "_id=?",
		                                       new String[]{String.valueOf(id)});
	}

	@Override
	protected CallLogAdapter.EntryBinder createItem(Context context, int resource) {
		// Returning this subclass binder makes the entries built through its newItem CallLogItem
		// instances, which the casts in this file and in CallLogListFragment depend on.
		return new CallLogItemBinder(context, resource);
	}

	@Override
	protected void onCallLogRemoved(long id) {
		super.onCallLogRemoved(id);
	}

	@Override
	public void unregisterObserver() {
		super.unregisterObserver();
		appContext.getContentResolver().unregisterContentObserver(contentObserver);
	}

	@Override
	protected Cursor queryCursor() {
		if (mode == 1) {
			// Rows come newest first by date; the selection is a literal string, so no selection
			// arguments are passed.
			return appContext.getContentResolver().query(CallLogQuery.CONTENT_URI, null, "type!=2", null, "date DESC");
		} else {
			return CallLogStore.queryTrimmedCallLogs(appContext);
		}
	}

	@Override
	public boolean hasContactsPermission(Context context) {
		// Only the first entry of CONTACTS_PERMISSIONS is checked, so any further entries do not
		// affect the result.
		boolean granted = ContextCompat.checkSelfPermission(context, CONTACTS_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
		Logger.debug("CallLogBase", "hasPermissionReadContacts: granted=[" + granted + "]");
		return granted;
	}

	public class CallLogItem extends CallLogAdapter.CallLogEntry {
		public long actualId;
		public boolean isStoredInDb;

		/**
		 * Copied from bad_network_detection_time; a value above zero makes the list show the bad
		 * call quality indicator.
		 */
		public int badNetworkTime;
	}

	protected class CallLogItemBinder extends CallLogAdapter.EntryBinder {
		public CallLogItemBinder(Context context, int resource) {
			super(context, resource);
		}

		// Update into WModeContract.CallLogs by _id
		private void updateCallInfoById(long id, CallLogAdapter.EntryBinder.CallerInfo info) {
			// Writes name, number type, label and phone_id onto the app-table row whose _id equals
			// id. SQLite disk I/O, full-disk and corruption errors are logged and swallowed, so a
			// failed write leaves the row as it was and binding carries on; other exceptions still
			// propagate.
			ContentValues values = new ContentValues(4);
			values.put("name", info.name);
			values.put("numbertype", info.numberType);
			values.put("numberlabel", info.numberLabel);
			values.put("phone_id", info.phoneId);
			StringBuilder sb = new StringBuilder();
			sb.append("_id=?");
			try {
				CallLogCursorAdapter.this.appContext.getContentResolver().update(WModeContract.CallLogs.callLogsUri, values, sb.toString(),
						new String[]{String.valueOf(id)});
			} catch (SQLiteDiskIOException e) {
				Logger.warn("CallLogBase", "Exception while updating call info", e);
			} catch (SQLiteFullException e) {
				Logger.warn("CallLogBase", "Exception while updating call info", e);
			} catch (SQLiteDatabaseCorruptException e) {
				Logger.warn("CallLogBase", "Exception while updating call info", e);
			}
		}

		@Override
		protected CallLogAdapter.CallLogEntry newItem() {
			return new CallLogItem();
		}

		@Override
		protected void bindExtraFields(CallLogAdapter.CallLogEntry caller, Cursor cursor, long phone_id) {
			super.bindExtraFields(caller, cursor, phone_id);

			if (caller instanceof CallLogItem) {
				CallLogItem item = (CallLogItem) caller;
				int column = cursor.getColumnIndex("bad_network_detection_time");
				// getColumnIndex returns -1 when the cursor lacks the column; the field is then
				// set to 0, which the list reads as no bad call quality.
				if (column > -1) {
					item.badNetworkTime = cursor.getInt(column);
				} else {
					item.badNetworkTime = 0; // ignore Bad Call Quality
				}
			}
		}

		@Override
		protected void bindItemType(CallLogAdapter.CallLogEntry caller, Cursor cursor) {
			int iconId = -1;

			// Icon
			int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
			// Unknown types return early and leave iconResId untouched. Outgoing and type 5 rows
			// must carry an actual_id column.
			switch (type) {

				case CallLog.Calls.INCOMING_TYPE:
					iconId = CallbackBridge.DrawableIds.incomingIcon();
					caller.missedVisibility = View.GONE;
					// -1 is the int value of Color.WHITE, used for incoming, outgoing and type 4
					// rows alike.
					caller.textColor = -1;
					((CallLogItem) caller).isStoredInDb = false;
					break;

				case CallLog.Calls.OUTGOING_TYPE:
					iconId = CallbackBridge.DrawableIds.outgoingIcon();
					caller.missedVisibility = View.GONE;
					caller.textColor = -1;
					((CallLogItem) caller).isStoredInDb = false;
					((CallLogItem)caller).actualId = cursor.getLong(cursor.getColumnIndex("actual_id"));
					break;

				case CallLog.Calls.MISSED_TYPE:
					iconId = CallbackBridge.DrawableIds.missedIcon();
					caller.missedVisibility = View.VISIBLE;
					caller.textColor = Color.RED;
					((CallLogItem) caller).isStoredInDb = false;
					break;

				case 4:
					iconId = CallbackBridge.DrawableIds.sentIcon();
					caller.missedVisibility = View.GONE;
					caller.textColor = -1;
					((CallLogItem) caller).isStoredInDb = false;
					break;

				// Entry stored in the app's own call log table
				case 5:
					iconId = CallbackBridge.DrawableIds.outgoingIcon();
					caller.missedVisibility = View.GONE;
					// Same colour that CallLogListFragment uses to tint the type icon of stored
					// rows.
					caller.textColor = Color.parseColor("#34b4e3");
					((CallLogItem) caller).isStoredInDb = true;
					((CallLogItem)caller).actualId = cursor.getLong(cursor.getColumnIndex("actual_id"));
					break;

				default:
					return;

			} // end switch
			// Reached only for the five handled types, each of which assigns iconId, so the
			// initial -1 is never stored.
			caller.iconResId = iconId;
		}

		@Override
		protected void bindPhoneId(CallLogAdapter.CallLogEntry caller, Cursor cursor, long phone_id) {
			// Sets id from the phone_id argument and clears actualId; updateItem then uses this id
			// unless the outgoing or type 5 branch of bindItemType sets actualId afterwards.
			caller.id = phone_id;
			caller.phoneId = cursor.getLong(cursor.getColumnIndex("phone_id"));
			((CallLogItem) caller).actualId = 0;
		}

		@Override
		protected void updateItem(CallLogAdapter.CallLogEntry caller, CallLogAdapter.EntryBinder.CallerInfo info) {
			// Chooses the write target: actualId 0 calls updateCallInfo(caller.id); actualId 42 on
			// a stored row updates app-table row _id 42 through updateCallInfoById; actualId 42
			// otherwise calls updateCallInfo(42).
			if (((CallLogItem) caller).actualId != 0) {
				if (((CallLogItem) caller).isStoredInDb) {
					updateCallInfoById(((CallLogItem) caller).actualId, info);
				} else {
					updateCallInfo(((CallLogItem) caller).actualId, info);
				}
			} else {
				updateCallInfo(caller.id, info);
			}
		}

		@Override
		protected void updatePhoneInfo(long phone_id, CallLogAdapter.EntryBinder.CallerInfo info) {
			// After the superclass update, the same name, number type and label are copied to
			// every app-table row with phone_id equal to info.phoneId; phone_id is the match key,
			// so it is not written. Storage errors are logged and ignored as in
			// updateCallInfoById.
			super.updatePhoneInfo(phone_id, info);
			ContentValues values = new ContentValues(3);
			values.put("name", info.name);
			values.put("numbertype", info.numberType);
			values.put("numberlabel", info.numberLabel);
			StringBuilder sb = new StringBuilder();
			sb.append("phone_id=?");
			try {
				CallLogCursorAdapter.this.appContext.getContentResolver().update(WModeContract.CallLogs.callLogsUri, values, sb.toString(),
						new String[]{String.valueOf(info.phoneId)});
			} catch (SQLiteDiskIOException e) {
				Logger.warn("CallLogBase", "Exception while updating call info", e);
			} catch (SQLiteFullException e) {
				Logger.warn("CallLogBase", "Exception while updating call info", e);
			} catch (SQLiteDatabaseCorruptException e) {
				Logger.warn("CallLogBase", "Exception while updating call info", e);
			}
		}
	}

}
