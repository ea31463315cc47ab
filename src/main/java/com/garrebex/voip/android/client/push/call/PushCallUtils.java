/*
 * Gathers the static helpers behind push-call mode. When a Firebase data message with a caller and
 * time arrives, onMessageReceived may wake the screen, logs the delivery delay, inserts a pending
 * call-log record, holds a wake lock for five seconds and starts the IMS service. Setting changes
 * go to the push-call server through SendPushCallSettingService: the send methods build an intent
 * carrying a push_call_timing name and account extras, and sendIntentLocked holds a wake lock
 * until sendSettingCompletedBroadcast fires the completion action. The last SIP id, password,
 * number and fqdn are kept in the _push_call store by storeAccount, then read back and wiped when
 * an account-changed intent is built. Server replies are checked by checkRegistrationResult, and
 * HTTP failures become user-facing strings through getErrorMessage.
 */
package com.garrebex.voip.android.client.push.call;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.CallbackBridge.StringIds;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.client.TurnScreenOnActivity;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.call.provider.CallInfoProvider;
import com.altaria.android.ims.call.provider.CallLogQuery;

import app.analytics2.FirebaseEventLogger;
import app.analytics2.VoipUtils;
import app.calling.CommonUtil;
import common.CursorUtil;
import config.ConfigKeys;
import app.ssl.BaseHttpClient;
import app.ssl.BaseHttpException;
import locator.ServiceLocator;
import registration.RegistrationIdStore;
import app.call.resolve.CallServiceResolver;
import restart.ServiceRestarter;
import app.ims.service.ServiceResolver;
import push.PushCallTiming;
import logging.AppLog;
import app.log2.PreferenceReader;
import app.log2.SdkCompat;
import app.log2.TelephonyUtils;
import app.log2.WakeLockManager;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * Holds no instance state apart from the serverConfigEnabled flag; every member is static, and
 * most take a Context only to reach settings, resources or services.
 */
public class PushCallUtils {
    /**
     * Reads the framework setting stored under this numeric key and returns it unchanged;
     * sendCancelContract sends it as the uuid extra.
     */
    public static String getUuid(Context context) {
        return CommonUtil.getSettingString(context, "framework", 196613);
    }

    /**
     * Joins model, app version, OS name and OS release with slashes; for example model X1, version
     * 2.0, OS name Android and release 11 give X1/2.0/Android/11. A null part, such as a version
     * getAppVersion cannot find, is appended as the text null.
     */
    public static String getUserAgent(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(getDeviceModel(context)).append("/").append(getAppVersion(context));
        builder.append("/").append(getOsName(context)).append("/").append(getOsVersion(context));
        return(builder.toString());
    }

    /**
     * Returns an intent for the given timing carrying the last stored account, and consumes that
     * account: the four values are read first and clearStoredAccount then blanks them, so a second
     * call before storeAccount runs again sends empty strings.
     */
    private static Intent createStoredAccountIntent(Context context, String timing) {
        String sip_id = CursorUtil.getValue(context, DB_FLD_LAST_SIPID, "", "_push_call");
        String sip_pw = CursorUtil.getValue(context, DB_FLD_LAST_SIPPW, "", "_push_call");
        String tel_no = CursorUtil.getValue(context, DB_FLD_LAST_TELNUM, "", "_push_call");
        String fqdn = CursorUtil.getValue(context, DB_FLD_FQDN, "", "_push_call");

        // Clearing must come after the reads above; swapping the order would put empty strings
        // into every extra.
        clearStoredAccount(context);

        Intent intent = createTimingIntent(context, timing);
        intent.putExtra(DB_FLD_LAST_SIPID, sip_id);
        intent.putExtra(DB_FLD_LAST_SIPPW, sip_pw);
        intent.putExtra(DB_FLD_LAST_TELNUM, tel_no);
        // DB_FLD_FQDN is the string fqdn, the very extra key createTimingIntent sets, which is how
        // the stored value takes the place of the current one.
        intent.putExtra(DB_FLD_FQDN, fqdn);

        return intent;
    }

    /**
     * The resource string gives the fallback: Boolean.parseBoolean yields true only for true in
     * any letter case, and anything else gives false. A value saved under DEFAULT_SETTING_ENABLED,
     * when CommonUtil finds one, takes priority.
     */
    public static boolean isDefaultSettingEnabled(Context context) {
        boolean result = Boolean.parseBoolean(context.getString(StringIds.defaultSettingEnabled()));
        return CommonUtil.getDefaultSettingBooleanOrDefault(context, ConfigKeys.DEFAULT_SETTING_ENABLED, result);
    }

    /**
     * Same pattern as isDefaultSettingEnabled, with the OPTIONAL_SETTING_ENABLED key and its own
     * resource default.
     */
    public static boolean isOptionalSettingEnabled(Context context) {
        boolean result = Boolean.parseBoolean(context.getString(StringIds.optionalSettingEnabled()));
        return CommonUtil.getDefaultSettingBooleanOrDefault(context, ConfigKeys.OPTIONAL_SETTING_ENABLED, result);
    }

    /**
     * Reads the flag written by setConfirmDone from the _push_call store, passing false as the
     * default.
     */
    public static boolean isConfirmDone(Context context) {
        return CursorUtil.getValue(context, DB_FLD_CONFIRM_DONE, false, "_push_call");
    }

    /**
     * Looks up this package's versionName; returns null if the package manager cannot find the
     * package, and getUserAgent then shows the text null.
     */
    public static String getAppVersion(Context context) {
        String result = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            result = SdkCompat.getPackageInfo(packageManager, context.getPackageName(), 0).versionName;
        } catch(PackageManager.NameNotFoundException e) {
            result = null;
        }
        return(result);
    }

    /**
     * Fires the completion action that the receiver registered in sendIntentLocked listens for;
     * setPackage limits delivery to this app, matching that not-exported receiver. Whoever
     * finishes a send must call this, or that receiver never releases the wake lock.
     */
    public static void sendSettingCompletedBroadcast(Context context) {
        Intent intent = new Intent(ACTION_PUSH_CALL_SETTING_INTERFACE_COMPLETED).setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Device model, OS name and server host all come from PreferenceReader keyed by a resource
     * string, not from Build.
     */
    public static String getDeviceModel(Context context) {
        return(PreferenceReader.readValue(context.getString(StringIds.deviceModel())));
    }

    /**
     * Maps the cause of a transport failure to a message resource; a missing cause gives the
     * general error. Branch order matters: SSLException and the socket exceptions are IOException
     * subclasses, so they must be tested before the IOException group, where any other IOException
     * ends in the connection-closed message.
     */
    public static String getConnectionErrorMessage(Context context, BaseHttpException e) {
        Throwable cause = e.getCause(); 
        int messageId;
        AppLog.debug("PushCallUtils", "getConnectionErrorMessage: Cause=[" + cause + "]");
        if(null == cause) {
            messageId = StringIds.errorGeneral();
        } else if(cause instanceof SSLException) {
            if(cause instanceof SSLHandshakeException) {
                messageId = StringIds.errorSsl();
            } else if(cause instanceof SSLKeyException) {
                messageId = StringIds.errorSsl();
            } else if(cause instanceof SSLPeerUnverifiedException) {
                messageId = StringIds.errorSsl();
            } else if(cause instanceof SSLProtocolException) {
                messageId = StringIds.errorSsl();
            } else {
                messageId = StringIds.errorSsl();
            }
        } else if(cause instanceof HttpException) {
            messageId = StringIds.errorHttp();
        } else if(cause instanceof ConnectTimeoutException) {
            messageId = StringIds.errorTimeout();
        } else if(cause instanceof IOException) {
            // Each SocketException subtype gives the socket message; SocketTimeoutException is not
            // a SocketException and so reaches the timeout test below.
            if(cause instanceof SocketException) {
                if(cause instanceof BindException) {
                    messageId = StringIds.errorSocket();
                } else if(cause instanceof ConnectException) {
                    messageId = StringIds.errorSocket();
                } else if(cause instanceof NoRouteToHostException) {
                    messageId = StringIds.errorSocket();
                } else if(cause instanceof PortUnreachableException) {
                    messageId = StringIds.errorSocket();
                } else {
                    messageId = StringIds.errorSocket();
                }
            } else if(cause instanceof SocketTimeoutException) {
                messageId = StringIds.errorTimeout();
            } else if(cause instanceof UnknownHostException) {
                messageId = StringIds.errorUnknownHost();
            } else if(cause instanceof ConnectionClosedException) {
                messageId = StringIds.errorConnectionClosed();
            } else if(cause instanceof NoHttpResponseException) {
                // A missing HTTP response counts as a timeout, not as a closed connection.
                messageId = StringIds.errorTimeout();
            } else if(cause instanceof MalformedURLException) {
                messageId = StringIds.errorMalformedUrl();
            } else {
                messageId = StringIds.errorConnectionClosed();
            }
        } else if(cause instanceof URISyntaxException) {
            // URISyntaxException is not an IOException, so it is caught here and shares the
            // malformed-URL text.
            messageId = StringIds.errorMalformedUrl();
        } else {
            messageId = StringIds.errorGeneral();
        }
        String result = context.getString(messageId);
        return(result);
    }

    /**
     * Push-call mode follows the framework setting under this numeric key, with the resource
     * string parsed as the default value.
     */
    public static boolean isPushCallEnabled(Context context) {
        boolean result = Boolean.parseBoolean(context.getString(StringIds.pushCallEnabledDefault()));
        result = CommonUtil.getSettingBooleanOrDefault(context, "framework", 131098, result);
        return(result);
    }

    /**
     * In push call mode the IMS service runs only around calls, so a screen that needs it must
     * start it and wait until it is ready.
     */
    public static boolean isIncompletePushCallMode(Context context) {
        // Returns the push-call setting unchanged.
        return(isPushCallEnabled(context));
    }

    /**
     * Chooses the text by the exception's status: transport failures defer to
     * getConnectionErrorMessage, an error response to getErrorResponseMessage with its HTTP code,
     * and the other listed statuses to fixed messages; an unlisted status falls back to the
     * exception's own message.
     */
    public static String getErrorMessage(Context context, BaseHttpException e) {
        String result = null;
        switch(e.getStatus()) {
        case PROTOCOL_ERROR:
        case IO_ERROR:
            result = getConnectionErrorMessage(context, e);
            break;
        case ERROR_RESP:
            result = getErrorResponseMessage(context, e.getResponseCode());
            break;
        case NO_HEADER:
        case NO_BODY:
        case CRITICAL_ERROR:
            result = context.getString(StringIds.errorHttp());
            break;
        case INVALID_ARGUMENT:
            result = context.getString(StringIds.errorUnknownHost());
            break;
        case APP_ERROR:
            result = context.getString(StringIds.errorApp());
            break;
        case NO_RESP:
            result = context.getString(StringIds.errorTimeout());
            break;
        default:
            result = e.getMessage();
            break;
        }
        return(result);
    }

    /**
     * Examples: 400 gives the bad-request text; 500 or 503 fill the code into the
     * service-unavailable text; 404 or any other code fills it into the generic response-code
     * text.
     */
    public static String getErrorResponseMessage(Context context, int statusCode) {
        AppLog.debug("PushCallUtils", "getErrorResponseMessage: StatusCode=[" + statusCode + "]");
        if(400 == statusCode) {
            return(String.format(context.getString(StringIds.errorBadRequest())));
        }
        if(500 != statusCode && statusCode != 503) {
            return(String.format(context.getString(StringIds.errorResponseCode()), Integer.valueOf(statusCode)));
        }
        return(String.format(context.getString(StringIds.errorServiceUnavailable()), Integer.valueOf(statusCode)));
    }

    /**
     * Writes the flag that isConfirmDone reads back.
     */
    public static void setConfirmDone(Context context, boolean done) {
        CursorUtil.putValue(context, DB_FLD_CONFIRM_DONE, done, "_push_call");
    }

    /**
     * The context is unused; the value comes straight from Build.
     */
    public static String getOsVersion(Context context) {
        return(Build.VERSION.RELEASE);
    }

    /**
     * Saves the new push-call setting, updates the analytics user property to match, and only then
     * restarts the service, after the setting has been written.
     */
    public static void updatePushCallSettings(Context context, boolean enabled) {
        AppLog.debug("PushCallUtils", "update push call settings : " + enabled);

        CommonUtil.setSettingBoolean(context, "framework", 131098, enabled);

        FirebaseEventLogger.setUserPropIncomingCall(context, enabled);

        ServiceRestarter.start(context);
    }

    /**
     * Returns a fixed API level of 30 whatever the context.
     */
    public static int getRequiredApiLevel(Context context) {
        return(30);
    }

    /**
     * Returns the configured server as stored; resolvePushCallServer adds the fallbacks.
     */
    public static String getPushCallServer(Context context) {
        return(CommonUtil.getDefaultSettingString(context, ConfigKeys.PUSH_CALL_SERVER));
    }

    /**
     * Public, static and not final, so any caller can switch resolvePushCallServer between
     * deriving the server from the fqdn and using the bare path; it starts as false.
     */
    public static boolean serverConfigEnabled;

    /**
     * Resolution order: a configured PUSH_CALL_SERVER wins; if it is empty and serverConfigEnabled
     * is set, the account fqdn plus the configured path is used and saved as the server, so later
     * calls return it directly; otherwise the bare path is returned. If the fqdn is empty too,
     * that empty or null fqdn is what comes back.
     */
    public static String resolvePushCallServer(Context context) {
        String result = getPushCallServer(context);
        if(TextUtils.isEmpty(result)) {
            if(serverConfigEnabled) {
                result = getFqdn(context);
                if(!TextUtils.isEmpty(result)) {
                    // The path is appended to the fqdn with no separator added, so any slash must
                    // be part of the configured path.
                    result = result + PreferenceReader.readValue(context.getString(StringIds.pushCallServerPath()));
                    try {
                        // A failure to save is only logged; the derived value is still returned,
                        // and the next call derives it again.
                        CommonUtil.setDefaultSettingString(context, ConfigKeys.PUSH_CALL_SERVER, result);
                    } catch(Exception e) {
                        AppLog.debug("PushCallUtils", "failed to set push call setting server", e);
                    }
                }
            } else {
                result = PreferenceReader.readValue(context.getString(StringIds.pushCallServerPath()));
            }
        }
        return(result);
    }

    /**
     * Wakes the screen for an incoming push by starting TurnScreenOnActivity, but only below
     * Android 10 (Q), only while the device is not interactive, and only for a message with both
     * caller and time.
     */
    public static void turnScreenOnForPush(Context context, RemoteMessage message) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.Q) {
            AppLog.debug(TAG, "TurnScreen abort. OSVersion: " + sdkInt);
            return;
        }

        PowerManager powerManager = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager.isInteractive()) {
            AppLog.debug(TAG, "TurnScreen abort. Interactive");
            return;
        }

        String caller   = null;
        String time     = null;
        if( message           != null ) {
            if( message.getData() != null ){
                caller          = message.getData().get("caller");
                time            = message.getData().get("time");
            }
        }

        if ((!TextUtils.isEmpty(caller)) && (!TextUtils.isEmpty(time))) {
            // Proceeds when VoIP is enabled, or otherwise when no call is already in progress.
            if (VoipUtils.isVoipEnabled(context) || !TelephonyUtils.isInCall2(context)) {
                AppLog.info(TAG, "startTurnScreenOnActivityOnPushCall");
                Intent intent = new Intent(context, TurnScreenOnActivity.class);
                // NEW_TASK is required because the caller passes the application context, not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * These names serve both as field keys in the _push_call store and as extra keys on outgoing
     * intents.
     */
    private static final String DB_FLD_LAST_SIPID = "last_sipid";
    private static final String DB_FLD_LAST_SIPPW = "last_sippw";
    private static final String DB_FLD_LAST_TELNUM = "last_telnum";
    private static final String DB_FLD_FQDN = "fqdn";
    private static final String DB_FLD_CONFIRM_DONE = "is_push_call_confirm_done";

    /**
     * Blanks all four stored account fields with empty strings rather than deleting them.
     */
    public static void clearStoredAccount(Context context) {
        AppLog.debug("PushCallUtils", "clearStoredAccount");
        CursorUtil.putValue(context, DB_FLD_LAST_SIPID, "", "_push_call");
        CursorUtil.putValue(context, DB_FLD_LAST_SIPPW, "", "_push_call");
        CursorUtil.putValue(context, DB_FLD_LAST_TELNUM, "", "_push_call");
        CursorUtil.putValue(context, DB_FLD_FQDN, "", "_push_call");
    }

    /**
     * Every intent this class builds starts here, so each carries push_call_timing and fqdn.
     */
    private static Intent createTimingIntent(Context context, String timing) {
        Intent result = new Intent();
        result.putExtra("push_call_timing", timing);
        // The SIP address (fqdn) of the moment: a SIP_ADDRESS_CHANGED run sends it, and the
        // timings that send another one (account changed, contract cancelled) put theirs over it.
        result.putExtra("fqdn", getFqdn(context));
        return(result);
    }

    /**
     * Saves the account that the next account-changed send will report; nulls become empty strings
     * so this method never writes null, and the fqdn is taken from the current account rather than
     * passed in.
     */
    public static void storeAccount(Context context, String sip_id, String sip_pw, String tel_num) {
        String fcp_fqdn = getFqdn(context);
        if(null == sip_id) {
            sip_id = "";
        }
        if(null == sip_pw) {
            sip_pw = "";
        }
        if(null == tel_num) {
            tel_num = "";
        }
        if(null == fcp_fqdn) {
            fcp_fqdn = "";
        }
        AppLog.debug("PushCallUtils", "store SipId: \"" + sip_id + "\" TelNo: \"" + tel_num + "\" fcpFqdn:" + fcp_fqdn + "\"");
        CursorUtil.putValue(context, DB_FLD_LAST_SIPID, sip_id, "_push_call");
        CursorUtil.putValue(context, DB_FLD_LAST_SIPPW, sip_pw, "_push_call");
        CursorUtil.putValue(context, DB_FLD_LAST_TELNUM, tel_num, "_push_call");
        CursorUtil.putValue(context, DB_FLD_FQDN, fcp_fqdn, "_push_call");
    }

    public static String getServerHost(Context context) {
        return(PreferenceReader.readValue(context.getString(StringIds.serverHost())));
    }

    /**
     * Finds the newest call-log row of type 3, the same type insertPushCallRecord uses, for this
     * number, sorted by date descending, and returns it as a CallInfo only if it is still pending;
     * otherwise null.
     */
    public static CallInfo getLatestPushCallRecord(Context context, String number) {
        CallInfo result = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = CallLogContract.Calls.CONTENT_URI;
        String as[] = null;
        String selection = "type=? AND number=?";
        String args[] = new String[] {
            String.valueOf(3), number
        };
        String sortOrder = "date DESC";
        Cursor cursor = resolver.query(uri, as, selection, args, sortOrder);
        if(null != cursor) {
            // Only the first row is checked: if the newest record for the number is not pending,
            // older pending ones are ignored.
            if(cursor.moveToFirst()) {
                int durationColumn = cursor.getColumnIndex("duration");
                long duration = cursor.getLong(durationColumn);
                // A pending push call record is stored with a duration of -1000
                if(-1000L == (duration * 1000L)) {
                    // The object registered under 9 is cast to CallLogQuery and turns the current
                    // cursor row into a CallInfo.
                    CallLogQuery query = (CallLogQuery) ServiceLocator.getService(9);
                    result = query.cursorToCallInfo(cursor);
                }
            }
            // The cursor is closed on both the found and not-found paths.
            cursor.close();
        }
        AppLog.debug("PushCallUtils", "getLatestPushCallRecord number: " + number + " exists: " + (null != result));
        return(result);
    }

    public static String getOsName(Context context) {
        return(PreferenceReader.readValue(context.getString(StringIds.osName())));
    }

    /**
     * Hands the intent to SendPushCallSettingService.enqueue; the API level is only logged.
     */
    private static void startForegroundServiceCompat(Context context, Intent intent) {
        AppLog.debug("PushCallUtils", "startForegroundServiceCompat: APILevel=[" + Build.VERSION.SDK_INT + "]");
        SendPushCallSettingService.enqueue(context, intent);
    }

    /**
     * Action of the broadcast that ends a send: sendSettingCompletedBroadcast fires it, and the
     * receiver in sendIntentLocked releases the wake lock when it arrives.
     */
    private static final String ACTION_PUSH_CALL_SETTING_INTERFACE_COMPLETED = "action_push_call_setting_interface_completed";

    /**
     * Sends the stored account with the account-changed timing, only when push-call mode is on;
     * building the intent clears the stored account.
     */
    public static void sendAccountChanged(Context context) {
        if (isPushCallEnabled(context)) {
            Intent intent = createAccountChangedIntent(context);
            sendIntentWithLock(context, intent);
        }
    }

    /**
     * Sends a ready-made intent; its own push_call_timing extra is used, read back only for the
     * log.
     */
    public static void sendIntentWithLock(Context context, Intent intent) {
        sendIntentLocked(context, intent, null);
    }

    /**
     * Static synchronized, so calls from any thread run one at a time. If the send wake lock is
     * not held yet, it is acquired and a one-shot receiver is registered on the application
     * context to release it when the completion action arrives; sends made while it is held reuse
     * the existing lock and receiver.
     */
    private static synchronized void sendIntentLocked(Context context, Intent intent, String timing) {
        if (!WakeLockManager.getInstance(context.getApplicationContext())
                .isHeld(APP_TAG_SEND_PUSH_CALL_SETTING, 0)) {
            WakeLockManager.getInstance(context.getApplicationContext())
                    .acquireLimited(APP_TAG_SEND_PUSH_CALL_SETTING, 0, 1);
            Context applicationContext = context.getApplicationContext();
            // Releases the wake lock once the setting service reports completion
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    WakeLockManager.requireInstance().release(APP_TAG_SEND_PUSH_CALL_SETTING, 0);
                    try {
                        // Unregisters from the context passed to onReceive; any exception is only
                        // logged.
                        context.unregisterReceiver(this);
                    } catch (Exception e) {
                        AppLog.warn(TAG, "unregisterReceiver already done: " + e);
                    }
                    AppLog.verbose(TAG, "release wakeLock. sReceiver: " + hashCode() + " context: " + context);
                }
            };
            // Registered on the application context, not the caller's, and RECEIVER_NOT_EXPORTED
            // limits it to broadcasts from this app.
            ContextCompat.registerReceiver(applicationContext, receiver,
                    new IntentFilter(ACTION_PUSH_CALL_SETTING_INTERFACE_COMPLETED),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            AppLog.verbose(TAG, "acquire wakeLock. sReceiver: " + receiver.hashCode()
                    + " context: " + context.getApplicationContext());
        }
        // With no intent, one is built from the timing; with an intent, timing is overwritten from
        // its extra so the log below names it.
        if (null == intent) {
            intent = createTimingIntent(context, timing);
        } else {
            timing = intent.getStringExtra("push_call_timing");
        }
        PushCallUtils.startForegroundServiceCompat(context, intent);

        AppLog.info("PushCallUtils", "startSendPushCallSettingService timing: " + timing);
    }

    private static final String APP_TAG = "PushCallUtils";
    private static final String APP_TAG_SEND_PUSH_CALL_SETTING = "send_push_call_setting_lock";

    public static void sendAccountChangedWithEnd(Context context) {
        if (isPushCallEnabled(context)) {
            Intent intent = createAccountChangedIntent(context);
            // The push_call_notify_if_end extra is set only here, not in sendAccountChanged.
            intent.putExtra("push_call_notify_if_end", true);
            sendIntentWithLock(context, intent);
        }
    }

    /**
     * Sends a bare timing intent carrying only the timing and the current fqdn; unlike the account
     * and contract sends, it does not check isPushCallEnabled.
     */
    public static void sendTimingSettings(Context context, String timing) {
        sendIntentLocked(context, null, timing);
    }

    /**
     * Writes a pending incoming record that getLatestPushCallRecord can later find: type 3,
     * duration -1000 as the pending marker, plus the call type and identifier from the push. The
     * number must not be null, since compareToIgnoreCase on the literal would throw;
     * onMessageReceived calls this only after checking it is not empty.
     */
    private static void insertPushCallRecord(Context context, final String number, long date, final String callType,
                                             final String extraArg) {
        CallInfo vci = new CallInfo(3);
        // Anonymous in any letter case is shown with the resource name and stored with number -2.
        if(0 == "Anonymous".compareToIgnoreCase(number)) {
            vci.setName(context.getText(StringIds.anonymousName()).toString());
            vci.setNumber("-2");
        } else {
            vci.setNumber(number);
        }
        vci.setDate(date);
        vci.setDuration(-1000L);
        vci.setIncomingCallType(callType);
        vci.setCallIdentifier(extraArg);
        CallInfoProvider callInfoProvider = (CallInfoProvider) ServiceLocator.getService(8);
        callInfoProvider.insert(context, vci);
    }

    /**
     * Asks Firebase for the current token; the listener receives the result through the task when
     * it completes.
     */
    public static void requestFcmToken(OnCompleteListener<String> listener) {
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        if(task != null) {
            task.addOnCompleteListener(listener);
        }
    }

    /**
     * Compares the given id with the stored one, treating null as empty on both sides; for example
     * stored null and new abc differ, so the empty old id is removed and abc stored. Identical ids
     * leave the store untouched.
     */
    public static void checkRegistrationIdChanged(Context context, String registrationId) {
        String old = RegistrationIdStore.getRegistrationId(context);
        if(null == registrationId) {
            registrationId = "";
        }
        if(null == old) {
            old = "";
        }
        boolean changed = !registrationId.equals(old);
        AppLog.info("PushCallUtils", "checkRegistrationIdChanged : " + changed);
        AppLog.info("PushCallUtils", "new registrationId = " + registrationId);
        AppLog.info("PushCallUtils", "old registrationId = " + old);
        if(changed) {
            RegistrationIdStore.removeRegistrationId(context, old);
            RegistrationIdStore.storeRegistrationId(context, registrationId);
        }
    }

    /**
     * Returns the stored registration id, or the word nothing when none is stored or the request
     * turns the setting off.
     */
    public static String getRegistrationStatus(Context context, String requestSetting) {
        String registrationId = RegistrationIdStore.getRegistrationId(context);
        String result = registrationId;
        if((TextUtils.isEmpty(registrationId)) || ("off".equals(requestSetting))) {
            result = "nothing";
        }
        return(result);
    }

    /**
     * Validates a server reply to a push-call request. A JSON error, or a missing or wrongly typed
     * regstatus, code or method, raises APP_ERROR. Otherwise the method returns, always with true,
     * only when the reply matches the request; every other outcome throws a PushCallException with
     * the HTTP status, a message and a retry flag.
     */
    public static boolean checkRegistrationResult(Context context, PushCallHttpClient.PushCallResponse resp, String requestSetting, String method) throws BaseHttpException {
        String regstatus = null;
        String code = null;
        String respMethod = null;
        try {
            Object obj = resp.get("regstatus");
            if(obj instanceof String) {
                regstatus = (String) obj;
            }
            obj = resp.get("code");
            // code must arrive as a JSON integer; a code sent as text leaves it null and fails the
            // check below.
            if(obj instanceof Integer) {
                code = String.valueOf((Integer) obj);
            }
            obj = resp.get("method");
            if(obj instanceof String) {
                respMethod = (String) obj;
            }
        } catch(JSONException e) {
            throw new BaseHttpException(BaseHttpClient.ResponseStatus.APP_ERROR);
        }
        if(null == regstatus || null == code || null == respMethod) {
            throw new BaseHttpException(BaseHttpClient.ResponseStatus.APP_ERROR);
        }
        String errMessage = null;
        boolean isCancelled = false;
        boolean retry = false;
        // The register branch needs both the request method and the reply's method to be register;
        // otherwise the get branch applies, and it needs both to be get, or the general error is
        // used.
        if (!"register".equals(method)
                || !"register".equals(respMethod)) {
            if (!"get".equals(method)
                    || !"get".equals(respMethod)) {
                errMessage = context.getString(StringIds.errorGeneral());
            } else if (!"200".equals(code)) {
                if ("500".equals(code)) {
                    errMessage = context.getString(StringIds.errorInternalServer());
                } else {
                    errMessage = context.getString(StringIds.errorRegistration());
                }
            } else if ("on".equals(requestSetting)
                    && "on".equals(regstatus)) {
                isCancelled = true;
            } else if ("off".equals(requestSetting)
                    && "off".equals(regstatus)) {
                isCancelled = true;
            } else if ("on".equals(regstatus)) {
                errMessage = context.getString(StringIds.statusOn());
            } else if ("off".equals(regstatus)) {
                errMessage = context.getString(StringIds.statusOff());
            } else if ("proceeding".equals(regstatus)) {
                errMessage = context.getString(StringIds.statusProceeding());
            } else if ("errorauth".equals(regstatus)) {
                errMessage = context.getString(StringIds.statusErrorAuth());
                retry = true;
            } else if ("error".equals(regstatus)) {
                errMessage = context.getString(StringIds.statusError());
                retry = true;
            } else if ("nothing".equals(regstatus)) {
                errMessage = context.getString(StringIds.statusNothing());
                retry = true;
            } else {
                errMessage = context.getString(StringIds.errorUnknownStatus());
                retry = true;
            }
        } else {
            // For a register, any non-200 code fails without retry, 500 with the internal-server
            // text. With 200, only regstatus nothing counts as success; proceeding fails without
            // retry and every other status fails with retry.
            if (!"200".equals(code)) {
                if ("500".equals(code)) {
                    errMessage = context.getString(StringIds.errorInternalServer());
                } else {
                    errMessage = context.getString(StringIds.errorRegistration());
                }
            } else if ("nothing".equals(regstatus)) {
                isCancelled = true;
            } else if ("on".equals(regstatus)) {
                errMessage = context.getString(StringIds.errorRegistration());
                retry = true;
            } else if ("off".equals(regstatus)) {
                errMessage = context.getString(StringIds.errorRegistration());
                retry = true;
            } else if ("proceeding".equals(regstatus)) {
                errMessage = context.getString(StringIds.statusProceeding());
            } else if ("errorauth".equals(regstatus)) {
                errMessage = context.getString(StringIds.errorRegistration());
                retry = true;
            } else if ("error".equals(regstatus)) {
                errMessage = context.getString(StringIds.errorRegistration());
                retry = true;
            } else {
                errMessage = context.getString(StringIds.errorUnknownStatus());
                retry = true;
            }
        }
        if(!isCancelled) {
            // The exception carries the response's HTTP status code, not the code field from the
            // JSON body.
            int errCode = resp.getStatusCode();
            throw new PushCallException(BaseHttpClient.ResponseStatus.OK, errCode, errMessage, retry);
        }
        return(isCancelled);
    }

    /**
     * The account name from the call service resolver serves as the fqdn everywhere in this class.
     */
    public static String getFqdn(Context context) {
        CallServiceResolver callServiceResolver = (CallServiceResolver)ServiceLocator.getService(2);
        return callServiceResolver.getAccountName(context);
    }

    /**
     * Sends the contract-cancel timing with the current SIP info, uuid and fqdn, only when
     * push-call mode is on; sip_info is null if any of its parts is empty.
     */
    public static void sendCancelContract(Context context) {
        if (isPushCallEnabled(context)) {
            Intent intent = createTimingIntent(context, PushCallTiming.CANCEL_CONTRACT_COMPLETE.name());
            intent.putExtra("sip_info", getSipInfo(context));
            intent.putExtra("uuid", getUuid(context));
            intent.putExtra("fqdn", getFqdn(context));
            sendIntentWithLock(context, intent);
        }
    }

    /**
     * Encrypts with AES/CBC/PKCS5Padding using a key and IV read from preferences, through
     * CommonUtil.encryptToBase64Text.
     */
    public static String encryptString(Context context, String value) {
        String description = PreferenceReader.readValue(context.getString(StringIds.encryptionKey()));
        String iv = PreferenceReader.readValue(context.getString(StringIds.encryptionIv()));
        return (CommonUtil.encryptToBase64Text(description, iv, "AES/CBC/PKCS5Padding", value));
    }

    /**
     * Joins SIP id, password and phone number with commas in that order; returns null if any of
     * them is empty.
     */
    public static String getSipInfo(Context context) {
        String sipId = CommonUtil.getFrameworkSettingString(context);
        String sipPw = CommonUtil.getBeagleSettingString(context);
        String telNo = CommonUtil.getDefaultSettingString(context, ConfigKeys.TELNUM);

        if (TextUtils.isEmpty(sipId) || TextUtils.isEmpty(sipPw) || TextUtils.isEmpty(telNo)) {
            return null;
        }
        return sipId + "," + sipPw + "," + telNo;
    }

    /**
     * Builds the same comma-joined form as getSipInfo from the given values, but without the empty
     * check, and encrypts it; a null part becomes the text null.
     */
    public static String encryptFields(Context context, String sipId, String sipPw, String telNo) {
        return encryptString(context, sipId + "," + sipPw + "," + telNo);
    }

    /**
     * Parses a push timestamp of the form yyyyMMddHHmmss followed by a numeric zone such as +0900
     * into epoch milliseconds; an empty or unparsable string gives -1. Because the pattern
     * includes the zone, the parsed offset decides the instant, and a string without one fails to
     * parse.
     */
    public static long getEpochTime(String timeStr) {
        long localEpochTime = -1;
        Date localDate = null;
        DateFormat localDateFormat = null;

        if(TextUtils.isEmpty(timeStr)) {
            AppLog.warn("PushCallUtils", "Failed to getEpochTime. time is empty string. time=[" + timeStr + "]");
            return(localEpochTime);
        }

        localDateFormat = new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.JAPAN);
        localDateFormat.setTimeZone(TimeZone.getDefault());
        try {
            localDate = localDateFormat.parse(timeStr);
        } catch(ParseException e) {
            AppLog.warn("PushCallUtils", "Failed to getEpochTime. Cannot convert time=[" + timeStr + "] to epochtime.", e);
            localDate = null;
        }
        if(null != localDate) {
            localEpochTime = localDate.getTime();
            AppLog.debug("PushCallUtils", "getEpochTime: (Sting):" + timeStr + " is converted to (long): " + localEpochTime + " date: " + localDate);
        }
        return(localEpochTime);
    }

    /**
     * Copies the current SIP id, password and call number into the _push_call store, only when
     * push-call mode is on, so a later account-changed send can report them.
     */
    public static void storeAccountIfEnabled(Context context) {
        if (isPushCallEnabled(context)) {
            storeAccount(context, CommonUtil.getFrameworkSettingString(context),
                CommonUtil.getBeagleSettingString(context),
                    CommonUtil.getDefaultSettingStringForCall(context));
        }
    }

    private static final String TAG = "PushCallUtils";

    /**
     * Handles a Firebase data message. Messages without caller or time are dropped before any side
     * effect. The screen may be turned on first; then the session is marked active, the delivery
     * delay logged, a pending call-log record inserted, a five-second wake lock taken, and the IMS
     * service started with cause push and the push time.
     */
    public static void onMessageReceived(Context context, RemoteMessage message) {
        String time = null;
        String caller = null;
        String call_type = null;
        String x_call_identifier = null;

        if (message == null) {
            AppLog.warn(TAG, "RemoteMessage is null.");
            return;
        }

        Map<String, String> map = message.getData();
        if (map == null) {
            AppLog.warn(TAG, "map is null.");
            return;
        }

        AppLog.info(TAG, "Message payload: " + map);

        caller = map.get("caller");
        time = map.get("time");
        call_type = map.get("X-Call-Type");
        x_call_identifier = map.get("X-Call-Identifier");

        if (TextUtils.isEmpty(caller) || TextUtils.isEmpty(time)) {
            return;
        }

        Context appContext = context.getApplicationContext();
        turnScreenOnForPush(appContext, message);

        BaseComApplication.setSessionActive(true);
        // An unparsable time yields -1, so the logged delay becomes receiveTime + 1 and the call
        // record is dated -1.
        long pushTime = PushCallUtils.getEpochTime(time);
        long receiveTime = System.currentTimeMillis();
        AppLog.info(TAG, "push call from " + caller + " sended at " + time +
                "(epoch=" + pushTime + "), received at " +
                receiveTime + " diff: " + (receiveTime - pushTime));
        ((BaseComApplication) context.getApplicationContext()).getPushHandler()
                .logIncomingPushDelay(context, receiveTime - pushTime);

        PushCallUtils.insertPushCallRecord(context, caller, pushTime, call_type, x_call_identifier);

        // Keep the device awake for a short while after the push arrives
        WakeLockManager.getInstance(context).acquire(APP_TAG, 0);
        // A fresh Timer per message releases the lock after 5000 ms and then cancels itself,
        // ending its thread.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                WakeLockManager.requireInstance().release(APP_TAG, 0);
                timer.cancel();
            }
        };
        timer.schedule(task, 5000L);

        // An IllegalStateException while creating or starting the service intent is only logged;
        // ServiceRestarter is then skipped, because it follows the start inside the try.
        Intent imsIntent = null;
        try {
            imsIntent = ((ServiceResolver)SpitzApplication.getGlobal(1)).createStartIntent(context);
            imsIntent.putExtra("cause", "push");
            imsIntent.putExtra("push_time", pushTime);
            ((ServiceResolver)SpitzApplication.getGlobal(1)).startForegroundServiceCompat(context, imsIntent);

            ServiceRestarter.start(context);
        } catch( IllegalStateException e ) {
            AppLog.warn(TAG , "failed to start ims service", e);
        }
    }

    /**
     * The account-changed intent carries the stored account and, through
     * createStoredAccountIntent, clears it.
     */
    private static Intent createAccountChangedIntent(Context context) {
        return(createStoredAccountIntent(context, PushCallTiming.ACOUNT_CHANGED.name()));
    }

}
