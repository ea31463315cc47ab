/*
 * Outgoing session-start state that shows the detour dialog (id 100) whenever a server response or
 * timer update carries code 484, then still passes the event to the base state. CallUi defers that
 * dialog while paused and marks the detour as active.
 */
package app.call.ui;

import app.call.events.CallContext;
import app.call.events.OutgoingSessionStartState;
import app.call.events.RecordPermissions;

import app.log2.Logger;

/**
 * Shows the detour dialog when a 484 response is received.
 *
 */
public class DetourState220 extends OutgoingSessionStartState implements RecordPermissions {
    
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
        Logger.d("CallActivity#State0220", "Receive 484, show Detour Dialog");
        context.getCallUi().showDialogById(100);
    }
}
