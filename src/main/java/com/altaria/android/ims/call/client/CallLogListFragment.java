/*
 * Shows call log entries in a list that switches between two CallLogAdapter instances by mode: 1
 * selects the primary adapter and 2 the secondary. Row clicks and context-menu choices become
 * calls on a CallLogListener. Both adapters are created in onViewCreated, which then fires
 * onViewReady, so setMode and the other methods that touch the adapters need that step to have run
 * first. Between onResume and onPause the fragment listens for calling-state changes and redraws
 * both lists. onPause deactivates both adapters and stores the pause time.
 */
package com.altaria.android.ims.call.client;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import app.calling.ActivityHelper;
import app.calling.CallLogProvider;
import app.calling.CallingStateMonitor.CallStateListener;
import app.calling.SettingsAccessor;
import com.altaria.android.ims.call.provider.CallLogQuery;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.call.CallbackBridge.LayoutIds;
import com.altaria.android.ims.call.CallbackBridge.StringIds;
import com.altaria.android.ims.call.CallbackBridge.ViewIds;
import locator.ServiceLocator;
import app.log2.Logger;

/**
 * 履歴リストフラグメント
 */
public class CallLogListFragment extends ListFragment {

	/**
	 * Starts at -1 until setMode is called. Any value other than 1 or 2 leaves no adapter
	 * selected, and the mode-dependent handlers do nothing.
	 */
	protected int mode = -1;
	protected CallLogAdapter primaryAdapter;
	protected CallLogAdapter secondaryAdapter;

	/**
	 * The fully qualified name is needed because the nested class CallingStateMonitor below hides
	 * the imported package's class of the same name inside this class.
	 */
	private app.calling.CallingStateMonitor callStateManager;
	private CallingStateMonitor callingStateMonitor;
	/**
	 * Written in onPause and reloaded from stateStore in onResume, under the same key.
	 */
	private long lastPauseTime;
	private CallLogProvider photoHelper;
	private SettingsAccessor stateStore;
	/**
	 * Set through setListener and cleared in onDetach. dialAt, openDetailsAt and onListItemClick
	 * call it without a null check, so it must be set while the list can be used.
	 */
	protected CallLogListener listener;

	/**
	 * onViewReady fires from onViewCreated once both adapters exist. The other callbacks carry
	 * data read from the call log row the user picked.
	 */
	public interface CallLogListener {
		public void onViewReady();
		public void onDial(String paramString);
		public void onOpenDetails(String paramString1, String paramString2, String paramString3, long paramLong);
		public void onItemClicked(Uri paramUri);
	}

	public class CallLogViewBinder implements CallLogAdapter.ItemBinder {
		protected CallLogViewBinder() {}

		@Override
		public void bindView(View paramView, CallLogAdapter.CallLogEntry callLogItem) {
			// Every row view is looked up on each bind, so the row layout must contain each of
			// these ids. The one exception is extraText, which is null-checked below and may be
			// missing.
			LinearLayout linearLayout = (LinearLayout) paramView.findViewById(ViewIds.groupLayout());
			TextView nameView = (TextView) paramView.findViewById(ViewIds.nameText());
			TextView subTextView = (TextView) paramView.findViewById(ViewIds.subText());
			TextView detailView = (TextView) paramView.findViewById(ViewIds.detailText());
			TextView subDetailView = (TextView) paramView.findViewById(ViewIds.subDetailText());
			TextView labelView = (TextView) paramView.findViewById(ViewIds.labelText());
			TextView noteView = (TextView) paramView.findViewById(ViewIds.noteText());
			ImageView iconView = (ImageView) paramView.findViewById(ViewIds.iconImage());
			ImageView photoView = (ImageView) paramView.findViewById(ViewIds.photoImage());
			TextView extraView = (TextView) paramView.findViewById(ViewIds.extraText());
			iconView.setImageResource(callLogItem.iconResId);
			linearLayout.setVisibility(callLogItem.groupVisibility);
			nameView.setTextColor(callLogItem.textColor);
			subTextView.setTextColor(callLogItem.textColor);
			detailView.setTextColor(callLogItem.textColor);
			nameView.setText(callLogItem.name);
			subTextView.setText(callLogItem.subText);
			subTextView.setVisibility(callLogItem.subTextVisibility);
			photoView.setImageBitmap(callLogItem.photo);
			// Keeps the row's photo view on the entry. Because list rows are recycled, this points
			// at whichever row last showed the entry.
			callLogItem.photoView = photoView;
			detailView.setText(callLogItem.detailText);
			subDetailView.setText(callLogItem.subDetailText);
			noteView.setText(callLogItem.noteText);
			labelView.setText(callLogItem.labelText);
			labelView.setVisibility(callLogItem.labelVisibility);
			if (extraView != null) {
				extraView.setText(callLogItem.extraText);
				extraView.setTextColor(callLogItem.textColor);
			}
		}
	}

	private class CallingStateMonitor implements CallStateListener {
		@Override
		public void onDevicePhoneActiveChanged(boolean parambool) {}

		@Override
		public void onUnregisteringChanged(boolean parambool) {}

		@Override
		public void onCallingChanged(boolean parambool) {
			// Only a calling-state change redraws the lists. The other two events are ignored.
			Logger.info("CommonCallLogListFragment", "CallingStateMonitor.onChanged. callable=[" + parambool + "]");
			refreshAdapters();
		}
	}

	/**
	 * 指定位置の履歴の番号をリスナへ通知
	 */
	private boolean dialAt(int position) {
		// The list adapter's item at this position is cast to a Cursor. A null cursor returns
		// false without notifying the listener.
		Cursor cursor = (Cursor) getListAdapter().getItem(position);
		if (cursor == null) {
			return false;
		}
		CallInfo callInfo = ((CallLogQuery) ServiceLocator.get(9)).cursorToCallInfo(cursor);
		this.listener.onDial(callInfo.getNumber());
		return true;
	}

	private boolean openDetailsAt(int paramInt) {
		Cursor cursor = (Cursor)getListAdapter().getItem(paramInt);
		if (cursor == null)
			return false;
		CallInfo callInfo = ((CallLogQuery) ServiceLocator.get(9)).cursorToCallInfo(cursor);
		String number = callInfo.getNumber();
		String callerName = callInfo.getName();
		String call_button = callInfo.getNumberLabel();
		long id = callInfo.getId();
		long startTime = callInfo.getDate();
		int type = callInfo.getType();
		int photo_id = callInfo.getNumberType();
		// Label rule: with a non-blank name and a non-zero number type, the stored label is
		// replaced by the type's label, falling back to the default label string if that is empty.
		// With number type 0 the stored label is kept. A blank or null name always gives an empty
		// label. Example: name "A" with number type 2 yields getTypeLabel(2).
		if (callerName != null && callerName.trim().length() > 0) {
			if (photo_id != 0) {
				call_button = photoHelper.getTypeLabel(photo_id);
				if (call_button == null || call_button.length() == 0) {
					call_button = getString(StringIds.defaultLabel());
				}
			}
		} else {
			call_button = "";
		}
		if (callerName == null)
			callerName = "";
		// A row of type 3 is rewritten to type 4 in the call log, matched by this row's _id,
		// before the details are opened.
		if (type == 3) {
			ContentValues stateDefinition = new ContentValues(1);
			stateDefinition.put("type", Integer.valueOf(4));
			getActivity().getContentResolver().update(CallLogContract.Calls.CONTENT_URI, stateDefinition, "_id=?",
							new String[] { String.valueOf(id) });
		}
		this.listener.onOpenDetails(number, callerName, call_button, startTime);
		return true;
	}

	/**
	 * Adapter を生成
	 */
	protected CallLogAdapter createAdapter(Context context, int itemId, int viewType) {
		// Overridable factory. onViewCreated calls it with view type 1 for the primary adapter and
		// 2 for the secondary one.
		return new CallLogAdapter(context, itemId, viewType);
	}

	/**
	 * ViewBinderを生成
	 */
	protected CallLogViewBinder createViewBinder() {
		return new CallLogViewBinder();
	}

	/**
	 * リストの Context item IDを得る
	 */
	protected long getContextItemId(ContextMenu.ContextMenuInfo menuInfo) {
		// -1 is the sentinel that onContextItemSelected and onCreateContextMenu test for to skip
		// handling.
		if ((menuInfo instanceof AdapterView.AdapterContextMenuInfo)){
			return ((AdapterView.AdapterContextMenuInfo)menuInfo).id;
		}
		Logger.error("CommonCallLogListFragment", "bad menuInfo");
		return -1L;
	}

	protected int getContextPosition(ContextMenu.ContextMenuInfo menuInfo) {
		if ((menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
			return ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		}
		Logger.error("CommonCallLogListFragment", "bad menuInfo");
		return -1;
	}

	protected void refreshAdapters() {
		// Both adapters are notified, whichever one is shown.
		this.primaryAdapter.getCursorAdapter().notifyDataSetChanged();
		this.secondaryAdapter.getCursorAdapter().notifyDataSetChanged();
	}

	protected void applyMode() {
		// Reactivates and reloads only the adapter for the current mode. onResume calls this after
		// onPause has deactivated both.
		if (this.mode == 1) {
			primaryAdapter.setActive(true);
			primaryAdapter.refresh();
		} else if (mode == 2) {
			secondaryAdapter.setActive(true);
			secondaryAdapter.refresh();
		}
	}

	/**
	 * 表示モードを設定し、対応するアダプターに切り替える
	 */
	public void setMode(int mode) {
		// Both adapters are deactivated first, so only the selected one ends up active. Both are
		// then refreshed, so each acts on its new active flag.
		this.mode = mode;

		primaryAdapter.setActive(false);
		secondaryAdapter.setActive(false);
		if (this.mode == 1) {
			primaryAdapter.setActive(true);
			setListAdapter(primaryAdapter.getCursorAdapter());
		} else if (this.mode == 2) {
			secondaryAdapter.setActive(true);
			setListAdapter(secondaryAdapter.getCursorAdapter());
		}
		primaryAdapter.refresh();
		secondaryAdapter.refresh();
	}

	public void setListener(CallLogListener callLogListener) {
		this.listener = callLogListener;
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		Logger.info("CommonCallLogListFragment", "onContextItemSelected id: " +
							menuItem.getItemId() + " group: " + menuItem.getGroupId());
		// Only items in group 201 are handled. onCreateContextMenu adds all of its entries with
		// that group.
		if (menuItem.getGroupId() != 201) {
			return false;
		}
		long id = getContextItemId(menuItem.getMenuInfo());
		int position = getContextPosition(menuItem.getMenuInfo());
		// Returns true whenever the menu info is valid, even if the item id matches none of 3
		// (details), 4 (delete) or 5 (dial).
		if (id != -1L && position != -1){
			switch(menuItem.getItemId()) {
				case 3:
					openDetailsAt(position);
					break;
				case 4:
					// Delete goes to the adapter of the current mode.
					if (mode == 1) {
						primaryAdapter.onCallLogRemoved(id);
					}
					if (mode == 2) {
						secondaryAdapter.onCallLogRemoved(id);
					}
					break;
				case 5:
					dialAt(position);
					break;
			}
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("CommonCallLogListFragment", "onCreate");
		super.onCreate(savedInstanceState);
		// Helpers are created here, before any view exists. The adapters that use the view are
		// built later, in onViewCreated.
		ActivityHelper.init(getActivity());
		callStateManager = app.calling.CallingStateMonitor.getInstance();
		callingStateMonitor = new CallingStateMonitor();
		stateStore = new SettingsAccessor(getActivity(), "spitz.call", 1);
		photoHelper = new CallLogProvider(getActivity());
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		long item_id = getContextItemId(menuInfo);
		CallLogAdapter.CallLogEntry callLogItem;
		if (item_id == -1L) {
			return;
		}
		// A non-openable entry offers only Delete. An openable entry offers Open, then Dial unless
		// dialHidden is set, then Delete. The mode decides which adapter the entry comes from and
		// which Open text is used.
		if (this.mode == 1){
			callLogItem = this.primaryAdapter.getItem(item_id);
			if (!callLogItem.openable) {
				contextMenu.add(201, 4, 0, StringIds.menuDelete());
			} else {
				contextMenu.add(201, 3, 0, StringIds.menuOpenPrimary());
				if (!callLogItem.dialHidden) {
					contextMenu.add(201, 5, 0, StringIds.menuDial());
				}
				contextMenu.add(201, 4, 0, StringIds.menuDelete());
			}
			contextMenu.setHeaderTitle(callLogItem.name);
		} else if (mode == 2) {
			callLogItem = secondaryAdapter.getItem(item_id);
			if (!callLogItem.openable) {
				contextMenu.add(201, 4, 0, StringIds.menuDelete());
			} else {
				contextMenu.add(201, 3, 0, StringIds.menuOpenSecondary());
				if (!callLogItem.dialHidden) {
					contextMenu.add(201, 5, 0, StringIds.menuDial());
				}
				contextMenu.add(201, 4, 0, StringIds.menuDelete());
			}
			contextMenu.setHeaderTitle(callLogItem.name);
		}
		super.onCreateContextMenu(contextMenu, view, menuInfo);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug("CommonCallLogListFragment", "onCreateView");
		return layoutInflater.inflate(LayoutIds.listFragment(), container, false);
	}

	@Override
	public void onDestroy() {
		Logger.debug("CommonCallLogListFragment", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Logger.debug("CommonCallLogListFragment", "onDestroyView");
		super.onDestroyView();
		// The adapters are released along with the view. The next onViewCreated creates fresh
		// ones.
		primaryAdapter.release();
		secondaryAdapter.release();
	}

	@Override
	public void onDetach() {
		Logger.debug("CommonCallLogListFragment", "onDetach");
		super.onDetach();
		// Dropping the listener keeps the detached host from receiving further callbacks.
		this.listener = null;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		CallLogAdapter.CallLogEntry callLogItem = null;
		// The row id is looked up in the current mode's adapter. Unknown or non-openable entries
		// are ignored, and openable ones are reported as the call log URI with that id appended.
		if (this.mode == 1){
			callLogItem = this.primaryAdapter.getItem(id);
		} else if (this.mode == 2) {
			callLogItem = this.secondaryAdapter.getItem(id);
		}
		if ((callLogItem != null) && (callLogItem.openable)) {
			Uri uri = ContentUris.withAppendedId(CallLogContract.Calls.CONTENT_URI, id);
			this.listener.onItemClicked(uri);
		}
	}

	@Override
	public void onPause() {
		Logger.debug("CommonCallLogListFragment", "onPause");
		super.onPause();
		// Calling-state events stop while paused. They are registered again in onResume.
		this.callStateManager.unregisterListener(this.callingStateMonitor);
		this.primaryAdapter.setActive(false);
		this.secondaryAdapter.setActive(false);
		long timeNow = System.currentTimeMillis();
		this.lastPauseTime = timeNow;
		// Persists the pause time so onResume can read it back, even after the fragment is
		// recreated.
		this.stateStore.updateLong(1507329, timeNow);
	}

	@Override
	public void onResume() {
		Logger.debug("CommonCallLogListFragment", "onResume");
		super.onResume();
		applyMode();
		this.lastPauseTime = this.stateStore.getLong(1507329);
		this.callStateManager.registerListener(this.callingStateMonitor);
	}

	@Override
	public void onStart() {
		Logger.debug("CommonCallLogListFragment", "onStart");
		super.onStart();
	}


	@Override
	public void onViewCreated(@NonNull View paramView, @Nullable Bundle paramBundle) {
		Logger.debug("CommonCallLogListFragment", "onViewCreated");
		super.onViewCreated(paramView, paramBundle);
		primaryAdapter = createAdapter(getActivity(), LayoutIds.listItem(), 1);
		secondaryAdapter = createAdapter(getActivity(), LayoutIds.listItem(), 2);
		primaryAdapter.setItemBinder(createViewBinder());
		secondaryAdapter.setItemBinder(createViewBinder());
		// Registers this fragment to build the list's context menu, which routes long presses to
		// onCreateContextMenu.
		getListView().setOnCreateContextMenuListener(this);
		// If the listener is set only after this point, onViewReady is never delivered to it.
		if (listener != null) {
			listener.onViewReady();
		}
	}
}
