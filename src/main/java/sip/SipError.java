package sip;

/**
 * A SIP level failure seen by the transaction layer, with the request and response involved.
 */
public class SipError {

    public enum Severity { Warning, Error }

    public enum SipErrorType {
        /** No response before the transaction timer fired. */
        TIMEOUT,
        /** The message could not be sent. */
        TRANSPORT,
        /** A final error response was received. */
        RESPONSE
    }

    private final Severity severity;

    private final SipErrorType type;

    private final SipRequest request;

    private final SipResponse response;

    public SipError(final Severity severity, final SipErrorType type, final SipRequest request, final SipResponse response) {
        this.severity = severity;
        this.type = type;
        this.request = request;
        this.response = response;
    }

    public Severity getSeverity() {
        return this.severity;
    }

    public SipErrorType getType() {
        return this.type;
    }

    public SipRequest getRequest() {
        return this.request;
    }

    public SipResponse getResponse() {
        return this.response;
    }

    @Override
    public String toString() {
        return "SipError[" + this.severity + "," + this.type + "," + this.request + "," + this.response + "]";
    }
}
