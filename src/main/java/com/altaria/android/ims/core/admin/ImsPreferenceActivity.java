/*
 * Presents a list of seven settings screens, opens the one tapped and waits for its result; an
 * options menu starts, stops or shuts down the IMS service. buildPrefList pairs each label with
 * the Intent for its screen. onViewInflated shows the labels through a SimpleAdapter, and
 * onListItemClicked reads the Intent back from the tapped row and launches it through
 * resultLauncher, whose callback only logs the result. The menu actions ask the ServiceResolver
 * obtained in onCreate for an Intent and pass it to startService.
 */
package com.altaria.android.ims.core.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import resources.ResourceIds;

import com.altaria.android.ims.call.BaseListActivity;

import app.ims.service.ServiceActions;
import app.ims.service.ServiceResolver;

import app.log2.ActivityUtils;
import app.log2.Logger;

import locator.ServiceLocator;

public class ImsPreferenceActivity extends BaseListActivity implements ServiceActions {
  
  /**
   * Fetched in onCreate and used by the menu handler to build service Intents.
   */
  private ServiceResolver callManager;
  
  // ====================================================================================================
  // 固有メソッド
  // ====================================================================================================
  
  private void handleActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.debug("ImsPreferenceActivity", "onActivityResult: requestCode=[" + requestCode + "], resultCode=[" + resultCode + "]");
    
    if ((requestCode == 0) && (resultCode == 1001)) {
      Logger.info("ImsPreferenceActivity", "onActivityResult: restart IMS service");
    }
  }
  
  /**
   * Registered in a field initializer, so registration happens during construction and before the
   * activity starts, as the Activity Result API requires.
   */
  private ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
          handleActivityResult(0, result.getResultCode(), result.getData());
        }
      });
  
  /**
   * Each map holds a "name" label, which the adapter shows, and an "intent" for the target screen,
   * which is read back on click. List order is display order.
   */
  protected List<Map<String, Object>> buildPrefList() {
    List<Map<String, Object>> prefList = new ArrayList<Map<String, Object>>();
    
    Map<String, Object> item;
    
    // ネットワーク設定
    item = new HashMap<String, Object>();
    item.put("name", getString(ResourceIds.Strings.networkSettings()));
    item.put("intent", new Intent(this, ImsNetworkPrefActivity.class));
    prefList.add(item);
    
    // ユーザー設定
    item = new HashMap<String, Object>();
    item.put("name", getString(ResourceIds.Strings.userSettings()));
    item.put("intent", new Intent(this, ImsUserPrefActivity.class));
    prefList.add(item);
    
    // 認証設定
    item = new HashMap<String, Object>();
    item.put("name", getString(ResourceIds.Strings.authSettings()));
    item.put("intent", new Intent(this, ImsAuthPrefActivity.class));
    prefList.add(item);
    
    // TLS設定
    item = new HashMap<String, Object>();
    item.put("name", getString(ResourceIds.Strings.tlsSettings()));
    item.put("intent", new Intent(this, ImsTlsPrefActivity.class));
    prefList.add(item);
    
    // SIPスタック設定
    item = new HashMap<String, Object>();
    item.put("name", getString(ResourceIds.Strings.stackSettings()));
    item.put("intent", new Intent(this, ImsStackPrefActivity.class));
    prefList.add(item);
    
    // コア設定
    item = new HashMap<String, Object>();
    item.put("name", getString(ResourceIds.Strings.coreSettings()));
    item.put("intent", new Intent(this, ImsCorePrefActivity.class));
    prefList.add(item);
    
    // HGW設定
    item = new HashMap<String, Object>();
    item.put("name", getString(ResourceIds.Strings.hgwSettings()));
    item.put("intent", new Intent(this, ImsHgwPrefActivity.class));
    prefList.add(item);
    
    return prefList;
  }
  
  // ====================================================================================================
  // ====================================================================================================
  // 公開メソッド
  // ====================================================================================================
  // ====================================================================================================
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setupListView(ResourceIds.Layouts.imsPreference(), ResourceIds.Ids.prefList());
    // The menu handler depends on this lookup, and its result is cast to ServiceResolver.
    callManager = (ServiceResolver) ServiceLocator.get(1);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    Logger.info("ImsPreferenceActivity", "onCreateOptionsMenu");
    
    MenuInflater mi = getMenuInflater();
    mi.inflate(ResourceIds.Menus.imsPreference(), menu);
    
    // Returning true lets the inflated menu be shown.
    return true;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onDestroy() {
    Logger.info("ImsPreferenceActivity", "onDestroy");
    super.onDestroy();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    int itemId = item.getItemId();
    boolean consumed = true;
    Logger.info("ImsPreferenceActivity", "onMenuItemSelected. id=[" + itemId + "], FIRST=[" + Menu.FIRST + "]");
    
    int id = item.getItemId();
    // Each service branch only asks callManager for an Intent and hands it to startService. What
    // the service then does depends on that Intent.
    if (id == ResourceIds.Ids.menuStart()) {
      Logger.info("ImsPreferenceActivity", "be91_menu_start");
      
      Intent intent = callManager.startIntent(this);
      
      startService(intent);
    }
    
    else if (id == ResourceIds.Ids.menuStop()) {
      Logger.info("ImsPreferenceActivity", "be91_menu_stop");
      
      Intent intent = callManager.stopIntent(this);
      
      startService(intent);
    }
    
    else if (id == ResourceIds.Ids.menuShutdown()) {
      Logger.warn("ImsPreferenceActivity", "be91_menu_shutdown");
      
      Intent intent = callManager.shutdownIntent(this);
      
      startService(intent);
    } else {
      // Items not handled here go to the superclass, and its return value becomes the result.
      consumed = super.onMenuItemSelected(featureId, item);
    }
    
    return consumed;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onPause() {
    Logger.info("ImsPreferenceActivity", "onPause");
    super.onPause();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onResume() {
    super.onResume();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onViewInflated(View view) {
    super.onViewInflated(view);
    
    // ---------- アダプタ生成・設定 ----------
    
    SimpleAdapter adapter = new SimpleAdapter(this, buildPrefList(),
        android.R.layout.simple_list_item_1,
        new String[] { "name" },
        new int[] { android.R.id.text1 });
    // The adapter binds each map's "name" value to the text1 view of the platform single-line
    // layout. The "intent" entry stays in the map for the click handler.
    applyListAdapter(adapter);
    
    ListView lv = getListView2();
    // Lets typed text filter the rows.
    lv.setTextFilterEnabled(true);
  }
  
  @Override
  public void onListItemClicked(ListView l, View v, int position, long id) {
    // The item is the same map built in buildPrefList, so its "intent" entry is the screen to
    // open.
    Map<String, Object> map = (Map<String, Object>) l.getItemAtPosition(position);
    Intent intent = (Intent) map.get("intent");
    
    // Launching through resultLauncher routes the screen's result to handleActivityResult with
    // requestCode 0.
    ActivityUtils.launchForResult(this, intent, resultLauncher);
  }
  
}
