/*
 * Edits SIP stack settings on a preference screen and keeps each widget in step with a
 * SettingsHandler store that is addressed by a module name and a numeric index. onResume recreates
 * the store, loads every handled key into its widget, and then registers the change listener;
 * onPause unregisters it. Each user change is routed by key to a typed helper in write-back mode,
 * which stores the widget value and sets result 1001. Summaries show the current value with "
 * (default)" when it matches the store default. The outbound checkbox enables or disables seven
 * dependent settings.
 */
package com.altaria.android.ims.core.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import resources.ResourceIds;

import com.altaria.android.ims.call.BasePreferenceActivity;

import app.ims.service.ServiceActions;
import app.ims.service.SettingsHandler;

import app.log2.Logger;
import text.StringUtil;

public class ImsStackPrefActivity extends BasePreferenceActivity implements ServiceActions {
  
  /**
   * Assigned in onResume and used in onPause to unregister, so onPause relies on onResume having
   * run.
   */
  private SharedPreferences prefs;
  /**
   * A single final instance, so onPause unregisters exactly the listener that onResume registered.
   */
  private final PrefChangeListener   prefListener = new PrefChangeListener();
  
  /**
   * Recreated on every onResume. All sync helpers read and write through it, so they may run only
   * after onResume.
   */
  private SettingsHandler configStore;
  
  // ====================================================================================================
  // ====================================================================================================
  
  private class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
      Logger.info("ImsStackPrefActivity", "onSharedPreferenceChanged; key=[" + key + "]");
      
      // A null key matches no handled preference, so nothing is synced and no result is set.
      if (key == null) {
        return;
      }
      
      // Write-back copies the changed value into the store. 1001 is the result code
      // ImsPreferenceActivity checks when this screen closes, and it is set for every non-null
      // key, even unhandled ones.
      syncPref(key, true);
      setResult(1001);
    }
  }
  
  // ====================================================================================================
  // ====================================================================================================
  
  private boolean syncCheckBoxPref(String key, String module, int idx, boolean isWriteBack) {
    // Stays false when the preference is absent. Otherwise it holds the checkbox state after
    // loading or writing back.
    boolean val = false;
    CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
    if (pref != null) {
      if (!isWriteBack) {
        pref.setChecked(configStore.getBoolean(module, idx));
      }
      val = pref.isChecked();
      if (isWriteBack) {
        configStore.putBoolean(module, idx, val);
      }
    }
    return val;
  }
  
  private void syncIntPref(String key, String module, int idx, boolean isWriteBack) {
    EditTextPreference pref = (EditTextPreference) findPreference(key);
    if (pref != null) {
      if (!isWriteBack) {
        pref.setText(Integer.toString(configStore.readInt(module, idx)));
      }
      
      int defaultVal = configStore.getDefaultInt(module, idx);
      String val = pref.getText();
      // Integer.valueOf throws NumberFormatException on empty or non-numeric text; the stored value
      // is then shown again and kept.
      int intVal;
      try {
        intVal = Integer.valueOf(val);
      } catch (NumberFormatException e) {
        // Example: the user enters "abc" while the store holds 32. The text is reset to "32" and,
        // in write-back mode, 32 is written back unchanged. With the listener registered,
        // resetting the text fires one more change callback for this key, and that callback then
        // parses cleanly.
        intVal = configStore.readInt(module, idx);
        val = Integer.toString(intVal);
        pref.setText(val);
      }
      if (intVal == defaultVal) {
        val += " (default)";
      }
      pref.setSummary(val);
      
      if (isWriteBack) {
        configStore.putInt(module, idx, intVal);
      }
    }
  }
  
  private String syncPingModePref(boolean isWriteBack) {
    String val = null;
    ListPreference pref = (ListPreference) findPreference("pref_ping_mode");
    if (pref != null) {
      if (!isWriteBack) {
        // In load mode the stored value is selected first, so the summary below reflects the
        // store.
        pref.setValue(configStore.readString("framework", 196619));
      }
      
      String defaultVal = configStore.getDefaultString("framework", 196619);
      val = pref.getValue();
      // The summary shows the entry label for the selected value rather than the stored string.
      String entryVal = pref.getEntry().toString();
      
      // 求めた値(val)が取得済みのデフォルト値(defaultVal)と文字列一致した場合は
      // ユーザー自身がデフォルト値を選択したものと見做す。
      if (StringUtil.isEqual(val, defaultVal, false)) {
        entryVal += " (default)";
      }
      pref.setSummary(entryVal);
      
      if (isWriteBack) {
        configStore.putString("framework", 196619, val);
      }
    }
    return val;
  }
  
  /**
   * Routes one key to its helper, along with the store module and index for that setting. Keys not
   * matched here are ignored.
   */
  private void syncPref(String key, boolean isWriteBack) {
    // "TCPへ切替えするサイズしきい値"
    if ("pref_tcp_threshold".equals(key)) {
      syncIntPref("pref_tcp_threshold", "framework", 65549, isWriteBack);
    }
    
    // "SIPタイマー"
    else if ("pref_sip_timer".equals(key)) {
      syncSipTimerPref(isWriteBack);
    }
    
    // "2XXの再送間隔"
    else if ("pref_sip_2xx_retransmission_timeout".equals(key)) {
      syncIntPref(key, "framework", 65565, isWriteBack);
    }
    
    // "outbound"
    else if ("pref_sip_outbound".equals(key)) {
      // Turning outbound on enables, and turning it off disables, the forced-outbound, tag,
      // quick-flow, recovery-timer, ping-mode and flow-recovery settings. Ping interval and pong
      // expiry are not toggled here.
      boolean isEnabled = syncCheckBoxPref("pref_sip_outbound", "framework", 131084, isWriteBack);
      
      // setPrefEnabled skips keys that are missing from the screen, so the dependent list may name
      // preferences the layout does not contain.
      setPrefEnabled("pref_force_outbound", isEnabled);
      setPrefEnabled("pref_no_outbound_tags", isEnabled);
      setPrefEnabled("pref_quick_flow", isEnabled);
      setPrefEnabled("pref_quick_flow_recovery_timer", isEnabled);
      setPrefEnabled("pref_ping_mode", isEnabled);
      setPrefEnabled("pref_flow_recover_base", isEnabled);
      setPrefEnabled("pref_flow_recover_max", isEnabled);
    }
    
    else if ("pref_force_outbound".equals(key)) {
      syncCheckBoxPref("pref_force_outbound", "framework", 131085, isWriteBack);
    } else if ("pref_no_outbound_tags".equals(key)) {
      syncCheckBoxPref("pref_no_outbound_tags", "framework", 131086, isWriteBack);
    } else if ("pref_quick_flow".equals(key)) {
      syncCheckBoxPref("pref_quick_flow", "framework", 131087, isWriteBack);
    } else if ("pref_quick_flow_recovery_timer".equals(key)) {
      syncIntPref(key, "framework", 65564, isWriteBack);
    } else if ("pref_ping_mode".equals(key)) {
      syncPingModePref(isWriteBack);
    } else if ("pref_ping_interval".equals(key)) {
      syncIntPref("pref_ping_interval", "framework", 65558, isWriteBack);
    } else if ("pref_pong_expires".equals(key)) {
      syncIntPref("pref_pong_expires", "framework", 65559, isWriteBack);
    } else if ("pref_flow_recover_base".equals(key)) {
      syncIntPref("pref_flow_recover_base", "framework", 65560, isWriteBack);
    } else if ("pref_flow_recover_max".equals(key)) {
      syncIntPref("pref_flow_recover_max", "framework", 65561, isWriteBack);
    }
    
    else if ("pref_use_udp_only".equals(key)) {
      // this key is not synced
    } else if ("pref_use_udp_3g".equals(key)) {
      syncCheckBoxPref("pref_use_udp_3g", "framework", 131088, isWriteBack);
    } else if ("pref_random_usrinfo".equals(key)) {
      syncCheckBoxPref("pref_random_usrinfo", "framework", 131091, isWriteBack);
    }
    
    else if ("pref_global_location".equals(key)) {
      syncCheckBoxPref("pref_global_location", "framework", 131092, isWriteBack);
    }
  }
  
  /**
   * Uses the same load, summary and write-back pattern as syncPingModePref, for the SIP timer in
   * the "beagle" module. It returns the selected value, or null when the preference is absent.
   */
  private String syncSipTimerPref(boolean isWriteBack) {
    String val = null;
    ListPreference pref = (ListPreference) findPreference("pref_sip_timer");
    if (pref != null) {
      if (!isWriteBack) {
        pref.setValue(configStore.readString("beagle", 1245190));
      }
      
      String defaultVal = configStore.getDefaultString("beagle", 1245190);
      val = pref.getValue();
      String entryVal = pref.getEntry().toString();
      
      if (StringUtil.isEqual(val, defaultVal, false)) {
        entryVal += " (default)";
      }
      pref.setSummary(entryVal);
      
      if (isWriteBack) {
        configStore.putString("beagle", 1245190, val);
      }
    }
    return val;
  }
  
  private void syncAllPrefs() {
    // Every handled key is loaded without write-back. pref_sip_outbound runs before its
    // dependents, but its enable and disable calls act on them whatever their load order.
    syncPref("pref_tcp_threshold", false);
    syncPref("pref_sip_timer", false);
    syncPref("pref_sip_2xx_retransmission_timeout", false);
    syncPref("pref_sip_outbound", false);
    syncPref("pref_force_outbound", false);
    syncPref("pref_no_outbound_tags", false);
    syncPref("pref_quick_flow", false);
    syncPref("pref_quick_flow_recovery_timer", false);
    syncPref("pref_ping_mode", false);
    syncPref("pref_ping_interval", false);
    syncPref("pref_pong_expires", false);
    syncPref("pref_flow_recover_base", false);
    syncPref("pref_flow_recover_max", false);
    syncPref("pref_use_udp_only", false);
    syncPref("pref_use_udp_3g", false);
    syncPref("pref_random_usrinfo", false);
    syncPref("pref_global_location", false);
  }
  
  private void setPrefEnabled(String key, boolean isEnabled) {
    // Looks the key up on the current screen and does nothing when it is absent.
    Preference pref = findPreference(key);
    if (pref != null) {
      pref.setEnabled(isEnabled);
    }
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
    Logger.info("ImsStackPrefActivity", "onCreate");
    super.onCreate(savedInstanceState);
    
    setPreferenceFragment(ResourceIds.Xmls.stackPrefs());
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onPause() {
    Logger.info("ImsStackPrefActivity", "onPause");
    super.onPause();
    
    // After this, changes made while the screen is paused are not written back.
    prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onResume() {
    Logger.info("ImsStackPrefActivity", "onResume");
    super.onResume();
    
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    configStore = new SettingsHandler(this);
    // Loading runs before registration because setting a widget value persists it to
    // SharedPreferences. A registered listener would turn each load into a write-back and a 1001
    // result.
    syncAllPrefs();
    prefs.registerOnSharedPreferenceChangeListener(prefListener);
  }
  
}
