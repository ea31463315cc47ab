/*
 * Decides how an incoming call is announced and keeps the per-call state behind that announcement.
 * On Android 10 or later, when the call activity is not visible, startCallInProgress builds a
 * notification with tap, accept and decline intents and sends it through getNotifier(); otherwise
 * it opens the incoming-call activity. Subclasses supply prepareNotification and
 * buildNotification, and both notification paths read the callerName and contactPhoto fields.
 * Contact lookups go through queryContact, which feeds ringtone choice and photo loading. A
 * media-retry flag set through setMediaReady is consumed when call resources stop.
 */
package app.call.ui;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.velnofen.esound.EsEngineJni;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.CallbackBridge.DrawableIds;
import com.altaria.android.ims.call.CallbackBridge.StringIds;

import app.call.CallControl;
import app.call.CallHandle;
import app.call.events.CallController;
import app.call.events.CallHandler;
import app.call.events.HoldActiveState;
import app.call.events.OnlineActiveState;
import app.call.resolve.CallServiceResolver;
import app.call.view.CallIntents;
import app.calling.ActivityHelper;
import app.calling.CallLogProvider;
import app.analytics2.FirebaseEventLogger;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.network.NetworkChecker;

/**
 * 着信通知の状態を管理する着信処理
 * <p>
 * 着信画面が表示されていなければ、応答・拒否のアクション付きの着信通知を出します。
 * 表示されていれば、着信画面を開きます。
 */
public abstract class IncomingCallNotifier extends CallController {
    private static final String TAG = "CallActivity#Call";

    /**
     * True only while the incoming call is shown as a notification; both paths in
     * startCallInProgress that open the activity instead leave it false.
     */
    private boolean notificationActive = false;
    /**
     * Holds the CallInfo that buildCallerName last read; resetNotificationState clears it.
     */
    private CallInfo callInfo2 = null;
    /**
     * Title and ticker for both notification builders; cleared to "" at the start of each incoming
     * call, so it stays empty unless prepareNotification or a caller of setCallerName fills it.
     */
    private String callerName = "";
    private Bitmap contactPhoto = null;
    private boolean usesDisplayName = false;
    /**
     * Set through setMediaReady; while true and the mic permission is granted, retryStartMedia
     * restarts media once on connection 0.
     */
    private boolean mediaRetryPending = false;

    public IncomingCallNotifier(Service parent, Handler handler, CallHandler.Listeners listeners) {
        super(parent, handler, listeners);
    }

    private void retryStartMedia() {
        // All three conditions must hold: a pending retry, the mic permission, and an online or
        // held state. Otherwise the flag stays set for a later stop.
        if (isMediaRetryPending() && ((CallHandler) getHandler()).hasMicPermission()) {
            Logger.i(TAG, "doRetryStartMedia");
            if (getState() instanceof OnlineActiveState || getState() instanceof HoldActiveState) {
                final CallHandle handle = getConnection(0);
                if (handle != null) {
                    handle.startMedia();
                    // Passing false clears the pending flag, so the restart happens once per
                    // request.
                    setMediaReady(false);
                }
            }
        }
    }

    private Bitmap decodePhotoBitmap(final long contactId, final long photoId) {
        // A null result means no permission, a failed query or no row; BitmapFactory also returns
        // null for bytes it cannot decode.
        final byte[] data = loadPhotoBytes(photoId);
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private byte[] loadPhotoBytes(final long photoId) {
        // Without READ_CONTACTS the provider is never queried.
        if (!hasContactsPermission(getParent())) {
            return null;
        }

        Logger.d(TAG, "getPhotoData: photoId=[" + photoId + "]");
        final Uri uri = ContentUris.withAppendedId(CallLogProvider.PHOTO_URI, photoId);

        final Cursor cursor;

        // Query failures are logged and turned into null, so a missing photo never interrupts call
        // handling.
        try {
            cursor =
                    getParent()
                            .getContentResolver()
                            .query(
                                    uri,
                                    new String[] {CallLogProvider.PHOTO_DATA_COLUMN},
                                    null,
                                    null,
                                    null);
        } catch (Exception e) {
            Logger.e(TAG, "getPhotoDataQuery:Exception = " + e);
            return null;
        }
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // Only the photo data column is requested, so index 0 is that blob.
                return cursor.getBlob(0);
            } else {
                Logger.i(TAG, "Index 0 requested, with a size of 0");
                return null;
            }
        } catch (Exception e) {
            Logger.e(TAG, "Photo load failed.", e);
            return null;
        } finally {
            // Closes the cursor on every path after it was obtained, including a failed read.
            cursor.close();
        }
    }

    private boolean hasContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the notification fields to their empty defaults; notificationActive is then set
     * again by whichever path startCallInProgress takes.
     */
    private void resetNotificationState() {
        setNotificationActive(false);
        setCallInfo2(null);
        setCallerName("");
        setContactPhoto(null);
        setUsesDisplayName(false);
    }

    private boolean canMonitorNetwork() {
        // Monitoring is allowed only when data is enabled, a network is available and Wi-Fi is
        // connected; one false check is enough to return false.
        if (!NetworkChecker.isDataEnabled(getParent())) {
            return false;
        }
        if (!NetworkChecker.isNetworkAvailable(getParent())) {
            return false;
        }
        if (!NetworkChecker.isWifiConnected(getParent())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean playRingTone(final int ecode) {
        // Before Android 10 nothing is played and false is returned.
        if (!DeviceProfile.isAndroid10OrLater(getParent())) {
            return false;
        }
        final CallHandle callHandle = getConnection(ecode);
        // The ringtone comes from the first matching contact row; with no permission the cursor is
        // null and the default ringtone is used.
        final Cursor cursor = queryContact(getCallInfo().getNumber());
        String uri;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                uri = cursor.getString(cursor.getColumnIndex(CallLogProvider.RINGTONE_COLUMN));

                // Fall back to the default ringtone when the contact has none
                if (uri == null || uri.length() == 0) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
                }
            } else {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
            }
            return callHandle.playRingtone(uri);
        } finally {
            // The cursor is released even if playRingtone throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public abstract Notification buildNotification(Context context, int smallIconRes,
                                                   CharSequence title, CharSequence message, CharSequence ticker, PendingIntent intent,
                                                   boolean ongoing, int actionIcon1, CharSequence action1, PendingIntent actionIntent1,
                                                   int actionIcon2, CharSequence action2, PendingIntent actionIntent2, Bitmap largeIcon);

    /**
     * 呼び出し元の名前を取得します。
     */
    public String buildCallerName() {
        final CallInfo callInfo = getCallInfo();
        setCallInfo2(callInfo);

        final String displayName;
        final boolean usesDisplayName;
        // A non-empty display name wins; otherwise the formatted number is used. For example, an
        // empty display name gives the prefix for the incoming call type followed by the formatted
        // number, with usesDisplayName false.
        if (!TextUtils.isEmpty(callInfo.getDisplayName())) {
            displayName = callInfo.getDisplayName();
            usesDisplayName = true;
        } else {
            displayName = ActivityHelper.formatNumber(callInfo.getNumber(), null);
            usesDisplayName = false;
        }

        final String callerName = getNotifier().getPrefix(getParent(), callInfo.getIncomingCallType()) + displayName;
        setUsesDisplayName(usesDisplayName);
        return callerName;
    }

    @Override
    public void startCallInProgress() {

        Logger.i(TAG, "showIncomingNotification");

        // The call is marked in progress before the per-call notification fields are cleared,
        // whichever way the call is then announced.
        setCallInProgress(true);
        resetNotificationState();

        if (DeviceProfile.isAndroid10OrLater(getParent())) {

            // When the activity is already on screen it is brought forward instead of posting a
            // notification.
            if (BaseComApplication.isActivityVisible()) {
                setNotificationActive(false);
                startIncomingCallActivity(0);
                return;
            }

            setNotificationActive(true);

            final Intent activateIntent = getNotifier().createCallIntent(getParent());
            // Tapping the body opens the call screen with request code 1000; FLAG_IMMUTABLE keeps
            // the system from altering the intent, and FLAG_ONE_SHOT lets it fire once.
            final PendingIntent activatePendingIntent =
                    PendingIntent.getActivity(
                            getParent().getApplicationContext(),
                            1000,
                            activateIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            final int actionIcon1 = DrawableIds.acceptActionIcon();
            final String action1 = getParent().getString(StringIds.acceptActionLabel());

            final Intent acceptIntent = getNotifier().createCallIntent(getParent());
            // Same target as the tap intent but with the accept action in its extras and a
            // separate request code, 222, so the two PendingIntents stay distinct.
            acceptIntent.putExtra("extra.action", CallIntents.actionAcceptCall);
            final PendingIntent acceptPendingIntent =
                    PendingIntent.getActivity(
                            getParent().getApplicationContext(),
                            222,
                            acceptIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            final int actionIcon2 = DrawableIds.declineActionIcon();
            final String action2 = getParent().getString(StringIds.declineActionLabel());

            final Intent declineIntent = new Intent(CallIntents.actionDeclineCall);
            // Decline is a broadcast, not an activity start, and setPackage limits delivery to
            // this app's own package.
            declineIntent.setPackage(getParent().getPackageName());
            final PendingIntent declinePendingIntent =
                    PendingIntent.getBroadcast(
                            getParent(),
                            111,
                            declineIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // Runs after resetNotificationState, so it is the one hook between the reset and
            // buildNotification that can fill callerName and contactPhoto.
            prepareNotification();
            final String caller = this.callerName;	// not getCallerName: the state layer's CallController overrides it with its status text
            final Notification n =
                    buildNotification(
                            getParent(),
                            DrawableIds.notificationIcon(),
                            caller,
                            getParent().getString(StringIds.incomingCallText()),
                            caller,
                            activatePendingIntent,
                            true,
                            actionIcon1,
                            action1,
                            acceptPendingIntent,
                            actionIcon2,
                            action2,
                            declinePendingIntent,
                            getContactPhoto());

            // Delivery is left to the resolver here, while updateIncomingNotification posts
            // directly through NotificationManager.
            getNotifier().sendIncomingNotification(getParent(), n);
        } else {
            setNotificationActive(false);
            startIncomingCallActivity(0);
        }
    }

    public abstract void prepareNotification();

    public Bitmap getContactPhoto() {
        return contactPhoto;
    }

    protected Cursor queryContact(String number) {
        // Returns null without READ_CONTACTS; otherwise the caller owns the returned cursor and
        // must close it.
        if (hasContactsPermission(getParent())) {
            // Match the number as stored or with '-', ' ', '(' and ')' removed
            return getParent().getContentResolver()
                    .query(
                            CallLogProvider.PHONES_URI,
                            new String[] {
                                    CallLogProvider.CONTACT_ID_COLUMN,
                                    CallLogProvider.PHOTO_ID_COLUMN,
                                    CallLogProvider.DISPLAY_NAME_COLUMN,
                                    CallLogProvider.RINGTONE_COLUMN},
                            CallLogProvider.LOOKUP_COLUMN + "=? OR REPLACE(REPLACE(REPLACE(REPLACE("
                                    + CallLogProvider.LOOKUP_COLUMN + ",'-',''),' ',''),'(',''),')','')=?",
                            new String[] {ActivityHelper.normalizeNumber(getParent(), number), number},
                            "display_name COLLATE LOCALIZED ASC");
        }
        return null;
    }

    public boolean isNotificationActive() {
        return this.notificationActive;
    }

    public Bitmap loadContactPhoto() {
        final Cursor cursor = queryContact(getCallInfo().getNumber());
        // Both ids stay 0 when there is no permission, no cursor or no matching row, which the
        // check below treats as no photo.
        long photoId = 0L;
        long contactId = 0L;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    photoId = cursor.getLong(cursor.getColumnIndex(CallLogProvider.PHOTO_ID_COLUMN));
                    contactId = cursor.getLong(cursor.getColumnIndex(CallLogProvider.CONTACT_ID_COLUMN));
                }
            } finally {
                cursor.close();
            }
        }

        // A zero id in either column means no usable photo, and null is returned without touching
        // the provider again.
        if (contactId != 0L && photoId != 0L) {
            return decodePhotoBitmap(contactId, photoId);
        }
        return null;
    }

    public CallInfo getCallInfo2() {
        return this.callInfo2;
    }

    @Override
    public void setMediaReady(boolean mediaRetryPending) {
        this.mediaRetryPending = mediaRetryPending;
    }

    public String getCallerName() {
        return this.callerName;
    }

    public boolean isMediaRetryPending() {
        return this.mediaRetryPending;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public void setContactPhoto(Bitmap contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    public void setCallInfo2(CallInfo callInfo2) {
        this.callInfo2 = callInfo2;
    }

    public void setUsesDisplayName(boolean usesDisplayName) {
        this.usesDisplayName = usesDisplayName;
    }

    @Override
    protected void initialize() {
        super.initialize();
        // When the device does not support network monitoring, the native alarm is left untouched.
        if (!NetworkChecker.isNwMonitoringSupported(getParent())) {
            return;
        }
        // Passes 1 when monitoring conditions hold and 0 otherwise; a non-zero result code is
        // logged but does not stop initialization.
        final int ecode = EsEngineJni.setNwMonitoringAlarm(canMonitorNetwork() ? 1 : 0);
        if (ecode != 0) {
            Logger.e(TAG, "failed to call setNwMonitoringAlarm: ecode=[" + ecode + "]");
        }
    }

    public void updateIncomingNotification() {

        Logger.i(TAG, "updateIncomingNotification");

        // No update is posted while the call activity is visible; unlike startCallInProgress, the
        // Android version is not checked here.
        if (BaseComApplication.isActivityVisible()) {
            return;
        }

        final Intent activateIntent = getNotifier().createCallIntent(getParent());
        // Request codes 1000, 222 and 111 match those used in startCallInProgress, so the rebuilt
        // intents carry the same PendingIntent identities as the first notification.
        final PendingIntent activatePendingIntent = PendingIntent.getActivity(getParent().getApplicationContext(), 1000, activateIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        final int actionIcon1 = DrawableIds.acceptActionIcon();
        final String action1 = getParent().getString(StringIds.acceptActionLabel());
        final Intent acceptIntent = getNotifier().createCallIntent(getParent());
        acceptIntent.putExtra("extra.action", CallIntents.actionAcceptCall);
        final PendingIntent acceptPendingIntent = PendingIntent.getActivity(getParent().getApplicationContext(), 222, acceptIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        final int actionIcon2 = DrawableIds.declineActionIcon();
        final String action2 = getParent().getString(StringIds.declineActionLabel());
        final Intent declineIntent = new Intent(CallIntents.actionDeclineCall).setPackage(getParent().getPackageName());
        final PendingIntent declinePendingIntent = PendingIntent.getBroadcast(getParent(), 111, declineIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        final String caller = this.callerName;	// not getCallerName: the state layer's CallController overrides it with its status text
        final Notification n = buildNotification(getParent(), DrawableIds.notificationIcon(), caller, getParent().getString(StringIds.incomingCallText()), caller, activatePendingIntent, true, actionIcon1, action1, acceptPendingIntent, actionIcon2, action2, declinePendingIntent, getContactPhoto());
        final NotificationManager manager = (NotificationManager) getParent().getSystemService("notification");
        // Posts under the fixed id 4102; a notification already shown under that id is replaced
        // rather than duplicated.
        manager.notify(4102, n);
    }

    public boolean isUsesDisplayName() {
        return this.usesDisplayName;
    }

    @Override
    public boolean onInvited(CallHandle handle) {
        final boolean invited = super.onInvited(handle);
        // Only an invitation that the base class rejects is counted, as an incoming call with the
        // false flag.
        if (!invited) {
            final CallControl control = getCallControl();
            final CallServiceResolver notifier = getNotifier();
            ((BaseComApplication) getParent().getApplicationContext()).getPushHandler()
                    .logIncomingCount(false, notifier.getRawNumber(control.getConfig()));
        }
        return invited;
    }

    @Override
    public void sendCallEvent(CallInfo info) {
        super.sendCallEvent(info);
        final int type = info.getType();
        // Type 3 is always treated as zero duration, so it is counted whatever duration it
        // reports.
        final long duration = type == 3 ? 0L : info.getDuration();
        // Counts only calls that are not currently online and have no positive duration. For
        // example, type 1 with duration 0 is counted as incoming, type 2 with duration 0 as
        // outgoing, and any other type is ignored.
        if (!(getState() instanceof OnlineActiveState) && duration <= 0L) {
            final CallControl control = getCallControl();
            final CallServiceResolver notifier = getNotifier();
            final FirebaseEventLogger recorder =
                    ((BaseComApplication) getParent().getApplicationContext()).getPushHandler();
            if (type != 1 && type != 3) {
                if (type == 2) {
                    recorder.logOutgoingCount(false, notifier.getRawNumber(control.getConfig()));
                }
            } else {
                recorder.logIncomingCount(false, notifier.getRawNumber(control.getConfig()));
            }
        }
    }

    @Override
    protected void stopCallResources() {
        super.stopCallResources();
        // Runs after the base class has released its resources, so a pending media restart is
        // attempted last.
        retryStartMedia();
    }

    public void setNotificationActive(boolean notificationActive) {
        this.notificationActive = notificationActive;
    }
}
