/*
 * Builds a list screen whose rows open the call enabler's settings screens. onCreate sets up the
 * list layout, onViewInflated fills a SimpleAdapter from buildPrefList, and a row click starts the
 * Intent kept in that row. Each row is a map with the keys "name", shown in the row's text view,
 * and "intent", read back on click, so those keys must match in all three places.
 */
package com.altaria.android.ims.call.admin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.altaria.android.ims.call.BaseListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log2.ActivityUtils;
import app.log2.Logger;
import resources.ResourceIds;

/**
 * Index of the call enabler's settings screens (control plane, user plane, codecs, sound). Each
 * row is titled with the label the screen has in the manifest.
 */
public class CallPreferenceActivity extends BaseListActivity {
    private static final String TAG = "CallPreferenceActivity";

    /**
     * List order is row order; a class here that the manifest lacks is left out of the list rather
     * than shown as a row that could not start.
     */
    private static final Class<?>[] SCREENS = {
            ControlPlanePrefActivity.class,
            UserPlanePrefActivity.class,
            CodecMobilePrefActivity.class,
            CodecWifiPrefActivity.class,
            ESoundPrefActivity.class,
    };

    private List<Map<String, Object>> buildPrefList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        PackageManager pm = getPackageManager();
        for (Class<?> screen : SCREENS) {
            CharSequence label;
            try {
                // The row title is the screen's label from the manifest, so changing that label
                // changes the row with no code change here.
                label = pm.getActivityInfo(new ComponentName(this, screen), 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                // Not declared in the manifest, so it cannot be started either.
                Logger.warn(TAG, "not declared: " + screen.getName());
                continue;
            }
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("name", label.toString());
            item.put("intent", new Intent(this, screen));
            list.add(item);
        }
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // The position indexes the list that buildPrefList returned, so the cast to a map holds;
        // the Intent was built once, when the list was made.
        Intent intent = (Intent) ((Map<String, Object>) l.getItemAtPosition(position)).get("intent");
        ActivityUtils.startActivitySafely(this, intent);
    }
}
