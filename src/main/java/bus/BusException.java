package bus;

/**
 * The bus could not reach an enabler.
 */
public class BusException extends Exception {

    private static final long serialVersionUID = 1L;

    public BusException(final String message) {
        super(message);
    }
}
