/*
 * Holds the call-flow steps that this package's call states share. They start outgoing calls with
 * or without a call record, take incoming invites, show a screen and switch state for transfer and
 * hold, and clean up when a call ends. Most methods cast the generic context and UI to this
 * package's CallContext and CallUi, so they depend on those concrete types being passed in. The
 * only instance state is the anonymous-number flag. startOutgoingSpbx sets it through
 * resolveNumber before it resolves the target, and resolveCallee reads it.
 */
package app.call.state;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;

import app.call.CallControl;
import app.call.CallHandle;
import app.call.events.CallContext;
import app.call.events.CallUi;
import app.call.events.IdleState;
import app.call.ui.CallStateHandler;
import app.call.resolve.CallServiceResolver;
import app.calling.CallNotifier;
import config.ConfigAccessor;
import config.ConfigKeys;
import helper.AppHelper;
import app.ims.service.SettingsHandler;
import app.log2.Logger;
import app.sip.InviteRequest;
import app.uri.CallTarget;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;
import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.util.BuddycomMuteSender;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.provider.CallInfo;

/**
 * Common state
 */
public class CallStateCommon extends CallStateHandler implements CallService2 {

    /**
     * Log tag for every message this class writes.
     */
    private static final String SUMMARY = "CallActivity#StateCommon";

    /**
     * Kept in an instance field, so it survives between calls. resolveNumber clears it before each
     * SmartPBX outgoing call, and resolveCallee reads it.
     */
    private boolean anonymousSpecialNumber = false;

    /**
     * Resolves the number and checks for the anonymous call prefix.
     *
     * @param callCtx
     * @param str
     */
    private void resolveNumber(CallContext callCtx, String str) {
        CallControl callControl = callCtx.getCallControl();

        // The flag is cleared first, so a prefix seen on an earlier call cannot carry over when
        // this number fails to resolve or has no prefix.
        anonymousSpecialNumber = false;

        String num = extractNumber(callCtx, str);
        // A null or empty number logs an error and returns with the flag left false.
        if (num == null || num.length() == 0) {
            Logger.error(SUMMARY, "Failed to resolve URI.");
            return;
        }

        Logger.info(SUMMARY, "number=[" + num + "]");

        // Either prefix sets the flag. For example, "*31#0312345678" sets it, while "0312345678"
        // leaves it false.
        if (num.startsWith("*31#") || num.startsWith("#31#")) {
            anonymousSpecialNumber = true;
        }
    }

    /**
     * Outgoing call without a call record.
     *
     * @param callCtx
     * @param str
     * @return Is the process successful?
     */
    private boolean outgoingCallNoRecord(CallContext callCtx, String str) {
        // This is the no_record_outgoing path. It runs the same checks as startOutgoingSpbx, but
        // it skips resolveNumber and never stores the record with setCallInfo.
        Logger.debug(SUMMARY, "outgoingCall(NoRecord): " + str);

        CallControl callControl = callCtx.getCallControl();
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        CallServiceResolver resolver = callCtx.getResolver();
        Service service = callCtx.getParent();

        // If you are already running a call, ignore it
        if (callControl.getCallState() > 0) {
            // Any call state above zero counts as a call in progress, so the new outgoing call is
            // refused and false is returned.
            Logger.warning(SUMMARY, "Max sessions are already online");
            return false;
        }

        // The blocked-number check below reads this type-2 record's number, so it depends on what
        // resolveTarget leaves in the record.
        CallInfo crecord = callCtx.getCallInfo(2);
        CallTarget info = resolveTarget(callCtx, str, crecord);
        callCtx.setCallee(info);
        Logger.verbose(SUMMARY, "outgoing call. callee=[" + info + "]");

        // The callee has already been stored on the context when this fails. A null target or a
        // restricted call shows dialog 2.
        if (info == null || callCtx.isCallRestricted()) {
            Logger.warning(SUMMARY, "Failed to outgoing call.");
            callUi.showDialogById(2);
            return false;
        }

        // A blocked number shows dialog 3 and returns false, so the sound reset and screen change
        // below are skipped.
        if (resolver.isBlocked(service, crecord.getNumber())) {
            Logger.warning(SUMMARY, "Detour number");
            callUi.showDialogById(3);
            return false;
        }

        // The sound is reset, screen 0 is shown and the call screen is raised only after both
        // checks pass.
        callControl.resetSound();
        showScreen(callCtx, 0);
        callCtx.bringToFront();

        return true;
    }

    /**
     * Update UI
     *
     * @param callCtx
     */
    @Override
    public void onCallConnected(CallContext callCtx, int stateCode) {
        // The base handling runs first. Then the transfer, transfer-cancel and park buttons are
        // enabled, which mirrors onExitState where they are disabled again.
        super.onCallConnected(callCtx, stateCode);
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();

        if (callUi != null) {
            //call user interface
            callUi.setTransEnabled(true);
            callUi.setTransCancelEnabled(true);
            callUi.setParkEnabled(true);
        }
        // With telecom enabled, the connection moves to route 2 only when routing is required, but
        // the session's connection is cleaned up in either case.
        if (ServiceUtil.isTelecomEnabled(callCtx.getParent())) {
            if(callCtx.isRoutingRequired()) {
                SpbxTelecomConnection conn = ((app.call.state.CallContext) callCtx).getSession();
                ServiceUtil.updateAudioRoute(callCtx.getParent(), conn, 2);
            }
            ServiceUtil.cleanupConnection(((app.call.state.CallContext) callCtx).getSession());
        }
    }

    /**
     * Update UI
     *
     * @param callCtx
     */
    @Override
    public void onExitState(CallContext callCtx, int stateCode) {
        // The base exit runs before the buttons are disabled and the fetch and routing steps
        // below.
        super.onExitState(callCtx, stateCode);
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();

        if (callUi != null) {
            //call user interface
            callUi.setTransEnabled(false);
            callUi.setTransCancelEnabled(false);
            callUi.setParkEnabled(false);
        }

        // Only the photo part of this call's caller-info fetch is cancelled here, while endCall
        // cancels the whole fetch.
        if (WpbUtil.isWebPhonebookEnabled(callCtx.getParent())) {
            CallerInfoFetcher stream = ((app.call.state.CallContext) callCtx).getStream(stateCode);
            if (stream != null) {
                stream.cancelPhoto();
            }
        }

        if (ServiceUtil.isTelecomEnabled(callCtx.getParent())) {
            if(callCtx.isRoutingRequired()) {
                SpbxTelecomConnection conn = ((app.call.state.CallContext) callCtx).getSession();
                ServiceUtil.updateAudioRoute(callCtx.getParent(), conn, 2);
            }
        }

        // The mute sender is invoked on every exit, whatever the phonebook and telecom settings
        // are.
        BuddycomMuteSender.mute(callCtx.getParent());
    }

    /**
     * The callee is stored and the record bound before the UI saves its transfer extras. The UI is
     * not null-checked here, so a missing UI throws.
     */
    protected void attachCall(app.call.state.CallContext callCtx, CallTarget callee, CallInfo crecord) {
        callCtx.setCallee(callee);
        callCtx.bindCallInfo(crecord);

        final app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        callUi.saveTransferExtras();
    }

    /**
     * Recording stops first. Then the start call is ended with the delay as the third argument and
     * type 0, through the endCall this class overrides.
     */
    protected void endCallWithDelay(app.call.state.CallContext callCtx, int delay) {
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        callUi.stopCallRecording();
        endCall(callCtx, callCtx.getStartId(), delay, 0);
    }
    
    
    /**
     * Incoming invite using record type 1. The record goes through startCallSession before it is
     * stored, and then the handle becomes the call control's session.
     */
    public void onInvited(CallContext callCtx, CallHandle call) {
        CallInfo crecord = callCtx.getCallInfo(1);
        InviteRequest caller = call.getInviteRequest();

        Logger.verbose(SUMMARY, "onInvited: caller=[" + caller + "]");
        startCallSession(callCtx, caller, crecord, call.getSipRequest());
        Logger.info(SUMMARY, "onInvited: crecord=[" + crecord + "]");

        callCtx.setCallInfo(crecord);
        CallControl callControl = callCtx.getCallControl();
        callControl.setSession(call);
    }

    
    /**
     * The value of wait picks the path. A positive wait shows screen 3, schedules action 2 after
     * wait and enters the disconnecting state, while a zero wait releases the session and goes
     * idle at once. A negative wait only logs. For example, wait 5 with beep 0 schedules only
     * action 2, and no tone is played.
     */
    public void endCallActionWithGroupIncoming(CallContext callCtx, int callId, int wait, int beep) {
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        CallHandle call = callCtx.getConnection(callId);
        
        // With the phonebook enabled, any pending caller-info fetch for this call is cancelled and
        // the call id is passed to setPriority. The progress indicator is hidden even when there
        // was no fetch.
        if (WpbUtil.isWebPhonebookEnabled(callCtx.getParent())) {
            app.call.state.CallContext spbxCtx = (app.call.state.CallContext) callCtx;
            CallerInfoFetcher stream = spbxCtx.getStream(callId);
            if (stream != null) {
                stream.cancel();
                spbxCtx.setPriority(callId);
            }
            
            if (callUi != null) {
                callUi.setProgressVisible(false);
            }
        }
       
        if (wait > 0) {
            showScreen(callCtx, 3);
            // The tone plays and action 1 is scheduled only when beep is above zero, and always
            // before the disconnect timer is set.
            if (beep > 0) {
                call.playTone();
                callCtx.scheduleAction(1, callId, beep);
            }
            callCtx.scheduleAction(2, callId, wait);
            callCtx.setState(TerminateDisconnectingState.getInstance());
        } else if (wait == 0) {
            callCtx.releaseSession();
            callCtx.setState(IdleState.getInstance());
        } else {
            Logger.warning(SUMMARY, "endCallActionWithGroupIncoming:Invalid delay values");
        }
    }

    /**
     * Shift to a failure state
     */
    protected void enterFailureState(app.call.state.CallContext callCtx) {
        // Screen 6 is shown before recording stops. No state change is made, so the caller stays
        // in its current state.
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        showScreen(callCtx, 6);
        callUi.stopCallRecording();
    }
    

    /**
     * Marks the handle as direction 1 (startIncomingCall uses 0), connects it to the IMS service
     * through the call control and then resets the context state. SpbxIdleState and
     * IncomingCallState call this before moving to IncomingAnswerState.
     */
    public void groupIncoming(CallContext callCtx, CallHandle callSession) {
        Logger.debug(SUMMARY, "groupIncoming");
        callCtx.setDirection(callSession, 1);
        CallControl callControl = callCtx.getCallControl();
        callControl.connectImsService(callSession);
        ((app.call.state.CallContext) callCtx).resetState();
    }

    /**
     * Nothing happens when there is no UI. The transfer progress is hidden before the name is set.
     */
    public void showCallerName(app.call.state.CallContext callCtx, String string) {
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        if (callUi != null) {
            callUi.setTransProgressVisible(false);
            callUi.setTransName(string);
        }
    }

    public void showCallerPhoto(app.call.state.CallContext callCtx, Bitmap bitmap) {
        app.call.state.CallUi callUi2 = (app.call.state.CallUi) callCtx.getCallUi();
        if (callUi2 != null) {
            callUi2.setAvatarImage(bitmap);
        }
    }

    /**
     * The same pattern as showCallerName, but for the phonebook name and the main progress
     * indicator.
     */
    public void showRemoteNumber(app.call.state.CallContext callCtx, String spbxDisplayNumber) {
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        if (callUi != null) {
            callUi.setProgressVisible(false);
            callUi.setWpbName(spbxDisplayNumber);
        }
    }

    public void showPhotoBitmap(app.call.state.CallContext callCtx, Bitmap bitmap) {
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        if (callUi != null) {
            callUi.setPhotoBitmap(bitmap);
        }
    }
   
    /**
     * Only context 0 touches the UI, and any other value does nothing. The text shown is the
     * fetcher's error message, so the fetcher must be non-null whenever context is 0 and a UI
     * exists.
     */
    public void showSpbxCallerName(app.call.state.CallContext callCtx, int context, CallerInfoFetcher spbxDisplayNumber) {
        if (context == 0) {
            app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
            if (callUi != null) {
                callUi.setTransProgressVisible(false); 
                callUi.showTransName(spbxDisplayNumber.getErrorMessage());  
            }
        }
    }

    /**
     * The phonebook-name counterpart of showSpbxCallerName. Context 0 hides the main progress and
     * animates the fetcher's error message in as the name.
     */
    public void showSpbxNumber(app.call.state.CallContext callCtx, int context, CallerInfoFetcher spbxDisplayNumber) {
        if (context == 0) {
            app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
            {
                if (callUi != null) {
                    callUi.setProgressVisible(false);
                    callUi.showWpbNameAnimated(spbxDisplayNumber.getErrorMessage());
                }
            }
        }
    }

    
    /**
     * Outgoing call.
     *
     * @param callCtx
     * @param str        Transmission destination number
     * @return Is the process successful?
     */
    public boolean outgoingCall2(CallContext callCtx, String str) {
        // Unlike startOutgoingSpbx, this resolves only the number, with no target or restriction
        // check. It shows screen 20 and starts the key guard, and it never stores the record on
        // the context.
        Logger.debug(SUMMARY, "outgoingCall: " + str);

        CallControl callControl = callCtx.getCallControl();
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        CallServiceResolver resolver = callCtx.getResolver();
        Service service = callCtx.getParent();

        // If you are already running a call, ignore it
        if (callControl.getCallState() > 0) {
            // A call state above zero refuses the call here, the same as on the other outgoing
            // paths.
            Logger.warning(SUMMARY, "Max sessions are already online");
            return false;
        }

        CallInfo crecord = callCtx.getCallInfo(2);
        String num = extractNumber(callCtx, str);
        if (num == null || num.length() == 0) {
            Logger.error(SUMMARY, "Failed to resolve URI.");
            return false;
        }

        Logger.info(SUMMARY, "number=[" + num + "]");
        // The number is written into the type-2 record before the blocked check, which reads it
        // back from the record.
        crecord.setNumber(num);

        if (resolver.isBlocked(service, crecord.getNumber())) {
            Logger.warning(SUMMARY, "Detour number");
            callUi.showDialogById(3);
            return false;
        }

        showScreen(callCtx, 20);
        callCtx.bringToFront();
        callUi.startKeyGuard();

        return true;
    }

    /**
     * Start outgoing call to SmartPBX.
     *
     * @param callCtx
     * @param str        Transmission destination number
     * @return Is the process successful?
     */
    public boolean startOutgoingSpbx(CallContext callCtx, String str) {
        Logger.debug(SUMMARY, "startOutgoingSpbx: " + str);

        CallControl callControl = callCtx.getCallControl();
        CallUi callUi = callCtx.getCallUi();
        CallServiceResolver resolver = callCtx.getResolver();
        Service service = callCtx.getParent();

        // If you are already running a call, ignore it
        if (callControl.getCallState() > 0) {
            // Same refusal rule as outgoingCall2: any call state above zero.
            Logger.warning(SUMMARY, "Max sessions are already online");
            return false;
        }

        CallInfo crecord = callCtx.getCallInfo(2);
        
        // This must run before resolveTarget, because it resets the anonymous flag and then sets
        // it from this number.
        resolveNumber(callCtx, str);
        Logger.verbose(SUMMARY, "startOutgoingSpbx isAnonymousSpecialNumber=[" + anonymousSpecialNumber + "]");
        
        CallTarget info = resolveTarget(callCtx, str, crecord); 
        callCtx.setCallee(info);
        Logger.verbose(SUMMARY, "startOutgoingSpbx outgoing call. callee=[" + info + "]");

        // The failure dialogs match outgoingCallNoRecord: dialog 2 for a missing target or a
        // restricted call, and dialog 3 for a blocked number.
        if (info == null || callCtx.isCallRestricted()) {
            Logger.warning(SUMMARY, "Failed to outgoing call.");
            callUi.showDialogById(2);
            return false;
        }

        if (resolver.isBlocked(service, crecord.getNumber())) {
            Logger.warning(SUMMARY, "Detour number");
            callUi.showDialogById(3);
            return false;
        }

        // Only a call that passed every check has its record stored on the context, before the
        // sound reset, screen 0 and raising the screen.
        callCtx.setCallInfo(crecord);

        callControl.resetSound();
        showScreen(callCtx, 0);
        callCtx.bringToFront();

        return true;
    }

    /**
     * Transfer starts.
     *
     * @param callCtx
     */
    protected void onTransferStart(app.call.state.CallContext callCtx) {
        app.call.state.CallUi callUi  = (app.call.state.CallUi) callCtx.getCallUi();
        CallControl callControl = callCtx.getCallControl();
        
        // Sound mode 1 is set only while the context is active.
        if (callCtx.isActive()) {
            callControl.getSoundEngine().setMode(1);
        }

        // When routing is required, both the telecom connection (if enabled) and the call control
        // move to route 2, so the two stay in step.
        if (callCtx.isRoutingRequired()) {
            if (ServiceUtil.isTelecomEnabled(callCtx.getParent())) {
                ServiceUtil.updateAudioRoute(callCtx.getParent(), callCtx.getSession(), 2);
            }
            callControl.setRouting(2);
        }

        // Screen 5 and the timer updates start before the switch to TransOnlineActiveState.
        showScreen(callCtx, 5);
        callUi.startTimerUpdates();
        callCtx.setState(TransOnlineActiveState.getInstance());
    }

    /**
     * Start transfer outgoing call
     * @param str
     */
    protected boolean transOutgoingCall(app.call.state.CallContext callCtx, String str) {
        Logger.debug(SUMMARY, "transOutgoingCall: " + str);

        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        CallServiceResolver resolver = callCtx.getResolver();
        Service service = callCtx.getParent();

        // Works on the transfer record, not the main call record, so the first call's info is
        // kept. The resolved target goes to setMediaState rather than setCallee.
        CallInfo crecord = callCtx.getTransferCallInfo(2);
        CallTarget info = resolveTarget(callCtx, str, crecord);
        callCtx.setMediaState(info);
        Logger.verbose(SUMMARY, "outgoing call. callee=[" + info + "]");

        // The transfer failures use dialogs 11 and 12 in place of the outgoing-call dialogs 2 and
        // 3.
        if (info == null || callCtx.isCallRestricted()) {
            Logger.warning(SUMMARY, "Failed to outgoing call.");
            callUi.showDialogById(11);
            return false;
        }

        if (resolver.isBlocked(service, crecord.getNumber())) {
            Logger.warning(SUMMARY, "Detour number");
            callUi.showDialogById(12);
            return false;
        }

        // On success the transfer record is stored, the count-up stops and screen 4 is shown. No
        // state change happens here.
        callCtx.setTransferCallInfo(crecord);

        callUi.stopCountUp();
        showScreen(callCtx, 4);

        return true;

    }

    /**
     *  TransferWait 
     * @param callCtx
     */
    protected void enterTransferWait(app.call.state.CallContext callCtx) {
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();

        // Screen 2, the same screen enterHoldPending shows, is shown before the move to
        // VoiceMailCallState.
        showScreen(callCtx, 2);
        callCtx.setState(VoiceMailCallState.getInstance());
     }

    /**
     * TransState
     * 
     * @param callCtx
     */
    protected void enterTransState(app.call.state.CallContext callCtx) {
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();

        // Same code 6 as enterFailureState, plus the status text; the REFER's outcome (NOTIFY) is
        // awaited in TransferringState, the transfer-terminating state that handles it.
        showScreen(callCtx, 6);
        ((app.call.state.CallUi) callCtx.getCallUi()).getStatusView().setText(R.string.sp54T_trans_state);

        // The state switch comes after the screen and status text are set.
        callCtx.setState(TransferringState.getInstance());
     }

    /**
     *  HoldPending   
     * 
     * @param callCtx
     */
    protected void enterHoldPending(app.call.state.CallContext callCtx) {
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();

        // Screen 2 is shown and the UI's transfer detour is cancelled before the move to
        // HoldActiveState.
        showScreen(callCtx, 2);
        ((app.call.state.CallUi) callCtx.getCallUi()).onTransDetourCancel();

        callCtx.setState(HoldActiveState.getInstance());
    }

    @Override
    protected void handleInvited(CallContext callCtx, CallHandle callSession) {
        InviteRequest caller = callSession.getInviteRequest();
        Logger.verbose(SUMMARY, "onInvited: caller=[" + caller + "]");

        Service service = callCtx.getParent();

        // Uses record type 3, where onInvited uses type 1.
        CallInfo crecord = callCtx.getCallInfo(3);
        Logger.info(SUMMARY, "onInvited: crecord=[" + crecord + "]");
        
        startCallSession(callCtx, caller, crecord, callSession.getSipRequest());
        
        CallInfo sendCrecord = null;
        // With push calls enabled, the latest push-call record for the same number is looked up.
        // If none is found, or push calls are off, the fresh record is kept.
        if (PushCallUtils.isPushCallEnabled(service)) {
            sendCrecord = PushCallUtils.getLatestPushCallRecord(service, crecord.getNumber());
        }
        
        // A found push record takes the fresh record's type, call identifier and incoming type,
        // and its duration is set to 0. It is then bound to the context and added to the call log
        // ids in place of the fresh record, which requires the context to be a CallController.
        if (sendCrecord != null) {
            sendCrecord.setType(crecord.getType());
            sendCrecord.setDuration(0L);
            sendCrecord.setCallIdentifier(crecord.getCallIdentifier());
            sendCrecord.setIncomingCallType(crecord.getIncomingCallType());
            callCtx.bindCallInfo(sendCrecord);
            ((CallController)callCtx).addCallLogId(sendCrecord);
        } else {
            callCtx.setCallInfo(crecord);
        }        
    }

    /**
     * State 10
     * 
     * @param callCtx
     */
    protected void enterState10(app.call.state.CallContext callCtx) {
        // Same pattern as enterState9 and enterState7: the screen code matches the method's
        // number, followed by a fixed next state.
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        showScreen(callCtx, 10);
        callCtx.setState(HoldCall2FailedState.getInstance());
    }

    @Override
    public void endCall(CallContext callCtx, int context, int notifyEnabled, int type) {
        // With the phonebook enabled, this call's caller-info fetch is cancelled, its id is passed
        // to setPriority and progress is hidden, all before the base endCall runs.
        if (WpbUtil.isWebPhonebookEnabled(callCtx.getParent())) {
            app.call.state.CallContext spbxCtx = (app.call.state.CallContext) callCtx;
            CallerInfoFetcher stream = spbxCtx.getStream(context);
            if(stream !=null){
                stream.cancel();
                spbxCtx.setPriority(context);
            }
            
            app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
            if (callUi != null) {
                callUi.setProgressVisible(false);
            }
        }

        app.call.state.CallContext spbxCtx = (app.call.state.CallContext) callCtx;
        // The context's call count is posted as a BadNetworkEvent on every end, even when it is 0.
        int badNetworkCount = spbxCtx.getCallCount();

        // Assumes the application is a BaseComApplication whose push handler is an AppHelper, and
        // either cast throws otherwise.
        BaseComApplication app = (BaseComApplication) (callCtx.getParent().getApplicationContext());     
        AppHelper handler = (AppHelper) app.getPushHandler();
        handler.post(new AppHelper.BadNetworkEvent(badNetworkCount));

        // With telecom enabled, the connection is synced using its own notify flag, not the
        // notifyEnabled argument.
        if(ServiceUtil.isTelecomEnabled(callCtx.getParent())) {
            SpbxTelecomConnection conn = spbxCtx.getSession();
            ServiceUtil.syncConnection(conn, callCtx, conn.isNotifyEnabled());
        }
        // The base endCall runs last, after all of the cleanup above.
        super.endCall(callCtx, context, notifyEnabled, type);
    }

    /**
     * State 9
     *
     * @param callCtx
     */
    protected void enterState9(app.call.state.CallContext callCtx) {
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();

        // Screen 9 is shown, then the state moves to Call2RecallingState.
        showScreen(callCtx, 9);
        callCtx.setState(Call2RecallingState.getInstance());
    }

    @Override
    public void endCallWithDelay(CallContext callCtx, int context, int notifyEnabled, int type) {

        // The quality-popup setting is read fresh from SettingsHandler each time a call ends.
        boolean showQualityPopup = new SettingsHandler(callCtx.getParent())
                .isEnabledFor(ConfigAccessor.CALL_QUALITY_KEY, ConfigKeys.CALL_QUALITY_POPUP);
        app.call.state.CallContext spbxCtx = (app.call.state.CallContext) callCtx;
        int badNetworkCount = spbxCtx.getCallCount();
        boolean isSmartPBXSpecialCall = spbxCtx.isOnHold();
        Logger.verbose(SUMMARY, "endCallCardAction, showCallQualityPopup=["
                + showQualityPopup + "], badNetworkStateCallbackCount=["
                + badNetworkCount + "], isSmartPBXSpecialCall=["
                + isSmartPBXSpecialCall + "]");

        CallUi callUi = callCtx.getCallUi();

        // Dialog 15 appears only when the setting is on, the bad-network count is above 0, the
        // context is not on hold and a UI exists. In that case notifyEnabled becomes -1 for the
        // base call. For example, setting on, count 2 and not held shows the dialog and passes -1,
        // while count 0 passes the original value.
        if (showQualityPopup && badNetworkCount > 0
                && !isSmartPBXSpecialCall && callUi != null) {
            callUi.showDialogById(15);
            notifyEnabled = -1;
        }

        super.endCallWithDelay(callCtx, context, notifyEnabled, type);
    }

    /**
     * State 7
     *
     * @param callCtx
     */
    protected void enterState7(app.call.state.CallContext callCtx) {
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();

        // Screen 7 is shown, then the state moves to Call1RecallingState.
        showScreen(callCtx, 7);
        callCtx.setState(Call1RecallingState.getInstance());
    }

    @Override
    public void onCleanup(CallContext callCtx) {
        // The phonebook name is cleared and dialogs 15 and 16 are removed before base cleanup.
        // Dialog 15 is the quality popup from endCallWithDelay.
        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        if (callUi != null) {
            callUi.clearWpbName();
            callUi.removeDialogById(15);
            callUi.removeDialogById(16);
        }

        super.onCleanup(callCtx);
    }

    @Override
    public void onCallRemoved(CallContext callCtx, int context) {
        // The base runs first. Then, as in onExitState and onCallConnected, the photo fetch is
        // cancelled and the telecom connection cleaned up.
        super.onCallRemoved(callCtx, context);

        if (WpbUtil.isWebPhonebookEnabled(callCtx.getParent())) {
            CallerInfoFetcher stream = ((app.call.state.CallContext) callCtx).getStream(context);
            if (stream != null) {
                stream.cancelPhoto();
            }
        }

        if (ServiceUtil.isTelecomEnabled(callCtx.getParent())) {
            ServiceUtil.cleanupConnection(((app.call.state.CallContext) callCtx).getSession());
        }
    }

    @Override
    protected void resolveCallee(CallTarget info) {
        String num = info.getNumber();
        
        // A null number, or one of three characters or fewer, is left unchanged, so stripping
        // three characters never leaves an empty number.
        if (num == null || num.length() <= 3) {
            return;
        }

        // Only while the anonymous flag is set is a leading 184 or 186 removed. For example,
        // 1840312345678 becomes 0312345678, while 184 alone was already skipped by the length
        // check.
        if (anonymousSpecialNumber == true) {
            if (num.startsWith("184") || num.startsWith("186")) {
                num = num.substring(3);
                info.setNumber(num);
            }
        }
    }

    @Override
    public boolean startIncomingCall(CallContext callCtx, CallHandle call) {
        Logger.debug(SUMMARY, "startIncomingCall OutputRoute.SPEAKER -> OutputRoute.EAR_PIECE");
        // Direction 0 marks this handle, where groupIncoming uses 1.
        callCtx.setDirection(call, 0);
        CallControl callControl = callCtx.getCallControl();
        
        call.prepare();
         
        // A route of 2 on the telecom connection and on the call control is moved to route 1
        // before the base handling runs. The log line names this as speaker to earpiece.
        if (ServiceUtil.isTelecomEnabled(callCtx.getParent())) {
            SpbxTelecomConnection conn = ((app.call.state.CallContext) callCtx).getSession();
            if(conn.getMappedAudioRoute() == 2) {
                ServiceUtil.updateAudioRoute(callCtx.getParent(), conn, 1);
            }
        }

        if(callControl.getRouting() == 2) {
            callControl.setRouting(1);
        }
        
        boolean ret = super.startIncomingCall(callCtx, call);

        // Listeners are notified only when the base start succeeds, but the telecom incoming
        // notice below is sent either way.
        if (ret) {
            CallNotifier.notifyChanged(callCtx.getParent());
        }
        
        if (ServiceUtil.isTelecomEnabled(callCtx.getParent())) {
            ServiceUtil.notifyIncoming(callCtx.getParent(), callCtx.getCallId());
        }

        return ret;
    }

    @Override
    public boolean startOutgoingCall(CallContext callCtx, String number) {
        boolean ret = false;
        Intent intent = callCtx.getIntent();
        
        // The telecom outgoing notice goes out before any check, so it is sent even when the call
        // is then refused.
        if(ServiceUtil.isTelecomEnabled(callCtx.getParent())) {
            ServiceUtil.notifyOutgoing(callCtx.getParent(), number);
        }
        
        // The no_record_outgoing extra selects outgoingCallNoRecord, whose result is returned
        // without the failure counting below.
        if (intent.getBooleanExtra("no_record_outgoing", false)) {
            return outgoingCallNoRecord(callCtx, number);
        }
        
        ret = startOutgoingSpbx(callCtx, number);
        
        // Only a failed call is counted. logOutgoingCount receives false and the resolver's raw
        // number for the control's config.
        if (!ret) {
            Service service = callCtx.getParent();
            CallControl callControl = callCtx.getCallControl();
            CallServiceResolver resolver = callCtx.getResolver();
            
            BaseComApplication app = (BaseComApplication) (service.getApplicationContext());
            app.getPushHandler().logOutgoingCount(ret, resolver.getRawNumber(callControl.getConfig()));
        }
        
        return ret;
    }

    // The forms below are the names the states call; each hands on to the member it names.

    public void showPhoto(app.call.state.CallContext callCtx, Bitmap bitmap) {
        // Both photo forms draw the same avatar through showPhotoBitmap.
        showPhotoBitmap(callCtx, bitmap);
    }

    public void showIncomingCallerPhoto(app.call.state.CallContext callCtx, Bitmap bitmap) {
        showPhotoBitmap(callCtx, bitmap);
    }

    protected void notifyTransferResult(app.call.state.CallContext callCtx) {
        // Shows the failure screen without changing state.
        enterFailureState(callCtx);
    }
}
