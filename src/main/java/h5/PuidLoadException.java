package h5;

/**
 * A URI, address or header value that cannot be read.
 */
public class PuidLoadException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PuidLoadException(final String message) {
        super(message);
    }

    public PuidLoadException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
