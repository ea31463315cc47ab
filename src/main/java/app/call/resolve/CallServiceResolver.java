/*
 * Serves as an abstract base class for per-build call behaviour: subclasses override the hooks
 * they need, and most hooks here return null, false or an empty string, or do nothing. The
 * concrete logic follows a few paths. One turns a typed or percent-escaped number into a dialable
 * string through three lookup tables. Others build the ongoing-call notification, set or clear
 * lock-screen window flags, and decide whether to bring the call activity forward. That decision
 * and the incoming-notification broadcasts share state through SpitzApplication globals: slot 16
 * holds the CallContext, and slot 15 holds the Boolean heads-up flag, which
 * sendIncomingNotification sets and notifyCallEnded and checkCallActivityBoot clear.
 */
package app.call.resolve;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.client.CallActivity;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallInfoProvider;

import app.call.CallControl;
import app.call.events.CallContext;
import app.call.events.CallHandler;
import app.call.view.CallIntents;
import app.calling.ActivityHelper;
import app.calling.CallNotifier;

import app.callback.AppIoException;
import app.log2.CommonDialogFragment;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.log2.PreferenceReader;
import app.media.AudioEngine;
import app.media.MediaSession;

import notification.NotificationBuilder;

import app.sip.InviteRequest;
import sip.SipRequest;

import app.uri.CallTarget;
import p5.SipUri;

import locator.ServiceLocator;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import framework.ConfigProvider;
import config.SelectionNames;

/**
 * Subclasses must implement convertNumber, buildUri, resolveDisplayName, resolvePhoneAccount and
 * startCall. startCall is also what handleIncomingCall and lookupCallInfo run to fill a call
 * record.
 */
public abstract class CallServiceResolver {
    /**
     * Reads the CallContext from global slot 16 and does nothing when that slot is empty, so
     * callers need no null check of their own.
     */
    private void setCallContextActive(boolean z) {
        CallContext callContext = (CallContext) SpitzApplication.getGlobal(16);
        if (callContext != null) {
            callContext.setActive(z);
        }
    }

    public Class<?> getAlertActivityClass() {
        return null;
    }

    private void startCallActivity(Context context) {
        context.startActivity(createCallActivityIntent(context));
    }

    public Class<?> getCallActivityClass() {
        return null;
    }

    /**
     * The target class comes from getCallActivityClass, which is null here unless a subclass
     * overrides it; startCallActivity launches exactly this intent.
     */
    public Intent createCallActivityIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, getCallActivityClass());
        intent.addFlags(335544320);
        return intent;
    }

    /**
     * Ignores the context and returns a bare intent carrying only the CallIntents.actionBind
     * action, with no component or package set.
     */
    public Intent createDialIntent(Context context) {
        return new Intent(CallIntents.actionBind);
    }

    public Class<?> getDialerClass() {
        return null;
    }

    public Class<?> getForegroundClass() {
        return null;
    }

    public Class<?> getHeadsUpClass() {
        return null;
    }

    public Class<?> getInCallClass() {
        return null;
    }

    public Class<?> getBootActivityClass() {
        return null;
    }

    public Class<?> getWebPhoneBookActivityClass() {
        return null;
    }

    public Class<?> getLockScreenClass() {
        return null;
    }

    public Class<?> getMissedCallClass() {
        return null;
    }

    public Class<?> getRecordActivityClass() {
        return null;
    }

    public Class<?> getSettingsClass() {
        return null;
    }

    public Class<?> getWidgetClass() {
        return null;
    }

    /**
     * True only when a CallContext is stored and reports ready; checkCallActivityBoot uses this as
     * its last gate before launching.
     */
    private boolean isCallContextReady() {
        CallContext callContext = (CallContext) SpitzApplication.getGlobal(16);
        return callContext != null && callContext.isReady();
    }

    public Intent createBootIntent(Context context) {
        return null;
    }

    public Intent createCallIntent(Context context) {
        return createCallActivityIntent(context);
    }

    public Intent createEmptyIntent(Context context) {
        return new Intent();
    }

    /**
     * Null-safe: a null intent or a null action gives false, because each comparison calls equals
     * on the constant rather than on the action. It accepts the app's own call action and the
     * platform CALL and CALL_PRIVILEGED actions.
     */
    public boolean isCallAction(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        return CallIntents.actionCall.equals(action) || "android.intent.action.CALL".equals(action) || "android.intent.action.CALL_PRIVILEGED".equals(action);
    }

    /**
     * False only for a null intent with a non-null bundle; e.g. (intent, null) gives true, (null,
     * null) gives true, (null, bundle) gives false.
     */
    public boolean isValidIntent(Intent intent, Bundle bundle) {
        return intent != null || bundle == null;
    }

    public boolean canShowCallUi(Context context) {
        return true;
    }

    /**
     * Lets the activity show over the keyguard and turn the screen on, and keeps the screen on
     * while its window is visible. clearLockScreenFlags undoes exactly these three settings, so
     * changes here must be mirrored there.
     */
    public void showOnLockScreen(String str, Window window, Activity activity, boolean z) {
        activity.setShowWhenLocked(true);
        activity.setTurnScreenOn(true);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.info(str, "setWindowFlags");
    }

    /**
     * Reverses showOnLockScreen step for step; leaving any one of the three set would keep the
     * window over the lock screen or the screen awake after the call.
     */
    public void clearLockScreenFlags(String str, Window window, Activity activity) {
        activity.setShowWhenLocked(false);
        activity.setTurnScreenOn(false);
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.info(str, "clearWindowFlags");
    }

    public Intent createNotificationIntent(Context context) {
        return null;
    }

    public Dialog createDialog(Activity activity, CallInfo callInfo, CommonDialogFragment commonDialogFragment) {
        return null;
    }

    public abstract String convertNumber(String str);

    /**
     * The default of 16 ignores the number; toDialableNumber passes the already-filtered number,
     * so an override can vary the limit per number.
     */
    public int getMaxLength(String str) {
        return 16;
    }

    public String adjustNumber(String str) {
        return str;
    }

    public BigDecimal calculateCharge(Context context, HashMap<String, Object> hashMap, long j, long j2) {
        return null;
    }

    public HashMap<String, Object> getCallDetails(Context context, String str, String str2) {
        return null;
    }

    public void onActivityFinish(Activity activity) {
    }

    public String buildCallMessage(Context context, boolean z, int i, String dbState) {
        return null;
    }

    public ArrayList<String[]> getAccountList(Context context) {
        return null;
    }

    public String getAccountName(Context context) {
        return null;
    }

    public String getCallLabel(Object callInfo) {
        return null;
    }

    public Calendar getCalendarEvent(Context context, Calendar calendar) {
        return null;
    }

    public String getHistoryLabel(Context context, long id) {
        return null;
    }

    /**
     * Delegates to getPrefix, whose default is an empty string, so no prefix is added unless a
     * subclass overrides getPrefix.
     */
    public String resolvePrefix(Context ctx, String prefix) {
        return getPrefix(ctx, prefix);
    }

    public ArrayList<String[]> getContactList(Context context, String str) {
        return null;
    }

    public String getContactName(Context context, long callProvider) {
        return null;
    }

    public String getContactLabel(Context context, long j) {
        return null;
    }

    public Uri getContentUri(Context context, CallInfo callInfo) {
        return null;
    }

    public ArrayList<Long> getCursorIdList(Context context, Cursor cursor) {
        return null;
    }

    public ArrayList<Long> getCursorIds(Context context, Cursor cursor) {
        return null;
    }

    public String getDefaultNumber(Context context) {
        return null;
    }

    public String getPrefix(Context context, String str) {
        return "";
    }

    public String getRingtone(Context context) {
        return null;
    }

    public String getUserAgent(Context context) {
        return null;
    }

    public String getCallTitle(Activity activity, long j) {
        return null;
    }

    public InetAddress getLocalAddress(Context context) {
        return null;
    }

    /**
     * Every failure path returns 1: a key resource id of 0 or below, no stored value, or a value
     * that is not an int. For example "3" gives 3 and "abc" gives 1. A parsed zero or negative
     * value is returned as it is, without clamping.
     */
    public int getRetryCount(Context context) {
        int keyRes = CallbackBridge.StringIds.retryCountKey();
        if (keyRes <= 0) {
            return 1;
        }
        // The preference is looked up by the text of the string resource, not by the resource id
        // itself.
        String value = PreferenceReader.getValue(context.getString(keyRes));
        if (value == null) {
            return 1;
        }
        try {
            return Integer.valueOf(value).intValue();
        } catch (NumberFormatException unused) {
            return 1;
        }
    }

    public boolean handleCallResult(CallTarget target, boolean z) {
        return false;
    }

    public boolean isAirplaneMode(Context context) {
        return false;
    }

    public boolean isBlocked(Context context, String str) {
        return false;
    }

    /**
     * Same null-then-query pattern as isCallContextReady; with no CallContext stored, the answer
     * is false.
     */
    public boolean isCallAvailable() {
        CallContext callContext = (CallContext) SpitzApplication.getGlobal(16);
        return callContext != null && callContext.isAvailable();
    }

    /**
     * The cancel broadcast goes out first, then slot 15 is cleared, so checkCallActivityBoot no
     * longer takes its heads-up branch.
     */
    public void notifyCallEnded(Context context) {
        // setPackage limits delivery to receivers inside this app's own package.
        context.sendBroadcast(new Intent(CallIntents.actionCancelIncomingNotification).setPackage(context.getPackageName()));
        setHeadsUpActive(false);
    }

    public boolean isCursorValid(Context context, Cursor cursor) {
        return false;
    }

    public boolean isDualSim(Context context) {
        return true;
    }

    public boolean isEmergencyNumber(Context context, String str) {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isMergeSupported() {
        return false;
    }

    /**
     * Creates the record for an incoming call, lets startCall fill it from the INVITE, then stores
     * it through the provider in ServiceLocator slot 8 and tells observers.
     */
    public void handleIncomingCall(Context context, CallControl callControl, InviteRequest req, SipRequest resp) {
        CallInfo callInfo = new CallInfo(3);
        // The date is stamped before startCall, so the subclass already sees a dated record.
        callInfo.setDate(System.currentTimeMillis());
        startCall(context, callControl, req, callInfo, resp);
        ((CallInfoProvider) ServiceLocator.get(8)).insert(context, callInfo);
        // Runs after the insert, so listeners that reload see the new call already present.
        CallNotifier.notifyChanged(context);
    }

    public boolean isMuted(Context context, CallInfo callInfo) {
        return false;
    }

    public boolean isNetworkAvailable() {
        return false;
    }

    public boolean isPermissionGranted(Context context) {
        return false;
    }

    public boolean isRestricted(Context context, String str) {
        return false;
    }

    public boolean isRoaming(Context context) {
        return false;
    }

    /**
     * Receivers read the boolean under "phone.state"; like the other broadcasts here, delivery is
     * restricted to this app's package.
     */
    public void sendPhoneStateBroadcast(Context context, boolean z) {
        Intent intent = new Intent(CallIntents.actionBusy);
        intent.putExtra("phone.state", z);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public boolean isValidNumber(String str) {
        return false;
    }

    public void onActivityShown(Activity activity) {
    }

    public void onBootCompleted(Context context) {
    }

    public void onCallDurationUpdated(CallInfo callInfo, long j, long j2) {
    }

    public void onCallNotified(Context context, String str) {
    }

    public void onCallRecorded(Context context, String str, String str2, String str3, long j) {
    }

    public void onCallServiceAttached(CallContext callService) {
    }

    public void onCallServiceDetached(CallContext callService) {
    }

    public void onCallServiceReady(CallContext callService) {
    }

    public void onCallServiceState(CallContext callService, int state) {
    }

    public void onCallServiceStopped(CallContext callService) {
    }

    public void onCallStateChanged(Context context, CallInfo callInfo, boolean z, boolean z2) {
    }

    public void onContactUpdated(Context context, CallTarget target) {
    }

    public void onDisplayNameChanged(Context context, String str) {
    }

    public void onMessageReceived(Context context, String str) {
    }

    public void onRegistered(Context context, CallControl callControl) {
    }

    public void onScreenStateChanged(Activity activity, boolean z) {
    }

    public void onScreenToggled(Context context, boolean z) {
    }

    public void onServiceBound(Activity activity, AudioEngine audioEngine, Handler handler, int id) {
    }

    public void onStartCall(Context context) {
    }

    public void onStatusChanged(MediaSession session, MediaSession status) {
    }

    public boolean shouldPlayRingtone(Context context, CallInfo callInfo) {
        return false;
    }

    public boolean shouldRetry(Context context, Object o) {
        return false;
    }

    public boolean shouldSkipCall(Context context, String str) {
        return false;
    }

    public String formatNumber(String str) {
        return null;
    }

    public String getNormalizedCode(String str) {
        return null;
    }

    public JSONObject fillJson(Context context, JSONObject object, @NonNull Bundle bundle) {
        return object;
    }

    public CallHandler createCallHandler(Service service) {
        return null;
    }

    /**
     * Writes the Boolean that checkCallActivityBoot reads back from slot 15, and logs every change
     * of it.
     */
    protected void setHeadsUpActive(boolean z) {
        Logger.debug("CallServiceResolver(spitz)", "setHeadsUpNotificationActive:HEADS_UP_NOTIFICATION_IS_ACTIVE: " + z);
        SpitzApplication.setGlobal(15, z);
    }

    public void setSubtitleText(TextView view, String str) {
    }

    public void setTextViewText(TextView view, String str) {
    }

    /**
     * Reads config key 65542 and falls back to 65544 only when the first read yields -1; a -1 from
     * the fallback is still passed to toSelectionName. An AppIoException from either read is
     * printed and ends in an empty string instead of propagating.
     */
    public String getCallLogKey(ConfigProvider provider) {
        String str = "";
        try {
            int code = provider.getInt(65542);
            if (-1 == code) {
                code = provider.getInt(65544);
            }
            return SelectionNames.toSelectionName(code);
        } catch (AppIoException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Builds the ongoing call notification. The text shows the name if given, otherwise a label for the
     * special number codes "-1", "-2" and "-3", otherwise the number itself.
     */
    public Notification createCallNotification(Context context, String name, String number) {
        String text;
        // A non-null name wins even when the number is one of the special codes.
        if (name != null) {
            text = MessageFormat.format(context.getString(CallbackBridge.StringIds.notificationText()), name);
        } else if ("-1".equals(number)) {
            text = MessageFormat.format(context.getString(CallbackBridge.StringIds.notificationText()),
                    context.getString(CallbackBridge.StringIds.withheldNumberLabel()));
        } else if ("-2".equals(number)) {
            text = MessageFormat.format(context.getString(CallbackBridge.StringIds.notificationText()),
                    context.getString(CallbackBridge.StringIds.restrictedNumberLabel()));
        } else if ("-3".equals(number)) {
            text = MessageFormat.format(context.getString(CallbackBridge.StringIds.notificationText()),
                    context.getString(CallbackBridge.StringIds.unavailableNumberLabel()));
        } else {
            text = MessageFormat.format(context.getString(CallbackBridge.StringIds.notificationText()), number);
        }
        // Uses request code 0 with FLAG_IMMUTABLE, so the system cannot fill in or change the
        // intent that createNotificationIntent supplies.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, createNotificationIntent(context), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = NotificationBuilder.build(context, CallbackBridge.DrawableIds.notificationIcon(), text,
                context.getString(CallbackBridge.StringIds.notificationTitle()), text, pendingIntent);
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away while the call
        // lasts; OR-ing keeps any flags the builder already set.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    public Notification createForegroundNotification(Context context) {
        return null;
    }

    /**
     * Returns true only when it has started the call activity. It requires Android 10 or later,
     * and returns false when the context is itself a CallActivity, so the activity is not launched
     * from within itself.
     */
    public boolean checkCallActivityBoot(Context context) {
        Logger.info("CallServiceResolver(spitz)", "checkCallActivityBoot activity: " + context.getClass().getSimpleName());
        if (!DeviceProfile.isAndroid10OrLater(context)) return false;
        if (context instanceof CallActivity) return false;
        // Slot 15 must hold a Boolean, because unboxing a missing value would throw. When the flag
        // is set, it is cleared before the launch so a later check does not take this branch
        // again, and no availability or readiness check is made.
        if (((Boolean) SpitzApplication.getGlobal(15)).booleanValue()) {
            Logger.info("CallServiceResolver(spitz)", "HEADS_UP_NOTIFICATION_IS_ACTIVE : true");
            setHeadsUpActive(false);
            setCallContextActive(false);
            startCallActivity(context);
        } else {
            // Without a heads-up, a true Boolean in slot 3 blocks the launch, and so does an
            // unavailable or not-ready CallContext. For example, available but not ready returns
            // false and starts nothing.
            if (((Boolean) SpitzApplication.getGlobal(3)).booleanValue()) return false;
            if (!isCallAvailable()) return false;
            if (!isCallContextReady()) return false;
            // Both branches mark the CallContext inactive before starting the activity.
            setCallContextActive(false);
            startCallActivity(context);
        }
        return true;
    }

    public abstract Uri buildUri(String number, Context context);

    public abstract String resolveDisplayName(Context context, String str);

    public abstract SipUri resolvePhoneAccount(String number, SipUri uri, SipUri uri2);

    /**
     * The Notification travels as an extra under "extra.incoming_notification" to receivers in
     * this package; the heads-up flag is set only after the broadcast has been sent.
     */
    public void sendIncomingNotification(Context context, Notification notification) {
        context.sendBroadcast(new Intent(CallIntents.actionIncomingNotification).putExtra("extra.incoming_notification", notification).setPackage(context.getPackageName()));
        setHeadsUpActive(true);
    }

    public abstract void startCall(Context context, CallControl callControl, InviteRequest req, CallInfo info, SipRequest resp);

    /*
     * Lookup tables for {@link #toDialableNumber(String)}: letters to keypad digits,
     * percent escapes to characters, and full-width digits and symbols to ASCII.
     */
    private final char[][] keypadTable = {
        {'a', '2'}, {'b', '2'}, {'c', '2'},
        {'A', '2'}, {'B', '2'}, {'C', '2'},
        {0xFF41, '2'}, {0xFF42, '2'}, {0xFF43, '2'},
        {0xFF21, '2'}, {0xFF22, '2'}, {0xFF23, '2'},
        {'d', '3'}, {'e', '3'}, {'f', '3'}, {'D', '3'}, {'E', '3'}, {'F', '3'},
        {0xFF44, '3'}, {0xFF45, '3'}, {0xFF46, '3'}, {0xFF24, '3'}, {0xFF25, '3'}, {0xFF26, '3'},
        {'g', '4'}, {'h', '4'}, {'i', '4'}, {'G', '4'}, {'H', '4'}, {'I', '4'},
        {0xFF47, '4'}, {0xFF48, '4'}, {0xFF49, '4'}, {0xFF27, '4'}, {0xFF28, '4'}, {0xFF29, '4'},
        {'j', '5'}, {'k', '5'}, {'l', '5'}, {'J', '5'}, {'K', '5'}, {'L', '5'},
        {0xFF4A, '5'}, {0xFF4B, '5'}, {0xFF4C, '5'}, {0xFF2A, '5'}, {0xFF2B, '5'}, {0xFF2C, '5'},
        {'m', '6'}, {'n', '6'}, {'o', '6'}, {'M', '6'}, {'N', '6'}, {'O', '6'},
        {0xFF4D, '6'}, {0xFF4E, '6'}, {0xFF4F, '6'}, {0xFF2D, '6'}, {0xFF2E, '6'}, {0xFF2F, '6'},
        {'p', '7'}, {'q', '7'}, {'r', '7'}, {'s', '7'}, {'P', '7'}, {'Q', '7'}, {'R', '7'}, {'S', '7'},
        {0xFF50, '7'}, {0xFF51, '7'}, {0xFF52, '7'}, {0xFF53, '7'}, {0xFF30, '7'}, {0xFF31, '7'}, {0xFF32, '7'}, {0xFF33, '7'},
        {'t', '8'}, {'u', '8'}, {'v', '8'}, {'T', '8'}, {'U', '8'}, {'V', '8'},
        {0xFF54, '8'}, {0xFF55, '8'}, {0xFF56, '8'}, {0xFF34, '8'}, {0xFF35, '8'}, {0xFF36, '8'},
        {'w', '9'}, {'x', '9'}, {'y', '9'}, {'z', '9'}, {'W', '9'}, {'X', '9'}, {'Y', '9'}, {'Z', '9'},
        {0xFF57, '9'}, {0xFF58, '9'}, {0xFF59, '9'}, {0xFF5A, '9'}, {0xFF37, '9'}, {0xFF38, '9'}, {0xFF39, '9'}, {0xFF3A, '9'}
    };

    /**
     * Rows are applied one after another with String.replace, which replaces every occurrence and
     * is case-sensitive, so a lower-case escape such as "%2b" is left untouched. The first three
     * rows map to an empty string and so delete those escapes. Many rows yield full-width
     * characters, which fullWidthTable and keypadTable convert in later steps.
     */
    private final String[][] urlEscapeTable = {
        {"%0A", ""}, {"%0D", ""}, {"%20", ""}, {"%2B", "+"},
        {"%23", "#"}, {"%2C", ","}, {"%EF%BC%83", "＃"}, {"%E2%99%AF", "♯"},
        {"%EF%BC%8A", "＊"}, {"%EF%BC%8B", "＋"}, {"%EF%BC%8D", "－"}, {"%EF%BC%90", "０"},
        {"%EF%BC%91", "１"}, {"%EF%BC%92", "２"}, {"%EF%BC%93", "３"}, {"%EF%BC%94", "４"},
        {"%EF%BC%95", "５"}, {"%EF%BC%96", "６"}, {"%EF%BC%97", "７"}, {"%EF%BC%98", "８"},
        {"%EF%BC%99", "９"}, {"%EF%BC%A1", "Ａ"}, {"%EF%BC%A2", "Ｂ"}, {"%EF%BC%A3", "Ｃ"},
        {"%EF%BC%A4", "Ｄ"}, {"%EF%BC%A5", "Ｅ"}, {"%EF%BC%A6", "Ｆ"}, {"%EF%BC%A7", "Ｇ"},
        {"%EF%BC%A8", "Ｈ"}, {"%EF%BC%A9", "Ｉ"}, {"%EF%BC%AA", "Ｊ"}, {"%EF%BC%AB", "Ｋ"},
        {"%EF%BC%AC", "Ｌ"}, {"%EF%BC%AD", "Ｍ"}, {"%EF%BC%AE", "Ｎ"}, {"%EF%BC%AF", "Ｏ"},
        {"%EF%BC%B0", "Ｐ"}, {"%EF%BC%B1", "Ｑ"}, {"%EF%BC%B2", "Ｒ"}, {"%EF%BC%B3", "Ｓ"},
        {"%EF%BC%B4", "Ｔ"}, {"%EF%BC%B5", "Ｕ"}, {"%EF%BC%B6", "Ｖ"}, {"%EF%BC%B7", "Ｗ"},
        {"%EF%BC%B8", "Ｘ"}, {"%EF%BC%B9", "Ｙ"}, {"%EF%BC%BA", "Ｚ"}, {"%EF%BD%81", "ａ"},
        {"%EF%BD%82", "ｂ"}, {"%EF%BD%83", "ｃ"}, {"%EF%BD%84", "ｄ"}, {"%EF%BD%85", "ｅ"},
        {"%EF%BD%86", "ｆ"}, {"%EF%BD%87", "ｇ"}, {"%EF%BD%88", "ｈ"}, {"%EF%BD%89", "ｉ"},
        {"%EF%BD%8A", "ｊ"}, {"%EF%BD%8B", "ｋ"}, {"%EF%BD%8C", "ｌ"}, {"%EF%BD%8D", "ｍ"},
        {"%EF%BD%8E", "ｎ"}, {"%EF%BD%8F", "ｏ"}, {"%EF%BD%90", "ｐ"}, {"%EF%BD%91", "ｑ"},
        {"%EF%BD%92", "ｒ"}, {"%EF%BD%93", "ｓ"}, {"%EF%BD%94", "ｔ"}, {"%EF%BD%95", "ｕ"},
        {"%EF%BD%96", "ｖ"}, {"%EF%BD%97", "ｗ"}, {"%EF%BD%98", "ｘ"}, {"%EF%BD%99", "ｙ"},
        {"%EF%BD%9A", "ｚ"}
    };

    /**
     * Covers only full-width symbols and digits; full-width letters pass through here and are left
     * to keypadTable. It runs after urlEscapeTable, e.g. "%EF%BC%91" first becomes "１", then "1".
     */
    private final String[][] fullWidthTable = {
        {"＃", "#"}, {"♯", "#"}, {"＊", "*"}, {"＋", "+"},
        {"－", "-"}, {"０", "0"}, {"１", "1"}, {"２", "2"},
        {"３", "3"}, {"４", "4"}, {"５", "5"}, {"６", "6"},
        {"７", "7"}, {"８", "8"}, {"９", "9"}
    };

    /**
     * Decodes percent escapes, converts full-width digits and symbols to ASCII, maps letters to
     * keypad digits, keeps the dialable characters and truncates to the maximum length.
     */
    public String toDialableNumber(String number) {
        // Decoding must come before normalizing, because escapes decode into full-width characters
        // that the next step converts. A null number throws from String.replace, and an empty one
        // gives an empty result.
        String num = decodePercentEscapes(number);
        num = normalizeFullWidth(num);

        StringBuilder sb = new StringBuilder();
        // Worked example: "５%20ab" loses "%20" to give "５ab", normalizes to "5ab", then a and b
        // map to '2' to give "522", which then passes through the dialable filter and the length
        // cap.
        for (int i = 0, n = num.length(); i < n; ++i) {
            char ch = num.charAt(i);
            // Linear scan where the first row whose character matches exactly wins; characters
            // absent from the table go on unchanged to the filter.
            for (int j = 0; j < keypadTable.length; ++j) {
                if (ch == keypadTable[j][0]) {
                    ch = keypadTable[j][1];
                    break;
                }
            }
            // Characters rejected by ActivityHelper.isDialableChar are dropped rather than
            // replaced, so the result can be shorter than the input.
            if (ActivityHelper.isDialableChar(ch)) {
                sb.append(ch);
            }
        }
        num = sb.toString();

        // Truncation comes after filtering, so the limit counts only kept characters; with the
        // default 16, a 20-character result keeps its first 16.
        if (getMaxLength(num) < num.length()) {
            num = num.substring(0, getMaxLength(num));
        }
        return num;
    }

    /**
     * Public, so callers can decode escapes alone, without keypad mapping, filtering or
     * truncation.
     */
    public String decodePercentEscapes(String number) {
        String num = number;
        for (int i = 0; i < urlEscapeTable.length; ++i) {
            num = num.replace(urlEscapeTable[i][0], urlEscapeTable[i][1]);
        }
        return num;
    }

    /**
     * Only toDialableNumber calls this, after decodePercentEscapes has run.
     */
    private String normalizeFullWidth(String number) {
        String num = number;
        for (int i = 0; i < fullWidthTable.length; ++i) {
            num = num.replace(fullWidthTable[i][0], fullWidthTable[i][1]);
        }
        return num;
    }

    /**
     * The short name of the network type the framework reports (65542), as getCallLogKey gives it.
     */
    public String getRawNumber(ConfigProvider provider) {
        // Delegates to getCallLogKey(ConfigProvider), so it has the same fallback key and returns
        // an empty string on AppIoException.
        return getCallLogKey(provider);
    }

    public Intent createSettingsIntent(Context context) {
        Class<?> settings = getSettingsClass();
        // Returns null when getSettingsClass gives none, which is the default, so callers must
        // check before starting it.
        return settings != null ? new Intent(context, settings) : null;
    }

    /**
     * True for the intent the ongoing-call notification opens (createNotificationIntent).
     */
    public boolean isNotificationIntent(Intent intent) {
        // Needs both the MAIN action and the LAUNCHER category; a null intent gives false.
        return intent != null && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * The ringtone chosen for the current call's number (getContentUri), or null without a call.
     */
    public Uri getRingtoneUri(Context context, String callId) {
        // Returns null when slot 16 holds no CallContext or that context has no current call info;
        // otherwise it returns getContentUri's result, which is null by default.
        CallContext callContext = (CallContext) SpitzApplication.getGlobal(16);
        if (callContext == null || callContext.getCallInfo() == null) {
            return null;
        }
        return getContentUri(context, callContext.getCallInfo());
    }

    // The forms below are the names other classes call; each hands on to the member it names.

    public String resolveName(Context context, String number) { return resolveDisplayName(context, number); }

    /**
     * Takes two hops, through lookupDisplayName and then to resolveDisplayName.
     */
    public String lookupContactName(Context context, String number) { return lookupDisplayName(context, number); }

    /**
     * The InviteRequest handed to startCall is taken from the request itself, so the same
     * SipRequest supplies both startCall's invite and its last argument.
     */
    public void lookupCallInfo(Context context, CallControl control, String callId, CallInfo info, SipRequest request) { startCall(context, control, request.getCaller(), info, request); }

    /**
     * An outgoing call started for the voice mail box: its intent carries the DTMF sending mode.
     */
    public boolean isVoiceMailIntent(Intent intent) {
        // Only the presence of the extra is checked, not its value.
        return intent != null && intent.hasExtra("voice_mail_call_mode");
    }

    /**
     * Type 2 becomes true and every other type false; e.g. type 1 with any cause gives the message
     * built for false.
     */
    public String getFailureMessage(Context context, int type, int cause, String reason) { return buildCallMessage(context, type == 2, cause, reason); }

    public String lookupDisplayName(Context context, String number) { return resolveDisplayName(context, number); }

    public String normalizeNumber(String number) { return getNormalizedCode(number); }

    public String toCallNumber(String number) { return adjustNumber(number); }

    /**
     * Shares its name with getCallLogKey(ConfigProvider) but takes a different path, through
     * getHistoryLabel, which is null by default.
     */
    public String getCallLogKey(Context context, long mills) { return getHistoryLabel(context, mills); }

    public Class<?> getLogActivityClass() { return getAlertActivityClass(); }

    public Class<?> getInitialSettingAccountClass() { return getForegroundClass(); }

    public JSONObject appendExtras(Context context, JSONObject object, @NonNull Bundle bundle) { return fillJson(context, object, bundle); }

    public void attachWindow(String tag, Window window, Activity activity, boolean flag) { showOnLockScreen(tag, window, activity, flag); }

    public boolean canHold(Context context, CallInfo callInfo) { return shouldPlayRingtone(context, callInfo); }

    public boolean needsEndDialog(Context context, CallInfo callInfo) { return isMuted(context, callInfo); }

    public boolean hasAudioRoute(Context context) { return isAirplaneMode(context); }

    /**
     * Passes a null Context, so an override of isDualSim must not use its context argument on this
     * path; the default ignores it and returns true.
     */
    public boolean showsLinePrefix() { return isDualSim(null); }

    public String getLinePrefix(Context context, String callType) { return getPrefix(context, callType); }

    public String getNamePrefix(Context context, String callType) { return getPrefix(context, callType); }

    public boolean isObserverEnabled() { return isEnabled(); }

    public Intent createLaunchIntent(Context context) { return createNotificationIntent(context); }

    /**
     * The argument order flips here: number comes before name, while createCallNotification takes
     * name first.
     */
    public Notification createNotification(Context context, String number, String name) { return createCallNotification(context, name, number); }

    public CallHandler createNotificationHelper(Service service) { return createCallHandler(service); }

    /**
     * Arguments go to getCallDetails by position; findChargeRecord below reaches the same method
     * the same way.
     */
    public HashMap<String, Object> getCallParams(Context context, String carrier, String plan) { return getCallDetails(context, carrier, plan); }

    public HashMap<String, Object> findChargeRecord(Context context, String number, String code) { return getCallDetails(context, number, code); }

    public ArrayList<Long> getWaitingContactIds(Context context, Cursor cursor) { return getCursorIds(context, cursor); }

    public boolean hasWaitingCall(Context context, Cursor cursor) { return isCursorValid(context, cursor); }

    public void prepareCall(Activity activity, boolean flag) { onScreenStateChanged(activity, flag); }

    public void applyState(Context context, String state) { onMessageReceived(context, state); }

    /**
     * All six of these Object getters route to getCallLabel, so overriding getCallLabel changes
     * every one of them together.
     */
    public String getState(Object screen) { return getCallLabel(screen); }

    public String getStoredState(Object screen) { return getCallLabel(screen); }

    public String getCallLogTag(Object screen) { return getCallLabel(screen); }

    public String getIncomingNumber(Object screen) { return getCallLabel(screen); }

    public String getPendingMessage(Object screen) { return getCallLabel(screen); }

    public String resolveSource(Object screen) { return getCallLabel(screen); }

    /**
     * An SDP-stage callback delivered through onRegistered, with the same context and control.
     */
    public void onCreatingSdp(Context context, CallControl callControl) { onRegistered(context, callControl); }

    /**
     * The local and remote sessions reach onStatusChanged in this order, as its first and second
     * parameters.
     */
    public void onNegotiatingSdp(MediaSession local, MediaSession remote) { onStatusChanged(local, remote); }
}
