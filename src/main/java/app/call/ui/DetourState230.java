/*
 * Outgoing wait-answer state with the same 484 handling: code 484 from a server response or timer
 * update shows dialog 100, and the event always reaches the base state afterwards.
 */
package app.call.ui;

import app.call.events.CallContext;
import app.call.events.OutgoingWaitAnswerState;
import app.call.events.RecordPermissions;

import app.log2.Logger;

/**
 * Shows the detour dialog when a 484 response is received.
 *
 */
public class DetourState230 extends OutgoingWaitAnswerState implements RecordPermissions {

    @Override
    public void onServerResponse(CallContext context, int sip, int code, String reason) {
        if (code == 484) {
            showDetourDialog(context);
        }
        super.onServerResponse(context, sip, code, reason);
    }

    @Override
    public void onTimerUpdated(CallContext context, int timerId, int code) {
        if (code == 484) {
            showDetourDialog(context);
        }
        super.onTimerUpdated(context, timerId, code);
    }

    protected void showDetourDialog(CallContext context) {
        Logger.d("CallActivity#State0230", "Receive 484, show Detour Dialog");
        context.getCallUi().showDialogById(100);
    }
}
