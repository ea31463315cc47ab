package bus;

import framework.Enabler;
import framework.Notice;
import sip.SipMessage;

/**
 * What the bus calls on an enabler.
 */
public interface EnablerCallback {

    /** A request or response for the enabler from the network. */
    void receiveSipMessage(SipMessage message);

    int getEnablerState(String enablerId);

    /** The description the enabler registers with the framework. */
    Enabler getEnablerInfo(String enablerId);

    /** The bus to the framework connected (true) or was lost (false). */
    void onConnectionChanged(boolean connected);

    void receiveNotice(Notice notice);
}
