package h5;

/**
 * A SIP request that cannot be served, with the reason.
 */
public class SipException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SipException(final String message) {
        super(message);
    }

    public SipException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
