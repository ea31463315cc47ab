/*
 * Builds the settings index: a list of named entries, each paired with the Intent that opens it,
 * and launches the tapped entry for a result. The account, about and application-preference
 * entries are added only when their classes load by name. The call settings and system sound
 * settings entries, and the application-preference entry, also depend on the call service resolver
 * allowing call UI. The list is built when the view is inflated, and every result returns through
 * one launcher that only logs it.
 */
package com.altaria.android.ims.call.setting;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.altaria.android.ims.call.BaseListActivity;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.admin.CallPreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

import app.call.resolve.CallServiceResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import resources.ResourceIds;

import constants.ActionConstants;

import app.log2.Logger;
import app.log2.ActivityUtils;
import app.log2.IntentResolver;

public class SettingIndexActivity extends BaseListActivity{

    /**
     * Registered as a field so it exists before the activity starts. Every entry is launched
     * through it, and its results are reported with code 0.
     */
    private ActivityResultLauncher<Intent> settingResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    handleActivityResult(0, result.getResultCode(), result.getData());
                }
            });

    /**
     * Each item is a map holding a name, shown in the row, and an intent, read back on click; the
     * order of the adds is the order on screen. The Class.forName lookups let the account, about
     * and application-preference entries drop out when their class cannot be found, because the
     * catch blocks discard the exception.
     */
    private List<Map<String, Object>> buildSettingItems(){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        try{
            Class<?> clazz = Class.forName("com.altaria.android.ims.call.setting.AccountSettingActivity");
            {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("name", getString(CallbackBridge.StringIds.getAccountTitleId()));
                item.put("intent", new Intent(this, clazz));
                list.add(item);
            }
        }catch(Exception e){};


        // 通話設定
        boolean showCallUi = getImsServiceProvider().canShowCallUi(this);
        // canShowCallUi is asked once. Its answer gates the call and sound entries here and the
        // application-preference entry further down.
        if(showCallUi){
            {
                Map<String, Object> item;
                item = new HashMap<String, Object>();
                item.put("name", getString(CallbackBridge.StringIds.getCallSettingTitleId()));
                item.put("intent", new Intent(this,CallSettingPrefActivity.class));
                list.add(item);
            }
            // The sound entry is added only when some activity can handle the system sound
            // settings action, so tapping it has a target to start.
            if(IntentResolver.isIntentResolvable(this, Settings.ACTION_SOUND_SETTINGS)){
                Map<String, Object> item;
                item = new HashMap<String, Object>();
                item.put("name", getString(CallbackBridge.StringIds.getSoundSettingTitleId()));
                item.put("intent", new Intent(Settings.ACTION_SOUND_SETTINGS));
                list.add(item);
            }
        }

        try{
            Class<?> clazz = Class.forName("com.altaria.android.ims.call.setting.AboutActivity");
            {
                Map<String, Object> item;
                item = new HashMap<String, Object>();
                item.put("name", getString(CallbackBridge.StringIds.getAboutTitleId()));
                item.put("intent", new Intent(this, clazz));
                list.add(item);
            }
        }catch(Exception e){};

        // 管理者機能
        {
            Map<String, Object> item;
            item = new HashMap<String, Object>();
            item.put("name", getString(CallbackBridge.StringIds.getImsAdminTitleId()));
            // An implicit intent built from the shared action prefix. It is added whatever the
            // call UI setting is, as is the call preference entry after it.
            item.put("intent", new Intent(ActionConstants.ACTION_PREFIX+"IMS_ADMIN"));
            list.add(item);
        }
        // 環境設定
        {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("name", getString(CallbackBridge.StringIds.getCallPrefTitleId()));
            item.put("intent", new Intent(this,CallPreferenceActivity.class));
            list.add(item);
        }
        // 環境設定
        if(showCallUi){
            try{
                Class<?> clazz = Class.forName("com.altaria.android.ims.call.admin.ApplicationPrefActivity");
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("name", getString(CallbackBridge.StringIds.getAppPrefTitleId()));
                item.put("intent", new Intent(this, clazz));
                list.add(item);
            }catch(Exception e){};
        }
        return list;
    }
    /**
     * Reads the global stored at index 2 and casts it; any other type stored there would throw
     * ClassCastException on the first list build.
     */
    protected CallServiceResolver getImsServiceProvider(){
        return ((CallServiceResolver)SpitzApplication.getGlobal(2));
    }
    private static final String TAG = "CallSettingActivity";

    /**
     * Acts only on result code 1001 from a launched entry, and only by logging a restart message;
     * other codes are ignored.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult: requestCode=["+requestCode+"], resultCode=["+resultCode+"]");
        if(requestCode == 0){
            if(resultCode == 1001){
                Logger.info(TAG, "onActivityResult: restart IMS service");
            }
        }
    }
    /**
     * onCreate処理.
     * @param savedInstanceState 画面保持情報
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is filled later, in onViewInflated, once this layout has been inflated.
        setupListView(ResourceIds.Layout.getListLayout(), ResourceIds.Id.getListView());

    }

    @Override
    public void onDestroy(){
        Logger.info(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause(){
        Logger.info(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onViewInflated(View root) {
        // Binds each item's name to text1 of the platform one-line row. The intent stays in the
        // map for the click handler and is never displayed.
        SimpleAdapter adapter = new SimpleAdapter(this, buildSettingItems(), android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1});
        applyListAdapter(adapter);
        getListView2().setTextFilterEnabled(true);
    }

    @Override
    public void onListItemClicked(ListView l, View v, int position, long id) {
        // getItemAtPosition returns the same map built in buildSettingItems, so the Intent stored
        // under intent is the one launched.
        Intent intent = (Intent) ((Map<String, Object>)l.getItemAtPosition(position)).get("intent");
        ActivityUtils.launchForResult(SettingIndexActivity.this,intent, settingResultLauncher);
    }
}
