/*
 * Connects the call log list to CallLogCursorAdapter and uses its CallLogItem fields to decide
 * deletes, open targets and row decoration. createAdapter supplies the adapters whose items the
 * other methods cast to CallLogItem, so those casts fail if a different adapter is returned.
 * Context menu selections, list clicks and view binding each branch on mode and on whether a row
 * came from the app's own table.
 */
package com.garrebex.voip.android.smartpbx.client;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.provider.WModeContract;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.client.CallLogAdapter;
import com.altaria.android.ims.call.provider.CallLogQuery;

import app.log2.Logger;

public class CallLogListFragment extends com.altaria.android.ims.call.client.CallLogListFragment {

	@Override
	protected com.altaria.android.ims.call.client.CallLogAdapter createAdapter(Context context, int y, int resid) {
		return new CallLogCursorAdapter(context, y, resid);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Logger.verbose("WcallLogListFragment", "onContextItemSelected id: " + item.getItemId() + " group: " + item.getGroupId());
		// Selections outside group 201, or with an unresolved id or position, return false without
		// reaching the superclass.
		if (item.getGroupId() == 201) {
			// Then the user long pressed on a call log item
			long id = getContextItemId(item.getMenuInfo());
			int position = getContextPosition(item.getMenuInfo());

			if (id != -1 && position != -1) {
				// Only deleting in mode 2 is handled here
				if (item.getItemId() != 4 || mode != 2) {
					return super.onContextItemSelected(item);
				}
				// The stored flag chooses the action: stored rows are deleted from the app table
				// by actualId, other rows go to onCallLogRemoved with that same actualId.
				CallLogCursorAdapter.CallLogItem callLog = (CallLogCursorAdapter.CallLogItem) secondaryAdapter.getItem(id);
				if (callLog.isStoredInDb) {
					((CallLogCursorAdapter) secondaryAdapter).deleteCallLog(callLog.actualId);
				} else {
					((CallLogCursorAdapter) secondaryAdapter).onCallLogRemoved(callLog.actualId);
				}
				return true;
			}
		}

		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// The superclass builds the menu first, so the removals below must come after this call to
		// have anything to remove.
		super.onCreateContextMenu(menu, view, menuInfo);

		if (ComApplication.isCallActive() && (Boolean)SpitzApplication.getGlobal(3)) {
			// Delete Call Log is not allowed. 
			menu.removeItem(4);

			// View Call Log is not allowed. 
			menu.removeItem(2);

			// View Voicemail is not allowed. 
			menu.removeItem(5);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		CallLogCursorAdapter.CallLogItem item = null;
		// Modes other than 1 and 2 leave item null, so the click is ignored.
		switch (mode) {
			case 1:
				item = (CallLogCursorAdapter.CallLogItem) primaryAdapter.getItem(id);
				break;
			case 2:
				item = (CallLogCursorAdapter.CallLogItem) secondaryAdapter.getItem(id);
				break;
			default:
				break;
		}

		if (item != null) {
			if (item.openable) {
				Uri refUri = null;
				// Example: a stored row with actualId 7 opens callLogsUri/7; otherwise mode 1
				// appends item.id and mode 2 appends actualId to CallLogQuery.CONTENT_URI. Since
				// item is non-null only in those two modes, refUri is always set before the
				// listener is called.
				if (item.isStoredInDb) {
					refUri = ContentUris.withAppendedId(WModeContract.CallLogs.callLogsUri, item.actualId);
				} else {
					switch (mode) {
						case 1:
							refUri = ContentUris.withAppendedId(CallLogQuery.CONTENT_URI, item.id);
							break;
						case 2:
							refUri = ContentUris.withAppendedId(CallLogQuery.CONTENT_URI, item.actualId);
							break;
						default:
							break;
					}
				}
				listener.onItemClicked(refUri);
			}
		}
	}

	@Override
	protected CallLogViewBinder createViewBinder() {
		return new CallLogViewBinder();
	}

	private class CallLogViewBinder extends com.altaria.android.ims.call.client.CallLogListFragment.CallLogViewBinder {

		@Override
		public void bindView(View view, CallLogAdapter.CallLogEntry item) {
			super.bindView(view, item);

			/* Modify the type icon color. */
			ImageView imgvType = (ImageView) view.findViewById(CallbackBridge.ViewIds.typeIconView());
			// Both branches set a filter, so a view bound earlier to a stored row loses its blue
			// tint; multiplying by white leaves the icon's colours unchanged.
			if (((CallLogCursorAdapter.CallLogItem)item).isStoredInDb) {
				/* Set blue. */
				imgvType.setColorFilter(Color.parseColor("#34b4e3"), PorterDuff.Mode.MULTIPLY);
			} else {
				/* Set original color. */
				imgvType.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			}

			/* Show or hide the bad call quality indicator. */
			TextView txtBadCallQuality = (TextView) view.findViewById(R.id.sp31_bad_call_quality);

			// INVISIBLE rather than GONE keeps the indicator's space in the layout whether or not
			// it shows.
			if (((CallLogCursorAdapter.CallLogItem)item).badNetworkTime > 0) {
				txtBadCallQuality.setVisibility(View.VISIBLE);
			} else {
				txtBadCallQuality.setVisibility(View.INVISIBLE);
			}
		}
	}
}
