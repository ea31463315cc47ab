/*
 * Finishes call setup once a disconnect arrives in the start state. It stops leading RTP, resets
 * tones, routing and sound on connection 0 and prepares media. It then either waits on the
 * secondary port in the channel-guarded state, or saves the call record and hands the end to
 * CallStateHandler.onCallEnded with 0. An IOException from the media steps skips setup:
 * handleError fills the call result with cause -2 and the exception message, resets the call and
 * reports cleanup through the call flow.
 */
package app.call.ui;

import app.call.events.CallContext;
import app.call.events.CallResult;
import app.call.events.CallStateCommon;
import app.call.events.ChannelGuardedState;
import app.call.events.IncomingAnswerWaitState;
import app.call.CallControl;
import app.call.CallHandle;
import locator.ServiceLocator;
import app.call.view.LeadingRtp;

import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallInfoProvider;

import java.io.IOException;

public class CallStartState extends IncomingAnswerWaitState {

    /**
     * A leading-RTP secondary port starts timer 4 with the port and waits online (0415). Otherwise a type
     * 3 record is stored as type 1 and the call ends with id 0. The call flow must be a
     * CallStateHandler.
     */
    protected void finishCallSetup(CallContext context) {
        CallUi uiHandler = (CallUi) context.getCallUi();
        if (uiHandler != null) {
            uiHandler.startKeyGuard();
        }

        LeadingRtp data = context.getLeadingRtp();
        // A secondary port of 0 or less selects the save-and-end branch.
        if (data.getSecondaryPort() > 0) {
            context.startTimer(4, 0, data.getSecondaryPort());

            context.setState(ChannelGuardedState.getInstance());

        } else {
            CallInfo record = context.getCallInfo();

            if (record.getCallType() == 3) {
                record.setType(1);
            }
            ((CallInfoProvider) ServiceLocator.getService(8)).save(context.getParent(), record); 

            CallStateHandler onResult = (CallStateHandler) context.getCallFlow();
            // onCallEnded uses this 0 as the call id, so the call ends on connection 0.
            onResult.onCallEnded(context, 0);      
        }
    }

    @Override
    public void onDisconnected(CallContext context) {
        LeadingRtp data = context.getLeadingRtp();
        data.stopLeadingRtp(); 

        CallHandle handle = context.getConnection(0);
        CallControl control = context.getCallControl(); 

        // finishCallSetup runs only after every media step succeeded; the first IOException jumps
        // straight to handleError and skips the rest.
        try {
            handle.stopTones();
            control.setRouting(1);
            control.resetSound();
            handle.prepareMedia();
            finishCallSetup(context);
        } catch (IOException ex) {
            handleError(context, ex);
        }
    }

    protected void handleError(CallContext context, IOException ex) {
        CallResult result = context.getCallResult();
        result.setCause(-2);
        // getMessage can return null, so the stored reason may be null.
        result.setReason(ex.getMessage());

        resetCall(context);

        CallStateCommon onResult = context.getCallFlow();
        onResult.onCallCleanup(context, 0, onResult.resolveResult(context, result), 0);
    }

}
