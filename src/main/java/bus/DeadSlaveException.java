package bus;

/**
 * The process of an enabler connected to the bus is gone.
 */
public class DeadSlaveException extends Exception {

    private static final long serialVersionUID = 1L;

    public DeadSlaveException(final String message) {
        super(message);
    }
}
