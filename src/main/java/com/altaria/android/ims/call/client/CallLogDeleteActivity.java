/*
 * Lists call log rows with checkboxes and deletes the checked ones after confirmation. The
 * checkedItems map from row id to checked flag is the shared state: resetCheckedItems fills it
 * from loadItemIds, row clicks, the select-all box and the row binder update it, it is saved and
 * restored as a string, and the delete button is enabled from it. The delete button shows dialog
 * 0, whose positive button builds an OR selection of checked ids, deletes them through the content
 * resolver, then refreshes the list and reloads the map. The static currentTab, read from the
 * launch intent, picks the titles and which ids are loaded.
 */
package com.altaria.android.ims.call.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.call.resolve.CallServiceResolver;
import app.calling.ActivityHelper;
import locator.ServiceLocator;
import app.log2.CommonDialogFragment;

import com.altaria.android.ims.call.BaseListActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.call.provider.CallLogQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallLogDeleteActivity extends BaseListActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Bundle key under which saveCheckedState and restoreCheckedState store the map as text.
     */
    private static final String CHECK_MAP_VALUES = "save_state_key_check_map_values";

    /**
     * Static, so it is shared by all instances; -1 when no tab was given, which makes both title
     * lookups return -1.
     */
    protected static int currentTab = -1;

    /**
     * Row id to checked flag; after resetCheckedItems every loaded id is present and false.
     */
    protected final Map<Long, Boolean> checkedItems = new HashMap<Long, Boolean>();

    protected CallLogAdapter adapter;

    private Dialog createConfirmDialog() {
        return new AlertDialog.Builder(this)
                .setTitle(getTitleRes())
                .setMessage(CallbackBridge.StringIds.getDeleteMessage())
                .setPositiveButton(CallbackBridge.StringIds.getPositiveLabel(),
                        new DialogInterface.OnClickListener() {
                            // Order matters: delete, redraw, reload ids so deleted rows leave the
                            // map, then update the button, which ends disabled because all values
                            // are false.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteChecked(checkedItems.entrySet().iterator());
                                refreshList();
                                resetCheckedItems();
                                updateDeleteButton();
                            }
                        }
                        )
                        .setNeutralButton(CallbackBridge.StringIds.getNeutralLabel(), null)
                        .create();
    }

    protected CallLogAdapter createAdapter(Context context, int layoutId, int tabId) {
        return new CallLogAdapter(context, layoutId, tabId);
    }

    protected CallLogAdapter.ItemBinder createRowBinder() {
        return new DeleteRowBinder();
    }

    protected CallServiceResolver getCallController() {
        return (CallServiceResolver) SpitzApplication.getGlobal(2);
    }

    protected int getCheckBoxId() {
        return CallbackBridge.ViewIds.getRowCheckBoxId();
    }

    /**
     * Both known tabs share one delete title; any other tab value gives -1.
     */
    protected int getTitleRes() {
        switch (currentTab) {
            case 1:
                return CallbackBridge.StringIds.getDeleteTitle();
            case 2:
                return CallbackBridge.StringIds.getDeleteTitle();
            default:
                return -1;
        }
    }

    protected int getTabTitleRes() {
        switch (currentTab) {
            case 1:
                return CallbackBridge.StringIds.getCallsTabTitle();
            case 2:
                return CallbackBridge.StringIds.getMissedTabTitle();
            default:
                return -1;
        }
    }

    /**
     * Depends on currentTab, so it must be read from the intent before ids are loaded.
     */
    protected List<Long> loadItemIds() {
        return ((CallLogQuery) ServiceLocator.get(9)).getCallLogIds(this, currentTab);
    }

    @Override
    public Dialog createDialog(int id, Bundle args,
            final CommonDialogFragment fragment) {
        switch (id) {
            case 0:
                return createConfirmDialog();
            default:
                return super.createDialog(id, args, fragment);
        }
    }

    /**
     * The binder is set before the cursor adapter reaches the list, so the first rows already bind
     * through DeleteRowBinder.
     */
    protected void setupListAdapter() {
        adapter = createAdapter(this, CallbackBridge.LayoutIds.getRowLayoutId(), currentTab);
        adapter.setItemBinder(createRowBinder());
        applyListAdapter(adapter.getCursorAdapter());
    }

    protected void refreshList() {
        adapter.getCursorAdapter().notifyDataSetChanged();
    }

    /**
     * Builds one "_id=?" term per checked entry, joined with OR. Example: {5=true, 7=false,
     * 9=true} gives "_id=? OR _id=?" with args "5" and "9", in the map's iteration order. Returns
     * 0 without calling the resolver when nothing is checked, so an empty selection is never sent.
     */
    protected int deleteChecked(Iterator<Map.Entry<Long, Boolean>> iterator) {
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        List<String> args = new ArrayList<String>();
        while (iterator.hasNext()) {
            Map.Entry<Long, Boolean> map = iterator.next();
            if (map.getValue()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    builder.append(" OR ");
                }
                builder.append("_id=?");
                args.add(String.valueOf(map.getKey()));
            }
        }
        int argsSize = args.size();
        if (argsSize == 0) {
            return 0;
        }
        // Copies the collected ids into the array form the resolver takes.
        String[] selectionArg = new String[argsSize];
        int i = 0;
        for (String arg : args) {
            selectionArg[i] = arg;
            i++;
        }
        return getContentResolver().delete(CallLogContract.Calls.CONTENT_URI, builder.toString(), selectionArg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupListView(CallbackBridge.LayoutIds.getDeleteLayoutId(), CallbackBridge.ViewIds.getListViewId());
        getWindow().setBackgroundDrawableResource(CallbackBridge.DrawableIds.getBackgroundId());
        // Falls back to -1 when the extra is missing, which leaves the titles at -1.
        currentTab = getIntent().getIntExtra("CURRENT_TAB", -1);
        setTitle(getTabTitleRes());
        ActivityHelper.init(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter may still be null if the view was never inflated.
        if (adapter != null) {
            adapter.release();
        }
        checkedItems.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Search key presses are consumed on this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.setActive(false);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored entries overwrite those already in the map, then the button is refreshed to
        // match.
        restoreCheckedState(savedInstanceState, CHECK_MAP_VALUES, checkedItems);
        updateDeleteButton();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // The controller is given the incoming number before the base resume runs.
        getCallController().onMessageReceived(this, getCallController().getIncomingNumber(this));
        super.onResume();
        if (adapter != null) {
            adapter.setActive(true);
            adapter.refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveCheckedState(outState, CHECK_MAP_VALUES, checkedItems);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onViewInflated(View root) {
        // The delete button starts disabled until a row is checked.
        findViewById(CallbackBridge.ViewIds.getDeleteButtonId()).setOnClickListener(this);
        findViewById(CallbackBridge.ViewIds.getDeleteButtonId()).setEnabled(false);
        findViewById(CallbackBridge.ViewIds.getCancelButtonId()).setOnClickListener(this);
        CheckBox selectAll = (CheckBox) findViewById(CallbackBridge.ViewIds.getSelectAllId());
        selectAll.setOnCheckedChangeListener(this);
        // setup list view, connect to provider
        setupListAdapter();
        resetCheckedItems();
    }


    /**
     * The old adapter is deactivated and released before a new one replaces it.
     */
    protected void resetAdapter() {
        if (adapter != null) {
            adapter.setActive(false);
            adapter.release();
            adapter = null;
        }
        setupListAdapter();
    }


    /**
     * Clears any existing selection; every id of the current tab starts unchecked.
     */
    protected void resetCheckedItems() {
        List<Long> itemIds = loadItemIds();
        checkedItems.clear();
        for (long id : itemIds) {
            checkedItems.put(id, false);
        }
    }

    /**
     * Parses the "id:flag," text written by saveCheckedState. Example: "12:true,15:false," splits
     * into "12:true" and "15:false", since split drops the trailing empty piece. A bad or missing
     * id leaves -1 and the entry is skipped, so a real id of -1 can't be restored; a missing or
     * bad flag becomes false.
     */
    protected void restoreCheckedState(Bundle savedInstanceState,
            String key, Map<Long, Boolean> checkedItems) {
        if (savedInstanceState == null || checkedItems == null) {
            return;
        }
        String state = savedInstanceState.getString(key);
        if (state == null) {
            return;
        }
        String[] items = state.split(",");
        if (items == null) {
            return;
        }
        for (String item : items) {
            if (item == null) {
                continue;
            }
            String[] itemKeyValues = item.split(":");
            long itemKey = -1;
            boolean itemValue = false;
            try {
                itemKey = Long.parseLong(itemKeyValues[0]);
            } catch (Exception e) {
                // ignore exception
            }
            try {
                itemValue = Boolean.parseBoolean(itemKeyValues[1]);
            } catch (Exception e) {
                // ignore exception
            }
            if (itemKey != -1) {
                checkedItems.put(itemKey, itemValue);
            }
        }
    }

    /**
     * Writes each entry as "id:flag," including a trailing comma; an empty map writes an empty
     * string.
     */
    protected void saveCheckedState(Bundle outState, String key, Map<Long, Boolean> checkedItems) {
        if (outState == null || checkedItems == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Long, Boolean> entry : checkedItems.entrySet()) {
            sb.append(entry.getKey());
            sb.append(":");
            sb.append(entry.getValue());
            sb.append(",");
        }
        outState.putString(key, sb.toString());
    }

    /**
     * Enabled as soon as one entry is true.
     */
    protected void updateDeleteButton() {
        boolean deleteEnabled = false;
        for (boolean value : checkedItems.values()) {
            if (value) {
                deleteEnabled = true;
                break;
            }
        }
        findViewById(CallbackBridge.ViewIds.getDeleteButtonId()).setEnabled(deleteEnabled);
    }

    @Override
    public void onListItemClicked(ListView list, View view, int position, long id) {
        super.onListItemClicked(list, view, position, id);
        // The row's checkbox is toggled first, and its new state is stored under the adapter row
        // id.
        CheckBox checkBox = (CheckBox) view.findViewById(getCheckBoxId());
        checkBox.toggle();
        checkedItems.put(Long.valueOf(id), checkBox.isChecked());
        updateDeleteButton();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // put on an existing key does not change the map's structure, so it is allowed during this
        // iteration; the refresh makes visible rows rebind from the map.
        for (long key : checkedItems.keySet()) {
            checkedItems.put(Long.valueOf(key), isChecked);
        }
        refreshList();
        updateDeleteButton();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Dialog id 0 is the one createDialog maps to the confirmation dialog.
        if (viewId == CallbackBridge.ViewIds.getDeleteButtonId()) {
            // delete
            CommonDialogFragment.showActivityDialog(this, 0, null);
        } else if (viewId == CallbackBridge.ViewIds.getCancelButtonId()) {
            finish();
        }
    }

    /**
     * Fills a row's views from a CallLogEntry and sets its checkbox from checkedItems.
     */
    public class DeleteRowBinder implements
    CallLogAdapter.ItemBinder {

        protected DeleteRowBinder() {
        }

        @Override
        public void bindView(View root, CallLogAdapter.CallLogEntry row) {
            TextView nameView = (TextView) root.findViewById(CallbackBridge.ViewIds.getNameViewId());
            TextView numberView = (TextView) root.findViewById(CallbackBridge.ViewIds.getNumberViewId());
            TextView typeView = (TextView) root.findViewById(CallbackBridge.ViewIds.getTypeViewId());
            TextView timeView = (TextView) root.findViewById(CallbackBridge.ViewIds.getTimeViewId());
            ImageView iconView = (ImageView) root.findViewById(CallbackBridge.ViewIds.getIconViewId());
            ImageView photoView = (ImageView) root.findViewById(CallbackBridge.ViewIds.getPhotoViewId());
            CheckBox checkBox = (CheckBox) root.findViewById(CallbackBridge.ViewIds.getRowCheckBoxId());
            TextView extraView = (TextView) root.findViewById(CallbackBridge.ViewIds.getExtraViewId());

            iconView.setImageResource(row.iconResId);
            nameView.setTextColor(row.textColor);
            numberView.setTextColor(row.textColor);
            typeView.setTextColor(row.textColor);
            nameView.setText(row.name);
            numberView.setText(row.subText);
            numberView.setVisibility(row.subTextVisibility);
            photoView.setImageBitmap(row.photo);
            row.photoView = photoView;
            typeView.setText(row.labelText);
            timeView.setText(row.detailText);
            timeView.setVisibility(row.groupVisibility);

            // The extra text view is optional in the row layout.
            if (extraView != null) {
                extraView.setText(row.extraText);
                extraView.setTextColor(row.textColor);
            }

            // Ids not seen before are added as unchecked, so setChecked never unboxes a null
            // value.
            if (checkedItems.get(Long.valueOf(row.id)) == null) {
                checkedItems.put(Long.valueOf(row.id), false);
            }
            checkBox.setChecked(checkedItems.get(Long.valueOf(row.id)));
        }
    }

}
