/*
 * Edits network settings on a preference screen and keeps each widget in step with a
 * SettingsHandler store that is addressed by a module name and a numeric index. onResume recreates
 * the store, loads every handled key into its widget, and only then registers the change listener.
 * Each later user change goes through the same per-key dispatch in write-back mode, which copies
 * the widget value into the store and sets result 1001 for the calling screen. Summaries show the
 * current value, with " (default)" appended when it matches the store's default.
 */
package com.altaria.android.ims.core.admin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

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
import app.network.AccessModeParser;

public class ImsNetworkPrefActivity extends BasePreferenceActivity implements ServiceActions {
  
  /**
   * Assigned in onResume and read in onPause, so onPause relies on onResume having run first.
   */
  private SharedPreferences prefs;
  private PrefChangeListener   prefListener = new PrefChangeListener();
  
  /**
   * Recreated on every onResume. Every sync helper reads and writes through it, so none of them
   * may run before the first onResume.
   */
  private SettingsHandler configStore;
  
  // ====================================================================================================
  // ====================================================================================================
  
  private class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
      Logger.info("ImsNetworkPrefActivity", "onSharedPreferenceChanged; key=[" + key + "]");
      
      // A null key cannot match any handled preference, so the callback stops without syncing or
      // setting a result.
      if (key == null) {
        return;
      }
      
      // Write-back copies the changed value into the store. 1001 is the result code
      // ImsPreferenceActivity checks, and it is set for any non-null key, including keys that
      // syncPref ignores.
      syncPref(key, true);
      setResult(1001);
    }
  }
  
  // ====================================================================================================
  // ====================================================================================================
  
  private int syncAccessModePref(boolean isWriteBack) {
    ListPreference pref = (ListPreference) findPreference("pref_access_mode");
    if (pref != null) {
      if (!isWriteBack) {
        // In load mode the stored value replaces the widget value first, so the summary and the
        // default check below reflect the store.
        pref.setValue(configStore.readString("beagle", 1245185));
      }
      
      String defaultVal = configStore.getDefaultString("beagle", 1245185);
      String val = pref.getValue();
      String entryVal = pref.getEntry().toString();
      
      if (AccessModeParser.isSameMode(val, defaultVal)) {
        entryVal += " (default)";
      }
      pref.setSummary(entryVal);
      
      if (isWriteBack) {
        configStore.putString("beagle", 1245185, val);
      }
    }
    return -1;
  }
  
  /**
   * Returns the checkbox state after syncing, or false when the preference is not on the screen.
   * syncPref uses this value to enable or disable the local address field.
   */
  private boolean syncCheckBoxPref(String key, String module, int idx, boolean isWriteBack) {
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
      
      // Example: the store holds 5060 and the default is 5060. In load mode the text becomes
      // "5060" and the summary becomes "5060 (default)".
      int defaultVal = configStore.getDefaultInt(module, idx);
      String val = pref.getText();
      // Empty or non-numeric text is skipped, and nothing is written back for it.
      int intVal;
      try {
        intVal = Integer.valueOf(val);
      } catch (NumberFormatException e) {
        return;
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
  
  /**
   * Routes one preference key to its helper, along with the store module and index for that
   * setting. Keys not listed here are ignored.
   */
  private void syncPref(String key, boolean isWriteBack) {
    if ("pref_access_mode".equals(key))
      syncAccessModePref(isWriteBack);
    else if ("pref_static_flag".equals(key)) {
      boolean isStaticEnabled = syncCheckBoxPref("pref_static_flag", "beagle", 1179649, isWriteBack);
      
      // Both lookups are used without a null check, so this branch needs pref_static_flag and
      // pref_local_addr to be on the screen.
      Preference prefCb = (CheckBoxPreference) findPreference("pref_static_flag");
      EditTextPreference prefEt = (EditTextPreference) findPreference("pref_local_addr");
      // The local address field can be edited only while the static flag is checked. The checkbox
      // summary switches between the enabled text and the disabled text.
      if (isStaticEnabled) {
        prefCb.setSummary(getString(ResourceIds.Strings.staticEnabled()));
        prefEt.setEnabled(true);
      } else {
        prefCb.setSummary(getString(ResourceIds.Strings.staticDisabled()));
        prefEt.setEnabled(false);
      }
    } else if ("pref_local_addr".equals(key))
      syncStringPref("pref_local_addr", "beagle", 1310721, isWriteBack);
    else if ("pref_local_sip_port".equals(key))
      syncIntPref("pref_local_sip_port", "framework", 65552, isWriteBack);
    else if ("pref_pcscf_addr".equals(key))
      syncStringPref("pref_pcscf_addr", "framework", 262147, isWriteBack);
    else if ("pref_pcscf_port".equals(key))
      syncIntPref("pref_pcscf_port", "framework", 65555, isWriteBack);
  }
  
  private void syncStringPref(String key, String module, int idx, boolean isWriteBack) {
    EditTextPreference pref = (EditTextPreference) findPreference(key);
    if (pref != null) {
      if (!isWriteBack) {
        pref.setText(configStore.readString(module, idx));
      }
      
      String defaultVal = configStore.getDefaultString(module, idx);
      String val = pref.getText();
      String summary = val;
      if (TextUtils.equals(val, defaultVal)) {
        summary += " (default)";
      }
      pref.setSummary(summary);
      
      if (isWriteBack) {
        configStore.putString(module, idx, val);
      }
    }
  }
  
  private void syncAllPrefs() {
    syncPref("pref_access_mode", false);
    syncPref("pref_static_flag", false);
    syncPref("pref_local_addr", false);
    syncPref("pref_local_sip_port", false);
    syncPref("pref_pcscf_addr", false);
    syncPref("pref_pcscf_port", false);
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
    Logger.info("ImsNetworkPrefActivity", "onCreate");
    super.onCreate(savedInstanceState);
    
    setPreferenceFragment(ResourceIds.Xmls.networkPrefs());
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onPause() {
    Logger.info("ImsNetworkPrefActivity", "onPause");
    super.onPause();
    
    // After this, changes made while the screen is paused are not written back to the store.
    prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onResume() {
    Logger.info("ImsNetworkPrefActivity", "onResume");
    super.onResume();
    
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    configStore = new SettingsHandler(this);
    // Loading runs before registration because setting a widget value persists it to
    // SharedPreferences. With the listener already registered, each load would fire a write-back
    // and set result 1001.
    syncAllPrefs();
    prefs.registerOnSharedPreferenceChangeListener(prefListener);
  }
  
}
