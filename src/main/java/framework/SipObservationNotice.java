/*
 * Wraps a SIP observation in a notice of class SIP_OBSERVATION. The observation is stored
 * unchecked at construction and returned as it is by the getter.
 */
package framework;

import sip.SipObservation;

/**
 * A keep-alive observation of a registration flow.
 */
public class SipObservationNotice extends Notice {

    private final SipObservation observation;

    public SipObservationNotice(final String sourceId, final String destinationId, final SipObservation observation) {
        super(NoticeType.SIP_OBSERVATION, sourceId, destinationId);
        this.observation = observation;
    }

    public SipObservation getObservation() {
        return this.observation;
    }
}
