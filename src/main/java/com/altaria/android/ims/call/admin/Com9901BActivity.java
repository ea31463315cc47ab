/*
 * Shows a fixed list of administrator screens, each row titled by a string resource and opening
 * its activity. buildPrefList turns SCREENS into row maps with the keys "name" and "intent".
 * onViewInflated hands those maps to a SimpleAdapter that shows "name". A row click reads "intent"
 * back from the clicked map and starts it. The rows are rebuilt from SCREENS whenever
 * onViewInflated runs.
 */
package com.altaria.android.ims.call.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garrebex.voip.android.smartpbx.R;

import com.altaria.android.ims.call.BaseListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log2.ActivityUtils;
import resources.ResourceIds;

/**
 * <<9901>> Administrator settings: the index of the Com99xx screens, opened from the main menu's
 * record-settings item. The account screen is opened in admin mode, where each change is stored
 * at once.
 */
public class Com9901BActivity extends BaseListActivity {

    /** Row label and the screen it opens, in list order. */
    private static final Object[][] SCREENS = {
            { R.string.com9902_label, Com9902SActivity.class },
            { R.string.com9903_label, Com9903BActivity.class },
            { R.string.com9904_label, Com9904BActivity.class },
            { R.string.com9905_label, Com9905Activity.class },
            { R.string.com9906_label, Com9906Activity.class },
            { R.string.com9906_3g, Com9906MobileActivity.class },
            { R.string.com9906_wifi, Com9906WifiActivity.class },
            { R.string.com9909_label, Com9909Activity.class },
            { R.string.com9916_label, Com9916BActivity.class },
            { R.string.com9917_label, Com9917Activity.class },
            { R.string.com9922_label, Com9922Activity.class },
            { R.string.com9923_label, Com9923Activity.class },
            { R.string.com9924_label, Com9924Activity.class },
            { R.string.com9925_label, Com9925Activity.class },
            { R.string.com9926_label, Com9926Activity.class },
    };

    private List<Map<String, Object>> buildPrefList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Object[] row : SCREENS) {
            // Each SCREENS row must hold an Integer string id first and an activity Class second;
            // any other type there fails with a ClassCastException here or in getString below.
            Intent intent = new Intent(this, (Class<?>) row[1]);
            // Only the account screen gets the admin extra. The test compares Class objects by
            // identity, so a subclass listed in its place would not get it.
            if (row[1] == Com9902SActivity.class) {
                intent.putExtra("admin_intent", true);
            }
            Map<String, Object> item = new HashMap<String, Object>();
            // The label is resolved once, when the list is built, so a row keeps the text it had
            // at that moment.
            item.put("name", getString((Integer) row[0]));
            item.put("intent", intent);
            list.add(item);
        }
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.com9901_label);
        setupListView(ResourceIds.Layout.getListLayout(), ResourceIds.Id.getListView());
    }

    @Override
    public void onViewInflated(View root) {
        SimpleAdapter adapter = new SimpleAdapter(this, buildPrefList(), android.R.layout.simple_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1});
        applyListAdapter(adapter);
    }

    @Override
    public void onListItemClicked(ListView l, View v, int position, long id) {
        // The map's "intent" is the Intent built in buildPrefList, extra included, so the account
        // screen opens in admin mode only when started from here.
        Intent intent = (Intent) ((Map<String, Object>) l.getItemAtPosition(position)).get("intent");
        ActivityUtils.startActivitySafely(this, intent);
    }
}
