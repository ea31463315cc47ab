package framework;

import sip.SipResponse;

/**
 * An error of an enabler: a code and, for code -1, the SIP response that caused it. Codes: -1 SIP
 * error response, -2 network I/O, -3 security, -4 transaction timeout, -5 authentication,
 * -6 not allowed, -7 no P-CSCF address, -8 no local address, -9 bad state, -99 other.
 */
public class EnablerError {

    private final String enablerId;

    private final int code;

    private final SipResponse response;

    public EnablerError(final String enablerId, final int code) {
        this(enablerId, code, null);
    }

    public EnablerError(final String enablerId, final int code, final SipResponse response) {
        this.enablerId = enablerId;
        this.code = code;
        this.response = response;
    }

    public String getEnablerId() {
        return this.enablerId;
    }

    public int getCode() {
        return this.code;
    }

    /** The value shown for the error: its code. */
    public int getValue() {
        return this.code;
    }

    /** The SIP response behind the error, or null. */
    public SipResponse getResponse() {
        return this.response;
    }

    @Override
    public String toString() {
        return "EnablerError[" + this.enablerId + "," + this.code + (this.response == null ? "" : "," + this.response.getStatusCode()) + "]";
    }
}
