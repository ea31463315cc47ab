/*
 * Runs one call on behalf of a Service and keeps the resources, flags and notifications that the
 * call-state objects reach through the CallContext methods. The constructor runs initialize(),
 * which sets up the notification manager, the phone-state listener, the broadcast receiver, call
 * control, the IMS service, timers, the wake lock, the leading RTP and the leg array, and starts
 * in IdleState. Only then is the controller registered in ServiceLocator under key 16. startCall
 * dispatches on the intent's action, and setState swaps the current CallEventAdapter. Timer
 * expiries come back through timerListener to listener.timeoutListener. terminateCall unregisters
 * the controller and stops the service, while cleanupCall releases what initialize set up.
 */
package app.call.events;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import app.call.CallControl;
import app.call.CallControlFactory;
import app.call.CallHandle;
import app.call.resolve.AppContext;
import app.call.resolve.CallServiceResolver;
import app.uri.CallTarget;
import app.call.view.CallIntents;
import app.call.view.LeadingRtp;
import app.calling.CallNotifier;
import app.calling.CallingStateMonitor;
import app.contacts.ContactsAccessChecker;
import locator.ServiceLocator;
import app.enabler.EnablerActions;
import app.ims.service.ServiceResolver;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.log2.PermissionUtils;
import app.log2.PreferenceReader;

import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.client.CallActivity;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallInfoProvider;
import com.altaria.android.ims.call.CallbackBridge.StringIds;

import java.io.IOException;

/**
 * PERMISSIONS, which startForegroundNotify reads without a qualifier, has no declaration here and
 * is inherited from one of the implemented interfaces.
 */
public class CallController implements CallContext, RecordPermissions {

    /**
     * Callback with timeout, finish and new-intent events; this class makes the same three calls
     * on listener.timeoutListener.
     */
    public interface CallListener {
        void onTimeout(int state, int value);

        void onFinish();

        void onNewIntent(Intent intent);
    }

    private static final String TAG = "CallActivity#Call";
    /**
     * Stays -1 until setTimerIdValue stores an id; nothing in this class reads it except
     * getTimerId.
     */
    private int timerId = -1;
    private CallUi ui;
    private boolean connected;
    private boolean established;
    /**
     * A latch: setOnlineFlag sets it the first time the call goes online, and no code here clears
     * it.
     */
    private boolean started = false;
    private boolean inCall;
    private Service service;
    private Handler handler;
    private CallingStateMonitor phoneMonitor;
    private CallHandler.Listeners listener;
    private CallInfo callInfo;
    private boolean online;
    private CallStateCommon eventRouter;
    private String callId;
    private CallTimer callTimer;
    private CpuWakeControl wakeLock;
    private CallEventAdapter state;
    private CallResult sessionData;
    private CallControl callControl;
    private CallHandle[] legs;
    private CallTarget mediaSession;
    private NotificationManager notificationManager;
    private ServiceResolver imsService;
    private boolean serviceBound;
    private Intent startIntent;
    private Intent pendingIntent;
    private CallServiceResolver notifier;
    private int startId;
    /**
     * Non-null only while a close task is pending; CloseTimerTask and cancelWaitTimer both test
     * and clear it.
     */
    private Runnable closeTimerTask;
    private boolean running;
    private LeadingRtp busConnection;
    /**
     * Remaining relaunches of the call screen; startIncomingCallActivity loads it from preferences
     * and restartCallActivity counts it down.
     */
    private int retryCount;
    /**
     * Timeout for each launch of the call screen, read from preferences by
     * startIncomingCallActivity and reused by restartCallActivity.
     */
    private int timeoutMs;
    private int currentScreen;
    private CallTarget callTarget;
    private boolean muted;
    private boolean useDefaultRoute;
    private boolean active;
    /**
     * Written by setDisplayNumber and returned by getPhoneNumber; no other code here reads it.
     */
    private String networkType;

    /**
     * The three fields are assigned before initialize(), because initialize reads service, handler
     * and listener.
     */
    public CallController(Service service, Handler handler, CallHandler.Listeners listener) {
        Logger.d(TAG, "create start");
        this.service = service;
        this.handler = handler;
        this.listener = listener;
        initialize();
        setRunning(true);
        // The controller becomes visible to ServiceLocator lookups only after initialize has
        // finished; terminateCall clears this slot by registering null.
        ServiceLocator.register(16, this);
        Logger.d(TAG, "create end");
    }

    private void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void setEstablished(boolean established) {
        this.established = established;
    }

    @Override
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public CallUi getCallUi() {
        return ui;
    }

    @Override
    public boolean isSupportedEvent(int event) {
        // Returns false for every event here; subclasses can override it.
        return false;
    }

    @Override
    public Service getParent() {
        return service;
    }

    /**
     * Posts a CloseTimerTask that ends the call 5000 ms later unless cancelWaitTimer removes it
     * first.
     */
    protected void startWaitTimer() {
        Logger.d(TAG, "startWaitTimer");
        closeTimerTask = new CloseTimerTask();
        handler.postDelayed(closeTimerTask, 5000L);
    }

    @Override
    public void releaseLock() {
        CallNotifier.refresh(service, null);
    }

    @Override
    public int getTimerId() {
        return timerId;
    }

    /**
     * Tears down in order: the running and in-call flags, the incoming notice, the ServiceLocator
     * entry, then the service and the call screen. It does not release receivers, call control,
     * timers or the wake lock; cleanupCall does that.
     */
    @Override
    public void terminateCall() {
        Logger.i(TAG, "finish");
        setRunning(false);
        setCallInProgress(false);
        removeIncomingNotification();
        ServiceLocator.register(16, null);
        service.stopSelf();
        if (ui != null) {
            // Skips finish() when the activity is already finishing, so a second terminate does
            // not finish it twice.
            if (!ui.getActivity().isFinishing()) {
                ui.getActivity().finish();
            }
        }
    }

    /**
     * Relaunches the call screen and re-arms timer 5 while retries remain. For example, after
     * startIncomingCallActivity loads a count of 2, the first two calls relaunch and return true,
     * and the third returns false without relaunching.
     */
    @Override
    public boolean restartCallActivity(int value) {
        Logger.d(TAG, "restartCallActivity retry count=" + retryCount);
        if (retryCount <= 0) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClass(service, CallActivity.class);
        // A Service context needs FLAG_ACTIVITY_NEW_TASK to start an activity; CLEAR_TOP reuses a
        // CallActivity already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        service.startActivity(intent);
        startTimer(5, value, timeoutMs);
        retryCount--;
        return true;
    }

    @Override
    public void startCallIntent(Intent intent) {
        // Only stores the intent for getPendingIntent; handleIntent clears it by passing null.
        pendingIntent = intent;
    }

    @Override
    public boolean isEstablishedState() {
        return established;
    }

    @Override
    public CpuWakeControl getWakeLock() {
        return wakeLock;
    }

    @Override
    public void setOnlineFlag(boolean online) {
        this.online = online;
        if (started == false && online) {
            started = true;
        }
    }

	@Override
    public void setMediaReady(boolean ready) {
    }

    @Override
    public void startCallInProgress() {
        setCallInProgress(true);
    }

    @Override
    public void setCallInfo(CallInfo info) {
        callInfo = info;
    }

    /**
     * Needs setupTimer to have run; callTimer is created in initialize and never set to null here.
     */
    public void cancelTimers() {
        callTimer.cancelAll();
    }

    protected void cancelWaitTimer() {
        Logger.d(TAG, "cancelWaitTimer");
        if (closeTimerTask != null) {
            handler.removeCallbacks(closeTimerTask);
            closeTimerTask = null;
            Logger.d(TAG, "cancelWaitTimer: CloseTask canceled");
        }
    }

    @Override
    public LeadingRtp getBusConnection() {
        return busConnection;
    }

    /**
     * Releases roughly in reverse of initialize. The leading RTP, which was built on callControl's
     * sound engine, is stopped before call control is released. The phone-state listener and the
     * busy broadcast are undone last, matching their registration at the start of initialize.
     */
    protected void cleanupCall() {
        Logger.i(TAG, "cleanup start");
        removeOnlineNotification();
        clearWaitState();
        cancelWaitTimer();
        if (busConnection != null) {
            busConnection.stopLeadingRtp();
            busConnection = null;
        }
        cancelTimers();
        releaseReceiver();
        releaseCallControl();
        releaseWakelock();
        // Slots that no leg has filled are null and are skipped; every other leg gets its session
        // cleaned up.
        for (CallHandle leg : legs) {
            if (leg != null) {
                leg.cleanupSession();
            }
        }
        if (phoneMonitor != null) {
            phoneMonitor.unregisterListener(listener.stateListener);
        }
        notifyClientBusy(false);
        Logger.i(TAG, "cleanup finish");
    }

    /**
     * Empty hook that cleanupCall calls before cancelling the wait timer; subclasses can fill it.
     */
    public void clearWaitState() {
    }

    @Override
    public void scheduleTimer(int startValue, int interval, long timeout) {
        callTimer.restartTimer(startValue, interval, timeout);
    }

    /**
     * Order matters here. notifier must be set before notifyClientBusy(true), callControl before
     * the LeadingRtp that takes its sound engine, and callTimer before anything starts a timer.
     */
    protected void initialize() {
        Logger.d(TAG, "create: start");
        notificationManager = (NotificationManager) getParent().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both globals are fetched by key from the application and cast to their expected types.
        notifier = (CallServiceResolver) SpitzApplication.getGlobal(2);
        imsService = (ServiceResolver) SpitzApplication.getGlobal(1);
        notifyClientBusy(true);
        phoneMonitor = CallingStateMonitor.getInstance();
        phoneMonitor.registerListenerWithCallback(listener.stateListener, false);
        setupReceiver();
        setupCallControl();
        setupImsService();
        setupTimer();
        initCallResult();
        eventRouter = createEventRouter();
        setupWakelock();
        busConnection = new LeadingRtp(service, callControl.getSoundEngine());
        // setState reaches ui only for TerminatingEndCardState, so starting in IdleState is fine
        // while no UI is attached.
        setState(IdleState.getInstance());
        // The leg array is sized by getLegCount(), which is 1 here; a subclass overriding it gets
        // more slots.
        legs = new CallHandle[getLegCount()];
        Logger.d(TAG, "create: end");
    }

    protected CallUi createUi(Activity activity) {
        return new CallUi(activity, this, listener.operationListener);
    }

    @Override
    public String getCallId() {
        return callId;
    }

    protected CallStateCommon createEventRouter() {
        return new CallStateCommon();
    }

    @Override
    public boolean hasTimer(int id) {
        return callTimer.isTimerStarted(id);
    }

    protected CallControl createCallControl(Context context) {
        return CallControl.getInstanceWithFactory(context, new CallControlFactory());
    }

    public CallingStateMonitor getPhoneCallManager() {
        return phoneMonitor;
    }

    /**
     * Searches only the first getLegCount() slots and returns -1 when the leg is absent. With one
     * leg stored in slot 0, passing that leg returns 0. The leg argument must be non-null because
     * equals is called on it.
     */
    public int indexOfLeg(CallHandle leg) {
        for (int i = 0; i < getLegCount(); i++) {
            if (leg.equals(legs[i])) {
                return i;
            }
        }
        return -1;
    }

    protected int getLegCount() {
        return 1;
    }

    @Override
    public boolean isPhoneCallBusy() {
        // Returns the inverse of isPhoneIdle, which is queried twice: once for the log and once
        // for the result.
        Logger.i(TAG, "isPhoneCallBusy: " + !phoneMonitor.isPhoneIdle());
        return !phoneMonitor.isPhoneIdle();
    }

    /**
     * Answers false while an outgoing call waits for its session, or while the phone is busy;
     * otherwise it answers true.
     */
    public boolean isRingingResponse() {
        if (state instanceof OutgoingWaitSessionState) {
            Logger.i(TAG, "isRingingResponse: state is busy.");
            return false;
        }
        return isPhoneCallBusy() ? false : true;
    }

    /**
     * On Android 14 and later, the result is true only if the service's current foreground type is
     * exactly the microphone type, so a combined mask such as microphone plus phone call compares
     * unequal and gives false. Earlier versions always answer true.
     */
    public boolean isStartForeground() {
        boolean result;
        int foregroundType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            foregroundType = getParent().getForegroundServiceType();
            Logger.d(TAG, "isStartForeground ForegroundServiceType=[" + foregroundType + "]");
            result = (ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE == foregroundType);
        } else {
            result = true;
        }
        return (result);
    }

    @Override
    public int getStartId() {
        return startId;
    }

    /**
     * Its number and name fill the notification. A group call answered from its notice has no
     * call info yet when its call screen resumes (GroupIncomingCallState makes it from the
     * screen's intent): nothing is shown then.
     */
    @Override
    public void setOnlineNotification() {
        Logger.d(TAG, "setOnlineNotification");
        CallInfo info = getCallInfo();
        if (info == null) {
            return;
        }
        // Shows the online notice through startForegroundNotify, then drops the incoming-call
        // notice it replaces.
        startForegroundNotify(notifier.createNotification(getParent(), info.getNumber(), info.getName()));
        removeIncomingNotification();
    }

	public boolean canHandleLeg(CallHandle leg) {
		return false;
	}

    @Override
    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    @Override
    public CallInfo getCallInfo() {
        return callInfo;
    }

    @Override
    public void handleIntent(Intent intent) {
        // When the event router reports the intent as handled, the pending intent is cleared and
        // the timeout listener is told to finish.
        if (eventRouter.isIntentHandled(intent)) {
            startCallIntent(null);
            listener.timeoutListener.onFinish();
        }
    }

    /**
     * Calls releaseUi at once; nothing is deferred here.
     */
    protected void releaseUiLater() {
        releaseUi();
    }
    
    /**
     * Stopping the foreground with STOP_FOREGROUND_REMOVE takes away the notice posted with
     * startForeground. Id 4097 is cancelled as well, because startForegroundNotify can post that
     * id as a plain notification.
     */
    @Override
    public void removeOnlineNotification() {
        Logger.d(TAG, "removeOnlineNotification");
        getParent().stopForeground(Service.STOP_FOREGROUND_REMOVE);
        cancelNotification(4097);
        cancelNotification(4099);
        cancelNotification(4100);
        cancelNotification(4101);
        removeIncomingNotification();
    }

    @Override
    public CallTarget getMediaSession() {
        return mediaSession;
    }

    protected void onCleanup() {
        cleanupCall();
    }

    @Override
    public void setLeg(CallHandle leg, int index) {
        legs[index] = leg;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /**
     * An incoming leg is refused while the call is in any of these four outgoing states; in every
     * other state it is accepted untouched.
     */
    @Override
    public boolean onInvited(CallHandle leg) {
        boolean isBlocked = (state instanceof OutgoingBindingState)
                || (state instanceof OutgoingConnectingState)
                || (state instanceof OutgoingWaitSessionState)
                || (state instanceof OutgoingSessionStartState);
        if (isBlocked) {
            Logger.i(TAG, "onInvited: state is busy.");
            // Gives the refused leg a listener whose callbacks all do nothing, so events from its
            // rejection reach no call handler.
            leg.setListener(new CallHandle.CallListener() {
                @Override
                public void onUnholdingDone(CallHandle call) {
                }

                @Override
                public void onSessionStarted(CallHandle call) {
                }

                @Override
                public void onSessionStarting(CallHandle call, int info, String contentType) {
                }

                @Override
                public void onPendingCleared(CallHandle call) {
                }

                @Override
                public void onHeld(CallHandle call, boolean sent) {
                }

                @Override
                public void onUnholdingFailed(CallHandle call) {
                }

                @Override
                public void onSessionStartFailed(CallHandle call, int statusCode, String reason) {
                }

                @Override
                public void onSessionTerminated(CallHandle call, int progress, int sdpMode) {
                }

                @Override
                public void onLocalToneStopped(CallHandle call) {
                }

                @Override
                public void onHoldingFailed(CallHandle call) {
                }

                @Override
                public void onMediaStarted(CallHandle call) {
                }

                @Override
                public void onHoldingDone(CallHandle call) {
                }

                @Override
                public void onNoHold(CallHandle call) {
                }

                @Override
                public void onHoldReleased(CallHandle call) {
                }

                @Override
                public void onReorderTone(CallHandle call) {
                }
            });
            eventRouter.routeInvite(this, leg);
            // An IOException from the reject is ignored; the lock is released and false is
            // returned either way.
            try {
                // 486 Busy Here
                leg.rejectSession(486);
            } catch (IOException ignore) {
            }
            releaseLock();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void sendCallEvent(CallInfo info) {
        // Saves the call info through the provider registered under key 8; notifyCallEvent does
        // exactly the same.
        CallInfoProvider infoProvider = (CallInfoProvider) ServiceLocator.get(8);
        infoProvider.save(service, info);
    }

    /**
     * Drops the intent when no call screen is attached.
     */
    protected void forwardToUi(Intent intent) {
        if (ui != null) {
            ui.onNewIntent(intent);
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Intent getIntent() {
        return startIntent;
    }

    @Override
    public CallEventAdapter getState() {
        return state;
    }

    @Override
    public CallResult getSessionData() {
        return sessionData;
    }

    @Override
    public void setStartIdValue(int value) {
        startId = value;
    }

    /**
     * Needs an attached UI, since ui is dereferenced without a null check; callControl may already
     * be released and is then skipped.
     */
    protected void releaseCallResources() {
        if (callControl != null) {
            callControl.startSound();
        }
        ui.onPauseCall();
    }

    @Override
    public boolean isCallingBusy() {
        Logger.i(TAG, "isCallingBusy: " + phoneMonitor.isNotCalling());
        return phoneMonitor.isNotCalling();
    }

    protected void onStart() {
    }

    /**
     * Entering TerminatingEndCardState calls into ui, so a UI must be attached by the time that
     * state is set.
     */
    @Override
    public void setState(CallEventAdapter newState) {
        Logger.d(TAG, "changeState: " + newState);
        state = newState;
        if (state instanceof TerminatingEndCardState) {
            ui.allowScreenOff();
        }
    }

    /**
     * Like releaseCallResources, this requires ui to be non-null; it also removes the incoming
     * notice.
     */
    protected void stopCallResources() {
        if (callControl != null) {
            callControl.stopSound();
        }
        ui.onResumeCall();
        removeIncomingNotification();
    }

    @Override
    public CallStateCommon getCallFlow() {
        return eventRouter;
    }

    @Override
    public void notifyCallEvent(CallInfo info) {
        CallInfoProvider infoProvider = (CallInfoProvider) ServiceLocator.get(8);
        infoProvider.save(service, info);
    }

    protected void setUiVisible(boolean visible) {
        // No call screen yet while Telecom rings or answers (SpbxTelecomConnection.onStateChanged).
        if (ui != null) {
            ui.onFocusLost(visible);
        }
    }

    @Override
    public boolean isAudioMuted() {
        return running;
    }

    @Override
    public boolean isInCall() {
        return inCall;
    }

    /**
     * Both engine shutdown calls run before the field is cleared, so a second call does nothing.
     */
    protected void releaseCallControl() {
        Logger.d(TAG, "releaseCallControl");
        if (callControl != null) {
            callControl.onDestroy();
            callControl.stopCallEngine();
            callControl = null;
        }
    }

    @Override
    public CallControl getCallControl() {
        return callControl;
    }

    /**
     * One unregister removes the receiver together with all three filters that setupReceiver
     * registered. It returns false only when the exception says the receiver was not registered;
     * any other IllegalArgumentException is swallowed and gives true.
     */
    protected boolean releaseReceiver() {
        Logger.d(TAG, "releaseReceiver");
        try {
            service.unregisterReceiver(listener.callReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                Logger.w(TAG, "releaseEvents: " + e);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isServiceBound() {
        return serviceBound;
    }

    @Override
    public void cancelTimer(int timerId) {
        callTimer.cancelTimer(timerId);
    }

    /**
     * Does nothing without a UI. Otherwise it runs the UI teardown steps in this order, then drops
     * the reference so later ui checks see no screen.
     */
    protected void releaseUi() {
        Logger.d(TAG, "releaseUi");
        if (ui == null) {
            return;
        }
        ui.onPrepare();
        ui.onScreenTurnsOff(false);
        ui.stopSdtTimer(0);
        ui.wakeupScreen(false);
        ui.stopKeypadIfOpen();
        ui.releaseKeypad();
        ui.stopKeyGuard();
        ui.setRingStream();
        ui = null;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void notifyClientBusy(boolean busy) {
        Logger.v(TAG, "notifyClientBusy: " + busy);
        // Sent with true in initialize and with false in cleanupCall.
        notifier.sendPhoneStateBroadcast(service, busy);
    }

    /**
     * Destroys the wake lock and clears the field, so a second call does nothing.
     */
    protected void releaseWakelock() {
        Logger.d(TAG, "releaseWakelock");
        if (wakeLock != null) {
            wakeLock.destroy();
            wakeLock = null;
        }
    }

    @Override
    public void setCallInProgress(boolean inProgress) {
        inCall = inProgress;
    }

    public void removeIncomingNotification() {
        Logger.v(TAG, "removeIncomingNotification");
        notifier.notifyCallEnded(getParent());
    }

    @Override
    public void postNotification(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    /**
     * The intent is stored before the contacts check, so getIntent returns it even when the call
     * is refused.
     */
    @Override
    public void startCall(Intent intent) {
        Logger.d(TAG, "start: intent=" + intent);
        startIntent = intent;
        // With contacts access restricted and no permission granted, dialog 4 is shown if a UI
        // exists, and the method returns before the bus is connected.
        if (ContactsAccessChecker.isRestricted(AppContext.of(service)) && !notifier.isPermissionGranted(service)) {
            Logger.w(TAG, "non contract");
            if (ui != null) {
                ui.showDialogById(4);
            }
            return;
        }
        startBusConnect();
        String action = intent.getAction();
        // Three actions count as outgoing and go to the timeout listener. The enabler start action
        // is incoming and needs nothing more here. Any other action ends the call.
        if (CallIntents.actionCall.equals(action) || Intent.ACTION_CALL.equals(action)
                || "android.intent.action.CALL_PRIVILEGED".equals(action)) {
            Logger.d(TAG, "start: outgoing call");
            listener.timeoutListener.onNewIntent(intent);
        } else if (EnablerActions.startEnablerAction.equals(action)) {
            Logger.d(TAG, "start: incoming call");
        } else {
            Logger.d(TAG, "start: Unknown action");
            terminateCall();
        }
    }

    protected void setupCallControl() {
        Logger.d(TAG, "setupCallControl");
        // Call control is built with the application context, then given the service and handler,
        // then the bus listener.
        callControl = createCallControl(service.getApplicationContext());
        callControl.onCreate(service, handler);
        callControl.setListener(listener.busListener);
    }

    @Override
    public Intent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * A null activity leaves any existing UI as it was.
     */
    protected void attachUi(Activity activity) {
        if (activity != null) {
            ui = createUi(activity);
            setCallInProgress(true);
        }
    }
    
    @Override
    public void startIncomingCallActivity(int value) {
        Logger.v(TAG, "start incoming CallActivity");
        setCallInProgress(true);
        Intent intent;
        // On Android 10 and later the launch intent comes from the notifier; before that an
        // explicit CallActivity intent is built.
        if (DeviceProfile.isAndroid10OrLater(getParent())) {
            intent = notifier.createCallIntent(getParent());
        } else {
            intent = new Intent();
            intent.setClass(service, CallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        service.startActivity(intent);
        // Both preference values must be decimal strings, since Integer.valueOf throws
        // NumberFormatException on null or other text. For example, "3000" and "2" arm timer 5 for
        // 3000 ms and allow restartCallActivity two relaunches.
        int defval_start_call_activity_timeout = Integer.valueOf(PreferenceReader.get(service.getString(StringIds.startCallActivityTimeoutKey())));
        timeoutMs = defval_start_call_activity_timeout;
        Logger.d(TAG, "TIMER_ID_ACTIVITY_BIND defval_start_call_activity_timeout: " + defval_start_call_activity_timeout);
        int defval_start_call_activity_count = Integer.valueOf(PreferenceReader.get(service.getString(StringIds.startCallActivityCountKey())));
        Logger.d(TAG, "TIMER_ID_ACTIVITY_BIND defval_start_call_activity_count: " + defval_start_call_activity_count);
        retryCount = defval_start_call_activity_count;
        startTimer(5, value, defval_start_call_activity_timeout);
    }

    @Override
    public CallHandler.Listeners getListener() {
        return listener;
    }

    protected void setupImsService() {
        Logger.d(TAG, "setupImsService");
        imsService.startForegroundServiceCompat(service, imsService.createStartIntent(service));
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    protected void setupReceiver() {
        Logger.d(TAG, "setupReceiver");
        // The shutdown broadcast comes from the system, so it is registered as exported; the other
        // two are app-internal and registered as not exported.
        ContextCompat.registerReceiver(service, listener.callReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN), ContextCompat.RECEIVER_EXPORTED);
        IntentFilter filter = new IntentFilter(EnablerActions.abortEnablerAction);
        // A filter with a data scheme only matches intents whose data has the "ims" scheme, so an
        // abort without such data is not received.
        filter.addDataScheme("ims");
        ContextCompat.registerReceiver(service, listener.callReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        filter = new IntentFilter(CallIntents.actionDeclineCall);
        ContextCompat.registerReceiver(service, listener.callReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public CallInfo createCallInfo(int state) {
        // Replaces any earlier call info and stamps it with the current wall-clock time.
        callInfo = new CallInfo(state);
        callInfo.setDate(System.currentTimeMillis());
        return callInfo;
    }

    @Override
    public void setTimerIdValue(int value) {
        timerId = value;
    }

    protected void setupTimer() {
        Logger.d(TAG, "setupTimer");
        // timerListener is a field initializer, so it is already set when the constructor body
        // reaches initialize().
        callTimer = new CallTimer(handler, timerListener);
    }

    @Override
    public long getCheckScoDelay() {
        // A missing or non-numeric preference gives 0; for example "250" gives 250.
        String summay = PreferenceReader.get(getParent().getString(StringIds.scoDelayKey()));
        if (summay != null) {
            try {
                return Long.valueOf(summay);
            } catch (NumberFormatException nfe) {
                Logger.w(TAG, "Failed to parse defval_delay_to_check_sco_disconnection.");
            }
        }
        return 0;
    }

    @Override
    public void startTimer(int startValue, int interval, long timeout) {
        callTimer.startTimer(startValue, interval, timeout);
    }

    protected void setupWakelock() {
        Logger.d(TAG, "setupWakelock");
        wakeLock = new CpuWakeControl(service, handler);
    }

    @Override
    public void setCallId(String id) {
        callId = id;
    }

    @Override
    public CallServiceResolver getNotifier() {
        return notifier;
    }

    protected void startBusConnect() {
        Logger.d(TAG, "startBusConnect");
        // Requires callControl, so it cannot run after releaseCallControl has cleared it.
        callControl.connectFrameworkBus();
    }

    @Override
    public void setMediaSession(CallTarget mediaSession) {
        this.mediaSession = mediaSession;
    }

    @Override
    public void setServiceBoundFlag(boolean bound) {
        serviceBound = bound;
    }
    
    public void startIncomingAndAccept() {
        Logger.v(TAG, "start incoming CallActivity and accept");
        // Launches the call screen with the accept action stored under "extra.action".
        Intent intent = notifier.createCallIntent(getParent());
        intent.putExtra("extra.action", CallIntents.actionAcceptCall);
        service.startActivity(intent);
    }

    @Override
    public CallHandle getConnection(int index) {
        // Throws for an index outside the leg array and returns null for a slot no leg has filled.
        return legs[index];
    }

    public void startForegroundNotify(android.app.Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // A microphone-type foreground service needs a resumed UI and the record permissions
            if ((getCallUi() != null) && (getCallUi().isResumed()) && (PermissionUtils.isGranted(getParent(), PERMISSIONS))) {
                // Uses id 4097, the same id removeOnlineNotification cancels, in both the
                // foreground and the plain-notification branch.
                ServiceCompat.startForeground(getParent(), 4097, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
                Logger.d(TAG, "startForegroundNotify startForeground");
            } else {
                // Shows the same notice without foreground status when the UI is not resumed or a
                // record permission is missing.
                notificationManager.notify(4097, notification);
                Logger.d(TAG, "startForegroundNotify no mic permission");
            }
        } else {
            getParent().startForeground(4097, notification);
            Logger.d(TAG, "startForegroundNotify startForeground");
        }
    }

    /**
     * The default ringtone of the device on the connection of this channel.
     */
    @Override
    public boolean playRingTone(int channel) {
        // A channel with no leg yields false; a channel beyond the array throws.
        CallHandle connection = getConnection(channel);
        if (connection == null) {
            return false;
        }
        // Passes the device's default ringtone URI as a string to the leg, whose result is
        // returned.
        return connection.playRingtone(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
    }

    protected void initCallResult() {
        sessionData = new CallResult();
    }

    @Override
    public CallResult getCallResult() {
        return sessionData;
    }

    /**
     * Brings the attached call screen in front of the lock screen; nothing happens without a UI.
     */
    @Override
    public void bringToFront() {
        if (ui != null) {
            ui.bringToFront();
        }
    }

    /**
     * Set while the call waits for its screen to be brought up again (checkCallActivityBoot).
     */
    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setDisplayNumber(String networkType) {
        this.networkType = networkType;
    }

    @Override
    public String getPhoneNumber() {
        return networkType;
    }

    @Override
    public int getCurrentScreen() {
        return currentScreen;
    }

    @Override
    public void setCurrentScreen(int screen) {
        currentScreen = screen;
    }

    @Override
    public CallTarget getCallTarget() {
        return callTarget;
    }

    @Override
    public void setCallTarget(CallTarget target) {
        callTarget = target;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public boolean isRoutingRequired() {
        return useDefaultRoute;
    }

    @Override
    public void setUseDefaultRoute(boolean useDefaultRoute) {
        this.useDefaultRoute = useDefaultRoute;
    }

    /**
     * Releases what the call held while it was shown: the online notification and its foreground
     * state.
     */
    @Override
    public void releaseResources() {
        removeOnlineNotification();
    }

    /**
     * The status becomes the cause of this call's result, so the call log records why the call
     * was refused.
     */
    @Override
    public void sendStatus(int status) {
        // Overwrites any cause set earlier on the same result object.
        Logger.i(TAG, "sendStatus: " + status);
        sessionData.setCause(status);
    }

    /**
     * Ends the call when the wait timer fires. It acts only if closeTimerTask is still set, so a
     * task that cancelWaitTimer has already cleared does nothing even if it runs.
     */
    private class CloseTimerTask implements Runnable {
        @Override
        public void run() {
            Logger.v(TAG, "CloseTask");
            if (closeTimerTask != null) {
                closeTimerTask = null;
                Logger.i(TAG, "CloseTask: finish");
                terminateCall();
            }
        }
    }

    /**
     * Forwards every CallTimer expiry to listener.timeoutListener and drops it when no timeout
     * listener is set.
     */
    private final CallTimer.TimeoutListener timerListener = new CallTimer.TimeoutListener() {
        @Override
        public void onTimeout(int startValue, int interval) {
            if (listener.timeoutListener != null) {
                listener.timeoutListener.onTimeout(startValue, interval);
            }
        }
    };
}
