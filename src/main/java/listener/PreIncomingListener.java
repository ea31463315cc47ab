package listener;

import sip.SipRequest;

/**
 * Takes part in the pre-incoming phase of a request, before it is offered to its enabler.
 */
public interface PreIncomingListener {

    void onStartPreIncoming(SipRequest request);

    /** @return whether the result was taken. */
    boolean onEndPreIncoming(int result);
}
