/*
 * Shared call-flow steps that the states reach through the context's call flow: starting incoming
 * and outgoing calls, ringing, connecting, ending with or without a delay, and the microphone
 * check. Each step reads the UI, call control, resolver and connections it needs from the
 * CallContext, and many steps finish by switching the context to a new state such as IdleState,
 * OnlineActiveState or a terminating state. Where the CallUi is null, several steps store values
 * on the context instead. The hook methods only log or do nothing, so subclasses can fill them in.
 */
package app.call.events;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import app.call.CallControl;
import app.call.CallHandle;
import app.call.resolve.CallServiceResolver;
import app.call.view.CallIntents;
import app.callback.AppIoException;
import app.calling.CallLogProvider;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.media.MaxSessionsException;
import h5.PuidLoadException;
import app.sip.InviteRequest;
import sip.SipRequest;
import app.status.ConnectionStateNames;
import app.status.RegistrationStateNames;
import app.uri.CallTarget;
import p5.SipUri;
import app.sip.uri.TelUri;
import com.altaria.android.ims.call.provider.CallInfo;
import java.io.IOException;

public class CallStateCommon implements RecordPermissions {
    private static final String TAG = "CallActivity#StateCommon";

    /**
     * Empty hook. handleMicPermission runs it once the microphone permission is granted, before
     * media starts.
     */
    protected void onEnter(CallContext context) {
    }

    protected void notifyFailure(CallContext context, int reason) {
        context.sendStatus(reason);
    }

    /**
     * With a UI the screen changes at once. Without one, the number is stored on the context
     * instead. In this class, incomingCall uses 1, onCallConnected uses 2, endCall uses 3 and
     * startOutgoingCall uses 0.
     */
    public void showScreen(CallContext context, int display) {
        CallUi ui = context.getCallUi();
        if (ui != null) {
            ui.updateScreen(display);
        } else {
            context.setScreen(display);
        }
    }

    public void wakeupCpu(CallContext context, boolean isWake) {
        Logger.debug(TAG, "wakeupCpu: " + isWake);
        if (isWake) {
            context.getWakeLock().startWakeLock();
        } else {
            context.getWakeLock().stopWakeLock();
        }
    }

    /**
     * When the handler reports the permission missing, it is requested and the method returns at
     * once without waiting for the answer.
     */
    public void checkMicPermission(CallContext context) {
        if (!((CallHandler) context.getHandler()).hasMicPermission()) {
            Logger.info(TAG, "Microphone(RECORD_AUDIO) Permission Denied.");
            ((CallHandler) context.getHandler()).requestMicPermission();
            return;
        }
        Logger.info(TAG, "Microphone(RECORD_AUDIO) Permission Granted.");
    }

    protected void onReset(CallContext context) {
    }

    public void onExit(CallContext context) {
    }

    /**
     * Removes the dialogs that startOutgoingCall (2, 3), outgoingCall (6, 7, 8) and
     * endCallWithDelay (9) may have left, and also dialog 1, before the incoming screen 1 is
     * shown.
     */
    public void incomingCall(CallContext context) {
        Logger.debug(TAG, "incomingCall");
        CallUi ui = context.getCallUi();
        if (ui != null) {
            ui.removeDialogById(9);
            ui.removeDialogById(1);
            ui.removeDialogById(2);
            ui.removeDialogById(3);
            ui.removeDialogById(8);
            ui.removeDialogById(7);
            ui.removeDialogById(6);
        }
        showScreen(context, 1);
        // Below Android 10 the accept button stays disabled until onAnswerCall enables it again.
        // With no UI, nothing is disabled.
        if (!(ui == null || DeviceProfile.isAndroid10OrLater(context.getParent()))) {
            ui.setAcceptEnabled(false);
        }
        context.bringToFront();
        checkMicPermission(context);
    }

    /**
     * Without a UI no count-up runs, so the current call info's duration is reset to 0 instead.
     */
    public void startTimer(CallContext context) {
        CallUi ui = context.getCallUi();
        if (ui != null) {
            ui.startCountUp();
        } else {
            context.getCurrentInfo().setDuration(0);
        }
    }

    /**
     * The end dialog 9 is shown only when all four UI checks pass. In that case the delay becomes
     * -1, so endCall takes its end-card branch and posts no timed close. Otherwise the given delay
     * is passed on unchanged.
     */
    public void endCallWithDelay(CallContext context, int target, int delay, int cancel) {
        boolean isDialogShown = false;
        CallUi ui = context.getCallUi();
        if (ui != null && ui.canHoldCall() && ui.shouldShowEndDialog() && ui.isAudioRouteAvailable()) {
            isDialogShown = true;
            ui.showDialogById(9);
        }
        if (isDialogShown) {
            endCall(context, target, -1, cancel);
        } else {
            endCall(context, target, delay, cancel);
        }
    }

    /**
     * Branches on the delay. A positive delay shows screen 3, posts action 2 with that delay and
     * enters TerminatingDisconnectState. Zero releases the session and goes idle at once. A
     * negative delay shows screen 3 and enters TerminatingEndCardState with no timed action. In
     * both non-zero branches, a positive end plays a tone on the connection and posts action 1
     * with end. Example: delay 3000 with end 0 posts only action 2 with 3000.
     */
    public void endCall(CallContext context, int target, int delay, int end) {
        Logger.verbose(TAG, "endCallAction ch: " + target + " delay: " + delay + " busy: " + end);
        CallHandle handle = context.getConnection(target);
        if (delay > 0) {
            showScreen(context, 3);
            if (end > 0) {
                handle.playTone();
                context.postAction(1, target, end);
            }
            context.postAction(2, target, delay);
            context.setState(TerminatingDisconnectState.getInstance());
        } else if (delay == 0) {
            // Both versions release the session and enter IdleState; Android 10 or later goes
            // through finishCall, which logs first.
            if (DeviceProfile.isAndroid10OrLater(context.getParent())) {
                finishCall(context);
            } else {
                context.releaseSession();
                context.setState(IdleState.getInstance());
            }
        } else {
            showScreen(context, 3);
            if (end > 0) {
                handle.playTone();
                context.postAction(1, target, end);
            }
            context.setState(TerminatingEndCardState.getInstance());
        }
    }

    public void finishCall(CallContext context) {
        Logger.info(TAG, "finishCall");
        context.releaseSession();
        context.setState(IdleState.getInstance());
    }

    /**
     * The result is computed from the current call info. Results 3 and 6 share one config key and
     * results 4 and 5 share another.
     */
    public int getCloseDelay(CallContext context, CallResult result) {
        int delay;
        Logger.debug(TAG, "getCloseDelay: result=" + result);
        CallControl callController = context.getCallControl();
        // each result reads its close delay from a config key
        switch (result.computeResult(context.getCurrentInfo())) {
            case 1:
                delay = callController.getConfigInt(1114115);
                break;
            case 2:
                delay = callController.getConfigInt(1114116);
                break;
            case 3:
                delay = callController.getConfigInt(1114118);
                break;
            case 4:
                delay = callController.getConfigInt(1114117);
                break;
            case 5:
                delay = callController.getConfigInt(1114117);
                break;
            case 6:
                delay = callController.getConfigInt(1114118);
                break;
            // Any other result gives -1. Passed as the delay to endCall, -1 selects the end-card
            // branch.
            default:
                delay = -1;
                break;
        }
        Logger.debug(TAG, "getCloseDelay: delay=" + delay);
        return delay;
    }

    /**
     * Returns true only when the intent's "extra.action" extra equals
     * CallIntents.actionAcceptCall. A null intent or a missing extra gives false.
     */
    public boolean isEndAction(Intent intent) {
        String action = intent != null ? intent.getStringExtra("extra.action") : null;
        if (CallIntents.actionAcceptCall.equals(action)) {
            return true;
        }
        return false;
    }

    /**
     * Uses call info slot 3 as the record, passes it with the invite and the SIP request to
     * startCallSession, then stores the same record as the context's call info.
     */
    protected void handleInvited(CallContext ctx, CallHandle call) {
        CallInfo crecord = ctx.getCallInfo(3);
        InviteRequest caller = call.getInviteRequest();
        Logger.info(TAG, "onInvited: caller=[" + caller + "]");
        startCallSession(ctx, caller, crecord, call.getSipRequest());
        Logger.verbose(TAG, "onInvited: crecord=[" + crecord + "]");
        ctx.setCallInfo(crecord);
    }

    /**
     * The call is placed only when getMaxSessions returns 1 and getCallLimit returns 1. If
     * getCallLimit is not 1, screen is 3 whatever the first check gave. On success the new handle
     * is stored as connection 0 with the listener's call listener. Each failure is logged and
     * rethrown unchanged to the caller.
     */
    protected void makeCall(CallContext ctx, CallTarget callee, boolean isAnonymous) throws IOException, AppIoException, MaxSessionsException, CallEventException {
        try {
            CallControl control = ctx.getCallControl();
            Logger.debug(TAG, "makeCall uri=[" + callee + "], isAnonymous=[" + isAnonymous + "]");
            // 0 when registered and connected, else 3
            int screen = 0;
            try {
                int state = control.getMaxSessions();
                Logger.debug(TAG, "terminal state=[" + RegistrationStateNames.nameOf(state) + "]");
                int screen2 = 0;
                if (state != 1) {
                    Logger.info(TAG, "No active registration.");
                    screen2 = 3;
                }
                int connectionState = control.getCallLimit();
                Logger.debug(TAG, "connection state=[" + ConnectionStateNames.nameOf(connectionState) + "]");
                if (connectionState != 1) {
                    Logger.info(TAG, "Terminal is not connected.");
                    screen = 3;
                } else {
                    screen = screen2;
                }
            } catch (Exception e) {
                Logger.info(TAG, "IMS service is not ready");
                Logger.warn(TAG, "Internal bus error", e);
                // A failure reading either value is logged and rethrown here. The outer catches
                // then log it again by type, except MaxSessionsException.
                throw e;
            }
            if (screen == 0) {
                ctx.setConnection(control.makeCall(callee, isAnonymous, ctx.getListener().callListener), 0);
                return;
            }
            Logger.warn(TAG, "makeCall screen=" + screen);
            throw new CallEventException("not connected");
        } catch (AppIoException e2) {
            Logger.error(TAG, "failed to connect beagle", e2);
            throw e2;
        } catch (IOException e3) {
            Logger.error(TAG, "failed to send INVITE", e3);
            throw e3;
        } catch (MaxSessionsException e4) {
            throw e4;
        } catch (RuntimeException e5) {
            Logger.error(TAG, "failed to send INVITE", e5);
            throw e5;
        }
    }

    /**
     * Returns null when no number can be extracted, when the data does not parse, or when a
     * non-SIP number normalizes to empty. The number is written to crecord before the parse, so
     * the record keeps it even when null is returned later. SIP targets are used as parsed; other
     * targets are rebuilt by createUri from the normalized number.
     */
    protected CallTarget resolveTarget(CallContext ctx, String data, CallInfo crecord) {
        CallControl callController = ctx.getCallControl();
        String number = extractNumber(ctx, data);
        if (number == null || number.length() == 0) {
            Logger.error(TAG, "Failed to resolve URI.");
            return null;
        }
        Logger.verbose(TAG, "number=[" + number + "]");
        crecord.setNumber(number);
        CallTarget callee;
        try {
            callee = CallTarget.parse(data);
        } catch (Exception e) {
            Logger.error(TAG, "failed to parse URI. data=[" + data + "]", e);
            return null;
        }
        if (callee.isSip()) {
            Logger.verbose(TAG, "use callee uri=[" + callee + "]");
        } else {
            String cactPhoneNumber = normalizeNumber(ctx, number);
            if (cactPhoneNumber == null || cactPhoneNumber.length() == 0) {
                Logger.warn(TAG, "Illegal phone number.");
                return null;
            }
            callee = callController.createUri(cactPhoneNumber);
            Logger.verbose(TAG, "create callee uri=[" + callee + "]");
        }
        return callee;
    }

    protected void startCallSession(CallContext ctx, InviteRequest req, CallInfo crecord, SipRequest sip) {
        CallServiceResolver resolver = ctx.getResolver();
        CallControl callController = ctx.getCallControl();
        resolver.startCall(ctx.getParent(), callController, req, crecord, sip);
    }

    /**
     * Empty hook; outgoingCall runs it before placing the call.
     */
    protected void resolveCallee(CallTarget callee) {
        Logger.debug(TAG, "resolveCallee do nothing");
    }

    /**
     * Decodes %2B to + and %23 to #, removes -, ., ( and ), then classifies the result. Local
     * numbers (only *, #, digits and hex letters) and global numbers (+ followed by digits) both
     * go to convertNumber; anything else goes to getNormalizedCode. Example: "%2B81-3(1234)"
     * becomes "+8131234", which is global.
     */
    protected String normalizeNumber(CallContext ctx, String cactPhoneNumber) {
        CallServiceResolver resolver = ctx.getResolver();
        String cactPhoneNumber2 = cactPhoneNumber.replace("%2B", "+").replace("%23", "#").replaceAll("[-.()]+", "");
        Logger.verbose(TAG, "Removed visual-separator [" + cactPhoneNumber2 + "]");
        if (cactPhoneNumber2.matches("[*#0-9a-fA-F]+")) {
            Logger.verbose(TAG, "Phone number is local");
        } else if (cactPhoneNumber2.matches("^[+][0-9]+")) {
            Logger.verbose(TAG, "Phone number is global");
            return resolver.convertNumber(cactPhoneNumber2);
        } else {
            Logger.verbose(TAG, "Phone number is illegal");
            return resolver.getNormalizedCode(cactPhoneNumber2);
        }
        return resolver.convertNumber(cactPhoneNumber2);
    }

    public boolean isAnonymousCall(CallContext ctx, CallTarget callee) {
        CallServiceResolver resolver = ctx.getResolver();
        // The resolver decides from the callee and from whether config flag 131073 is enabled.
        return resolver.handleCallResult(callee, ctx.getCallControl().isConfigEnabled(131073));
    }

    public void onHoldStateChanged(CallContext ctx, boolean isHold) {
        Logger.verbose(TAG, "onHoldStateChanged isHold: " + isHold);
    }

    public void onHoldRequest(CallContext context, boolean isSent) {
        // Only a sent request marks connection 0 as held. If there is no such connection, nothing
        // happens.
        if (isSent) {
            CallHandle current = context.getConnection(0);
            if (current != null) {
                current.setHold(true);
            }
        }
    }

    /**
     * Makes the channel current, stops its SDT timer, applies the context's mute setting and sets
     * routing 2 when the context requires it. It then shows screen 2, starts the timer and enters
     * OnlineActiveState.
     */
    public void onCallConnected(CallContext ctx, int channel) {
        ctx.setCurrentConnection(channel);
        CallUi ui = ctx.getCallUi();
        CallHandle current = ctx.getConnection(channel);
        CallControl control = ctx.getCallControl();
        CallHandler ch = (CallHandler) ctx.getHandler();
        CallStateCommon stateCommon = ctx.getCallFlow();
        if (ui != null) {
            ui.stopSdtTimer(channel);
        }
        current.setMute(ctx.isMuted());
        if (ctx.isRoutingRequired()) {
            control.setRouting(2);
        }
        if (ui != null) {
            ui.setVoiceCallStream();
        }
        showScreen(ctx, 2);
        startTimer(ctx);
        ctx.setState(OnlineActiveState.getInstance());
        // The check runs after the state change, so onReset runs on the context's call flow while
        // OnlineActiveState is already set. handleMicPermission clears resumePending once
        // permission is granted.
        if (!ch.hasMicPermission()) {
            ch.resumePending = true;
            stateCommon.onReset(ctx);
        }
    }

    /**
     * A tel URI gives its number and a SIP URI its user part. Data starting with "content:" is
     * queried through the content resolver for the number column of the first row. A parse
     * failure, an empty cursor or any other kind of target returns null.
     */
    protected String extractNumber(CallContext ctx, String data) {
        Context context = ctx.getParent();
        String number = null;
        CallTarget callee;
        try {
            callee = CallTarget.parse(data);
        } catch (IllegalArgumentException | PuidLoadException e) {
            Logger.error(TAG, "failed to parse URI. data=[" + data + "]", e);
            return null;
        }
        if (callee.isTel()) {
            number = ((TelUri) callee).getNumber();
        } else if (callee.isSip()) {
            number = ((SipUri) callee).getUser();
        } else if (data.startsWith("content:")) {
            Cursor cursor = context.getContentResolver().query(Uri.parse(data), new String[]{CallLogProvider.numberColumn}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    number = cursor.getString(0);
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return number;
    }

    /**
     * Stores the call as connection 0 and its invite URI as the target, sets the default-route
     * flag to whether routing is 2, and handles the invite. If the context is busy, it sends
     * status 480, clears the incoming call, rejects the session with 486 (an IOException is only
     * logged), releases the session and returns false. Otherwise it connects the call to the IMS
     * service and returns true.
     */
    public boolean startIncomingCall(CallContext ctx, CallHandle call) {
        Logger.debug(TAG, "startIncomingCall");
        CallControl callController = ctx.getCallControl();
        ctx.setConnection(call, 0);
        call.prepare();
        ctx.setCallTarget(call.getInviteRequest().getUri());
        if (callController.getRouting() == 2) {
            ctx.setUseDefaultRoute(true);
        } else {
            ctx.setUseDefaultRoute(false);
        }
        handleInvited(ctx, call);
        // The busy check comes after handleInvited, so even a rejected call's record has already
        // been stored on the context.
        if (ctx.isBusy()) {
            Logger.info(TAG, "onInvited: Calling state is busy. Terminate call.");
            ctx.getResponseSender().sendStatus(480);
            ctx.clearIncomingCall();
            try {
                call.rejectSession(486);
            } catch (IOException e) {
                Logger.verbose(TAG, "onInvited: " + e);
            }
            ctx.releaseSession();
            return false;
        }
        callController.connectImsService(call);
        Logger.verbose(TAG, "onInvited: end");
        return true;
    }

    /**
     * Every throwable from the contact update or from makeCall is caught and turned into false.
     * AppIoException and other throwables show dialog 8, IOException shows 7, CallEventException
     * shows 6, and MaxSessionsException shows no dialog. Only on success is the screen woken, CPU
     * wake set, voice stream selected and the SDT timer started on channel 0.
     */
    public boolean outgoingCall(CallContext ctx) {
        Logger.debug(TAG, "outgoingCall");
        boolean result = false;
        CallUi ui = ctx.getCallUi();
        CallTarget callee = ctx.getCallTarget();
        boolean isAnonymous = isAnonymousCall(ctx, callee);
        resolveCallee(callee);
        try {
            ctx.getResolver().onContactUpdated(ctx.getParent(), callee);
            makeCall(ctx, callee, isAnonymous);
            result = true;
        } catch (MaxSessionsException e) {
            Logger.error(TAG, "failed to create call session", e);
        } catch (AppIoException e2) {
            Logger.error(TAG, "failed to create call session", e2);
            ui.showDialogById(8);
        } catch (IOException e3) {
            Logger.error(TAG, "failed to create call session", e3);
            ui.showDialogById(7);
        } catch (CallEventException e4) {
            Logger.error(TAG, "failed to create call session", e4);
            ui.showDialogById(6);
        } catch (Throwable e5) {
            Logger.error(TAG, "failed to create call session", e5);
            ui.showDialogById(8);
        }
        if (result) {
            ui.wakeupScreen(true);
            ui.setCpuWake(true);
            ui.setVoiceCallStream();
            ui.startSdtTimer(0);
        }
        return result;
    }

    public boolean startOutgoingCall(CallContext ctx, String data) {
        Logger.debug(TAG, "outgoingCall: " + data);
        CallControl callController = ctx.getCallControl();
        CallUi ui = ctx.getCallUi();
        CallServiceResolver resolver = ctx.getResolver();
        Service context = ctx.getParent();
        // A call state above 0 refuses the call before any record or target is touched.
        if (callController.getCallState() > 0) {
            Logger.warn(TAG, "Max sessions are already online");
            return false;
        }
        CallInfo newInfo = ctx.getCallInfo(2);
        CallTarget callee = resolveTarget(ctx, data, newInfo);
        // The target is stored even when it is null.
        ctx.setCallTarget(callee);
        Logger.info(TAG, "outgoing call. callee=[" + callee + "]");
        // Any failure here returns false without storing newInfo as the context's call info: a
        // null target or an active call shows dialog 2, and a number the resolver blocks shows
        // dialog 3.
        if (callee == null || ctx.isCallActive()) {
            Logger.warn(TAG, "Failed to outgoing call.");
            ui.showDialogById(2);
            return false;
        } else if (resolver.isBlocked(context, newInfo.getNumber())) {
            Logger.warn(TAG, "Detour number");
            ui.showDialogById(3);
            return false;
        } else {
            ctx.setCallInfo(newInfo);
            callController.resetSound();
            showScreen(ctx, 0);
            ctx.bringToFront();
            return true;
        }
    }

    /**
     * Sound is released first. On Android 10 or later, the context plays the ring tone for the
     * connection, after waking the screen when there is a UI or taking the CPU wake lock when
     * there is none. Older versions act only with a UI, and there they re-enable the accept button
     * that incomingCall disabled.
     */
    public void onAnswerCall(CallContext ctx, int connection) {
        ctx.getCallControl().releaseSound();
        CallUi ui = ctx.getCallUi();
        if (DeviceProfile.isAndroid10OrLater(ctx.getParent())) {
            if (ui != null) {
                ui.setRingStream();
                ui.wakeupScreen(true);
            } else {
                wakeupCpu(ctx, true);
            }
            ctx.playRingTone(connection);
        } else if (ui != null) {
            ui.setRingStream();
            ui.wakeupScreen(true);
            ui.setCpuWake(true);
            ui.isRingtoneAudible(connection);
            ui.setAcceptEnabled(true);
        }
    }

    /**
     * The end of an online call: the hooks below run for the current channel, so a layer on top
     * can disable its controls and drop what it fetched for the call.
     */
    public void clearCall(CallContext ctx) {
        // The channel is the context's start id. The hooks always run in this order: exit state,
        // call removed, cleanup, then onExit.
        int channel = ctx.getStartId();
        onExitState(ctx, channel);
        onCallRemoved(ctx, channel);
        onCleanup(ctx);
        onExit(ctx);
    }

    public void onExitState(CallContext ctx, int channel) {
        Logger.verbose(TAG, "onExitState ch: " + channel);
    }

    public void onCallRemoved(CallContext ctx, int channel) {
        Logger.verbose(TAG, "onCallRemoved ch: " + channel);
    }

    public void onCleanup(CallContext ctx) {
        Logger.verbose(TAG, "onCleanup");
    }

    /**
     * The answer to the microphone request: once granted, the dialog goes and the media of the
     * current connection starts.
     */
    public void handleMicPermission(CallContext ctx, boolean granted) {
        Logger.info(TAG, "handleMicPermission: " + granted);
        if (granted) {
            ((CallHandler) ctx.getHandler()).resumePending = false;
            onEnter(ctx);
            CallHandle current = ctx.getConnection(ctx.getStartId());
            if (current != null) {
                current.startMedia();
            }
        }
    }

    /**
     * The media of a channel is flowing: the screen shows the call as connected.
     */
    public void onRtpSessionEstablished(CallContext ctx, int channel) {
        Logger.verbose(TAG, "onRtpSessionEstablished ch: " + channel);
        CallUi ui = ctx.getCallUi();
        if (ui != null) {
            // Only the menu is refreshed here, and without a UI nothing happens.
            ui.refreshMenu();
        }
    }

    // The forms below are the names the states call; each hands on to the member it names.

    public int resolveCause(CallContext ctx, CallResult result) { return getCloseDelay(ctx, result); }

    public int computeCode(CallContext ctx, CallResult result) { return getCloseDelay(ctx, result); }

    public int resolveResult(CallContext ctx, CallResult result) { return getCloseDelay(ctx, result); }

    public int mapCallResult(CallContext ctx, CallResult result) { return getCloseDelay(ctx, result); }

    public int getCauseCode(CallContext ctx, CallResult result) { return getCloseDelay(ctx, result); }

    public int computeResultCode(CallContext ctx, CallResult result) { return getCloseDelay(ctx, result); }

    public int resolveEndReason(CallContext ctx, CallResult result) { return getCloseDelay(ctx, result); }

    /**
     * Each end form passes its arguments on unchanged, so the dialog-9 check in endCallWithDelay
     * applies to every one of them.
     */
    public void notifyEnded(CallContext ctx, int channel, int delay, int end) { endCallWithDelay(ctx, channel, delay, end); }

    public void dispatchEnd(CallContext ctx, int channel, int delay, int end) { endCallWithDelay(ctx, channel, delay, end); }

    public void dispatchEndRetry(CallContext ctx, int channel, int delay, int end) { endCallWithDelay(ctx, channel, delay, end); }

    public void terminateCall(CallContext ctx, int channel, int delay, int end) { endCallWithDelay(ctx, channel, delay, end); }

    public void onCallCleanup(CallContext ctx, int channel, int delay, int end) { endCallWithDelay(ctx, channel, delay, end); }

    public void transition(CallContext ctx, int channel, int delay, int end) { endCallWithDelay(ctx, channel, delay, end); }

    public void dispatchState(CallContext ctx, int channel, int delay, int end) { endCallWithDelay(ctx, channel, delay, end); }

    public void enterResult(CallContext ctx, int channel, int delay, int end) { endCallWithDelay(ctx, channel, delay, end); }

    public void disconnectCall(CallContext ctx, int channel, int delay, int end) { endCallWithDelay(ctx, channel, delay, end); }

    public void endCallWithCode(CallContext ctx, int channel, int delay, int end) { endCallWithDelay(ctx, channel, delay, end); }

    public void endCallWithError(CallContext ctx, int channel, int delay, int end) { endCallWithDelay(ctx, channel, delay, end); }

    public void endRejectedCall(CallContext ctx, int channel, int delay, int end) { endCallWithDelay(ctx, channel, delay, end); }

    public boolean isHandled(Intent intent) { return isEndAction(intent); }

    public boolean isIntentHandled(Intent intent) { return isEndAction(intent); }

    /**
     * All three run onAnswerCall unchanged, including its sound release and version-dependent
     * ringing.
     */
    public void startRinging(CallContext ctx, int connection) { onAnswerCall(ctx, connection); }

    public void handleMissed(CallContext ctx, int connection) { onAnswerCall(ctx, connection); }

    public void startSession(CallContext ctx, int connection) { onAnswerCall(ctx, connection); }

    /**
     * Both run the full connect sequence, which includes the switch to OnlineActiveState.
     */
    public void handleTerminate(CallContext ctx, int channel) { onCallConnected(ctx, channel); }

    public void handleStateChange(CallContext ctx, int channel) { onCallConnected(ctx, channel); }

    public void prepareIncoming(CallContext ctx) { incomingCall(ctx); }

    /**
     * Like prepareIncoming, this shows incoming screen 1 and removes the old dialogs.
     */
    public void reset(CallContext ctx) { incomingCall(ctx); }

    public boolean canStart(CallContext ctx) { return outgoingCall(ctx); }

    public boolean isOutgoingAllowed(CallContext ctx) { return outgoingCall(ctx); }

    public boolean startOutgoing(CallContext ctx, String data) { return startOutgoingCall(ctx, data); }

    public boolean setupOutgoing(CallContext ctx, String data) { return startOutgoingCall(ctx, data); }

    public boolean canHandleIncoming(CallContext ctx, CallHandle call) { return startIncomingCall(ctx, call); }

    public boolean resolveIncoming(CallContext ctx, CallHandle call) { return startIncomingCall(ctx, call); }

    public boolean acceptIncoming(CallContext ctx, CallHandle call) { return startIncomingCall(ctx, call); }

    public void syncScreen(CallContext ctx, int screen) { showScreen(ctx, screen); }

    public void routeInvite(CallContext ctx, CallHandle call) { handleInvited(ctx, call); }

    /**
     * Releases the session and enters IdleState without the version check that endCall makes.
     */
    public void notifyIdle(CallContext ctx) { finishCall(ctx); }
}
