package sip;

/**
 * What the keep-alive of a registration flow (RFC 5626) observed.
 */
public class SipObservation {

    public enum ObservationType {
        /** The flow answers keep-alives. */
        FLOW_ALIVE,
        /** The flow stopped answering keep-alives. */
        FLOW_FAILED,
        /** A failed flow was registered again. */
        FLOW_RECOVERED
    }

    private final ObservationType type;

    private final SipMessage message;

    private final String regId;

    private String flow;

    public SipObservation(final ObservationType type, final SipMessage message, final String regId) {
        this.type = type;
        this.message = message;
        this.regId = regId;
    }

    public ObservationType getType() {
        return this.type;
    }

    public SipMessage getMessage() {
        return this.message;
    }

    public String getRegId() {
        return this.regId;
    }

    public String getFlow() {
        return this.flow;
    }

    public void setFlow(final String flow) {
        this.flow = flow;
    }

    @Override
    public String toString() {
        return "SipObservation[" + this.type + ",flow=" + this.flow + ",reg-id=" + this.regId + "]";
    }
}
