package app.call.events;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;

import app.call.CallControl;
import app.call.CallHandle;
import app.call.resolve.CallServiceResolver;
import app.call.target.CallTarget;
import app.call.view.LeadingRtp;
import com.altaria.android.ims.call.provider.NetworkConstants.CallInfo;

/**
 * Everything a state object needs from the owning call service. States keep no data of their own
 * and go through this.
 */
public interface CallContext {

    boolean isSupportedEvent(int keyCode);

    void setStartIdValue(int startId);

    int getTimerId();

    void setTimerIdValue(int timerID);

    String getCallId();

    void setCallId(String strCallID);

    CallStateCommon getCallFlow();

    void setMediaReady(boolean completed);

    void notifyCallEvent(CallInfo callInfo);

    void setEstablished(boolean established);

    boolean isCallingBusy();

    boolean isPhoneCallBusy();

    void notifyClientBusy(boolean flag);

    void terminateCall();

    void sendCallEvent(CallInfo callInfo);

    CallInfo createCallInfo(int direction);

    void setCallInfo(CallInfo newCallInfo);

    CallInfo getCallInfo();

    boolean isServiceBound();

    Service getParent();

    void setServiceBoundFlag(boolean serviceBound);

    Handler getHandler();

    long getCheckScoDelay();

    LeadingRtp getBusConnection();

    void startTimer(int timerCode, int id, long milliseconds);

    void cancelTimer(int timerCode);

    void cancelNotification(int icon);

    void setLeg(CallHandle connection, int startId);

    void setMediaSession(CallTarget mediaSession);

    CallServiceResolver getNotifier();

    CallHandler.Listeners getListener();

    /**
     * Most callers in this package null-check the result before use.
     */
    CallUi getCallUi();

    void startCallInProgress();

    void startIncomingCallActivity(int startId);

    Intent getIntent();

    void startCall(Intent input);

    void startCallIntent(Intent input);

    boolean restartCallActivity(int startId);

    CallEventAdapter getState();

    void setState(CallEventAdapter last);

    boolean isOnline();

    void setOnlineFlag(boolean online);

    void setOnlineNotification();

    void removeOnlineNotification();

    void postNotification(int notificationId, Notification input);

    void scheduleTimer(int type, int value, long delayMillis);

    /**
     * Tells whether the timer with this code is pending. OnlineActiveState uses code 6 to ignore a
     * bluetooth disconnect.
     */
    boolean hasTimer(int timerCode);

    CallTarget getMediaSession();

    /**
     * Looks up a connection by start id. States pass getStartId() or the value from a status
     * event.
     */
    CallHandle getConnection(int startId);

    boolean isActive();

    boolean isEstablishedState();

    void handleIntent(Intent input);

    Intent getPendingIntent();

    void setConnected(boolean connected);

    void releaseLock();

    void setCallInProgress(boolean callInProgress);

    int getStartId();

    boolean isInCall();

    boolean isStarted();

    boolean isAudioMuted();

    CallControl getCallControl();

    CpuWakeControl getWakeLock();

    /**
     * Shared result that states fill with a cause and reason before computing the end code.
     */
    CallResult getSessionData();
}
