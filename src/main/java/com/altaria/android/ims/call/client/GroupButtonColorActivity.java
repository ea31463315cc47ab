/*
 * Lets the user pick a palette colour for one contact group's button and stores the pick. onCreate
 * reads the group extras and loads the stored palette index from contact_groups, keeping 8 when no
 * row matches. A restored instance state then overrides that index. Grid taps change selectedColor
 * and redraw the preview. The update button stores the index and closes the screen, while cancel
 * closes it without writing. selectedColor is the one piece of state shared by the grid listener,
 * the preview and the save, and it is always a grid position, which is also an index into
 * ColorPalette.colorResIds.
 */
package com.altaria.android.ims.call.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import androidx.core.content.ContextCompat;

import app.calling.ColorPalette;
import app.log2.CursorUtils;

import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.provider.ProviderContract;

/**
 * Picks the colour of one group's button from the palette. The extras name the group
 * ("group_id", "group_display", "group_count"); the preview shows the button as the group list
 * will. Saving writes the palette index to the group's contact_groups row (made when missing).
 */
public class GroupButtonColorActivity extends BaseActivity {
    /** The colour of a group without a row, as GroupListActivity shows it. */
    private static final int DEFAULT_COLOR = 8;

    /**
     * -1 when the intent has no "group_id"; passed as a string selection argument to both the
     * query and the save.
     */
    private long groupId;
    /**
     * A palette index, equal to the grid position that was tapped.
     */
    private int selectedColor = DEFAULT_COLOR;
    private Button preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CallbackBridge.layoutIds.getCom0418());
        groupId = getIntent().getLongExtra("group_id", -1);
        String display = getIntent().getStringExtra("group_display");
        int count = getIntent().getIntExtra("group_count", 0);

        // Only the first matching row is read; an empty cursor makes moveToFirst return false, so
        // the default stays.
        Cursor c = getContentResolver().query(ProviderContract.ButtonColor.CONTENT_URI, new String[] {"color"}, "group_id=?",
                new String[] {String.valueOf(groupId)}, null);
        if (c != null && c.moveToFirst()) {
            selectedColor = c.getInt(0);
        }
        // Closed whether or not a row matched, before any view is set up.
        CursorUtils.closeQuietly(c);
        // Read after the query so that a pick made but not saved survives recreation; in the other
        // order the stored row would overwrite it.
        if (savedInstanceState != null) {
            selectedColor = savedInstanceState.getInt("color", selectedColor);
        }

        preview = (Button) findViewById(CallbackBridge.viewIds.getGroupcolorButtonAfter());
        preview.setText(display + "(" + count + ")");
        // Must run after preview is assigned, since showPreview writes to it.
        showPreview();

        GridView grid = (GridView) findViewById(CallbackBridge.viewIds.getGroupcolorColorGridView());
        grid.setAdapter(new PaletteAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the palette index because the adapter colours each cell with
                // getColorResId(position).
                selectedColor = position;
                showPreview();
            }
        });
        findViewById(CallbackBridge.viewIds.getGroupcolorButtonUpdate()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved before finish so the group list reads the new colour when it resumes.
                saveColor();
                finish();
            }
        });
        findViewById(CallbackBridge.viewIds.getGroupcolorButtonCancel()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same "color" key in onCreate.
        outState.putInt("color", selectedColor);
    }

    /**
     * The label's text colour comes from getContrastTextColor so it stays readable, and the colour
     * itself is painted on the separate image view behind the button.
     */
    private void showPreview() {
        preview.setTextColor(ColorPalette.getContrastTextColor(selectedColor, this));
        findViewById(CallbackBridge.viewIds.getGroupcolorButtonAfterImage())
                .setBackgroundColor(ContextCompat.getColor(this, ColorPalette.getColorResId(selectedColor)));
    }

    /**
     * Upserts the row: it updates first and inserts only when no row matched. For example, the
     * first save of group 12 with index 3 updates 0 rows, so it inserts {color=3, group_id=12},
     * and later saves update that row. The capacity of 2 covers both columns.
     */
    private void saveColor() {
        ContentValues values = new ContentValues(2);
        values.put("color", selectedColor);
        String[] args = {String.valueOf(groupId)};
        if (getContentResolver().update(ProviderContract.ButtonColor.CONTENT_URI, values, "group_id=?", args) == 0) {
            values.put("group_id", groupId);
            getContentResolver().insert(ProviderContract.ButtonColor.CONTENT_URI, values);
        }
    }

    /**
     * One swatch per palette entry; position, item id and palette index are the same number.
     */
    private class PaletteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ColorPalette.colorResIds.length;
        }

        @Override
        public Object getItem(int position) {
            return ColorPalette.colorResIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = new View(GroupButtonColorActivity.this);
                // 40 dp in pixels: with density 2.0 the cell is 80 px tall, and its width fills
                // the grid column.
                int size = (int) (40 * getResources().getDisplayMetrics().density);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            }
            // Recoloured on every bind, because a recycled view still shows the colour of the
            // position it held before.
            view.setBackgroundColor(ContextCompat.getColor(GroupButtonColorActivity.this, ColorPalette.getColorResId(position)));
            return view;
        }
    }
}
