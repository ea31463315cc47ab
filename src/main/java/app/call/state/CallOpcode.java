/*
 * Gives call opcodes readable names when an event is logged. toString maps the action codes 100 to
 * 105 to fixed labels and hands any other code to the CallEvent text.
 */
package app.call.state;

import app.call.events.CallEvent;

/**
 * CallOpcode
 */
public class CallOpcode extends CallEvent {

    public CallOpcode(int action) {
        super(action);
    }

    public CallOpcode(int action, int detail) {
        super(action, detail);
    }

    @Override
    public String toString() {
        String ret;
        switch (this.getAction()) {
            case 100:
                ret = "TRANS";
                break;
            case 101:
                ret = "OPCODE_GROUP_INCOMING_ACCEPT";
                break;
            case 102:
                ret = "OPCODE_SCREEN";
                break;
            case 103:
                ret = "PARK";
                break;
            case 104:
                ret = "TRANS_SMARTPBX";
                break;
            case 105:
                ret = "TRANS_CANCEL_SMARTPBX";
                break;
            // Any code outside 100 to 105 falls back to the parent's representation, for example
            // 99 or 106.
            default:
                ret = super.toString();
                break;
        }
        return ret;
    }
}
