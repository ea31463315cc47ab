/*
 * A lazily created singleton state 1610 for an active transfer call, in which the second session
 * from CallTransferControl receives the hold and mute changes. A hold request moves to 1710, and a
 * flag change on a device allowing more than four channels moves to 1720. The hold states 1710,
 * 1720 and 1730 extend this class and inherit every handler they do not override. Ending events
 * (error text, privacy, timeout) record a cause, finish the call record, clear pending call info,
 * refresh the display, release the call, and hand the resolved cause to the call flow. Session
 * events (signal level, message received) rebind the second session on the current channel and
 * move the flow into transfer wait.
 */
package app.call.state;

import app.call.CallControl;
import app.call.CallTransferControl;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.CallResult;
import app.call.resolve.AppContext;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;
import app.contacts.ContactsAccessChecker;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;

/**
 * TransOnline - Active(1610)
 */
public class TransOnlineActiveState extends VoiceMailCallState {

    /**
     * Subclasses keep their own instance fields, so each state class has its own singleton.
     */
    private static TransOnlineActiveState instance;

    /**
     * Get the singleton instance.
     *
     * @return instance state
     */
    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new TransOnlineActiveState();
            Logger.info("CallActivity#State1610", "create");
        }
        return instance;
    }

    /**
     * refresh call display
     *
     * @param context
     *            call context
     */
    protected void refreshCallDisplay(CallContext context) {
        // Assumes the context is an app.call.state.CallContext and the UI is a CallUi; any other type
        // throws ClassCastException. Callers set the cause first, so the cause text shows the
        // value they just wrote.
        CallUi ui = (CallUi) context.getCallUi();
        // This assumes the context is the package CallContext and the UI is a CallUi. Any other
        // type throws ClassCastException.
        app.call.state.CallContext param = (app.call.state.CallContext) context;
        // The current call data is written back through its setter before the cause text is built
        // from it.
        param.setCallData(param.getCallData());
        // The text comes from getCallContext's result, which is the object the callers have just
        // updated.
        ui.updateCauseText(param.getCallContext(), param.getCallData());
        // Timers and the keypad are stopped on every refresh, so this suits only paths that leave
        // the active display.
        ui.stopTimerUpdates();
        ui.stopKeypadIfOpen();
    }

    @Override
    public void onHoldRequested(CallContext context, boolean flag) {

        {
            CallTransferControl ctrl = (CallTransferControl) context.getCallControl().getCallTransferControl();
            // The flag is forwarded as given. The state moves to 1710 whatever its value.
            ctrl.getCall2Session().setHold(flag);
            CallUi ui = (CallUi) context.getCallUi();
            // Terminate stays off until 1710's ringing event, or 1730's input-level event, turns
            // it back on.
            ui.setTerminateEnabled2(false);
        }

        {
            context.setState(TransHoldStartingState2.getInstance());
        }
    }

    @Override
    public void onSpeakerChanged(CallContext context, boolean flag) {

        {
            CallTransferControl ctrl = (CallTransferControl) context.getCallControl().getCallTransferControl();
            // Mute goes to the second session, and the state does not change.
            ctrl.getCall2Session().setMute(flag);
            context.getCallUi().setMuteEnabled(true);
        }
    }

    @Override
    public void onFlagChanged(CallContext context, int param, boolean flag) {

        // Both checks must pass. For example, a maximum of 4 channels ignores the event, while 5
        // lets it through. The param argument is not used.
        int channelCount = AppContext.getChannelCount(context.getParent());
        if (ContactsAccessChecker.isAvailable(channelCount)
                && ContactsAccessChecker.getMaxChannels(channelCount) > 4) {

                // A false flag does nothing.
                if (flag) {
                    CallUi ui = (CallUi) context.getCallUi();
                    ui.ensureHoldToggle();
                    // Hold, terminate and park are disabled on entry to 1720, and 1730's
                    // input-level handler re-enables them.
                    ui.setHoldEnabled(false);
                    ui.setTerminateEnabled2(false);
                    ui.setParkEnabled(false);
                    context.setState(TransHoldActiveState2.getInstance());
                }
        }
    }

    @Override
    public void onTimerUpdated(CallContext context, int param, int timer) {
        CallResult call = ((app.call.state.CallContext) context).getCallContext();
        // The timer argument becomes the cause that refreshCallDisplay then shows. The param
        // argument is not used.
        call.setCause(timer);
        refreshCallDisplay(context);
        ((CallStateCommon) context.getCallFlow()).enterState10((app.call.state.CallContext) context);
    }

    @Override
    public String getName() {
        return "1610";
    }

    @Override
    public String getDescription() {
        return "TransOnline - Active";
    }

    @Override
    public void onRecordingChanged(CallContext context, boolean flag) {
        CallControl ctrl = context.getCallControl();
        if (flag) {
            // Flag on selects routing 2 and off selects 1. The same number is applied to the
            // telecom route when that service is available.
            ctrl.setRouting(2);
            if (ServiceUtil.isTelecomAvailable(context.getParent())) {
                SpbxTelecomConnection control = ((app.call.state.CallContext) context).getSession();
                ServiceUtil.applyRoute(context.getParent(), control, 2);
            }
        } else {
            ctrl.setRouting(1);
            if (ServiceUtil.isTelecomAvailable(context.getParent())) {
                SpbxTelecomConnection control = ((app.call.state.CallContext) context).getSession();
                ServiceUtil.applyRoute(context.getParent(), control, 1);
            }
        }
    }

    @Override
    public String getSummary() {
        return "CallActivity#State1610";
    }

    @Override
    public void onConnected(CallContext context) {
        {
            CallUi ui = (CallUi) context.getCallUi();
            // The monitor is stopped before the call flow enters the transfer state.
            ui.stopCallMonitor();
        }

        {
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            state.enterTransState((app.call.state.CallContext) context);
        }
    }

    @Override
    public void onErrorText(CallContext context, int errCode, String phoneNum) {
        app.call.state.CallContext param = (app.call.state.CallContext) context;
        // The error code and phone string are written to both the getCallResult object and the
        // getCallContext object.
        CallResult result = param.getCallResult();
        CallResult call = param.getCallContext();
        result.setCause(errCode);
        result.setReason(phoneNum);
        call.setCause(errCode);
        call.setReason(phoneNum);

        // If finishing the record throws IllegalStateException, cause -2 and the exception message
        // replace errCode and phoneNum on both objects, and processing continues.
        try {
            {
                CallUi ui = (CallUi) context.getCallUi();
                ui.finishCallRecord();
            }
        } catch (IllegalStateException exception) {
            result.setCause(-2);
            result.setReason(exception.getMessage());
            call.setCause(-2);
            call.setReason(exception.getMessage());
        }

        {
            // Pending data is cleared, and then the same info object is set back on the context.
            context.getCallInfo().clearPending();
            context.setCallInfo(context.getCallInfo());
        }

        // The display is refreshed before releaseCall runs its cleanup, and the failure state is
        // entered only after both.
        refreshCallDisplay(context);
        releaseCall(context);

        {
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            state.enterFailureState((app.call.state.CallContext) context);
            // The cause is resolved from the getCallResult object. The last argument to
            // enterResult is 0 here, while onPrivacyChanged passes the cause.
            int cause = state.resolveCause(context, result);
            state.enterResult((app.call.state.CallContext) context, context.getChannel(), cause, 0);
        }
    }

    @Override
    public void onEchoChanged(CallContext context, boolean flag) {
        CallControl ctrl = context.getCallControl();
        if (flag) {
            ctrl.setRouting(3);
            if (ServiceUtil.isTelecomAvailable(context.getParent())) {
                SpbxTelecomConnection control = ((app.call.state.CallContext) context).getSession();
                ServiceUtil.applyRoute(context.getParent(), control, 3);
            }
        } else {
            ctrl.setRouting(1);
            if (ServiceUtil.isTelecomAvailable(context.getParent())) {
                SpbxTelecomConnection control = ((app.call.state.CallContext) context).getSession();
                ServiceUtil.applyRoute(context.getParent(), control, 1);
            }
        }
    }

    @Override
    public void onSignalLevelChanged(CallContext context, int flag) {
        // The transfer control is taken first, and its second session is bound further down.
        CallTransferControl ctrl = (CallTransferControl) context.getCallControl().getCallTransferControl();

        {
            CallUi ui = (CallUi) context.getCallUi();
            ui.stopCallRecording();
        }

        {
            CallResult call = context.getCallResult();
            // The flag is stored as the cause on the getCallResult object.
            call.setCause(flag);
        }

        {
            context.getCallInfo().clearPending();
            context.setCallInfo(context.getCallInfo());
        }

        {
            // The second session is bound to the current channel. The connected flag then mirrors
            // whether that channel's connection is active.
            context.bindSession(ctrl.getCall2Session(), context.getChannel());
            context.setConnected(context.getConnection(context.getChannel()).isActive());
        }

        {
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            app.call.state.CallContext param = (app.call.state.CallContext) context;
            state.attachCall(param, param.getMediaState(), param.getCallData());
        }

        {
            CallUi ui = (CallUi) context.getCallUi();
            ui.stopTimerUpdates();
            // The count-up restarts only after the old timer updates are stopped.
            ui.restartCountUp();
        }

        {
            // Only with the web phonebook enabled: any pending lookup on the channel is cancelled
            // and the channel is passed to setPriority. The progress indicator is hidden even when
            // no stream exists.
            if (WpbUtil.isWebPhonebookEnabled(context.getParent())) {
                app.call.state.CallContext param = (app.call.state.CallContext) context;
                CallerInfoFetcher stream = param.getStream(context.getChannel());
                if (stream != null) {
                    stream.cancel();
                    param.setPriority(context.getChannel());
                }
                CallUi ui = (CallUi) context.getCallUi();
                ui.setProgressVisible(false);
            }
        }

        {
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            // Entering transfer wait comes last, after binding, attach and UI reset.
            state.enterTransferWait((app.call.state.CallContext) context);
        }
    }

    @Override
    public void onCallActive(CallContext context) {
        // This takes the same path as onConnected, without stopping the call monitor.
        CallStateCommon state = (CallStateCommon) context.getCallFlow();
        state.enterTransState((app.call.state.CallContext) context);
    }

    @Override
    public void onMessageReceived(CallContext context, int errCode, String phoneNum) {
        // This follows onSignalLevelChanged, except that it records both code and reason and does
        // not stop call recording.
        CallTransferControl ctrl = (CallTransferControl) context.getCallControl().getCallTransferControl();
        app.call.state.CallContext param = (app.call.state.CallContext) context;

        {
            CallResult result = param.getCallResult();
            result.setCause(errCode);
            result.setReason(phoneNum);
        }

        {
            context.getCallInfo().clearPending();
            context.setCallInfo(context.getCallInfo());
        }

        {
            context.bindSession(ctrl.getCall2Session(), context.getChannel());
            context.setConnected(context.getConnection(context.getChannel()).isActive());
        }

        {
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            app.call.state.CallContext call = (app.call.state.CallContext) context;
            state.attachCall(call, call.getMediaState(), call.getCallData());
        }

        {
            CallUi ui = (CallUi) context.getCallUi();
            ui.stopTimerUpdates();
            ui.restartCountUp();
        }

        {
            if (WpbUtil.isWebPhonebookEnabled(context.getParent())) {
                app.call.state.CallContext param2 = (app.call.state.CallContext) context;
                CallerInfoFetcher stream = param2.getStream(context.getChannel());
                if (stream != null) {
                    stream.cancel();
                    param2.setPriority(context.getChannel());
                }
                CallUi ui = (CallUi) context.getCallUi();
                ui.setProgressVisible(false);
            }
        }

        {
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            state.enterTransferWait(param);
        }
    }

    @Override
    public void onVideoChanged(CallContext context, boolean flag) {
        CallResult call = ((app.call.state.CallContext) context).getCallContext();
        // The cause is reset to 0. A failure to start recording sets -2 with the exception
        // message.
        call.setCause(0);

        try {
            {
                CallUi ui = (CallUi) context.getCallUi();
                ui.startCallRecording();
            }
        } catch (IllegalStateException exception) {
            call.setCause(-2);
            call.setReason(exception.getMessage());
        }

        // The refresh shows the cause set above. Terminate is then disabled.
        refreshCallDisplay(context);

        {
            CallUi ui = (CallUi) context.getCallUi();
            ui.setTerminateEnabled2(false);
        }
    }

    @Override
    public void onDtmfSent(CallContext context, int param) {
        // The int argument is handled as a timer value, and the channel comes from the context.
        int timer = param;
        onTimerUpdated(context, context.getChannel(), timer);
    }

    @Override
    public void onPrivacyChanged(CallContext context) {
        app.call.state.CallContext param = (app.call.state.CallContext) context;
        // Both names hold the getCallContext object, so resolveCause here reads that object and
        // not getCallResult.
        CallResult result = param.getCallContext();
        CallResult call = param.getCallContext();
        // -3 is recorded unless finishing the record fails, in which case -2 overrides it.
        result.setCause(-3);
        call.setCause(-3);

        try {
            {
                CallUi ui = (CallUi) context.getCallUi();
                ui.finishCallRecord();
            }
        } catch (IllegalStateException exception) {
            result.setCause(-2);
            result.setReason(exception.getMessage());
            call.setCause(-2);
            call.setReason(exception.getMessage());
        }

        {
            context.getCallInfo().clearPending();
            context.setCallInfo(context.getCallInfo());
        }

        refreshCallDisplay(context);
        releaseCall(context);

        {
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            state.enterFailureState((app.call.state.CallContext) context);
            int cause = state.resolveCause(context, result);
            // The resolved cause is passed for both of the last two arguments.
            state.enterResult((app.call.state.CallContext) context, context.getChannel(), cause, cause);
        }
    }

    @Override
    public void onFaxEvent(CallContext context, int errCode, String phoneNum) {
        CallResult call = ((app.call.state.CallContext) context).getCallContext();
        // The code and reason go only to the getCallContext object, and there is no release or
        // failure state on this path.
        call.setCause(errCode);
        call.setReason(phoneNum);
        refreshCallDisplay(context);

        {
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            state.enterState10((app.call.state.CallContext) context);
        }
    }

    @Override
    public void onQualityChanged(CallContext context, int channel, int flag) {
        app.call.state.CallContext param = (app.call.state.CallContext) context;
        // There is no channel guard here, so lookups on any channel are shown.
        CallerInfoFetcher stream = param.getStream(channel);
        if (stream != null) {
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            state.showSpbxCallerName(param, flag, stream);
        }
    }

    @Override
    public void onRtpStatsUpdated(CallContext context, int channel, int flag) {
        app.call.state.CallContext param = (app.call.state.CallContext) context;
        CallerInfoFetcher stream = param.getStream(channel);
        if (stream != null) {
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            // Flag 0 shows the caller name and flag 1 the photo. Other values do nothing.
            switch (flag) {
                case 0:
                    state.showCallerName(param, stream.getName());
                    break;
                case 1:
                    state.showCallerPhoto(param, stream.getPhoto());
                    break;
            }
        }
    }

    @Override
    public void onTimeout(CallContext context) {
        app.call.state.CallContext param = (app.call.state.CallContext) context;
        CallResult result = param.getCallContext();
        CallResult call = param.getCallContext();
        // Cause 0 is recorded, or -2 if finishing the record throws.
        result.setCause(0);
        call.setCause(0);

        try {
            {
                CallUi ui = (CallUi) context.getCallUi();
                ui.finishCallRecord();
            }
        } catch (IllegalStateException exception) {
            result.setCause(-2);
            result.setReason(exception.getMessage());
            call.setCause(-2);
            call.setReason(exception.getMessage());
        }

        {
            context.getCallInfo().clearPending();
            context.setCallInfo(context.getCallInfo());
        }

        refreshCallDisplay(context);
        releaseCall(context);

        {
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            state.enterFailureState((app.call.state.CallContext) context);
            int cause = state.resolveCause(context, result);
            // enterResult gets 0 as its last argument, the same as onErrorText.
            state.enterResult((app.call.state.CallContext) context, context.getChannel(), cause, 0);
        }
    }

    /**
     * release call
     *
     * @param context call context
     */
    @Override
    protected void releaseCall(CallContext context) {
        // Each shown caller runs refreshCallDisplay before this, so the display is built before
        // context cleanup. Keyguard, screen wake and CPU wake are all released here.
        CallUi ui = (CallUi) context.getCallUi();
        ui.stopKeyGuard();
        context.cleanup();
        ui.wakeupScreen(false);
        ui.setCpuWake(false);
    }
}
