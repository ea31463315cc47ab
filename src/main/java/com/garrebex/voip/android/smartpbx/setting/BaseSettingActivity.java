/*
 * Builds the main settings screen and keeps its entries in step with the call and network state.
 * onPreferencesReady keeps either the telephone-number entry or the account entry, depending on
 * ComApplication.isCallActive(), and records the kept key in contactPrefKey. It also wires click
 * handlers that open other screens, system settings, URLs, a mail composer, a service restart or a
 * test call. onResume re-reads the push-call and registration flags, refreshes summaries and
 * enabled states, and starts network monitoring; onPause reverses the listener and monitoring
 * steps. The test-call entry is re-evaluated from the shared fields callable, registered,
 * pushCallEnabled and connectionState whenever the calling-state listener or the network monitor
 * reports a change.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.setting.scc.SettingCheckActivity;
import com.garrebex.voip.android.smartpbx.setting.scc.SettingRegistActivity;
import com.garrebex.voip.android.smartpbx.setting.scc.SettingStopActivity;
import com.garrebex.voip.android.smartpbx.util.ServiceCodeManager;
import com.altaria.android.ims.biz.BizSettingActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.SpitzApplication;

import app.cache.MemoryCache;
import app.calling.ActivityHelper;
import app.calling.CallingStateMonitor;
import app.calling.CallingStateMonitor.CallStateListener;
import logging.AppLog;
import app.log2.DeviceProfile;
import app.log2.PreferenceReader;
import app.log2.SdkCompat;
import config.ConfigAccessor;
import config.ConfigKeys;
import account.PhoneAccountHelper;
import app.call.view.CallIntents;
import app.ssl.NetworkMonitor;
import app.ssl.NetworkMonitor.ConnectionState;
import app.ssl.NetworkMonitor.NetworkStateListener;
import app.call.resources.AppFlags;
import app.call.resources.ImsServiceResolver;
import app.ims.service.SettingsHandler;
import app.analytics2.VoipUtils;

import java.util.ArrayList;

/**
 * 設定画面の基底クラス.
 */
public class BaseSettingActivity extends BizSettingActivity {
    private static final String TAG          = "SettingActivity";
    /**
     * Receives shared-preference changes only between onResume and onPause, and passes each
     * non-null key to updatePreferenceSummary with fromPrefs true; a null key is dropped because
     * the summary update matches on key names.
     */
    private class SettingPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            AppLog.debug(TAG, "onSharedPreferenceChanged; key=[" + key + "]");

            if (key == null) {
                return;
            }

            updatePreferenceSummary(prefs, key, true);
        }
    }

    /**
     * Last value reported by onCallingChanged; while true, the test-call entry is enabled whatever
     * the push-call conditions are.
     */
    private boolean callable;
    /**
     * 可変キー：電話番号またはアカウントの表示.
     */
    protected String contactPrefKey  = null;

    /**
     * Re-read from VoipUtils.isVoipEnabled in each onResume; it is required for the reconnect
     * entry and for the push-call branch of the test-call condition.
     */
    private boolean registered = false;

    /**
     * Read in onCreate and again in each onResume; it decides whether connectionMonitor runs and
     * whether the push-call branch in updateTestCallEnabled can enable the test call.
     */
    private boolean pushCallEnabled;

    private final SettingPreferenceListener preferenceListener = new SettingPreferenceListener();
    private  SettingsHandler settingStore;
    private ImsServiceResolver serviceController;

    private NetworkMonitor connectionMonitor;
    /**
     * Stays null until the monitor reports, and isConnected treats null as not connected, so the
     * push-call branch keeps the test call disabled until a CONNECTED state arrives.
     */
    private ConnectionState connectionState;
    private CallingStateMonitor callingStateMonitor;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps updating the test-call
     * entry while the activity is paused.
     */
    private final CallStateListener callingStateListener = new CallStateListener() {

        @Override
        public void onUnregisteringChanged(boolean unregistering) {
            //DO NOTHING
        }

        @Override
        public void onCallingChanged(boolean callable) {
            AppLog.info(TAG, "CallingStateMonitor.onChanged. callable=[" + callable + "]");
            BaseSettingActivity.this.callable = callable;
            updateTestCallEnabled();
        }

        @Override
        public void onDevicePhoneActiveChanged(boolean active) {
            AppLog.info(TAG, "CallingStateMonitor.onCallActiveChanged. active=[" + active + "]");
            // The active flag is not stored; updateTestCallEnabled asks
            // callingStateMonitor.isPhoneIdle() directly for the current phone state.
            updateTestCallEnabled();
        }
    };

    /**
     * Called once from onCreate; the initial state and later changes are handled the same way, so
     * the test-call entry reflects connectivity from the first report. Monitoring itself starts
     * and stops in onResume and onPause, and only when push calling is enabled.
     */
    private void initConnectionMonitor() {
        connectionMonitor = new NetworkMonitor(this, new NetworkStateListener() {
            @Override
            public void onStateChanged(ConnectionState state) {
                BaseSettingActivity.this.connectionState = state;
                updateTestCallEnabled();
            }

            @Override
            public void onInitialState(ConnectionState state) {
                BaseSettingActivity.this.connectionState = state;
                updateTestCallEnabled();
            }
        });
    }

    /**
     * Holds the number between prepareTestCall and startTestCall, because the call is started
     * asynchronously after the microphone check.
     */
    private String pendingTelNo = "";

    /**
     * Request code 1 must match the check in onMicrophoneReady; the call is placed only once that
     * callback reports readiness.
     */
    private void prepareTestCall(String telNo) {
        pendingTelNo  = telNo;
        // 結果は onMicrophoneReady で受け取る
        checkMicrophonePermission(1);
    }

    /**
     * 現在登録されているデフォルト発着信アプリを取得します.
     *
     * @return パッケージ名リスト
     */
    private ArrayList<String> queryCallHandlerPackages() {
        // Resolves which activity would handle ACTION_VIEW of the tel: URI "tel:050" with
        // MATCH_DEFAULT_ONLY. A resolved class name containing "ResolverActivity" (the system
        // chooser) means no single default is set and is not counted, so the list holds zero or
        // one package.
        ArrayList<String> applications = new ArrayList<String>();
        // Query Call-Handler.
        Uri uri = Uri.parse("tel:050");
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        ResolveInfo intetResolve = SdkCompat.resolveActivity(getPackageManager(), intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(intetResolve != null && !intetResolve.activityInfo.name.contains("ResolverActivity")) {
            AppLog.debug(TAG, "ComponentName=" + intetResolve.activityInfo.packageName + "/" + intetResolve.activityInfo.name);
            applications.add(intetResolve.activityInfo.packageName);
        }
        return applications;
    }

    /**
     * 自分が050を処理するように登録されているか？.
     *
     * @return true 050を処理するように登録されている場合
     */
    private boolean isDefaultCallApp() {
        // Returns true only when the resolved default handler's package equals this app's package
        // name; an empty list gives false.
        boolean isDefCallApp = false;
        ArrayList<String> defCallApps = queryCallHandlerPackages();
        AppLog.debug(TAG, "default call applications:" + defCallApps);
        if (defCallApps.size() != 0) {
            // 050を発着信アプリに登録されたアプリか確認する.
            for (int i = 0; i < defCallApps.size(); i++) {
                if (defCallApps.get(i).equals(getPackageName())) {
                    isDefCallApp = true;
                    break;
                }
            }
        }

        return isDefCallApp;
    }

    private boolean isConnected() {
        return connectionState == ConnectionState.CONNECTED;
    }

    /**
     * The summary text always comes from the SUBSCRIBER value in settingStore. The telephone entry
     * shows a fixed empty-number text when that value is empty, and a device-formatted number
     * otherwise; the account entry shows the prefix resource followed by the raw value. Any other
     * key leaves the screen unchanged.
     */
    private void updatePreferenceSummary(SharedPreferences prefs, String key, boolean fromPrefs) {

        if ("pref_telno".equals(key)) {
            PreferenceScreen screen = (PreferenceScreen) getPreferenceByKey("pref_telno");
            String mysub = settingStore.readString(ConfigAccessor.SECTION, ConfigKeys.SUBSCRIBER);
            if (mysub.length() == 0) {
                screen.setSummary(getString(CallbackBridge.StringIds.telNoEmptySummary()));
            } else {
                // 端末に応じた電話番号フォーマット
                ActivityHelper.init(this);
                screen.setSummary(ActivityHelper.formatNumber(mysub, null));
            }
        } else if ("pref_account".equals(key)) {
            PreferenceScreen screen = (PreferenceScreen) getPreferenceByKey("pref_account");
            String mysub = settingStore.readString(ConfigAccessor.SECTION, ConfigKeys.SUBSCRIBER);
            screen.setSummary(getString(R.string.com0101_account_summary_prefix) + mysub);
        }
    }

    /**
     * Enabled when a call is possible outright, or when push calling is on, the service is
     * registered, the phone is idle and the network is CONNECTED. Example: callable false, push
     * on, registered, idle, but connectionState still null gives false, so the entry stays
     * disabled.
     */
    private void updateTestCallEnabled() {
        boolean enabled = callable ||
                (pushCallEnabled &&
                        registered &&
                        callingStateMonitor.isPhoneIdle() &&
                        isConnected());
        Preference testPref = getPreferenceByKey("pref_test_call");
        testPref.setEnabled(enabled);
    }

    /**
     * Runs from onResume after the flags are re-read. It sets the reconnect entry to registered
     * and not push-enabled, which narrows the isVoipEnabled-only state set in onPreferencesReady.
     */
    private void refreshPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        updatePreferenceSummary(prefs, contactPrefKey, false);

        Preference reconnectPref = getPreferenceByKey("pref_reconnect");
        reconnectPref.setEnabled(registered && !pushCallEnabled);

        updateTestCallEnabled();
    }

    protected void startTestCall() {
        // テスト発信
        Intent intent = new Intent(CallIntents.actionCall, Uri.parse("tel:"+pendingTelNo), this, SimpleCallActivity.class);
        pendingTelNo  = "";
        // The mode is passed as the enum constant's name string, and the title as a string
        // resource id under "name_resource".
        intent.putExtra("mode", SimpleCallActivity.CallMode.TEST.name());
        //画面タイトル
        intent.putExtra("name_resource", R.string.com0105_label);
        startActivity(intent);
    }

    /**
     * Hook for the contact entry's click; with this default, clicking that entry does nothing
     * unless a subclass overrides it.
     */
    protected void launchIntent(Intent intent) {
        // 既定では何もしない.
    }

    @Override
    public void onPreferencesReady() {
        PreferenceGroup root = getPreferenceScreenRoot();
        
        // When a call is active the telephone entry is removed and the account entry kept;
        // otherwise the reverse. contactPrefKey records which entry remains for later summary
        // updates.
        if (ComApplication.isCallActive()) {
            // SPBXのときは非表示
            root.removePreference(getPreferenceByKey("pref_telno"));
            contactPrefKey = "pref_account";
        } else {
            root.removePreference(getPreferenceByKey("pref_account"));
            contactPrefKey = "pref_telno";
        }
        
        Preference contactPref = getPreferenceByKey(contactPrefKey);
        contactPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // consumed stays false in every path; the do/while(false) block lets the break
                // skip the contact intent on special devices where VoIP is enabled.
                boolean consumed = false;
                do {
                        if (DeviceProfile.isSpecialDevice() && VoipUtils.isVoipEnabled(BaseSettingActivity.this)) {
                            break;
                        }
                        
                        // 「連絡先」
                        // preference click listener.
                        Intent intent = PhoneAccountHelper.createContactIntent(BaseSettingActivity.this, false);
                    launchIntent(intent);
                } while (false);
                return consumed;
            }
        });

        // サウンド設定
        Preference soundPref = getPreferenceByKey("pref_sound");
        soundPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS));
                return false;
            }
        });

        // 050を有効にするためにデフォルト発着信アプリを解除
        Preference clearPref = getPreferenceByKey("pref_clear_default");
        clearPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The default-handler check is repeated at click time. A click while this app is
                // not the default does nothing; otherwise this package's preferred activities are
                // cleared, a toast is shown and the entry is disabled.
                if (isDefaultCallApp()) {
                    // このアプリのデフォルト設定をクリアします.
                    getPackageManager().clearPackagePreferredActivities(getPackageName());
                    Toast.makeText(getApplicationContext(), getString(CallbackBridge.StringIds.defaultClearedMessage()), Toast.LENGTH_SHORT).show();
                    preference.setEnabled(false);
                }
                return false;
            }
        });

        clearPref.setEnabled(isDefaultCallApp());
        // 特定端末では出さない.
        if (DeviceProfile.isSpecialDevice()) {
            // The entry lives in the general category, so it is removed from that group rather
            // than from the root screen.
            PreferenceGroup generalCategory = (PreferenceGroup) getPreferenceByKey("pref_category_general");
            generalCategory.removePreference(clearPref);
        }

        // User Manual
        Preference helpPref = getPreferenceByKey("pref_user_manual");
        helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The manual URL is read from settingStore at each click; a null or empty value
                // logs a warning and opens nothing.
                String pref_url = settingStore.readString(ConfigAccessor.SECTION, ConfigKeys.USER_MANUAL_URL);
                if (pref_url == null || pref_url.length() == 0) {
                    AppLog.warn(TAG, "Illegal URL");
                    return false;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pref_url));
                // Any exception from startActivity, such as no app handling the URL, is reported
                // through showErrorDialog.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    AppLog.warn(TAG, "Activity not found");
                    showErrorDialog();
                }

                return false;
            }
        });


        // 情報サイト
        Preference infoPref = getPreferenceByKey("pref_info");
        infoPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                String url = ServiceCodeManager.getInstance().getDescription();
                // フラグが無効、またはURLが空なら既定のURLを使う.
                if (!AppFlags.ENABLED || TextUtils.isEmpty(url)) {
                    // The default intro URL string resource is passed through
                    // PreferenceReader.resolve, and the result is checked again below for null or
                    // empty.
                    url = PreferenceReader.resolve(getString(R.string.defval_service_intro_url));
                }
                if (url == null || url.length() == 0) {
                    AppLog.warn(TAG, "Illegal URL");
                    return false;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    AppLog.warn(TAG, "Activity not found");
                    showErrorDialog();
                }

                return false;
            }
        });

        // バージョン情報
        Preference aboutPref = getPreferenceByKey("pref_about");
        aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(BaseSettingActivity.this, AboutActivity.class));
                return false;
            }
        });

        // お問い合わせ
        Preference contactPref2 = getPreferenceByKey("pref_contact_mail");
        contactPref2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Builds an ACTION_SEND_MULTIPLE intent with ServiceCodeManager's code list as
                // EXTRA_EMAIL and plain-text type. It is not wrapped in a try/catch as the URL
                // handlers are.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, ServiceCodeManager.getInstance().getCodeList());
                emailIntent.setType("text/plain");
                startActivity(emailIntent);
                return false;
            }
        });

        // アプリケーション設定
        Preference pref = getPreferenceByKey("pref_app_settings");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(BaseSettingActivity.this, AppSettingActivity.class));
                return false;
            }
        });
        
        // テスト
        Preference testPref = getPreferenceByKey("pref_test_call");
        testPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The test number is read from settingStore at click time, so a changed setting
                // applies to the next click.
                String telNo = settingStore.readString(ConfigAccessor.SECTION, ConfigKeys.TEST_CALL_NUMBER);
                prepareTestCall(telNo);
                return false;
            }
        });

        // CPアプリ再接続
        serviceController = (ImsServiceResolver) SpitzApplication.getGlobal(1);
        Preference reconnectPref = getPreferenceByKey("pref_reconnect");
        reconnectPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = serviceController.createRestartIntent(BaseSettingActivity.this);
                intent.putExtra("restart", true);
                serviceController.startForegroundServiceCompat(BaseSettingActivity.this, intent);
                return false;
            }
        });
        // Initial state only; refreshPreferences in onResume also requires push calling to be off.
        reconnectPref.setEnabled(VoipUtils.isVoipEnabled(this));

        // 着信時の動作
        Preference ringingPref = getPreferenceByKey("pref_ringtone_settings");
        ringingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(BaseSettingActivity.this, RingtoneSettingActivity.class));
                return false;
            }
        });

        // SPBXのときは説明を切り替える
        if (ComApplication.isCallActive()) {
            ringingPref.setSummary(R.string.com0101_ringtone_settings_summary_smartpbx);
        }


        // 手動モニター
        Preference pref2 = getPreferenceByKey("pref_monitor");
        pref2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                startActivity(new Intent(BaseSettingActivity.this, SpbxManualMonitoringActivity.class));
                return false;
            }
        });
        
        // The three scc01 entries open the check, register and stop screens; their whole category
        // is removed below when a call is active.
        Preference pref3 = getPreferenceByKey("scc01_key_check");
        pref3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Intent intent = new Intent(BaseSettingActivity.this, SettingCheckActivity.class);
                startActivity(intent);
                
                return false;
            }
        });
        
        Preference pref4 = getPreferenceByKey("scc01_key_regist");
        pref4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Intent intent = new Intent(BaseSettingActivity.this, SettingRegistActivity.class);
                startActivity(intent);
                
                return false;
            }
        });
        
        Preference pref5 = getPreferenceByKey("scc01_key_stop");
        pref5.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Intent intent = new Intent(BaseSettingActivity.this, SettingStopActivity.class);
                startActivity(intent);
                
                return false;
            }
        });
        
        //終了
        Preference exitPref = getPreferenceByKey("pref_exit");
        exitPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The exit entry only shows showPermissionDialog; it does not finish the activity
                // here.
                showPermissionDialog();
                return false;
            }
        });

        // With a call active the title changes and the scc01 category is removed; otherwise
        // MemoryCache is cleared each time the preferences become ready.
        if (ComApplication.isCallActive()) {
            setTitle(R.string.sp01_label_smartpbx);
            root.removePreference(getPreferenceByKey("pref_category_scc01"));
        } else {
            MemoryCache.clear();
        }

    }

    @Override
    protected void onMicrophoneReady(int requestCode) {
        // Only request code 1, issued by prepareTestCall, starts the test call; other codes are
        // ignored.
        if (requestCode == 1) {
            startTestCall();
        }
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The preference layout comes from CallbackBridge.ConfigProvider rather than a fixed
        // resource in this class.
        setPreferenceFragment(CallbackBridge.ConfigProvider.preferencesResource());
        pushCallEnabled = PushCallUtils.isPushCallEnabled(this);
        initConnectionMonitor();
        // CallingStateMonitor is a shared instance; the listener registered here must be removed
        // in onDestroy.
        callingStateMonitor = CallingStateMonitor.getInstance();
        callingStateMonitor.registerListener(callingStateListener);
        try {
            settingStore = new SettingsHandler(this);
        } catch (Exception ignore) {
            //
        }
    }

    @Override
    protected void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        super.onDestroy();
        // Removes the onCreate registration so that the shared monitor no longer calls into this
        // finished activity.
        callingStateMonitor.unregisterListener(callingStateListener);
    }

    @Override
    public void onPause() {
        AppLog.debug(TAG, "onPause");
        super.onPause();
        // Pairs with the registration in onResume, so summary updates from preference changes
        // happen only while the screen is in the foreground.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        VoipUtils.markUsage(this);
        
        if (pushCallEnabled) {
            // Monitoring runs only while push calling is enabled, matching the start condition in
            // onResume.
            connectionMonitor.stopMonitoring();
        }
    }

    @Override
    public void onResume() {
        AppLog.debug(TAG, "onResume");
        super.onResume();
        // Both flags are re-read before refreshPreferences because that method and
        // updateTestCallEnabled depend on their current values.
        pushCallEnabled = PushCallUtils.isPushCallEnabled(this);
        registered = VoipUtils.isVoipEnabled(this);
        // Any exception from the refresh is swallowed, so the listener registration and monitoring
        // below still run.
        try {
            refreshPreferences();
        } catch (Exception  ignore) {
            //
        }
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);
        
        // デフォルト発着信が外部で変更される可能性もあるので、明示的に設定する
        Preference pref = getPreferenceByKey("pref_clear_default");
        // The entry may be absent, so the null check guards the re-evaluation.
        if (pref != null) {
            pref.setEnabled(isDefaultCallApp());
        }
        
        if (pushCallEnabled) {
            // Starting the monitor leads to onInitialState, which sets connectionState and updates
            // the test-call entry.
            connectionMonitor.startMonitoring();
        }
    }
}
