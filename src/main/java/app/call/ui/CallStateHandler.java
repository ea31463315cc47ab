/*
 * Adds UI and analytics work to the shared call-state behaviour. It refreshes the display number
 * and logs start times when a call becomes active or connected, and sets mute, routing, screen and
 * hold when a call ends in the online state. It logs durations and counts when a call is torn
 * down. Microphone permission goes through a dialog tagged MicrophonePermission: onCallEnded asks
 * for it through onReset, which shows it only while the UI is resumed, and onEnter dismisses it
 * again. Failed call starts are logged with the resolved raw number.
 */
package app.call.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.client.CallActivity;
import com.altaria.android.ims.call.provider.CallInfo;

import app.analytics2.FirebaseEventLogger;
import app.call.events.CallContext;
import app.call.events.CallHandler;
import app.call.events.CallStateCommon;
import app.call.events.IncomingAnswerWaitState;
import app.call.events.OnlineActiveState;
import app.call.events.RecordPermissions;
import dialog.PermissionDialogFragment;
import app.call.CallControl;
import app.call.CallHandle;
import app.call.NativeSoundMgr;
import app.call.resolve.CallServiceResolver;

/**
 * Intercepts call flow events for UI handling
 *
 */
public class CallStateHandler extends CallStateCommon implements RecordPermissions {

    /**
     * Used both as the fragment tag and as the dialog key: onReset adds the dialog under it and
     * onEnter finds it by it, so the two must match.
     */
    private static final String PERMISSION_MICROPHONE = "MicrophonePermission";

    public void onCallActive(CallContext context, int callId) {
        CallUi callUi = (CallUi) context.getCallUi();
        Context androidContext = context.getParent();
        CallControl control = context.getCallControl();

        CallServiceResolver serviceResolver = context.getCallResolver();
        // The raw number comes from the resolver applied to the current control config, not from
        // the call record.
        String msisdn = serviceResolver.getRawNumber(control.getConfig());
        context.setDisplayNumber(msisdn);

        FirebaseEventLogger push = ((BaseComApplication) androidContext.getApplicationContext()).getPushHandler();

        // Hold is enabled only when a UI is attached; the state change and start-time logging
        // happen either way.
        if (callUi != null) {
            context.getCallUi().setHoldEnabled(true);
        }

        context.setState(OnlineActiveState.getInstance());

        push.logCallStartTime();
    }

    /**
     * The value passed as reason is used as a call id: it becomes the current call id and selects
     * the connection. CallStartState passes 0.
     */
    public void onCallEnded(CallContext context, int reason) {
        context.setCurrentCallId(reason);

        CallUi callUi = (CallUi) context.getCallUi();
        CallHandle call = context.getConnection(reason);
        CallControl control = context.getCallControl();
        CallHandler host = (CallHandler) context.getHandler();
        call.setMute(context.isMuted());

        // Only outgoing calls switch routing to 2; incoming calls keep their routing.
        if (context.isOutgoing()) {
            control.setRouting(2);
        }

        if (callUi != null) {
            callUi.setVoiceCallStream();
        }

        showScreen(context, 2);
        if (callUi != null) {
            callUi.setHoldEnabled(false);
        }
        startTimer(context);

        // Online is set before the permission check. resumePending stays true when the dialog
        // cannot be shown because the UI is not resumed.
        context.setState(OnlineActiveState.getInstance());

        // The flag is set first; onReset clears it again only if it actually adds the dialog.
        if (!host.hasMicPermission()) {
            host.resumePending = true;
            onReset(context);
        }
    }

    @Override
    protected void onEnter(CallContext context) {
        CallUi callUi = (CallUi) context.getCallUi();
        // Fragments are touched only while the UI is resumed; otherwise a showing permission
        // dialog is left in place.
        if (callUi != null && callUi.isResumed()) {
            Fragment fragment = ((CallActivity)callUi.getActivity()).getSupportFragmentManager().findFragmentByTag(PERMISSION_MICROPHONE);
            if (fragment != null) {
                ((PermissionDialogFragment)fragment).dismiss();
            }
        } 
    }

    @Override
    public void endCallWithDelay(CallContext context, int connId, int reason, int mode) {
        CallUi uiHandler = (CallUi) context.getCallUi();

        Context androidContext = context.getParent();
        FirebaseEventLogger push = ((BaseComApplication) androidContext.getApplicationContext()).getPushHandler();
        CallInfo callInfo = context.getCallInfo();
        // Duration is read before super.endCallWithDelay runs; the type checks below read the
        // record after it.
        long duration = callInfo.getDuration();

        // While the detour dialog is active the cleanup is reported with reason -1
        if (uiHandler != null) {
            // The flag is raised by CallUi.showDialogById(100), even while that dialog is still
            // pending, and cleared by removeDialogById(100).
            if (uiHandler.isDetourActive()) {
                super.endCallWithDelay(context, connId, -1, mode);
            } else {
                super.endCallWithDelay(context, connId, reason, mode); 
            }
        } else {
            super.endCallWithDelay(context, connId, reason, mode);
        }

        // Type 3 records and zero durations are not logged. Example: type 2 with duration 45 logs
        // 45 as total and as call duration, plus one detailed outgoing count. Type 1 logs an
        // incoming count instead, and any other type logs only the two durations.
        if (callInfo.getCallType() != 3 && duration > 0L) {
            push.logCallTotalDuration(duration);
            push.logCallDuration(duration);
            String number = context.getPhoneNumber();
            boolean emergencyCall = context.isEmergencyCall();
            if (callInfo.getCallType() == 2) {
                push.logOutgoingCountDetailed(true, number, emergencyCall);
            } else if (callInfo.getCallType() == 1) {
                push.logIncomingCountDetailed(true, number, emergencyCall);
            }
        }
    }

    @Override
    public void incomingCall(CallContext context) {
        CallUi callUi = (CallUi) context.getCallUi();
        if (callUi != null) {
            // A new incoming call first drops dialog 100. In CallUi this also clears the detour
            // flag and any pending copy of that dialog before the base class handles the call.
            callUi.removeDialogById(100);
        }
        super.incomingCall(context);
    }

    @Override
    public void onCallConnected(CallContext context, int errorCode) {
        boolean wasIncoming = context.getState() instanceof IncomingAnswerWaitState;
        super.onCallConnected(context, errorCode);

        Context androidContext = context.getParent();
        CallControl control = context.getCallControl();

        CallServiceResolver serviceResolver = context.getCallResolver();
        String msisdn = serviceResolver.getRawNumber(control.getConfig());
        // The display number is refreshed only after the base class has handled the connection.
        context.setDisplayNumber(msisdn);

        FirebaseEventLogger push = ((BaseComApplication) androidContext.getApplicationContext()).getPushHandler();

        push.logCallStartTime();
    }

    @Override
    public void onExit(CallContext context) {
        CallControl control = context.getCallControl();
        Context androidContext = context.getParent();
        FirebaseEventLogger push = ((BaseComApplication) androidContext.getApplicationContext()).getPushHandler();

        // The sound engine must be a NativeSoundMgr, or the cast throws.
        push.logJitterReport(((NativeSoundMgr)control.getSoundEngine()).getSessionReport());
    }

    @Override
    protected void onReset(CallContext context) {
        CallUi callUi = (CallUi) context.getCallUi();
        if (callUi != null && callUi.isResumed()) {
            CallHandler host = (CallHandler) context.getHandler();
            // Clears the flag set by onCallEnded and records that permission was requested, both
            // before the dialog is added.
            host.resumePending = false;
            context.setPermissionRequested(true);

            PermissionDialogFragment fragment = PermissionDialogFragment.newInstance(PERMISSION_MICROPHONE, CallbackBridge.StringIds.microphonePermissionMessage());
            FragmentManager fm = ((CallActivity)callUi.getActivity()).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, PERMISSION_MICROPHONE);
            // commitAllowingStateLoss lets the transaction run even after the activity state was
            // saved; the dialog may then be lost if the activity is recreated.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean startIncomingCall(CallContext context, CallHandle call) {
        // Nothing is logged when the base class accepts the call.
        boolean valid = super.startIncomingCall(context, call);

        if (!valid) {
            Context androidContext = context.getParent();
            CallControl control = context.getCallControl();
            CallServiceResolver serviceResolver = context.getCallResolver();
            FirebaseEventLogger push = ((BaseComApplication) androidContext.getApplicationContext()).getPushHandler();

            String msisdn = serviceResolver.getRawNumber(control.getConfig());

            // Reached only when valid is false, so this always logs a failure with the resolved
            // raw number.
            push.logIncomingCount(valid, msisdn);
        }

        return valid;
    }

    @Override
    public boolean startOutgoingCall(CallContext context, String incoming) {
        boolean valid = super.startOutgoingCall(context, incoming);

        if (!valid) {
            Context androidContext = context.getParent();
            CallControl control = context.getCallControl();
            CallServiceResolver serviceResolver = context.getCallResolver();
            FirebaseEventLogger push = ((BaseComApplication) androidContext.getApplicationContext()).getPushHandler();

            String msisdn = serviceResolver.getRawNumber(control.getConfig());

            // As with incoming calls, only failures are logged, and the number logged is the
            // resolved raw number, not the passed one.
            push.logOutgoingCount(valid, msisdn);
        }

        return valid;
    }

}
