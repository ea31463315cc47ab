/*
 * Gates Firebase Analytics, Crashlytics, Performance and Remote Config on two inputs: the privacy
 * policy version the user agreed to, and an enable flag from the settings store. setupFirebase
 * must run first. It reads the agreed version, builds a map from event, parameter and user
 * property names to the policy version that permits them, and then switches each Firebase service
 * on or off. Every event goes through logEvent, which calls an overridable hook and then, when the
 * agreed version is below 2, either drops the event or strips its parameters by that map. The
 * fetch methods block on a Remote Config fetch and copy each remotely set value that differs from
 * the local setting into the settings store and, for call settings, into CallControl.
 */
package app.analytics2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.velnofen.esound.EsEngineJni;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.settings.ImsSettingsItem;

import app.call.CallControl;
import app.calling.CommonUtil;
import app.calling.HoldState;
import app.calling.SettingsAccessor;
import config.ConfigAccessor;
import config.ConfigKeys;
import h5.PuidLoadException;
import app.ims.service.SettingsHandler;
import app.log2.Logger;
import app.log2.PreferenceReader;
import push.PushCallTiming;
import resources.ResourceIds;
import app.call.state.CallService2;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class FirebaseEventLogger
{
    /**
     * Obtained once in the constructor; every event and every user property set through an
     * instance is sent through it.
     */
    private final FirebaseAnalytics firebaseAnalytics;
    /**
     * Copied from the settings store item in setupFirebaseFunctions and false until then; it only
     * decides anything when the agreed policy version is 2 or more.
     */
    private boolean firebaseEnabled = false;
    /**
     * Built from the application context; the remote config sync methods read and write call
     * settings through it.
     */
    private SettingsHandler settings;
    protected Context context;
    /**
     * Null until setupFirebaseRemoteConfig assigns it, which happens even when Remote Config is
     * disabled. The fetch methods dereference it only after their enabled check passes, and that
     * check is false before setupFirebase has run.
     */
    protected FirebaseRemoteConfig remoteConfig;
    /**
     * Policy version the user agreed to, read in setupFirebase. While it is 0, every enable check
     * is false and no mapped name is valid; at 2 or more all per-name filtering is switched off.
     */
    protected int privacyPolicyAgreementVersion = 0;
    /**
     * Set in setupFirebase by comparing the application's current policy version with the agreed
     * one; within this class it is only logged.
     */
    protected boolean isAgreedWithLatestPrivacyPolicy = false;
    /**
     * Maps a Firebase name to the policy version that permits it, filled from an asset file. Only
     * names whose version lies between 1 and the agreed version are stored, and a name absent from
     * the map counts as not permitted.
     */
    private final HashMap<String, Integer> privacyPolicyVersionMap = new HashMap<>();

    public FirebaseEventLogger(Context context)
    {
        // isAgreedWithLatestPrivacyPolicyVersion casts this exact object to BaseComApplication, so
        // it must be the application instance or that cast throws ClassCastException.
        this.context = context;
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.settings = new SettingsHandler(context.getApplicationContext());
    }

    /**
     * Goes through the application's push handler rather than an instance of this class, so
     * callers need only a Context, whose application context must be a BaseComApplication.
     */
    public static void logOutgoingStartFromContext(Context context, String value)
    {
        ((BaseComApplication) context.getApplicationContext()).getPushHandler().logOutgoingStart(value);
    }

    public static void setUserPropIncomingCall(Context context, boolean isPushCallEnabled)
    {
        // Maps the push flag to the property value: true gives "push_notification" and false gives
        // "default".
        String value = isPushCallEnabled ? "push_notification" : "default";
        Logger.debug("FaEventLogger", "setUserPropIncomingCall: " + value);
        ((BaseComApplication) context.getApplicationContext()).getPushHandler().setUserProp("prop_incoming_call", value);
    }

    private void setCrashlyticsCollectionEnabled()
    {

        // The answer depends on the agreed version and firebaseEnabled, so this must run after
        // setupFirebase and setupFirebaseFunctions have set both.
        boolean isFirebaseCrashlyticsEnabled = this.isFirebaseCrashlyticsEnabled();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isFirebaseCrashlyticsEnabled);
        Logger.debug("FaEventLogger", "setCrashlyticsCollectionEnabled: " + isFirebaseCrashlyticsEnabled);

    }

    private void setAnalyticsCollectionEnabled()
    {

        // For agreed versions below 2 the answer is derived from privacyPolicyVersionMap, so the
        // map has to be built before this runs.
        boolean isFirebaseAnalyticsEnabled = this.isFirebaseAnalyticsEnabled();
        this.firebaseAnalytics.setAnalyticsCollectionEnabled(isFirebaseAnalyticsEnabled);
        Logger.debug("FaEventLogger", "setAnalyticsCollectionEnabled: " + isFirebaseAnalyticsEnabled);

    }

    /**
     * Reads the asset, whose parsed form maps version numbers written as strings to lists of
     * Firebase names, and inverts it into privacyPolicyVersionMap. If the asset cannot be opened,
     * the failure is logged and the map stays empty, which blocks every event and property while
     * the agreed version is below 2.
     */
    private void setupFirebasePrivacyPolicyVersionParameterMap(Context context)
    {

        InputStream inputStream = null;
        HashMap<String, Object> parametersMap;
        try
        {
            // An IOException leaves inputStream null, and the check below then skips parsing
            // altogether.
            inputStream = context.getAssets().open("FAPrivacyPolicyVersionParameterMap.xml");
        }
        catch (IOException e)
        {
            Logger.error("FaEventLogger", "failed to load " + "FAPrivacyPolicyVersionParameterMap.xml", e);
        }

        if (inputStream != null)
        {
            try
            {
                // If parseMap throws, the finally block still closes the stream and the exception
                // leaves this method, so the loop below only ever runs with an assigned map.
                parametersMap = HoldState.parseMap(context, inputStream);
            }
            finally
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    Logger.error("FaEventLogger", "failed to close " + "FAPrivacyPolicyVersionParameterMap.xml", e);
                }
            }
            // Example: with agreed version 1, an entry "1" listing event_call_duration maps that
            // name to 1, while an entry "2" is skipped because 2 exceeds the agreed version.
            for (String key : parametersMap.keySet())
            {

                int keyVersion = -1;
                try
                {
                    // A key that is not a whole number becomes -1, which isPolicyVersionValid
                    // rejects, so its names are ignored.
                    keyVersion = Integer.parseInt(key);
                }
                catch (NumberFormatException e)
                {
                    Logger.info("FaEventLogger", "Failed to parse key: " + key);
                    keyVersion = -1;
                }

                if (this.isPolicyVersionValid(keyVersion) == false)
                {
                    continue;
                }

                Object valueObject = parametersMap.get(key);
                // Values that are not lists, and list items that are not non-empty strings, are
                // skipped without a log line.
                if (valueObject instanceof ArrayList<?>)
                {

                    ArrayList<?> firebaseKeyList = (ArrayList<?>) valueObject;
                    if (firebaseKeyList.size() > 0)
                    {
                        for (Object firebaseKey : firebaseKeyList)
                        {

                            if (firebaseKey instanceof String)
                            {

                                String firebaseKeyStr = (String) firebaseKey;
                                if (firebaseKeyStr.isEmpty() == false)
                                {
                                    // A name listed under several valid versions keeps whichever
                                    // version is written last, and HashMap key order decides which
                                    // one that is.
                                    this.privacyPolicyVersionMap.put(firebaseKeyStr, keyVersion);
                                    Logger.info("FaEventLogger", "firebase-key: " + firebaseKey + " version: " + keyVersion);
                                }

                            }

                        }
                    }

                }

            }
        }

        Logger.debug("FaEventLogger", "setupFirebasePrivacyPolicyVersionParameterMap");
    }

    private void setupFirebaseRemoteConfig(Context context)
    {

        // The instance is fetched even when Remote Config is disabled, so the field is non-null
        // after setup either way.
        this.remoteConfig = FirebaseRemoteConfig.getInstance();

        boolean isFirebaseRemoteConfigEnabled = this.isFirebaseRemoteConfigEnabled();
        Logger.debug("FaEventLogger", "setupFirebaseRemoteConfig enabled: " + isFirebaseRemoteConfigEnabled);

        // The settings and defaults below are applied asynchronously and are not awaited here.
        if (isFirebaseRemoteConfigEnabled == true)
        {

            /*
             *	RemoteConfigの設定をセットアップ
             */
            // RemoteConfig取得条件（時間）設定
            final long CACHE_TIME_SEC = 300;
            // RemoteConfig取得条件（通信タイムアウト）設定
            final long CONNECTION_TIME_OUT = 10;

            // The fetch timeout is 10 seconds, and a fetched result is reused for 300 seconds
            // before another fetch goes to the server.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setFetchTimeout(CONNECTION_TIME_OUT)						// 通信タイムアウト
                    .setMinimumFetchInterval(CACHE_TIME_SEC)					// API取得間隔（キャッシュ期間）
                    .build();
            this.remoteConfig.setConfigSettingsAsync(configSettings);

            /*
             *	RemoteConfig初期値設定
             */
            this.remoteConfig.setDefaultsAsync(this.buildRemoteConfigDefaults(context));

        }

    }

    private void setPerformanceCollectionEnabled()
    {

        // True only when the agreed version is at least 2 and firebaseEnabled is set.
        boolean performanceMonitorEnabled = this.isFirebasePerformanceMonitorEnabled();
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(performanceMonitorEnabled);
        Logger.debug("FaEventLogger", "setPerformanceCollectionEnabled: " + performanceMonitorEnabled);

    }

    /**
     * Returns true to drop the event. With an agreed version below 2, the event name must map to a
     * valid version or the whole event is dropped; a kept event has every bundle key without a
     * valid mapping removed from the caller's bundle. Example: at agreed version 1, with map
     * {event_nw_error: 1, param_network_type: 1}, event_nw_error is kept but param_nw_error_type
     * is stripped. At version 2 or more nothing is dropped or removed.
     */
    private boolean filterEvent(String eventName, Bundle bundle)
    {

        // An unmapped name yields null here, and isPolicyVersionValid treats null as invalid.
        Integer policyVersion = this.privacyPolicyVersionMap.get(eventName);

        boolean result = false;
        if (this.privacyPolicyAgreementVersion < 2)
        {
            result = !this.isPolicyVersionValid(policyVersion);

            if ((result == false) && (bundle != null))
            {
                // Iterate over a copy so that removing keys does not disturb the iteration
                Set<String> bundleKeys = new HashSet<>(bundle.keySet());
                for (String key : bundleKeys)
                {
                    if (this.isPolicyVersionValid(this.privacyPolicyVersionMap.get(key)) == false)
                    {
                        bundle.remove(key);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Applies the filterEvent rule to a single property name: the property is blocked only when
     * the agreed version is below 2 and the name has no valid mapping.
     */
    private boolean isUserPropBlocked(String prop)
    {

        Integer policyVersion = this.privacyPolicyVersionMap.get(prop);

        boolean result = false;
        if (this.privacyPolicyAgreementVersion < 2)
        {
            result = !this.isPolicyVersionValid(policyVersion);
        }

        return result;
    }

    /**
     * Returns the two-digit hour of day, 00 to 23, in the device's default time zone; for example,
     * 14:35 gives "14".
     */
    private String formatCurrentHour()
    {

        long currentTime = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        return sdf.format(new Date(currentTime));
    }

    /**
     * Builds Remote Config in-app defaults from the user's current settings, keyed by the same
     * names the fetch methods compare. Such defaults never have a remote source, so on their own
     * they never cause a local setting to be rewritten. Each Integer.parseInt here throws
     * NumberFormatException on a stored string that is not a whole number, and that exception
     * propagates out of setupFirebase.
     */
    private HashMap<String, Object> buildRemoteConfigDefaults(Context context)
    {

        HashMap<String, Object> result = new HashMap<>();

        //--------------------------------------------------------------------------
        // エコーキャンセラー ユーザ設定
        //--------------------------------------------------------------------------
        boolean echo_canceller_normal_user = Boolean.parseBoolean(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getEchoCancellerNormalId()));
        //--------------------------------------------------------------------------
        // 自動ゲインコントロール ユーザ設定
        //--------------------------------------------------------------------------
        int send_gain_user = Integer.parseInt(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getSendGainId()));
        // True only when the user's send gain equals the int stored in spitz.call under 65583, the
        // same id that param_send_gain is synced to.
        boolean use_agc_user = (send_gain_user == this.settings.readInt("spitz.call", 65583));
        //--------------------------------------------------------------------------
        // 受信増幅率 ユーザ設定
        //--------------------------------------------------------------------------
        int receive_gain_user = Integer.parseInt(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getReceiveGainId()));
        //--------------------------------------------------------------------------
        // IP TOS ユーザ設定
        //--------------------------------------------------------------------------
        int param_sip_ip_header_tos = Integer.parseInt(SettingsAccessor.readStringFrom(context, ResourceIds.TlsDefaults.getSipIpHeaderTosId()));
        //--------------------------------------------------------------------------
        // INVITE待ちタイマー ユーザ設定
        //--------------------------------------------------------------------------
        int param_invite_wait_timer = Integer.parseInt(SettingsAccessor.readStringFrom(context, ResourceIds.TlsDefaults.getInviteWaitTimerId()));
        //--------------------------------------------------------------------------
        // Sampling rate ユーザ設定
        //--------------------------------------------------------------------------
        int param_es_sampling_rate = Integer.parseInt(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getEsSamplingRateId()));
        //-------------------------------------------------------------------------- IP precedence
        int param_es_ip_precedence = Integer.parseInt(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getEsIpPrecedenceId()));
        //-------------------------------------------------------------------------- Speaker channel
        int param_es_spk_channel = Integer.parseInt(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getEsSpkChannelId()));
        //-------------------------------------------------------------------------- Microphone channel
        int param_es_mic_channel = Integer.parseInt(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getEsMicChannelId()));
        //-------------------------------------------------------------------------- Noise reduction
        boolean noise_reduction = (Integer.parseInt(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getEsNoiseReductionId())) != 0);
        //-------------------------------------------------------------------------- ＤＴＭＦ・送出時間
        int param_es_dtmf_duration = Integer.parseInt(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getEsDtmfDurationId()));
        //-------------------------------------------------------------------------- デバイスモード設定
        int param_es_mode_device = Integer.parseInt(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getEsModeDeviceId()));
        //-------------------------------------------------------------------------- Ｂｌｕｅｔｏｏｔｈ使用設定
        int param_es_mode_bluetooth = Integer.parseInt(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getEsModeBluetoothId()));
        //-------------------------------------------------------------------------- 着信音モード設定
        int param_es_mode_ringtone = Integer.parseInt(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getEsModeRingtoneId()));
        //--------------------------------------------------------------------------
        // ロギング有効設定
        //--------------------------------------------------------------------------
        boolean param_log_recording = Boolean.parseBoolean(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getLogRecordingId()));
        //--------------------------------------------------------------------------
        // プッシュ着信 ユーザ設定
        //--------------------------------------------------------------------------
        boolean param_incoming_call = Boolean.parseBoolean(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getIncomingCallId()));
        //--------------------------------------------------------------------------
        // 接続状態チェック アドレス ユーザ設定
        //--------------------------------------------------------------------------
        String param_es_ping_remote_address = SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getEsPingRemoteAddressId());
        //--------------------------------------------------------------------------
        // 接続状態チェック ポート ユーザ設定
        //--------------------------------------------------------------------------
        int param_es_ping_remote_port = Integer.parseInt(SettingsAccessor.readStringFrom(context, CallbackBridge.StringIds.getEsPingRemotePortId()));
        //--------------------------------------------------------------------------

        result.put("param_echo_canceller_normal", echo_canceller_normal_user);
        // Booleans, ints and the address string are stored as their own types, matching how the
        // fetch methods read them back with getBoolean, getLong and getString.
        result.put("param_use_agc", use_agc_user);
        result.put("param_send_gain", send_gain_user);
        result.put("param_receive_gain", receive_gain_user);
        result.put("param_sip_ip_header_tos", param_sip_ip_header_tos);
        result.put("param_invite_wait_timer", param_invite_wait_timer);
        result.put("param_es_sampling_rate", param_es_sampling_rate);
        result.put("param_es_ip_precedence", param_es_ip_precedence);
        result.put("param_es_spk_channel", param_es_spk_channel);
        result.put("param_es_mic_channel", param_es_mic_channel);
        result.put("param_es_noise_reduction", noise_reduction);
        result.put("param_es_dtmf_duration", param_es_dtmf_duration);
        result.put("param_es_mode_device", param_es_mode_device);
        result.put("param_es_mode_bluetooth", param_es_mode_bluetooth);
        result.put("param_es_mode_ringtone", param_es_mode_ringtone);
        result.put("param_log_recording", param_log_recording);
        result.put("param_incoming_call", param_incoming_call);
        result.put("param_es_ping_remote_address", param_es_ping_remote_address);
        result.put("param_es_ping_remote_port", param_es_ping_remote_port);

        return result;
    }

    /**
     * Only makes sure CallService2 is running; it does not touch Firebase, and setupFirebase must
     * still be called on an instance.
     */
    public static void initialize(Context context)
    {
        CallService2.ensureStarted(context);
    }

    /**
     * A version is valid when it is non-null and lies between 1 and the agreed version inclusive.
     * At agreed version 1, version 1 passes while 0, 2 and -1 fail; at agreed version 0 nothing
     * passes.
     */
    private boolean isPolicyVersionValid(Integer version)
    {

        boolean result = false;

        // プライバシーポリシー バージョン 1-n
        if (version != null)
        {
            if ((1 <= version) && (version <= this.privacyPolicyAgreementVersion))
            {
                result = true;
            }
        }

        return result;
    }

    private boolean isAgreedWithLatestPrivacyPolicyVersion()
    {

        // Compares the application's policy version for its default name with the agreed one; both
        // casts require the stored context to be the BaseComApplication itself.
        return ((BaseComApplication) this.context).getPrivacyPolicyVersion(((BaseComApplication) this.context).getDefaultName()) == privacyPolicyAgreementVersion;
    }

    /**
     * Used for boolean remote parameters whose local setting is an int: the remote boolean becomes
     * onValue or offValue and is compared with the stored int. Only remote-sourced values count;
     * default or static values return false. Example: for param_use_agc with on 1 and off 0,
     * remote true and local 0 returns true, so the caller rewrites the setting.
     */
    private boolean isLocalValueChanged(String paramName, String fileName, int paramId, int onValue, int offValue)
    {

        boolean isLocalValueChanged = false;

        // いずれかの場所で値が設定されている場合
        FirebaseRemoteConfigValue param = this.remoteConfig.getValue(paramName);
        if (param.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE)
        {

            // Firebase(Server) Value
            int serverValue = (param.getAsBoolean() == true) ? onValue : offValue;
            // Local Value
            int localValue = this.settings.readInt(fileName, paramId);

            isLocalValueChanged = (localValue == serverValue) ? false : true;

        }

        return isLocalValueChanged;
    }

    /**
     * Buckets a counter into a fixed label; for example, 75 falls in the 50 to 100 label and 1200
     * in the top one. Negative counts land in the first bucket.
     */
    private String toCountLabel(int count)
    {

        return (count < 50) ? "0以上～50未満"
                : (count < 100) ? "50以上～100未満"
                : (count < 500) ? "100以上～500未満"
                : (count < 1000) ? "500以上～1000未満"
                : "1000以上";
    }

    /**
     * Reads the four counters from report.jitter and sends them together in one event, each as a
     * bucket label.
     */
    public void logJitterReport(EsEngineJni.SessionReport report)
    {
        // A null report sends nothing.
        if (report == null)
        {
            return;
        }

        Logger.debug("FaEventLogger", "logJitterReport");

        // Create parameter Bundle
        Bundle params = new Bundle();
        params.putString("param_delay_recovery_count", toCountLabel(report.jitter.delayRecoveryCnt));
        params.putString("param_max_buffered_count", toCountLabel(report.jitter.maxBufferedCnt));
        params.putString("param_underflow_count", toCountLabel(report.jitter.underflowCnt));
        params.putString("param_overflow_count", toCountLabel(report.jitter.overflowCnt));

        // 通話品質情報
        this.logEvent("event_jitter_report", params);
    }

    /**
     * Sends the error type and network type exactly as given, without bucketing.
     */
    public void logNetworkError(String nwErrType, String netType)
    {

        Logger.debug("FaEventLogger", "logNetworkError: " + nwErrType);

        // Create parameter Bundle
        Bundle params = new Bundle();
        params.putString("param_nw_error_type", nwErrType);
        // param_network_type also appears in the count events, so one policy mapping governs that
        // key in all of them.
        params.putString("param_network_type", netType);

        // ネットワークエラー情報
        this.logEvent("event_nw_error", params);

    }

    public void logOutgoingCount(boolean isSuccess, String netType)
    {

        // Shortcut that always reports Bluetooth as not used.
        this.logOutgoingCountDetailed(isSuccess, netType, false);
    }

    /**
     * Sends the result, network type and Bluetooth use as one event; the incoming variant builds
     * the same bundle with a different result key.
     */
    public void logOutgoingCountDetailed(boolean isSuccess, String netType, boolean isBluetoothUsed)
    {
        Logger.debug("FaEventLogger", "logOutgoingCount, networkType=["+netType+"], isBluetoothUsed=["+isBluetoothUsed+"]");

        // The fixed Success/Failed and YES/NO labels keep these parameter values to a small set.
        String successStatus = (isSuccess == true)
                ? "Success"
                : "Failed";

        String useBluetoothStatus = (isBluetoothUsed == true)
                ? "YES"
                : "NO";

        // Create parameter Bundle
        Bundle params = new Bundle();
        params.putString("param_outgoing_start_result", successStatus);
        params.putString("param_network_type", netType);
        params.putString("param_use_bluetooth", useBluetoothStatus);

        // 発信開始数
        this.logEvent("event_outgoing_count", params);

    }

    public void logOutgoingStart(String value)
    {

        Logger.debug("FaEventLogger", "logOutgoingStart");

        // Create parameter Bundle
        Bundle params = new Bundle();
        // The value is sent exactly as given, with no bucketing.
        params.putString("param_outgo_type", value);

        // 発信制御情報
        this.logEvent("event_outgoing", params);

    }

    /**
     * Logs only delays at or above a threshold read from preferences; a missing, non-numeric, zero
     * or negative threshold turns the event off entirely.
     */
    public void logIncomingPushDelay(Context context, long delay)
    {

        long callReceiveDuration = 0L;

        try
        {
            String delayCallReceiveDuration = PreferenceReader.read(context.getString(CallbackBridge.StringIds.getDefvalPushCallReceiveDelayId()));
            if (delayCallReceiveDuration != null)
            {
                // The parsed int widens to long, and an empty string also ends up in the
                // NumberFormatException branch.
                callReceiveDuration = Integer.parseInt(delayCallReceiveDuration);
            }
        }
        catch (NumberFormatException e)
        {
            Logger.warning("FaEventLogger", "Failed to get defval_push_call_receive_delay.", e);
            callReceiveDuration = 0L;
        }

        // Example: with threshold 3000, a delay of 2500 returns here, while a delay of 7200
        // continues.
        if ((callReceiveDuration <= 0L) || (delay < callReceiveDuration))
        {
            return;
        }

        Logger.debug("FaEventLogger", "Incoming push receive delayed: " + delay + " msec");

        String timeOfReception = "-1";

        // Create parameter Bundle
        Bundle params = new Bundle();

        // There are three buckets: 10000 and above, 6000 to 9999, and any other delay that passed
        // the threshold. With threshold 3000 and delay 7200, the middle label is sent.
        if (delay >= 10000)
        {
            timeOfReception = "10 ~ 秒";
            params.putString("param_incoming_push_delay", timeOfReception);
        }
        else if (delay >= 6000)
        {
            timeOfReception = "6 ~ 9 秒";
            params.putString("param_incoming_push_delay", timeOfReception);
        }
        else
        {
            timeOfReception = "3 ~ 5 秒";
            params.putString("param_incoming_push_delay", timeOfReception);
        }

        // 着信遅延情報
        this.logEvent("event_incoming_push_delay", params);

    }

    /**
     * Overridable hook called just before a synced log recording flag is written to settings, so
     * an override still reads the old stored value; here it only logs.
     */
    public void onRemoteConfigLogRecordingChanged(Context context, boolean logRecording)
    {
        Logger.debug("FaEventLogger", "onRemoteConfigLogRecordingChanged logRecording: " + logRecording);
    }

    /**
     * Overridable hook that sees every event before filterEvent, with its full bundle. Any change
     * made to that bundle here carries into filtering and into what Firebase receives.
     */
    public void onEventLogged(String eventName, Bundle params)
    {
    }

    /**
     * Makes the same two calls as setUserPropsIdentity.
     */
    public void setUserProps(Context context)
    {
        this.setUserPropPublicUid(context);
        this.setUserPropSipServer(context);
    }

    public void setUserPropPublicUid(Context context)
    {

        Logger.debug("FaEventLogger", "setUserPropPublicUid");

        SettingsHandler settings = new SettingsHandler(context);
        String publicUid = null;
        try
        {
            // A PuidLoadException is logged and leaves publicUid null, which is then sent as the
            // text "null".
            publicUid = settings.getSetting("framework.core", 0x00050001).toString();
        }
        catch (PuidLoadException e)
        {
            Logger.error("FaEventLogger", "failed to load public uid", e);
        }

        // Null and empty both become the literal "null", so the property always receives a
        // non-empty value.
        String propPublicUid = TextUtils.isEmpty(publicUid) == true ? "null" : publicUid;

        this.setUserProp("prop_public_uid", propPublicUid);

    }

    /**
     * Reads the SIP server string from the framework group and sets it as a user property, subject
     * to the policy check in setUserProp.
     */
    public void setUserPropSipServer(Context context)
    {

        Logger.debug("FaEventLogger", "setUserPropSipServer");

        // Uses a fresh SettingsHandler on the given context rather than the field.
        SettingsHandler settings = new SettingsHandler(context);
        String propSipServer = settings.readString("framework", 0x00040003);

        propSipServer = TextUtils.isEmpty(propSipServer) == true ? "null" : propSipServer;

        this.setUserProp("prop_sip_server", propSipServer);

    }

    /**
     * Every property set through an instance is checked against the policy map here, and a blocked
     * property is skipped silently; the static push handler path does not pass through this
     * method.
     */
    public void setUserProp(String prop, String value)
    {

        if (this.isUserPropBlocked(prop) == false)
        {
            this.firebaseAnalytics.setUserProperty(prop, value);
        }

    }

    /**
     * Order matters here. The agreed version must be read first because the version map and every
     * enable check depend on it, and the map must exist before setupFirebaseFunctions because
     * analytics enablement below version 2 is derived from it.
     */
    public void setupFirebase()
    {

        /*
         *	許諾済プライバシーポリシーバージョンを取得
         */
        this.privacyPolicyAgreementVersion = CommonUtil.getStoredPrivacyVersion(this.context);
        this.isAgreedWithLatestPrivacyPolicy = this.isAgreedWithLatestPrivacyPolicyVersion();

        Logger.debug("FaEventLogger", "setupFirebase" + " privacyPolicyAgreementVersion: " + this.privacyPolicyAgreementVersion + " isAgreedWithLatestPrivacyPolicy: " + isAgreedWithLatestPrivacyPolicy);

        /*
         *	Firebase プライバシーポリシーバージョン＜項目名マップ＞取得
         */
        this.setupFirebasePrivacyPolicyVersionParameterMap(this.context);

        /**
         * firebase有効無効の設定
         */
        this.setupFirebaseFunctions();

    }

    /**
     * firebase有効無効の設定処理
     */
    public void setupFirebaseFunctions()
    {

        /*
         *	FirebaseキーからSettingsItemを取得
         */
        ImsSettingsItem item = com.altaria.android.ims.settings.SettingsStore.getItem(this.context, ConfigAccessor.GROUP_NAME, ConfigKeys.FIREBASE_ENABLED);

        /**
         * SettingsItemからvaluesの値を取り出す
         */
        this.firebaseEnabled = ((item == null) ? false : item.getBoolValue());
        // Recomputes the flag and reapplies all four services on each call, so it can be called
        // again after the settings item or agreed version changes.
        Logger.debug("FaEventLogger", "setupFirebaseFunctions mIsFirebaseEnabled: " + this.firebaseEnabled);

        // アナリティクス関連
        this.setAnalyticsCollectionEnabled();
        // クラッシュライティクス関連
        this.setCrashlyticsCollectionEnabled();
        // パフォーマンス関連
        this.setPerformanceCollectionEnabled();
        // リモートコンフィグ関連
        this.setupFirebaseRemoteConfig(this.context);
    }

    /**
     * Buckets a duration against 300000, 1800000 and 3600000, matching 5 minutes, 30 minutes and 1
     * hour in milliseconds; for example, 420000 falls in the 5 to 30 minute bucket.
     */
    protected String formatCallDurationBucket(long callDuration)
    {

        return (callDuration < 300000) ? "5分未満"
                : (callDuration < 1800000) ? "5分以上30分未満"
                : (callDuration < 3600000) ? "30分以上1時間未満"
                : "1時間以上";
    }

    /**
     * Sets the identity properties through this instance, where the policy check applies, and the
     * incoming call property through the static push handler path.
     */
    public void setUserPropsOnLaunch(Context context)
    {
        setUserPropsIdentity(context);
        setUserPropIncomingCall(context, PushCallUtils.isPushCallEnabled(context));
    }

    /**
     * Makes the same two calls as setUserProps.
     */
    public void setUserPropsIdentity(Context context)
    {
        this.setUserPropPublicUid(context);
        this.setUserPropSipServer(context);
    }

    /**
     * At agreed version 0 this is always false, because no version lies between 1 and 0; otherwise
     * it returns true as soon as one stored name is currently valid.
     */
    protected boolean hasAnyValidPolicyVersion()
    {
        Collection<Integer> values = this.privacyPolicyVersionMap.values();
        for (Integer version : values)
        {
            if (this.isPolicyVersionValid(version))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Blocks the calling thread in Tasks.await until the fetch completes, so it must not run on
     * the main thread. If the fetch fails or the wait is interrupted, no local setting changes.
     * Each remote-set parameter is compared with its local setting and, on a mismatch, written to
     * settings and pushed to CallControl; paramType 1 compares ints, 3 compares booleans and 11
     * compares strings.
     */
    public void fetchAndApplyRemoteConfig(Context context)
    {

        if (this.isFirebaseRemoteConfigEnabled() == false)
        {
            Logger.debug("FaEventLogger", "fetchAndApplyRemoteConfig skip: disabled.");
            return;
        }

        Logger.debug("FaEventLogger", "fetchAndApplyRemoteConfig start");

        /*
         *	Firebaseからリモートコンフィグ情報を取得
         */
        Task<Boolean> fetchTask = this.remoteConfig.fetchAndActivate();
        try
        {
            // Exceptions are only logged; the isComplete and isSuccessful checks below decide
            // whether anything is applied.
            Tasks.await(fetchTask);
        }
        catch (ExecutionException | InterruptedException e)
        {
            Logger.warning("FaEventLogger", "RemoteConfig fetch await failed.", e);
        }

        Logger.debug("FaEventLogger", "RemoteConfig fetch isComplete: " + fetchTask.isComplete() + " isSuccessful: " + fetchTask.isSuccessful());

        /*
         *	リモートコンフィグ情報反映処理
         */
        if ((fetchTask.isComplete() == true) && (fetchTask.isSuccessful() == true))
        {

            // The result is false when the fetched values were already active, but the sync below
            // runs either way and compares whatever values are now active.
            Logger.debug("FaEventLogger", "RemoteConfig params activated: " + fetchTask.getResult().booleanValue());

            /*
             *	各パラメータとローカル設定の内容を比較し、不一致が確認された場合は同期
             */
            // 「エコーキャンセラー（Normal時）」
            if (this.isRemoteParamChanged("param_echo_canceller_normal", "spitz.call", 131097, 3))
            {

                boolean echoCancellerNormal = this.remoteConfig.getBoolean("param_echo_canceller_normal");
                Logger.debug("FaEventLogger", "echoCancellerNormal: " + echoCancellerNormal);

                // The stored setting is written before CallControl is told, so both end up holding
                // the remote value; every parameter below keeps this order.
                this.settings.setBoolean("spitz.call", 131097, echoCancellerNormal);
                CallControl.syncBoolConfig(131097, echoCancellerNormal);
            }

            // 「自動ゲインコントロール」
            if (this.isLocalValueChanged("param_use_agc", "spitz.call", 1114129, 1, 0))
            {

                // AGC is stored as the int 1 or 0, matching the on and off values given to
                // isLocalValueChanged, so the next comparison finds no mismatch.
                boolean useAgc = this.remoteConfig.getBoolean("param_use_agc");
                Logger.debug("FaEventLogger", "useAgc: " + useAgc);

                if (useAgc == true)
                {
                    this.settings.setInt("spitz.call", 1114129, 1);
                    CallControl.syncIntConfig(1114129, 1);
                }
                else
                {
                    this.settings.setInt("spitz.call", 1114129, 0);
                    CallControl.syncIntConfig(1114129, 0);
                }
            }

            // 「発声ゲイン」
            if (this.isRemoteParamChanged("param_send_gain", "spitz.call", 65583, 1))
            {

                long sendGain = this.remoteConfig.getLong("param_send_gain");
                Logger.debug("FaEventLogger", "sendGain: " + sendGain);

                // Casting from getLong to int keeps only the low 32 bits of an out-of-range remote
                // number; the other int parameters below are cast the same way.
                this.settings.setInt("spitz.call", 65583, (int) sendGain);
                CallControl.syncIntConfig(65583, (int) sendGain);
            }

            // 「受信増幅率」
            if (this.isRemoteParamChanged("param_receive_gain", "spitz.call", 65584, 1))
            {

                long receiveGain = this.remoteConfig.getLong("param_receive_gain");
                Logger.debug("FaEventLogger", "receiveGain: " + receiveGain);

                this.settings.setInt("spitz.call", 65584, (int) receiveGain);
                CallControl.syncIntConfig(65584, (int) receiveGain);
            }

            // 「Sampling rate」
            if (this.isRemoteParamChanged("param_es_sampling_rate", "spitz.call", 1114171, 1))
            {
                long samplingRate = this.remoteConfig.getLong("param_es_sampling_rate");
                Logger.debug("FaEventLogger", "samplingRate: " + samplingRate);

                this.settings.setInt("spitz.call", 1114171, (int) samplingRate);
                CallControl.syncIntConfig(1114171, (int) samplingRate);
            }

            // 「IPプレシデンス」
            if (this.isRemoteParamChanged("param_es_ip_precedence", "spitz.call", 1114170, 1))
            {
                long rtpPrecedence = this.remoteConfig.getLong("param_es_ip_precedence");
                Logger.debug("FaEventLogger", "rtpPrecedence: " + rtpPrecedence);

                this.settings.setInt("spitz.call", 1114170, (int) rtpPrecedence);
                CallControl.syncIntConfig(1114170, (int) rtpPrecedence);

                // Also update IP precedence in the common settings
                this.settings.setInt(ConfigAccessor.GROUP_NAME, ConfigKeys.IP_PRECEDENCE, (int) rtpPrecedence);
            }

            // 「Speaker channel」
            if (this.isRemoteParamChanged("param_es_spk_channel", "spitz.call", 1114172, 1))
            {
                long spkChannel = this.remoteConfig.getLong("param_es_spk_channel");
                Logger.debug("FaEventLogger", "spkChannel: " + spkChannel);

                this.settings.setInt("spitz.call", 1114172, (int) spkChannel);
                CallControl.syncIntConfig(1114172, (int) spkChannel);
            }

            // 「Microphone channel」
            if (this.isRemoteParamChanged("param_es_mic_channel", "spitz.call", 1114173, 1))
            {
                long micChannel = this.remoteConfig.getLong("param_es_mic_channel");
                Logger.debug("FaEventLogger", "micChannel: " + micChannel);

                this.settings.setInt("spitz.call", 1114173, (int) micChannel);
                CallControl.syncIntConfig(1114173, (int) micChannel);
            }

            // 「Noise reduction」
            if (this.isLocalValueChanged("param_es_noise_reduction", "spitz.call", 1114175, 2, 0))
            {
                boolean useNoiseReduction = this.remoteConfig.getBoolean("param_es_noise_reduction");
                Logger.debug("FaEventLogger", "useNoiseReduction: " + useNoiseReduction);

                // Noise reduction on is stored as 2 rather than 1, matching the onValue of 2
                // passed to isLocalValueChanged.
                int noiseReductionValue = useNoiseReduction ? 2 : 0;
                this.settings.setInt("spitz.call", 1114175, noiseReductionValue);
                CallControl.syncIntConfig(1114175, noiseReductionValue);
            }

            // 「ＤＴＭＦ・送出時間」
            if (this.isRemoteParamChanged("param_es_dtmf_duration", "spitz.call", 1114174, 1))
            {
                long dtmfDuration = this.remoteConfig.getLong("param_es_dtmf_duration");
                Logger.debug("FaEventLogger", "dtmfDuration: " + dtmfDuration);

                this.settings.setInt("spitz.call", 1114174, (int) dtmfDuration);
                CallControl.syncIntConfig(1114174, (int) dtmfDuration);

                // 送出時間の補正分を足す
                final int dtmfDeviceDuration = Integer.parseInt(com.altaria.android.ims.settings.SettingsStore.decryptFieldValue(context.getString(CallbackBridge.StringIds.getDtmfDurationBaseId())));
                // Two send durations are derived from one remote value plus decrypted device
                // constants; for example, remote 100 with base 20 gives 120 for the first, and
                // with offset 40 gives 140 for the second. A decrypted string that is not a whole
                // number makes parseInt throw out of this method.
                int dtmfSendDuration = (int) dtmfDuration + dtmfDeviceDuration;
                this.settings.setInt(ConfigAccessor.GROUP_NAME, ConfigKeys.DTMF_DURATION_FIRST, dtmfSendDuration);
                // Each derived duration is logged right after it is written.
                CommonUtil.logSetting(context, ConfigAccessor.GROUP_NAME, ConfigKeys.DTMF_DURATION_FIRST);
                dtmfSendDuration = (int) dtmfDuration + Integer.parseInt(com.altaria.android.ims.settings.SettingsStore.decryptFieldValue(context.getString(CallbackBridge.StringIds.getDtmfDurationOffsetId())));
                this.settings.setInt(ConfigAccessor.GROUP_NAME, ConfigKeys.DTMF_DURATION_SECOND, dtmfSendDuration);
                CommonUtil.logSetting(context, ConfigAccessor.GROUP_NAME, ConfigKeys.DTMF_DURATION_SECOND);
            }

            // 「デバイスモード設定」
            if (this.isRemoteParamChanged("param_es_mode_device", "spitz.call", 1114176, 1))
            {
                int modeDevice = (int) this.remoteConfig.getLong("param_es_mode_device");
                Logger.debug("FaEventLogger", "modeDevice: " + modeDevice);

                this.settings.setInt("spitz.call", 1114176, modeDevice);
                CallControl.syncIntConfig(1114176, modeDevice);
            }

            // 「Ｂｌｕｅｔｏｏｔｈ使用設定」
            if (this.isRemoteParamChanged("param_es_mode_bluetooth", "spitz.call", 1114177, 1))
            {
                int modeBluetooth = (int) this.remoteConfig.getLong("param_es_mode_bluetooth");
                Logger.debug("FaEventLogger", "modeBluetooth: " + modeBluetooth);

                this.settings.setInt("spitz.call", 1114177, modeBluetooth);
                CallControl.syncIntConfig(1114177, modeBluetooth);
            }

            // 「着信音モード設定」
            if (this.isRemoteParamChanged("param_es_mode_ringtone", "spitz.call", 1114178, 1))
            {
                int modeRingtone = (int) this.remoteConfig.getLong("param_es_mode_ringtone");
                Logger.debug("FaEventLogger", "modeRingtone: " + modeRingtone);

                this.settings.setInt("spitz.call", 1114178, modeRingtone);
                CallControl.syncIntConfig(1114178, modeRingtone);
            }

            // ロギング有効設定
            if (this.isRemoteParamChanged("param_log_recording", ConfigAccessor.GROUP_NAME, ConfigKeys.LOG_RECORDING, 3))
            {
                boolean logRecording = this.remoteConfig.getBoolean("param_log_recording");
                Logger.debug("FaEventLogger", "logRecording: " + logRecording);

                // The hook runs before setBoolean, so it sees the stored flag still holding the
                // old value.
                this.onRemoteConfigLogRecordingChanged(context, logRecording);

                this.settings.setBoolean(ConfigAccessor.GROUP_NAME, ConfigKeys.LOG_RECORDING, logRecording);
            }

            // 「接続状態チェックアドレス」
            if (this.isRemoteParamChanged("param_es_ping_remote_address", "spitz.call", 1245188, 11))
            {
                String pingRemoteAddress = this.remoteConfig.getString("param_es_ping_remote_address");
                Logger.debug("FaEventLogger", "pingRemoteAddress: " + pingRemoteAddress);

                // String parameters use paramType 11, which compares with equals, so a null stored
                // string always counts as changed.
                this.settings.setString("spitz.call", 1245188, pingRemoteAddress);
                CallControl.syncStringConfig(1245188, pingRemoteAddress);
            }

            // 「接続状態チェックポート」
            if (this.isRemoteParamChanged("param_es_ping_remote_port", "spitz.call", 1114184, 1))
            {
                long pingRemotePort = this.remoteConfig.getLong("param_es_ping_remote_port");
                Logger.debug("FaEventLogger", "pingRemotePort: " + pingRemotePort);

                this.settings.setInt("spitz.call", 1114184, (int) pingRemotePort);
                CallControl.syncIntConfig(1114184, (int) pingRemotePort);
            }
        }

        Logger.debug("FaEventLogger", "fetchAndApplyRemoteConfig end");
    }

    /**
     * Runs the full fetchAndApplyRemoteConfig first, then fetches and activates again and syncs
     * the service-side values: SIP TOS, the INVITE wait timer, log recording and, when
     * bIsSendPushCallEvent is false, push call settings. It blocks the same way as the call it
     * makes. Because the first pass already synced log recording, the second check here only fires
     * if the active value changed between the two fetches.
     */
    public void fetchAndApplyRemoteConfigForService(Context context, boolean bIsSendPushCallEvent)
    {

        if (this.isFirebaseRemoteConfigEnabled() == false)
        {
            Logger.debug("FaEventLogger", "fetchAndApplyRemoteConfigForService skip: disabled.");
            return;
        }

        Logger.debug("FaEventLogger", "fetchAndApplyRemoteConfigForService start ");

        this.fetchAndApplyRemoteConfig(context);

        /*
         *	Firebaseからリモートコンフィグ情報を取得
         */
        Task<Boolean> fetchTask = this.remoteConfig.fetchAndActivate();
        try
        {
            Tasks.await(fetchTask);
        }
        catch (ExecutionException | InterruptedException e)
        {
            Logger.warning("FaEventLogger", "RemoteConfig fetch await failed.", e);
        }

        Logger.debug("FaEventLogger", "RemoteConfig fetch isComplete: " + fetchTask.isComplete() + " isSuccessful: " + fetchTask.isSuccessful());

        /*
         *	リモートコンフィグ情報反映処理
         */
        if ((fetchTask.isComplete() == true) && (fetchTask.isSuccessful() == true))
        {

            Logger.debug("FaEventLogger", "RemoteConfig params activated: " + fetchTask.getResult().booleanValue());

            /*
             *	各パラメータとローカル設定の内容を比較し、不一致が確認された場合は同期
             */
            // 「IP TOS」
            FirebaseRemoteConfigValue param = this.remoteConfig.getValue("param_sip_ip_header_tos");
            // Checked directly rather than through isRemoteParamChanged, because the remote value
            // is a 0 to 5 index that is translated before it is compared.
            if (param.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE)
            {

                int sipTos = (int) this.remoteConfig.getLong("param_sip_ip_header_tos");
                // An index outside 0 to 5 stores -1 unconditionally.
                if ((sipTos < 0) || (sipTos > 5))
                {
                    Logger.warn("FaEventLogger", "Invalid sipTos: " + sipTos + " value: -1");
                    this.settings.setInt("framework", 65567, -1);
                }
                else
                {

                    String[] arrSipIpTos = context.getResources().getStringArray(CallbackBridge.ArrayIds.getSipTosArrayId());
                    // The resource array must have exactly 6 entries; otherwise nothing is
                    // written.
                    if ((arrSipIpTos != null) && (arrSipIpTos.length == 6))
                    {

                        // The index is reversed: sipTos 0 reads the last entry and 5 the first;
                        // for example, sipTos 2 reads entry 3.
                        String f_strTmp = arrSipIpTos[5 - sipTos];
                        int f_iVal = -1;

                        try
                        {
                            f_iVal = TextUtils.isEmpty(f_strTmp) ? -1 : Integer.parseInt(f_strTmp);
                        }
                        catch (NumberFormatException e)
                        {
                            Logger.warning("FaEventLogger", "Failed to update sipTos.", e);
                            f_iVal = -1;
                        }

                        // The value is written only when the entry parsed and differs from the
                        // stored one; an empty or non-numeric entry leaves the setting unchanged.
                        if ((f_iVal != -1) && (f_iVal != this.settings.readInt("framework", 65567)))
                        {
                            Logger.debug("FaEventLogger", "sipTos: " + sipTos + " value: " + f_iVal);
                            this.settings.setInt("framework", 65567, f_iVal);
                        }
                    }
                }

            }

            // 「INVITE待ちタイマー」
            if (this.isRemoteParamChanged("param_invite_wait_timer", "framework.core", 65554, 1))
            {

                // This value goes only to settings; unlike the call parameters, it is not pushed
                // to CallControl.
                long inviteWaitTimer = this.remoteConfig.getLong("param_invite_wait_timer");
                Logger.debug("FaEventLogger", "inviteWaitTimer: " + inviteWaitTimer);

                this.settings.setInt("framework.core", 65554, (int) inviteWaitTimer);
            }

            // ロギング有効設定
            if (this.isRemoteParamChanged("param_log_recording", ConfigAccessor.GROUP_NAME, ConfigKeys.LOG_RECORDING, 3))
            {
                boolean logRecording = this.remoteConfig.getBoolean("param_log_recording");
                Logger.debug("FaEventLogger", "logRecording: " + logRecording);

                this.onRemoteConfigLogRecordingChanged(context, logRecording);

                this.settings.setBoolean(ConfigAccessor.GROUP_NAME, ConfigKeys.LOG_RECORDING, logRecording);
            }

            // When the flag is true, push call sync is skipped entirely.
            if (bIsSendPushCallEvent == false)
            {
                // プッシュ着信
                if (this.isRemoteParamChanged("param_incoming_call", "framework", 131098, 3))
                {
                    boolean isPushCallEnabled = this.remoteConfig.getBoolean("param_incoming_call");
                    Logger.debug("FaEventLogger", "isPushCallEnabled: " + isPushCallEnabled);

                    // The push settings are updated first; the confirm flag is then set only when
                    // enabling and not already done, and the timing settings are sent last with
                    // ON_BOOT_FETCH.
                    PushCallUtils.updatePushCallSettings(context, isPushCallEnabled);

                    if ((isPushCallEnabled == true) && (PushCallUtils.isConfirmDone(context) == false))
                    {
                        Logger.debug("FaEventLogger", "setPushCallConfirmDone: true");
                        PushCallUtils.setConfirmDone(context, true);
                    }

                    Logger.debug("FaEventLogger", "RemoteConfig startSendPushCallSettingService");

                    /**
                     * SendPushCallSettingService 起動
                     */
                    PushCallUtils.sendTimingSettings(context, PushCallTiming.ON_BOOT_FETCH.toString());
                }

            }

        }

        Logger.debug("FaEventLogger", "fetchAndApplyRemoteConfigForService end");

    }

    /**
     * At agreed version 2 or more this follows firebaseEnabled. Below 2, analytics is on whenever
     * at least one name is currently permitted by the policy map, and firebaseEnabled is ignored.
     */
    protected boolean isFirebaseAnalyticsEnabled()
    {

        boolean enabled = (this.privacyPolicyAgreementVersion >= 2)
                ? this.firebaseEnabled
                : this.hasAnyValidPolicyVersion();

        Logger.info("FaEventLogger", "isFirebaseAnalyticsEnabled: " + enabled);
        return enabled;
    }

    /**
     * Below version 2 Crashlytics is always off; the performance and remote config checks follow
     * the same pattern.
     */
    protected boolean isFirebaseCrashlyticsEnabled()
    {

        boolean enabled = (this.privacyPolicyAgreementVersion >= 2)
                ? this.firebaseEnabled
                : false;

        Logger.info("FaEventLogger", "isFirebaseCrashlyticsEnabled: " + enabled);
        return enabled;
    }

    protected boolean isFirebasePerformanceMonitorEnabled()
    {

        boolean enabled = (this.privacyPolicyAgreementVersion >= 2)
                ? this.firebaseEnabled
                : false;

        Logger.info("FaEventLogger", "isFirebasePerformanceMonitorEnabled: " + enabled);
        return enabled;
    }

    /**
     * This check also guards both fetch methods, so while the agreed version is below 2 no remote
     * value is ever applied.
     */
    protected boolean isFirebaseRemoteConfigEnabled()
    {

        boolean enabled = (this.privacyPolicyAgreementVersion >= 2)
                ? this.firebaseEnabled
                : false;

        Logger.info("FaEventLogger", "isFirebaseRemoteConfigEnabled: " + enabled);
        return enabled;
    }

    /**
     * Returns true only for remote-sourced values that differ from the local setting. Type 1
     * truncates the remote number to int before comparing, so 3.9 compares as 3; type 3 compares
     * booleans; type 11 compares strings; any other type returns false.
     */
    protected boolean isRemoteParamChanged(String paramName, String fileName, int paramId, int paramType)
    {

        boolean isRemoteParamChanged = false;

        // いずれかの場所で値が設定されている場合
        FirebaseRemoteConfigValue param = this.remoteConfig.getValue(paramName);
        if (param.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE)
        {

            switch (paramType)
            {
                case 1:
                    // paramValue Integer型
                    isRemoteParamChanged = (this.settings.readInt(fileName, paramId) == (int) param.getAsNumber()) ? false : true;
                    break;
                case 3:
                    // paramValue Boolean型
                    isRemoteParamChanged = (this.settings.isEnabledFor(fileName, paramId) == param.getAsBoolean()) ? false : true;
                    break;
                case 11:
                    // paramValue String型
                    isRemoteParamChanged = param.getAsString().equals(this.settings.readString(fileName, paramId)) ? false : true;
                    break;
                default:
                    break;
            }

        }

        return isRemoteParamChanged;
    }

    public void logCallDuration(long callDuration)
    {

        Logger.debug("FaEventLogger", "logCallDuration");

        // Create parameter Bundle

        Bundle params = new Bundle();
        // Only the bucket label is sent, never the raw duration.
        params.putString("param_call_duration", this.formatCallDurationBucket(callDuration));

        // 通話時間
        this.logEvent("event_call_duration", params);

    }

    public void logCallStartTime()
    {

        Logger.debug("FaEventLogger", "logCallStartTime");

        // Create parameter Bundle
        Bundle params = new Bundle();
        // Only the hour is sent, so every call started within the same hour carries the same
        // value.
        params.putString("param_call_start_time", this.formatCurrentHour());

        // 通話時間帯
        this.logEvent("event_call_start_time", params);

    }

    public void logCallTotalDuration(long totalTime)
    {

        Logger.debug("FaEventLogger", "logCallTotalDuration");

        // Create parameter Bundle

        Bundle params = new Bundle();
        // Divides by 1000 and drops the remainder, so 12345 becomes 12, and sends the result as a
        // long rather than a bucket label.
        params.putLong("param_call_total_duration", totalTime / 1000);

        // 総通話時間
        this.logEvent("event_call_total_duration", params);

    }

    /**
     * The hook runs first, then filtering, which may remove keys from the caller's bundle in
     * place. A dropped event is never sent, but the hook has still seen it.
     */
    public void logEvent(String eventName, Bundle params)
    {

        this.onEventLogged(eventName, params);

        if (this.filterEvent(eventName, params))
        {
            return;
        }

        // Reached only when filterEvent returned false.
        this.firebaseAnalytics.logEvent(eventName, params);
    }

    public void logIncomingCount(boolean isSuccess, String netType)
    {

        // Shortcut that always reports Bluetooth as not used.
        this.logIncomingCountDetailed(isSuccess, netType, false);
    }

    public void logIncomingCountDetailed(boolean isSuccess, String netType, boolean isBluetoothUsed)
    {
        Logger.debug("FaEventLogger", "logIncomingCount, networkType=["+netType+"], isBluetoothUsed=["+isBluetoothUsed+"]");

        String successStatus = (isSuccess == true)
                ? "Success"
                : "Failed";

        String useBluetoothStatus = (isBluetoothUsed == true)
                ? "YES"
                : "NO";

        // Create parameter Bundle
        Bundle params = new Bundle();
        // Uses the same bundle layout as the outgoing count event, with the incoming result key in
        // place of the outgoing one.
        params.putString("param_incoming_start_result", successStatus);
        params.putString("param_network_type", netType);
        params.putString("param_use_bluetooth", useBluetoothStatus);

        // 着信開始数
        this.logEvent("event_incoming_count", params);

    }
}
