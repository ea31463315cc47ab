/*
 * State 0910 handles the disconnecting phase, with timers 1 and 2 cancelled by its incoming and
 * ringing handlers. A new incoming call that CallStateCommon accepts brings the screen forward,
 * prepares the call and opens the bus RTP link before choosing the next incoming state. A ringing
 * event drops to IdleState and finishes the screen. Status types 2 and 5 finish the screen, and
 * type 1 stops tones on the leg named by the value. Search keys are swallowed when access is
 * granted.
 */
package app.call.events;

import android.content.Intent;
import android.view.KeyEvent;

import java.net.InetAddress;

import app.call.CallHandle;
import app.call.resolve.AppContext;
import app.call.view.LeadingRtp;
import app.contacts.ContactsAccessChecker;
import app.log2.DeviceProfile;
import app.log2.Logger;

public class TerminatingDisconnectState extends CallEventAdapter {
    private static TerminatingDisconnectState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new TerminatingDisconnectState();
            Logger.info("CallActivity#State0910", "create");
        }
        return instance;
    }

    @Override
    public String getName() {
        return "0910";
    }

    @Override
    public String getDescription() {
        return "Terminate - Disconnecting";
    }

    @Override
    public String getSummary() {
        return "CallActivity#State0910"; //$NON-NLS-1$
    }

    @Override
    public void onCallInfoUpdated(CallContext context, CallHandle call) {
        context.cancelTimer(2);
        context.cancelTimer(1);

        CallStateCommon common = context.getCallFlow();
        if (common.canHandleIncoming(context, call)) {
            CallUi ui = context.getCallUi();
            if (ui != null) {
                ui.bringToFront();
            }

            common.prepareIncoming(context);
            if (DeviceProfile.isAndroid10OrLater(context.getParent())) {
                context.startCallInProgress();
            }
            LeadingRtp bus = context.getBusConnection();
            InetAddress address = context.getNotifier().getLocalAddress(context.getParent());
            bus.startLeadingRtp(false, address);
            // With a control port of 0 or less, ringing starts at once and the state becomes
            // IncomingAnswerWaitState. A positive port also serves as the timer 3 delay in
            // milliseconds; for example, port 4000 arms timer 3 for 4000 ms before
            // IncomingSessionStartState.
            if (bus.getControlPort() <= 0) {
                common.startRinging(context, 0);
                context.setState(IncomingAnswerWaitState.getInstance());
            } else {
                // Before Android 10, ringing is not started on this path.
                if (DeviceProfile.isAndroid10OrLater(context.getParent())) {
                    common.startRinging(context, 0);
                }
                context.startTimer(3, 0, context.getBusConnection().getControlPort());
                context.setState(IncomingSessionStartState.getInstance());
            }
        } else {
            Logger.warn("CallActivity#State0910", "failed to incoming call");
            context.setState(IdleState.getInstance());
        }
    }

    @Override
    public void onRinging(CallContext context) {
        context.cancelTimer(2);
        context.cancelTimer(1);
        context.setState(IdleState.getInstance());
        context.terminateCall();
    }

    @Override
    public void onStatusChanged(CallContext context, int type, int value) {

        switch (type) {
            case 2:
                context.terminateCall();
                break;

            case 5:
                context.terminateCall();
                break;

            case 1:
                CallHandle hangup = context.getConnection(value);
                hangup.stopTones();
                break;

            default:
                break;
        }
    }

    @Override
    public void onIntentReceived(CallContext context, Intent intent) {
        CallUi ui = context.getCallUi();
        if (ui != null) {
            ui.syncCurrentScreen();

            // 画面の更新
            ui.updateCauseText(context.getSessionData(), context.getCallInfo());

            ui.wakeupScreen(false);
            ui.setCpuWake(false);
        }

        // Timer 5 is cancelled and the online notification removed even when no call screen is
        // attached.
        context.cancelTimer(5);
        // オンライン通知
        context.removeOnlineNotification();

        // Only when isAudioMuted is false does the bind finish the screen. Otherwise the screen
        // stays up showing the cause text just drawn.
        if (context.isAudioMuted() == false) {
            Logger.warn("CallActivity#State0910", "onBinded context is finished. finish CallActivity");
            context.terminateCall();
        }
    }

    @Override
    public boolean onKeyEvent(CallContext context, KeyEvent event) {
        switch (event.getKeyCode()) {
            // Only the Search key is ever consumed, and only with access. Back and all other keys
            // return false.
            case KeyEvent.KEYCODE_SEARCH:
                int subId = AppContext.getSubscriptionId(context.getParent());
                if (ContactsAccessChecker.hasAccess(subId)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
