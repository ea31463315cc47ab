/*
 * Lists the favourites through a FavoritesBase cursor adapter and keeps each row's tick state in
 * checkedItems, keyed by the row id the list and cursor report. onViewInflated wires the buttons
 * and select-all box and creates the FavoritesBase once; onResume and onPause switch it active and
 * inactive, and onDestroy releases it. Ticked ids survive recreation through the "checked" long
 * array written in onSaveInstanceState and read back in onCreate. The delete button opens dialog
 * 0, whose OK removes all ticked ids in one provider delete, clears the ticks and refreshes the
 * list.
 */
package com.altaria.android.ims.call.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.calling.CallLogProvider;
import app.log2.CommonDialogFragment;

import com.altaria.android.ims.call.BaseListActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.provider.CallLogContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user tick favourites and remove them after confirmation, as CallLogDeleteActivity does
 * for call log entries. The list rows are keyed by the favourite's phone id.
 */
public class FavoritesDeleteActivity extends BaseListActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Unticked rows may stay in the map with false; checkedIds keeps only the true entries.
     */
    private final Map<Long, Boolean> checkedItems = new HashMap<Long, Boolean>();
    /**
     * Null until the first onViewInflated, which is why the lifecycle methods test it first.
     */
    private FavoritesBase favorites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupListView(CallbackBridge.layoutIds.getCom0303(), CallbackBridge.viewIds.getCom0303ListContainer());
        setTitle(CallbackBridge.stringIds.getCom0501MenuDelete());
        // Restores the ids ticked before recreation; the saved array holds only ticked ids, so all
        // of them go back in as true.
        if (savedInstanceState != null) {
            long[] checked = savedInstanceState.getLongArray("checked");
            if (checked != null) {
                for (long id : checked) {
                    checkedItems.put(id, true);
                }
            }
        }
    }

    @Override
    public void onViewInflated(View root) {
        findViewById(CallbackBridge.viewIds.getCom0303BtnDelete()).setOnClickListener(this);
        findViewById(CallbackBridge.viewIds.getCom0303BtnCancel()).setOnClickListener(this);
        ((CheckBox) findViewById(CallbackBridge.viewIds.getCom0303Checkall())).setOnCheckedChangeListener(this);
        // Created only once, so a repeated inflation reuses the same FavoritesBase and its bind
        // listener.
        if (favorites == null) {
            favorites = new FavoritesBase(this, CallbackBridge.layoutIds.getCom0303Item());
            favorites.setBindListener(new DeleteRowBinder());
        }
        applyListAdapter(favorites.getCursorAdapter());
        favorites.setActive(true);
        favorites.refresh();
        // Enables the delete button only if restored ticks exist.
        updateDeleteButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on each return to the screen so that favourites changed elsewhere are shown.
        if (favorites != null) {
            favorites.setActive(true);
            favorites.refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (favorites != null) {
            favorites.setActive(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (favorites != null) {
            favorites.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the ticked ids into a primitive array because the Bundle stores long[].
        List<Long> checked = checkedIds();
        long[] ids = new long[checked.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = checked.get(i);
        }
        outState.putLongArray("checked", ids);
    }

    /**
     * Order follows the HashMap's iteration and is not fixed; deleteChecked does not depend on it.
     */
    private List<Long> checkedIds() {
        List<Long> ids = new ArrayList<Long>();
        for (Map.Entry<Long, Boolean> entry : checkedItems.entrySet()) {
            if (entry.getValue()) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    /**
     * Enabled only while at least one row is ticked.
     */
    private void updateDeleteButton() {
        findViewById(CallbackBridge.viewIds.getCom0303BtnDelete()).setEnabled(!checkedIds().isEmpty());
    }

    /**
     * Removes the ticked favourites in one delete: "phone_id=? OR phone_id=? ...".
     */
    private int deleteChecked() {
        List<Long> ids = checkedIds();
        // With nothing ticked, no delete is issued and 0 is returned.
        if (ids.isEmpty()) {
            return 0;
        }
        StringBuilder where = new StringBuilder();
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                where.append(" OR ");
            }
            where.append("phone_id=?");
            // For ticked ids 5 and 9 this gives "phone_id=? OR phone_id=?" with arguments "5" and
            // "9".
            args[i] = String.valueOf(ids.get(i));
        }
        return getContentResolver().delete(CallLogContract.FavoritesContract.CONTENT_URI, where.toString(), args);
    }

    @Override
    public Dialog createDialog(int id, Bundle args, CommonDialogFragment fragment) {
        // Only dialog id 0 is built here; other ids go to the superclass.
        if (id != 0) {
            return super.createDialog(id, args, fragment);
        }
        return new AlertDialog.Builder(this)
                .setTitle(CallbackBridge.stringIds.getCom0501MenuDelete())
                .setMessage(CallbackBridge.stringIds.getCom0504aMessage())
                .setPositiveButton(CallbackBridge.StringIds.okLabel(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteChecked();
                        // Ticks are cleared after the delete, so the refreshed list shows no rows
                        // ticked and the button is disabled again.
                        checkedItems.clear();
                        favorites.refresh();
                        updateDeleteButton();
                    }
                })
                .setNegativeButton(CallbackBridge.StringIds.cancel(), null)
                .create();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == CallbackBridge.viewIds.getCom0303BtnDelete()) {
            // Dialog id 0 is the confirmation built in createDialog.
            CommonDialogFragment.showActivityDialog(this, 0, null);
        } else if (view.getId() == CallbackBridge.viewIds.getCom0303BtnCancel()) {
            finish();
        }
    }

    /**
     * Select-all ticks or clears every listed favourite.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The map is rebuilt from the current cursor rows, so ids of rows no longer listed drop
        // out; unticking stores false for each row.
        checkedItems.clear();
        Cursor cursor = favorites.getCursorAdapter().getCursor();
        // An empty or missing cursor leaves the map empty.
        if (cursor != null && cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex(CallLogProvider.COLUMN_ID);
            do {
                checkedItems.put(cursor.getLong(idColumn), isChecked);
            } while (cursor.moveToNext());
        }
        // Rebinds the visible rows so their checkboxes read the new map.
        favorites.getCursorAdapter().notifyDataSetChanged();
        updateDeleteButton();
    }

    @Override
    public void onListItemClicked(ListView list, View view, int position, long id) {
        super.onListItemClicked(list, view, position, id);
        CheckBox checkBox = (CheckBox) view.findViewById(CallbackBridge.viewIds.getCom0303CheckBox());
        // The checkbox inside the row is flipped, and its new state is recorded under the row id
        // the list passes in.
        checkBox.toggle();
        checkedItems.put(id, checkBox.isChecked());
        updateDeleteButton();
    }

    /**
     * Fills a favourite row, hides the icon, responder and date views that this layout has, and
     * sets the checkbox from checkedItems, where an absent id means unticked.
     */
    private class DeleteRowBinder implements FavoritesBase.ItemBindListener {
        @Override
        public void onItemBound(View view, FavoritesBase.FavoriteItem item) {
            ((TextView) view.findViewById(CallbackBridge.viewIds.getCom0303Display())).setText(item.displayName);
            ((TextView) view.findViewById(CallbackBridge.viewIds.getCom0303Type())).setText(item.label);
            ((TextView) view.findViewById(CallbackBridge.viewIds.getCom0303Number())).setText(item.number);
            ((ImageView) view.findViewById(CallbackBridge.viewIds.getCom0303PhotoIcon())).setImageBitmap(item.photo);
            view.findViewById(CallbackBridge.viewIds.getCom0303Icon()).setVisibility(View.GONE);
            view.findViewById(CallbackBridge.viewIds.getCom0303Responder()).setVisibility(View.GONE);
            view.findViewById(CallbackBridge.viewIds.getCom0303TextvTitledate()).setVisibility(View.GONE);
            Boolean checked = checkedItems.get(item.itemId);
            ((CheckBox) view.findViewById(CallbackBridge.viewIds.getCom0303CheckBox())).setChecked(checked != null && checked);
        }
    }
}
