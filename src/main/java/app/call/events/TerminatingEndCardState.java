/*
 * State 0920 behaves like TerminatingDisconnectState except for status events. Type 1 still stops
 * tones on the leg given by the value, but types 2 and 5 are ignored instead of finishing the call
 * screen. Incoming calls, ringing, bind and key events use the inherited handling.
 */
package app.call.events;

import app.call.CallHandle;
import app.log2.Logger;

public class TerminatingEndCardState extends TerminatingDisconnectState {
    private static TerminatingEndCardState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new TerminatingEndCardState();
            Logger.info("CallActivity#State0920", "create");
        }
        return instance;
    }

    @Override
    public String getName() {
        return "0920";
    }

    @Override
    public String getDescription() {
        return "Terminate - End card";
    }

    @Override
    public String getSummary() {
        return "CallActivity#State0920"; //$NON-NLS-1$
    }

    @Override
    public void onStatusChanged(CallContext context, int type, int value) {
        switch (type) {
            case 1:
                CallHandle hangup = context.getConnection(value);
                hangup.stopTones();
                break;
            default:
                break;
        }
    }

}
