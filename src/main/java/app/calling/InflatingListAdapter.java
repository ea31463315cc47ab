/*
 * Adapts a List to list rows and drop-down rows. The constructor records the list and one layout
 * resource for both kinds of row. getView and getDropDownView inflate a row only when no recycled
 * view is offered, and every row they return, new or reused, passes through the subclass's
 * bindView with its position and item. A null list makes the adapter report zero items instead of
 * failing.
 */
package app.calling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class InflatingListAdapter extends BaseAdapter {
    private Context context;
    private int dropDownResId;
    /**
     * Set only by the constructor, from whether the list is non-null; each accessor checks it, so
     * a null list reads as empty.
     */
    private boolean hasData = false;
    private List<?> items;
    private LayoutInflater layoutInflater;
    private int layoutResId;

    public abstract void bindView(int i, View view, Context context, Object obj);

    public View newDropDownView(int position, Context context, Object item, ViewGroup parent) {
        return this.layoutInflater.inflate(this.layoutResId, parent, false);
    }

    public View newView(int position, Context context, Object item, ViewGroup parent) {
        return this.layoutInflater.inflate(this.dropDownResId, parent, false);
    }

    public InflatingListAdapter(Context context, int layoutResId, List<?> items) {
        this.context = context;
        this.layoutResId = layoutResId;
        // Both kinds of row start from the same layout, and a subclass can override the two create
        // methods to inflate something else.
        this.dropDownResId = layoutResId;
        this.items = items;
        if (items != null) {
            this.hasData = true;
        }
        this.layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override // android.widget.Adapter
    public int getCount() {
        if (this.hasData) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (this.hasData) {
            View v = convertView;
            if (convertView == null) {
                v = newDropDownView(position, this.context, this.items.get(position), parent);
            }
            bindView(position, v, this.context, this.items.get(position));
            return v;
        }
        return null;
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        if (this.hasData) {
            return this.items.get(position);
        }
        return null;
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        if (this.hasData) {
            // Ids come from the item's hashCode, so equal items share an id: two equal strings at
            // positions 0 and 1 get the same value.
            return this.items.get(position).hashCode();
        }
        return 0L;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!this.hasData) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        View v = convertView;
        if (convertView == null) {
            v = newView(position, this.context, this.items.get(position), parent);
        }
        bindView(position, v, this.context, this.items.get(position));
        return v;
    }
}
