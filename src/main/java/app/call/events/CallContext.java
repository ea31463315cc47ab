/*
 * Defines what a call state needs from the running call service: the current state object through
 * getState and setState, the leg for each start id, timers keyed by code, the call screen,
 * notifications, the wake lock and the session result that the states fill in when a call ends.
 * States such as the online, hold and terminating ones get this context in every event handler and
 * act on the call only through it, usually reading getStartId first and passing it to
 * getConnection. Most default methods add a second name that forwards to one abstract member, so
 * several names share one action or one backing flag. Only setCallMode, setConnectionType,
 * getResponseSender and updateUi add logic of their own.
 */
package app.call.events;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;

import app.call.CallControl;
import app.call.CallHandle;
import app.call.resolve.CallServiceResolver;
import app.uri.CallTarget;
import app.call.view.LeadingRtp;
import com.altaria.android.ims.call.provider.CallInfo;

public interface CallContext {

    boolean isSupportedEvent(int keyCode);

    void setStartIdValue(int startId);

    int getTimerId();

    void setTimerIdValue(int timerID);

    String getCallId();

    void setCallId(String strCallID);

    CallStateCommon getCallFlow();

    /**
     * setPermissionRequested, setCallPending, setOutgoing, setPending, setOnTransferDialing,
     * setConnectionType and the mode 0 branch of setCallMode all end here, so whichever of them
     * runs last decides this one flag.
     */
    void setMediaReady(boolean completed);

    void notifyCallEvent(CallInfo callInfo);

    /**
     * setBluetoothSco forwards here. The online state calls this with true on a Bluetooth connect,
     * and its routing update enables the Bluetooth button only when isEstablishedState is true.
     */
    void setEstablished(boolean established);

    boolean isCallingBusy();

    boolean isPhoneCallBusy();

    void notifyClientBusy(boolean flag);

    /**
     * onDialogDone, closeCallScreen, finishActivity, stopCall and releaseSession all forward here.
     * Among other cases, the terminating states call it for status types 2 and 5.
     */
    void terminateCall();

    /**
     * releaseCall in the online state passes getCallInfo() here before the leg's cleanupSession.
     * bindInfo, attachInfo, bindCallInfo, storeCallInfo and setCallData forward here too, while
     * attachSession goes to notifyCallEvent instead.
     */
    void sendCallEvent(CallInfo callInfo);

    CallInfo createCallInfo(int direction);

    void setCallInfo(CallInfo newCallInfo);

    CallInfo getCallInfo();

    /**
     * isSpeakerOn and isRecording both return this value.
     */
    boolean isServiceBound();

    Service getParent();

    /**
     * setSpeakerOn, setSpeakerRoute, setBluetoothRouted and setHoldFlag forward here. The online
     * state's routing update passes true only for routing 2, and false for 1 and 3.
     */
    void setServiceBoundFlag(boolean serviceBound);

    Handler getHandler();

    long getCheckScoDelay();

    LeadingRtp getBusConnection();

    /**
     * The states use codes 1, 2, 3, 5 and 6. Code 3 is armed with the bus control port as its
     * delay, and a pending code 6 makes the online state ignore a Bluetooth drop.
     */
    void startTimer(int timerCode, int id, long milliseconds);

    void cancelTimer(int timerCode);

    void cancelNotification(int icon);

    void setLeg(CallHandle connection, int startId);

    void setMediaSession(CallTarget mediaSession);

    CallServiceResolver getNotifier();

    CallHandler.Listeners getListener();

    CallUi getCallUi();

    void startCallInProgress();

    void startIncomingCallActivity(int startId);

    Intent getIntent();

    void startCall(Intent input);

    void startCallIntent(Intent input);

    boolean restartCallActivity(int startId);

    CallEventAdapter getState();

    void setState(CallEventAdapter last);

    /**
     * isEmergencyCall returns this same value.
     */
    boolean isOnline();

    /**
     * setBluetoothOn, setWiredRoute, setHeadsetRouted and setMute forward here. The online state's
     * routing update passes true only for routing 3.
     */
    void setOnlineFlag(boolean online);

    void setOnlineNotification();

    void removeOnlineNotification();

    void postNotification(int notificationId, Notification input);

    void scheduleTimer(int type, int value, long delayMillis);

    boolean hasTimer(int timerCode);

    CallTarget getMediaSession();

    /**
     * States index this with getStartId(), or with a status event's value in the terminating
     * states, and call the returned handle without a null check.
     */
    CallHandle getConnection(int startId);

    boolean isActive();

    boolean isEstablishedState();

    void handleIntent(Intent input);

    Intent getPendingIntent();

    void setConnected(boolean connected);

    void releaseLock();

    void setCallInProgress(boolean callInProgress);

    /**
     * The online and hold states pass this straight to getConnection and dereference the result,
     * so getConnection must yield a handle for it while they are active. Six default names, from
     * getCurrentCallId to getCurrentLine, return it as well.
     */
    int getStartId();

    boolean isInCall();

    boolean isStarted();

    boolean isAudioMuted();

    CallControl getCallControl();

    CpuWakeControl getWakeLock();

    /**
     * The ending paths write the cause here before computeCode runs: 0 after a clean local
     * hang-up, -3 from onPrivacyChanged, the server code from onServerResponse, the timer code
     * from onTimerUpdated, and -2 with the exception message when stopSession throws.
     */
    CallResult getSessionData();

    CallResult getCallResult();

    void bringToFront();

    int getCurrentScreen();

    void setCurrentScreen(int screen);

    CallTarget getCallTarget();

    void setCallTarget(CallTarget target);

    boolean isMuted();

    void setMuted(boolean muted);

    /**
     * Set when an incoming call arrives while the speaker route is the default, so the connected
     * call keeps routing 2.
     */
    boolean isRoutingRequired();

    void setUseDefaultRoute(boolean useDefaultRoute);

    /**
     * cleanup, clearCallState, finishCallSetup and finishCall all forward here. Likewise
     * clearCall, clearIncomingCall, prepareCall and requestRingStop all forward to releaseLock.
     */
    void releaseResources();

    void cancelTimers();

    /**
     * Reports a status of the current incoming call to the IMS service over the bus.
     */
    void sendStatus(int status);

    boolean isConnected();

    void setActive(boolean active);

    /**
     * The network type name the call started on (resolver.getRawNumber), kept for the call
     * statistics logged when it ends.
     */
    void setDisplayNumber(String networkType);

    String getPhoneNumber();

    default boolean isEmergencyCall() { return isOnline(); }

    default void setPermissionRequested(boolean requested) { setMediaReady(requested); }

    default boolean isReady() { return isActive(); }

    default boolean isAvailable() { return isInCall(); }

    boolean onInvited(CallHandle leg);

    /**
     * Plays the ringtone of an incoming connection; false when nothing plays.
     */
    boolean playRingTone(int channel);

    // The names below are the forms the states call; each stands for the member it returns to.

    default CallResult getResult() { return getCallResult(); }

    default LeadingRtp getLeadingRtp() { return getBusConnection(); }

    default CallServiceResolver getResolver() { return getNotifier(); }

    default CallServiceResolver getCallResolver() { return getNotifier(); }

    default CallInfo getCurrentInfo() { return getCallInfo(); }

    default CallInfo getCallInfo(int type) { return createCallInfo(type); }

    default CallHandle getCallHandle(int index) { return getConnection(index); }

    default void setConnection(CallHandle connection, int index) { setLeg(connection, index); }

    default void setDirection(CallHandle connection, int index) { setLeg(connection, index); }

    default void setCurrentConnection(int channel) { setStartIdValue(channel); }

    default void setCurrentCallId(int channel) { setStartIdValue(channel); }

    default int getCurrentCallId() { return getStartId(); }

    default int getConnectionId() { return getStartId(); }

    default int getChannel() { return getStartId(); }

    default int getPriority() { return getStartId(); }

    default int getCurrentState() { return getStartId(); }

    /**
     * Each of the seven startTimer aliases takes an int delay that widens to the long
     * milliseconds. Through them the longest timer is therefore Integer.MAX_VALUE ms, about 24.8
     * days.
     */
    default void postAction(int timerCode, int id, int value) { startTimer(timerCode, id, value); }

    default void notifyState(int timerCode, int id, int value) { startTimer(timerCode, id, value); }

    default void sendEvent(int timerCode, int id, int value) { startTimer(timerCode, id, value); }

    default void scheduleAction(int timerCode, int id, int value) { startTimer(timerCode, id, value); }

    default void switchMedia(int timerCode, int id, int value) { startTimer(timerCode, id, value); }

    /**
     * setPhase, setStage, sendAction and setTimeout each only cancel the timer with the given
     * code.
     */
    default void setPhase(int timerCode) { cancelTimer(timerCode); }

    default void setStage(int timerCode) { cancelTimer(timerCode); }

    default void sendAction(int timerCode) { cancelTimer(timerCode); }

    default void setTimeout(int timerCode) { cancelTimer(timerCode); }

    default boolean hasChannel(int timerCode) { return hasTimer(timerCode); }

    /**
     * This is not a pure query: it forwards to restartCallActivity and returns that call's result.
     */
    default boolean isChannelActive(int startId) { return restartCallActivity(startId); }

    default void setSpeakerOn(boolean on) { setServiceBoundFlag(on); }

    default void setSpeakerRoute(boolean on) { setServiceBoundFlag(on); }

    default void setBluetoothRouted(boolean on) { setServiceBoundFlag(on); }

    default void setHoldFlag(boolean on) { setServiceBoundFlag(on); }

    default boolean isSpeakerOn() { return isServiceBound(); }

    default boolean isRecording() { return isServiceBound(); }

    default void setBluetoothOn(boolean on) { setOnlineFlag(on); }

    default void setWiredRoute(boolean on) { setOnlineFlag(on); }

    default void setHeadsetRouted(boolean on) { setOnlineFlag(on); }

    default void setMute(boolean on) { setOnlineFlag(on); }

    default void setBluetoothSco(boolean connected) { setEstablished(connected); }

    /**
     * setSpeakerState writes through setMuted, and getRouteFlags reads back through isMuted.
     */
    default void setSpeakerState(boolean muted) { setMuted(muted); }

    default boolean getRouteFlags() { return isMuted(); }

    /**
     * isHeld and isOutgoing both return the routing-required flag.
     */
    default boolean isHeld() { return isRoutingRequired(); }

    default boolean isOutgoing() { return isRoutingRequired(); }

    default CpuWakeControl getCpuWakeLock() { return getWakeLock(); }

    default void setScreen(int screen) { setCurrentScreen(screen); }

    default void showNotification(int notificationId, Notification notification) { postNotification(notificationId, notification); }

    default void onDialogDone() { terminateCall(); }

    default void closeCallScreen() { terminateCall(); }

    default void finishActivity() { terminateCall(); }

    default void stopCall() { terminateCall(); }

    default void releaseSession() { terminateCall(); }

    default void resumeUi() { startCallInProgress(); }

    default void setDisplayMode(int startId) { startIncomingCallActivity(startId); }

    default void setCallPending(boolean pending) { setMediaReady(pending); }

    default void setOutgoing(boolean pending) { setMediaReady(pending); }

    default void setPending(boolean pending) { setMediaReady(pending); }

    /**
     * A call mode other than 0 (1: the group call answered from its notice, on channel 1) opens the
     * call screen for that channel, whose bind (timer 5 until then) the next state waits for.
     */
    default void setCallMode(int mode) { if (mode != 0) { startIncomingCallActivity(mode); } else { setMediaReady(false); } }

    /**
     * Unlike setCallMode, a non-zero mode here starts no screen and only sets the media-ready
     * flag; for example, 1 gives true and 0 gives false.
     */
    default void setConnectionType(int mode) { setMediaReady(mode != 0); }

    default void setOnTransferDialing(boolean pending) { setMediaReady(pending); }

    default void bindInfo(CallInfo info) { sendCallEvent(info); }

    default void attachInfo(CallInfo info) { sendCallEvent(info); }

    default void bindCallInfo(CallInfo info) { sendCallEvent(info); }

    default void storeCallInfo(CallInfo info) { sendCallEvent(info); }

    default void attachSession(CallInfo info) { notifyCallEvent(info); }

    default void clearCall() { releaseLock(); }

    default void clearIncomingCall() { releaseLock(); }

    default void prepareCall() { releaseLock(); }

    default void requestRingStop() { releaseLock(); }

    default void cleanup() { releaseResources(); }

    default void clearCallState() { releaseResources(); }

    default void finishCallSetup() { releaseResources(); }

    default void finishCall() { releaseResources(); }

    default void stopTimers() { cancelTimers(); }

    default boolean isBusy() { return isCallingBusy(); }

    default boolean isCallActive() { return isPhoneCallBusy(); }

    default boolean isCallRestricted() { return isPhoneCallBusy(); }

    default void setIntent(Intent intent) { startCallIntent(intent); }

    default void setCallee(CallTarget target) { setCallTarget(target); }

    default CallContext getResponseSender() { return this; }

    default CallServiceResolver getCallHelper() { return getNotifier(); }

    default CallControl getControl() { return getCallControl(); }

    default int getCurrentLine() { return getStartId(); }

    default CallInfo getCallData() { return getCallInfo(); }

    default void setCallData(CallInfo info) { sendCallEvent(info); }

    default void bindSession(CallHandle connection, int index) { setLeg(connection, index); }

    default void scheduleDelay(int timerCode, int id, int value) { startTimer(timerCode, id, value); }

    default void setConnectionState(int timerCode, int id, int value) { startTimer(timerCode, id, value); }

    default void setStep(int channel) { setStartIdValue(channel); }

    default void setMode(int mode) { setCallMode(mode); }

    /**
     * Redraws the call screen's menu after the audio route changed.
     */
    default void updateUi() {
        // getCallUi is asked once for the check and once for the call. Without a call screen the
        // menu redraw is skipped.
        if (getCallUi() != null) {
            getCallUi().refreshMenu();
        }
    }
}
