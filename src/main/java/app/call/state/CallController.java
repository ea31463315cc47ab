/*
 * Runs one call service's call legs on top of IncomingCallNotifier. It keeps a caller-info fetcher
 * per channel, the current and transfer call records, the call result and an optional telecom
 * connection, and it builds the incoming and group-call notifications. The constructor binds to a
 * call-log manager service whose binder arrives later in onServiceConnected, so wpbLogManager
 * stays null until then and notifyCallEvent and releaseResources check for that. Ids of call
 * records written during the call collect in callLogIds, where the bound service reads them
 * through wpbListener and notifyCallEvent empties them, so every access holds the list's lock.
 * States handed to setState are first mapped onto this controller's own variants, and
 * releaseResources undoes the telecom session, the listener registration and the binding.
 */
package app.call.state;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.call.CallHandle;
import app.call.ui.IncomingCallNotifier;
import app.call.events.CallEventAdapter;
import app.call.events.CallHandler;
import app.call.events.CallResult;
import app.call.events.BusConnectedState;
import app.call.events.ChannelGuardedState;
import app.call.events.HeldActiveState;
import app.call.events.HoldActiveState;
import app.call.events.HoldFinishingState;
import app.call.events.HoldStartingState;
import app.call.events.IdleState;
import app.call.events.IncomingAnswerWaitState;
import app.call.events.IncomingBindWaitState;
import app.call.events.IncomingSessionStartState;
import app.call.events.OnlineActiveState;
import app.call.events.HeldActiveState;
import app.call.events.HoldStartingState;
import app.call.events.OutgoingBindingState;
import app.call.events.OutgoingBusConnectedState;
import app.call.events.OutgoingConnectingState;
import app.call.events.OutgoingSessionStartState;
import app.call.events.OutgoingWaitAnswerState;
import app.call.events.OutgoingWaitOnlineState;
import app.call.events.OutgoingWaitSessionState;
import app.call.events.TerminatingBindingState;
import app.call.events.TerminatingDisconnectState;
import app.call.events.TerminatingEndCardState;
import app.calling.ActivityHelper;
import app.calling.CallNotifier;
import app.call.resources.ImsServiceResolver;
import notification.NotificationBuilder;
import resources.ResourceIds;
import app.log2.BackgroundExecutor;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.log2.PreferenceReader;
import app.log2.SdkCompat;
import app.pbx.PbxServiceNumbers;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;
import locator.ServiceLocator;
import sip.SipRequest;
import app.uri.CallTarget;
import p5.SipUri;
import app.sip.uri.TelUri;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.http.IncomeResponderResolver;
import com.garrebex.voip.android.smartpbx.server.CallLogManager;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;
import com.garrebex.voip.android.smartpbx.server.WpbCallLogListener;
import com.garrebex.voip.android.smartpbx.server.WpbException;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.provider.CallInfoProvider;
import com.altaria.android.ims.call.provider.CallInfo;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CallController extends IncomingCallNotifier implements CallContext, GroupCallActions {

    /**
     * Written by both updateStatus and setActive and read by isActive, so whichever of the two
     * runs last decides the value.
     */
    private boolean flag;
    private CallLogManager wpbLogManager;
    private boolean wpbBound;
    /**
     * Caller text stored by updateStatus. getCallerName returns this value, while getStatusText
     * returns the superclass's caller name instead.
     */
    private String description;
    /**
     * Only records the value passed to setMuted; nothing here touches the audio path.
     */
    private boolean muted;
    /**
     * One fetcher slot per channel, indexed by channel number and null while no lookup runs. The
     * size comes from getWpbHandleCount during field initialization, before the constructor body
     * runs, so an override in a subclass runs before that subclass's own fields are set and should
     * return a constant.
     */
    private final CallerInfoFetcher[] wpbHandles = new CallerInfoFetcher[getWpbHandleCount()];

    /**
     * Record ids as strings. The bound service reads them through wpbListener.getNumbers on a
     * binder thread while call code adds to them, so every read and write synchronizes on this
     * list.
     */
    private final List<String> callLogIds = new ArrayList<String>();
    /**
     * Changed only by setDtmfMode, which the voice_mail_call_mode intent extra also reaches; it
     * stays NONE until one of them runs.
     */
    private DtmfSendingMode voiceMailMode = DtmfSendingMode.NONE;
    private CallTarget callTarget;
    private NotificationManager notificationManager;
    private CallInfo currentCallLog;
    private CallInfo transferCallLog;
    private CallResult callResult;
    private SpbxTelecomConnection telecomConnection;
    /**
     * Counts hangUpLocally calls and is returned by getCallCount; notifyCallEvent turns it into
     * the record's bad-network detection time.
     */
    private int retryCount = 0;
    private PowerManager powerManager;

    /**
     * The manager is non-null only between onServiceConnected and onServiceDisconnected.
     * uploadCallLog and releaseResources treat null as not connected.
     */
    private final ServiceConnection wpbServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug("CallActivity#Call", "onServiceConnected");
            // The raw binder is wrapped in the AIDL proxy, and from here on a non-null
            // wpbLogManager counts as connected.
            wpbLogManager = CallLogManager.Stub.asInterface(service);
            try {
                // Registering wpbListener lets the service pull callLogIds through getNumbers. A
                // failure is only logged and the manager stays set, so notifyCallEvent will still
                // try to use it.
                wpbLogManager.registerCallback(wpbListener);
            } catch (RemoteException e) {
                Logger.warnWithCause("CallActivity#Call", "registerListener failed", e);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            Logger.warn("CallActivity#Call", "onServiceDisconnected");
            wpbLogManager = null;
            // The bound flag is cleared before unbinding, so releaseResources later does not
            // unbind a second time.
            wpbBound = false;
            getParent().unbindService(wpbServiceConnection);
        }
    };

    protected CallStateCommon createEventRouter() {
        return new CallStateCommon();
    }

    protected CallUi createUi(Activity activity) {
        // The UI gets this controller as its context and the operation listener taken from the
        // listeners given to the constructor.
        return new CallUi(activity, this, getListener().operationListener);
    }

    protected void initCallResult() {
        // The superclass result is set up first. This class's own CallResult is what getCallResult
        // and getSessionData return, while getCallContext returns the superclass's data.
        super.initCallResult();
        callResult = new CallResult();
    }

    protected int getWpbHandleCount() {
        // Read both when wpbHandles is sized and in indexOfWpbHandle's loop, so the two agree only
        // while this returns the same value each time; with 2, channels 0 and 1 are valid.
        return 2;
    }

    public CallController(Service service, Handler handlerController,
                          CallHandler.Listeners listeners) {
        super(service, handlerController, listeners);
        // Held for isScreenOn, which asks it whether the device is interactive.
        powerManager = (PowerManager) service.getApplicationContext().getSystemService(
                Context.POWER_SERVICE);
        notificationManager = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Without telecom enabled no connection is made, and getSession returns null until
        // setSession supplies one.
        if (ServiceUtil.isTelecomEnabled(getParent())) {
            telecomConnection = new SpbxTelecomConnection(service, this);
        }
        // The resolver comes from the application's global registry and supplies the intent that
        // targets the call-log manager service.
        ImsServiceResolver resolver = (ImsServiceResolver) SpitzApplication.getGlobal(1);
        Intent intent = resolver.createConnectIntent(getParent());
        // Flags 0 leaves out BIND_AUTO_CREATE, so this binding does not start the service;
        // onServiceConnected runs only once that service is running.
        service.bindService(intent, wpbServiceConnection, 0);
        // Set whatever bindService returned, so releaseResources will call unbindService for this
        // connection unless onServiceDisconnected has already cleared the flag.
        wpbBound = true;
    }

    public boolean playRingTone(int ch) {
        boolean isPlay = false;
        // When isAndroid10OrLater is false nothing plays, not even the superclass tone, and false
        // is returned.
        if (DeviceProfile.isAndroid10OrLater(getParent())) {
            CallHandle conn = getConnection(ch);
            Uri uri = getCallHelper().getRingtoneUri(getParent(), getCallId());
            Logger.debug("CallActivity#Call", "playRingTone: uri=[" + uri + "]");
            if (uri != null) {
                // The configured ringtone URI is offered to the channel's connection first. A
                // false result falls back to the superclass tone, and so does a null URI.
                isPlay = conn.playRingtone(uri.toString());
                if (!isPlay) {
                    isPlay = super.playRingTone(ch);
                }
            } else {
                isPlay = super.playRingTone(ch);
            }
        }
        return isPlay;
    }

    public void cancelAllNotifications() {
        // Cancels every notification this manager has posted for the app, not only the call
        // notices.
        notificationManager.cancelAll();
    }

    public void cancelCallNotificationAsync() {
        // The cancel runs on a background thread, so the notice may still be showing when this
        // method returns.
        BackgroundExecutor.runInBackground((BackgroundExecutor.Task2) () -> cancelCallNotification());
    }

    private void cancelCallNotification() {
        CallNotifier.cancel(getParent(), getCallId());
    }


    public void stopWpbRequest() {
        // Does nothing unless web phonebook lookup is enabled. It cancels the fetcher on the
        // current channel and then clears that slot, so prepareNotification or createStream can
        // fill it again.
        if (WpbUtil.isWebPhonebookEnabled(getParent())) {
            CallerInfoFetcher wpbHandle = getStream(getChannel());
            Logger.debug("CallActivity#Call", "stopWpbRequest: wpbHandle=[" + wpbHandle + "]");
            if (wpbHandle != null) {
                wpbHandle.cancel();
                setPriority(getChannel());
            }
        }
    }

    @Override
    public CallInfo createCallInfo(int ch) {
        // Each call makes a fresh record stamped with the current time and makes it the current
        // record for getCallInfo() and getCurrentCallInfo; the earlier record is no longer held
        // here.
        currentCallLog = new CallInfo(ch);
        currentCallLog.setDate(System.currentTimeMillis());
        return currentCallLog;
    }

    @Override
    public Notification buildNotification(Context context, int iconId,
                                                       CharSequence tickerText, CharSequence titleDesc, CharSequence contentText,
                                                       PendingIntent pendingIntent, boolean priority, int acceptIconId,
                                                       CharSequence acceptMessage, PendingIntent acceptIntent, int declineIconId,
                                                       CharSequence declineMessage, PendingIntent declineIntent, Bitmap largeIcon) {
        Logger.info(
                "CallActivity#Call",
                "createIncomingCallNotification: " + "iconId: " + iconId + " ticker: " + tickerText + " title: "
                        + titleDesc + " contextText: " + contentText + " pendingIntent: " + pendingIntent
                        + " priority: " + priority);
        Notification notification;
        // Below Android 12 (S), a compat builder shows a custom RemoteViews layout with its own
        // accept and reject buttons. From S on, the platform CallStyle builds the answer and
        // decline actions itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(ResourceIds.TlsDefaults.getChannelId()));

            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    CallbackBridge.LayoutIds.getCallLayout());
            remoteViews.setOnClickPendingIntent(R.id.sp52_btn_accept, acceptIntent);
            remoteViews.setOnClickPendingIntent(R.id.sp52_btn_reject, declineIntent);
            // The ticker is the ticker template from resources with contentText filled in.
            CharSequence tickerResource = contentText;
            tickerResource = getParent().getString(CallbackBridge.StringIds.getTickerText(),
                    tickerResource);

            // A missing caller bitmap falls back to the default avatar drawable; the newer branch
            // follows the same rule.
            if (largeIcon != null) {
                Logger.info("CallActivity#Call", "createIncomingCallNotification:largeIcon.getByteCount()=["
                        + largeIcon.getByteCount() + "]");
                remoteViews.setImageViewBitmap(R.id.ivLargeIcon, largeIcon);
            } else {
                remoteViews.setImageViewResource(R.id.ivLargeIcon, CallbackBridge.DrawableIds.getDefaultAvatar());
            }
            remoteViews.setTextViewText(R.id.tvTitle,
                    getParent().getString(CallbackBridge.StringIds.getTitleText()));
            remoteViews.setTextViewText(R.id.tvMessage1, contentText);
            builder.setCustomHeadsUpContentView(remoteViews);
            builder.setSmallIcon(iconId);
            builder.setTicker(tickerResource);
            builder.setOngoing(true);
            builder.setWhen(System.currentTimeMillis());
            builder.setShowWhen(true);
            builder.setAutoCancel(true);

            // The same RemoteViews serves as both the heads-up view and the expanded view.
            builder.setCustomBigContentView(remoteViews);

            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setCategory(NotificationCompat.CATEGORY_CALL);

            // The full-screen intent and the content intent both open the call screen; priority is
            // passed on as the full-screen highPriority flag.
            builder.setFullScreenIntent(pendingIntent, priority);
            builder.setContentIntent(pendingIntent);
            builder.setDefaults(Notification.DEFAULT_ALL);

            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            if (Build.VERSION.SDK_INT >= 29) {
                builder.setAllowSystemGeneratedContextualActions(false);
            }
            builder.setForegroundServiceBehavior(
                    Notification.FOREGROUND_SERVICE_IMMEDIATE);
            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(context, context.getString(ResourceIds.TlsDefaults.getChannelId()));
            Person callingPerson;
            Icon callerIcon;
            if (largeIcon != null) {
                callerIcon = Icon.createWithBitmap(largeIcon);
            } else {
                callerIcon = Icon.createWithResource(context, CallbackBridge.DrawableIds.getDefaultAvatar());
            }
            // The caller becomes a Person named with contentText, which CallStyle shows as the
            // party calling.
            callingPerson = new Person.Builder()
                    .setName(contentText)
                    .setIcon(callerIcon)
                    .build();
            builder.setContentIntent(pendingIntent);
            builder.setContentText(getParent().getString(
                    CallbackBridge.StringIds.getTitleText()));
            // forIncomingCall takes the decline intent before the answer intent, so swapping the
            // arguments would swap what the two buttons do.
            builder.setStyle(
                    Notification.CallStyle.forIncomingCall(callingPerson,
                            declineIntent, acceptIntent));
            builder.setSmallIcon(iconId);
            builder.setFullScreenIntent(pendingIntent, priority);
            builder.setAllowSystemGeneratedContextualActions(false);
            builder.setForegroundServiceBehavior(
                    Notification.FOREGROUND_SERVICE_IMMEDIATE);
            builder.setCategory(Notification.CATEGORY_CALL);
            builder.setOngoing(true);
            builder.setAutoCancel(true);
            notification = builder.build();
        }
        return notification;
    }

    public int getDelayByeRequestTimer(CallContext controller) {
        int delay = 0;
        // The delay is read from preferences under a key taken from resources. A missing value or
        // one that is not an integer gives 0: "500" gives 500, while "abc" is caught and gives 0.
        String value = PreferenceReader.getValue(controller.getParent().getString(R.string.defval_delay_bye_req_timer));
        if (value != null) {
            try {
                delay = Integer.valueOf(value);
            } catch (NumberFormatException e) {
            }
        }
        return delay;
    }

    public boolean isMuted() {
        return muted;
    }

    public String getCallerName() {
        return description;
    }

    public boolean isScreenOn() {
        // isInteractive reports whether the device is ready to interact, which is the case while
        // the screen is on.
        return powerManager.isInteractive();
    }

    @Override
    public CallerInfoFetcher getStream(int ch) {
        try {
            // Out-of-range channels, negative ones included, are caught, logged and give null just
            // as an empty slot does. With two slots, ch 2 gives null.
            return wpbHandles[ch];
        } catch (IndexOutOfBoundsException e) {
            Logger.warn("CallActivity#Call", "getWpbHandle invalid channel : ch=" + ch);
        }
        return null;
    }

    @Override
    public void prepareNotification() {
        // Name and photo are set first, so the notice has them even when no web lookup starts.
        setCallerName(buildCallerName());
        setContactPhoto(loadContactPhoto());
        Logger.debug("CallActivity#Call", "getContactNameAndImage: getResolveContactName=[" + isRinging() + "]");
        if (WpbUtil.isWebPhonebookEnabled(getParent())) {
            // A web lookup starts only while the incoming notice is not active, because isRinging
            // reads isNotificationActive.
            if (!isRinging()) {

                CallerInfoFetcher wpbHandle = getStream(0);
                Logger.debug("CallActivity#Call", "getContactNameAndImage: wpbHandle=[" + wpbHandle + "]");
                // Any earlier fetcher on channel 0 is cancelled and its slot cleared before the
                // new one takes the slot, which keeps at most one lookup per channel.
                if (wpbHandle != null) {
                    wpbHandle.cancel();
                    setPriority(0);
                }
                // The new fetcher is built for the current call record and stored in slot 0 before
                // start() begins the lookup.
                CallerInfoFetcher callerInfoFetcher = createStream(0, getCallInfo(), true);
                callerInfoFetcher.start();
            }
        }
    }


    public Bitmap getAvatar() {
        return getContactPhoto();
    }

    @Override
    public boolean isVideoCall() {
        return isUsesDisplayName();
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void updateStatus(boolean isActive, String description) {
        // The same flag also changes through setActive; the description becomes what getCallerName
        // returns.
        flag = isActive;
        this.description = description;
    }

    public SpbxTelecomConnection getSession() {
        return telecomConnection;
    }

    /**
     * The call may go on once the terminal is registered (registration state 1).
     */
    @Override
    public boolean isCallWaiting() {
        // Returns true exactly when getCallControl reports a maximum of one session; any other
        // value, 0 included, gives false.
        if (getCallControl().getMaxSessions() == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getStatusText() {
        return super.getCallerName();
    }

    @Override
    public void setCallInfo(CallInfo callInfo) {
        // The record is saved through the provider registered in the service locator, and then its
        // id joins callLogIds for the bound service to read.
        CallInfoProvider provider = (CallInfoProvider) ServiceLocator.getService(8);
        provider.save(getParent(), callInfo);
        synchronized (callLogIds) {
            callLogIds.add(String.valueOf(callInfo.getId()));
        }
    }

    public CallInfo getCurrentCallInfo() {
        return currentCallLog;
    }

    @Override
    protected void onStart() {
        // The login error shows only when all three WpbUtil checks line up: the service is on, web
        // phonebook is enabled and no login exists. super.onStart runs in every case.
        if (WpbUtil.isPaForSalesforceService(getParent())) {
            if (WpbUtil.isWebPhonebookEnabled(getParent())) {
                if (!WpbUtil.isSalesforceLoggedIn()) {
                    WpbUtil.showSalesforceLoginError(getParent());
                }
            }
        }
        super.onStart();
    }

    @Override
    public void setDtmfMode(DtmfSendingMode mode) {
        voiceMailMode = mode;
    }

    @Override
    public int getCallCount() {
        // The count of hangUpLocally calls made on this controller.
        return retryCount;
    };

    @Override
    public void setSession(SpbxTelecomConnection session) {
        telecomConnection = session;
    }

    @Override
    public CallTarget getCallTarget() {
        return callTarget;
    }

    public DtmfSendingMode getDtmfMode() {
        return voiceMailMode;
    }

    @Override
    public boolean isRinging() {
        // True while the incoming notice is active.
        return isNotificationActive();
    }

    public void addCallLogId(CallInfo callInfo) {
        // Same locked append as in setCallInfo and sendCallEvent, but nothing is saved or
        // reported.
        synchronized (callLogIds) {
            callLogIds.add(String.valueOf(callInfo.getId()));
        }
    };

    public void startOutgoingTimers(CallContext controller) {
        int sendingInvite = 100;
        // Unlike getDelayByeRequestTimer, nothing catches a bad value here: a missing or
        // non-numeric preference throws NumberFormatException to the caller before any timer
        // starts.
        String val = PreferenceReader.getValue(controller.getParent().getString(R.string.defval_outgoing_ready_timer));
        int delaySendInvite = Integer.valueOf(val);
        // Starts timer 100 with the preference value as its delay; releaseTimers cancels the same
        // id.
        controller.startTimer(sendingInvite, 0, delaySendInvite);
    }

    public void resetState() {
        Context context = getParent();
        // Channel 1 holds the group call. Its connection and SIP request must exist here, because
        // both are used without null checks.
        CallHandle conn = getConnection(1);
        SipRequest invite = conn.getSipRequest();
        CallInfo call = new CallInfo(1);
        // Fills the temporary channel-1 record from the INVITE and its Call-ID, without touching
        // currentCallLog.
        getCallHelper().lookupCallInfo(context, null, invite.getCallId(), call, invite);

        String number = call.getNumber();
        String title;
        // The numbers -3, -2 and -1 get fixed titles from resources. Any other number goes through
        // the contact lookup, and then the formatted number if no contact is found.
        if (("-3").equals(number)) {
            title = context.getString(R.string.notify_title_group_from_payphone);
        } else if (("-2").equals(number)) {
            title = context.getString(R.string.notify_title_group_from_unknown);
        } else if (("-1").equals(number)) {
            title = context.getString(R.string.notify_title_group_from_unknown);
        } else {
            title = resolveDisplayName(number);
        }
        // The text names the number in the P-N-RepNo header. When the header is missing or cannot
        // be read, null is passed on to the lookup.
        String ptt = resolveDisplayName(parseRepNumber(invite));
        // To this call service (CallServiceHandler.onStartCommand): a service intent must name it.
        Intent intent2 = new Intent(GROUP_INCOMING_ACCEPT_ACTION).setClass(context, getParent().getClass());
        // Request code 0 with FLAG_UPDATE_CURRENT makes later group calls reuse one PendingIntent
        // with its extras refreshed. FLAG_IMMUTABLE is what Android 12 and later require for
        // pending intents.
        PendingIntent intent = PendingIntent.getService(context, 0, intent2,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = NotificationBuilder.build(context,
                R.drawable.receive_group_call, getParent().getString(R.string.notify_tick_group_call),
                MessageFormat.format(context.getString(R.string.notify_title_group_call),
                        title),
                MessageFormat.format(context.getString(R.string.notify_text_group_call), ptt),
                intent);

        // Plain assignment replaces any flags the builder set, so only the ongoing flag remains
        // and the user cannot swipe the notice away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        // The drawable id doubles as the notification id, and stopCallTimer cancels with that same
        // id, so the two must stay the same.
        notificationManager.notify(R.drawable.receive_group_call, notification);
    }

    private String resolveDisplayName(String number) {
        // A contact name is tried first; when none is found, the number is formatted instead.
        String displayName = getCallHelper().lookupContactName(getParent(), number);
        if (displayName == null) {
            displayName = ActivityHelper.formatNumber(number, null);
        }
        return displayName;
    }

    private String parseRepNumber(SipRequest request) {
        // A missing header returns null quietly. A tel URI gives its number, a SIP URI gives its
        // user part, and any other scheme or a parse failure is logged and gives null.
        String repNumberStr = request.getHeader("P-N-RepNo");
        if (repNumberStr == null) {
            return null;
        }
        String number = null;
        CallTarget target = null;
        try {
            target = CallTarget.parse(repNumberStr);
            if (target.isTel()) {
                number = ((TelUri) target).getNumber();
            } else if (target.isSip()) {
                number = ((SipUri) target).getUser();
            } else {
                Logger.warn("CallActivity#Call", "P-N-RepNo has unknown URI");
            }
        } catch (Exception e) {
            Logger.info("CallActivity#Call", "failed to parse P-N-RepNo header field: " + repNumberStr, e);
        }
        return number;
    }

    public void releaseTimers(CallContext controller) {
        int sendingInvite = 100;
        // Clears timer 100, the one startOutgoingTimers started.
        controller.setTimeout(sendingInvite);
    }

    public void deleteCallInfo(CallInfo callLog) {
        CallInfoProvider provider = (CallInfoProvider) ServiceLocator.getService(8);
        // Removes the record through the same provider that setCallInfo saves with. callLogIds is
        // left as it is, so the deleted id stays listed until notifyCallEvent clears the list.
        provider.delete(getParent(), callLog);
    }

    @Override
    public void notifyCallEvent(CallInfo callInfo) {
        // Each local hang-up adds 4: three hangUpLocally calls give 12.
        callInfo.setBadNetworkDetectionTime(retryCount * 4);
        super.notifyCallEvent(callInfo);
        synchronized (callLogIds) {
            // The superclass reports the record first. Then the id list is emptied, so the
            // service's next getNumbers sees nothing until new records arrive.
            callLogIds.clear();
        }

        // The upload goes ahead only when the manager is connected and call-log sync is enabled:
        // the record is handed to IncomeResponderResolver and the manager's log is cleared. A
        // RemoteException shows error EC9099, and so does an unconnected manager, even when sync
        // is disabled.
        if (wpbLogManager != null) {
            try {
                if (WpbUtil.isCallLogSyncEnabled(getParent())) {
                    IncomeResponderResolver.setPendingCallRecord(callInfo);
                    wpbLogManager.clearCallLog();
                }
            } catch (RemoteException e) {
                Logger.error("CallActivity#Call", "Wpb call log upload failed...", e);
                WpbUtil.showCallLogUploadError(getParent(), WpbException.ErrorCode.EC9099);
            }
        } else {
            Logger.warn("CallActivity#Call", "IWpbCallLogManger not binded...");
            WpbUtil.showCallLogUploadError(getParent(), WpbException.ErrorCode.EC9099);
        }
    }

    @Override
    public boolean canHandleLeg(CallHandle conn) {
        boolean accept = true;
        CallEventAdapter state = getState();
        // The new leg is refused only while the current state matches one of these classes; any
        // other state lets the caller take the leg.
        if ((state instanceof OutgoingBindingState) || (state instanceof OutgoingConnectingState)
                || (state instanceof OutgoingWaitSessionState)
                || (state instanceof OutgoingSessionStartState)
                || (state instanceof OnlineActiveState)
                || (state instanceof TransferFailedState)
                || (state instanceof IncomingAnswerState)
                || (state instanceof TerminateIncomingBindState)
                || (state instanceof TerminateDisconnectingState)
                || (state instanceof IncomingBindWaitingState)
                || (state instanceof AnswerWaitingState)
        ) {
            Logger.notice("CallActivity#Call", "onAccepted: state is busy.");
            // The refused leg gets a listener whose callbacks all do nothing, so its later events
            // have no effect on this controller.
            conn.setListener(new CallHandle.CallListener() {
                @Override
                public void onUnholdingDone(CallHandle connection) {

                }

                @Override
                public void onPendingCleared(CallHandle connection) {

                }

                @Override
                public void onSessionTerminated(CallHandle connection, int state, int rejectCode) {

                }

                @Override
                public void onSessionStarted(CallHandle connection) {

                }

                @Override
                public void onSessionStartFailed(CallHandle connection, int state, String reason) {

                }

                @Override
                public void onUnholdingFailed(CallHandle connection) {

                }

                @Override
                public void onLocalToneStopped(CallHandle connection) {

                }

                @Override
                public void onHoldingFailed(CallHandle connection) {

                }

                @Override
                public void onMediaStarted(CallHandle connection) {

                }

                @Override
                public void onHoldingDone(CallHandle connection) {

                }

                @Override
                public void onSessionStarting(CallHandle connection, int callDirection, String callingId) {

                }

                @Override
                public void onNoHold(CallHandle connection) {

                }

                @Override
                public void onHoldReleased(CallHandle connection) {

                }

                @Override
                public void onHeld(CallHandle connection, boolean isConnected) {

                }

                @Override
                public void onReorderTone(CallHandle connection) {

                }
            });
            try {
                // 486 is the SIP Busy Here response. A failure to send it is ignored and the leg
                // is still refused.
                conn.rejectSession(486);
            } catch (IOException e) {
            }
            accept = false;
        }
        return accept;
    }

    public void releaseResources() {
        if (ServiceUtil.isTelecomEnabled(getParent())) {
            SpbxTelecomConnection session = getSession();
            // The session is ended with its own end reason unless its state is already 6.
            // telecomConnection is dropped in either case, but only when telecom is enabled.
            if (session != null && session.getState() != 6) {
                ServiceUtil.disconnectSession(session, this, session.getEndReason());
            }
            telecomConnection = null;
        }
        // Unregisters the listener so the service no longer calls back into this object; an
        // unconnected manager is only logged.
        if (wpbLogManager != null) {
            try {
                wpbLogManager.unregisterCallback(wpbListener);
            } catch (RemoteException e) {
                Logger.error("CallActivity#Call", "unregisterListener failed...", e);
            }
        } else {
            Logger.warn("CallActivity#Call", "IWpbCallLogManger not binded...");
        }
        // The flag is checked and cleared first, because onServiceDisconnected may already have
        // unbound. A second unbindService on the same connection throws IllegalArgumentException.
        if (wpbBound) {
            wpbBound = false;
            getParent().unbindService(wpbServiceConnection);
        }
        // The superclass is released only after the telecom session and the service binding are
        // gone.
        super.releaseResources();
    }

    public int indexOfWpbHandle(CallerInfoFetcher callerInfoFetcher) {
        for (int i = 0; i < getWpbHandleCount(); i++) {
            // Matches by identity. A null argument matches the first empty slot, so with slot 0
            // empty it returns 0; it returns -1 when no slot holds the fetcher.
            if (callerInfoFetcher == wpbHandles[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public CallResult getCallResult() {
        return callResult;
    }

    @Override
    public void setState(CallEventAdapter next) {
        // Swap shared states for this controller's own variants
        if (!(next instanceof TransferOutgoingState)) {
            if (next instanceof TerminatingEndCardState) {
                next = ConnectingState.getInstance();
            } else if (next instanceof TerminatingDisconnectState) {
                next = OutgoingCallState.getInstance();
            } else if (next instanceof TerminatingBindingState) {
                next = GroupOutgoingState.getInstance();
            } else if (next instanceof HoldStartingState) {
                next = ConnectedCallState.getInstance();
            } else if (next instanceof HoldActiveState) {
                next = HoldingCallState.getInstance();
            } else if (next instanceof HoldFinishingState) {
                next = ConnectingCallState.getInstance();
            } else if (next instanceof HeldActiveState) {
                next = CallConnectedState.getInstance();
            } else if (next instanceof HeldActiveState) {
                next = CallConnectedState.getInstance();
            } else if (next instanceof OnlineActiveState) {
                // Inside the OnlineActiveState branch, the listed classes are kept, some swapped
                // for their getInstance object, and any other online state becomes
                // VoiceMailCallState.
                if (next instanceof TransHoldStartingState) {
                    next = TransHoldStartingState.getInstance();
                } else if (next instanceof TransHoldActiveState) {
                    next = TransHoldActiveState.getInstance();
                } else if (next instanceof TransHoldDtmfState) {
                    next = TransHoldDtmfState.getInstance();
                } else if (next instanceof TransUnholdStartingState) {
                    next = TransUnholdStartingState.getInstance();
                } else if (next instanceof TransferCancelUnholdState) {
                    next = TransferCancelUnholdState.getInstance();
                } else if (next instanceof app.call.state.HoldStartingState) {
                } else if (next instanceof app.call.state.HoldActiveState) {
                } else if (next instanceof TransOnlineActiveState) {
                } else if (next instanceof TransHoldStartingState2) {
                } else if (next instanceof HoldCall2FailedState) {
                } else if (next instanceof TransHoldFinishingState) {
                } else if (next instanceof TransHoldActiveState2) {
                } else {
                    next = VoiceMailCallState.getInstance();
                }
            } else if (next instanceof HoldStartingState) {
                next = ConnectedCallState.getInstance();
            } else if (next instanceof ChannelGuardedState) {
                next = ChannelGuardedState0415.getInstance();
            } else if (next instanceof IncomingSessionStartState) {
                next = ChannelGuardedState0405.getInstance();
            } else if (next instanceof IncomingAnswerState) {
            } else if (next instanceof IncomingAnswerWaitState) {
                next = ChannelGuardedTransferState.getInstance();
            } else if (next instanceof IncomingBindWaitState) {
                next = NotifyingCallState.getInstance();
            } else if (next instanceof OutgoingWaitOnlineState) {
            } else if (next instanceof OutgoingWaitAnswerState) {
                next = ActiveHoldState.getInstance();
            } else if (next instanceof OutgoingSessionStartState) {
                next = ActiveCallState.getInstance();
            } else if (next instanceof OutgoingWaitSessionState) {
                // A subtype of OutgoingConnectingState that stays itself: waits for leading RTP.
            } else if (next instanceof OutgoingConnectingState) {
                next = RegisteredBusState.getInstance();
            } else if (next instanceof OutgoingBusConnectedState) {
                next = OutgoingRegisteringState.getInstance();
            } else if (next instanceof OutgoingBindingState) {
                next = OutgoingCallState2.getInstance();
            } else if (next instanceof BusConnectedState) {
                next = IncomingCallState.getInstance();
            } else if (next instanceof IdleState) {
                next = SpbxIdleState.getInstance();
            }
        }
        // Whatever survives the mapping is what the superclass stores and runs.
        super.setState(next);
    }

    @Override
    public void setCallTarget(CallTarget target) {
        this.callTarget = target;
    }

    @Override
    public CallerInfoFetcher createStream(int ch, CallInfo callLog, boolean start) {
        try {
            // Replaces whatever the slot held without cancelling it, so callers cancel first, as
            // prepareNotification does. The listener comes from casting getListener() to
            // CallServiceHandler.ServiceListeners, so the listeners given to the constructor must
            // be of that type.
            wpbHandles[ch] = new CallerInfoFetcher(getParent(), callLog,
                    ((CallServiceHandler.ServiceListeners) getListener()).wpbListener,
                    start);
            // Returns null for an out-of-range channel, so callers using other channels must check
            // the result.
            return wpbHandles[ch];
        } catch (IndexOutOfBoundsException e) {
            Logger.warn("CallActivity#Call", "createWpbHandle invalid channel : ch=" + ch);
        }
        return null;
    }

    @Override
    public void sendCallEvent(CallInfo callInfo) {
        super.sendCallEvent(callInfo);
        synchronized (callLogIds) {
            // Each reported record's id joins the list that wpbListener serves to the bound
            // service.
            callLogIds.add(String.valueOf(callInfo.getId()));
        }

    }

    @Override
    public void setPriority(int ch) {
        try {
            // Only empties the slot and does not cancel the fetcher; stopWpbRequest and
            // prepareNotification cancel before calling this.
            wpbHandles[ch] = null;
        } catch (IndexOutOfBoundsException e) {
            Logger.warn("CallActivity#Call", "removeWpbHandle invalid channel : ch=" + ch);
        }
    }

    @Override
    public void setSpeakerOn(boolean onOff) {
        super.setSpeakerOn(onOff);
    }

    public boolean isActive() {
        return flag;
    }

    @Override
    public void hangUpLocally() {
        // Never reset here; it grows for the life of this controller.
        retryCount++;
    }

    public boolean isWpbActive() {
        return WpbUtil.isWebPhonebookEnabled(getParent());
    }

    @Override
    public void forwardToUi(Intent intent) {
        // The voice mail mode is applied before the superclass handles the intent, so the mode is
        // already in place when the UI sees it.
        handleVoiceMailIntent(intent);
        super.forwardToUi(intent);
    }

    /**
     * The call's own intent (the voice mail button's call carries its mode) reaches the call only
     * as the service's start intent, never as a new intent of the call screen.
     */
    @Override
    public void startCall(Intent intent) {
        handleVoiceMailIntent(intent);
        super.startCall(intent);
    }

    private void handleVoiceMailIntent(Intent intent) {
        // When the extra is absent the result is null, and the current mode stays as it is.
        DtmfSendingMode mode = SdkCompat.getSerializableExtra(intent, "voice_mail_call_mode",
                DtmfSendingMode.class);
        if (mode != null) {
            setDtmfMode(mode);
        }
    }

    private final WpbCallLogListener.Stub wpbListener = new WpbCallLogListener.Stub() {

        // Callbacks with empty bodies leave the controller unchanged whatever the service reports.
        public void onLogUpdated() {
        }

        public void onLogCleared() {
        }

        public void onLogRefresh() {
        }

        public void onLogEnabled(boolean enabled) {
        }

        public boolean containsNumber(String number) {
            // Always false, whatever the number.
            return false;
        }

        public void getNumbers(List<String> numbers) {
            // The ids are copied into the caller's list under lock; anything already in that list
            // stays.
            synchronized (callLogIds) {
                numbers.addAll(callLogIds);
            }
        }

    };

    /**
     * Channel 0 is the call, channel 1 a second call (group incoming, call waiting or transfer).
     */
    @Override
    protected int getLegCount() {
        return 2;
    }

    /**
     * The current call record, the one createCallInfo made last.
     */
    @Override
    public CallInfo getCallInfo() {
        return currentCallLog;
    }

    /**
     * The main call's result; getCallContext gives the transfer call's.
     */
    @Override
    public CallInfo getCallInfo(int type) {
        // Each call builds a new record through createCallInfo and replaces the current one: after
        // getCallInfo(1), getCallInfo() returns that new channel-1 record.
        return createCallInfo(type);
    }

    @Override
    public CallResult getSessionData() {
        // Returns this class's own result, the one initCallResult created.
        return getCallResult();
    }

    @Override
    public CallResult getCallContext() {
        // Returns the superclass's session data, not this class's callResult.
        return super.getSessionData();
    }

    @Override
    public CallInfo getCallData() {
        return getCallInfo();
    }

    @Override
    public void setCallData(CallInfo callInfo) {
        // Nothing is stored here; the record goes to sendCallEvent, which reports it and adds its
        // id to callLogIds.
        sendCallEvent(callInfo);
    }

    /**
     * A new record for the transfer target, kept apart from the call's own record.
     */
    public CallInfo getTransferCallInfo(int type) {
        // Each call replaces the previous transfer record; setTransferCallInfo can also set one
        // directly.
        transferCallLog = new CallInfo(type);
        transferCallLog.setDate(System.currentTimeMillis());
        return transferCallLog;
    }

    public void setTransferCallInfo(CallInfo callInfo) {
        transferCallLog = callInfo;
    }

    public CallInfo getTransferCallData() {
        return transferCallLog;
    }

    @Override
    public void setMediaState(CallTarget target) {
        setMediaSession(target);
    }

    @Override
    public CallTarget getMediaState() {
        return getMediaSession();
    }

    /**
     * The outgoing call waits for the registration: timer 100 runs until detachCall.
     */
    @Override
    public void attachCall(CallContext current) {
        startOutgoingTimers(current);
    }

    @Override
    public void detachCall(CallContext current) {
        releaseTimers(current);
    }

    /**
     * The delay (ms) before the BYE of a call that others are related to; 0 for none.
     */
    @Override
    public int countRelatedCalls(CallContext current) {
        return getDelayByeRequestTimer(current);
    }

    /**
     * The ringing of a group call ends here (answered, rejected, given up, timed out): its notice,
     * which resetState posts, goes too.
     */
    @Override
    public void stopCallTimer() {
        // The web lookup on the current channel is cancelled before the group notice is removed.
        stopWpbRequest();
        cancelNotification(R.drawable.receive_group_call);
    }

    @Override
    public boolean isConferenceCall() {
        return isWpbActive();
    }

    /**
     * A call to one of the PBX's service codes (pickup, park, call message).
     */
    @Override
    public boolean isOnHold() {
        CallInfo info = getCallInfo();
        // When there is no current record, a null number goes to each of the three checks.
        String number = info != null ? info.getNumber() : null;
        return PbxServiceNumbers.isPickupService(getParent(), number)
                || PbxServiceNumbers.isParkService(getParent(), number)
                || PbxServiceNumbers.isMessageService(getParent(), number);
    }

    @Override
    public void setActive(boolean active) {
        // Writes the same flag as updateStatus, but leaves the description unchanged.
        flag = active;
    }
}
