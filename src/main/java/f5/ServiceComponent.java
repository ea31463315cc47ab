package f5;

import sip.SipMessage;

/**
 * A part of an enabler's engine that takes SIP messages from the bus.
 */
public interface ServiceComponent {

    String getId();

    /** Takes a request or response; returns false when it is not for this component. */
    boolean receive(SipMessage message);

    /** Ends every dialog of the component without signalling. */
    void stop();
}
