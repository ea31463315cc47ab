package bus;

/**
 * A message about the framework itself on the bus. Type 1: the P-CSCF address could not be
 * resolved.
 */
public class BusMessage {

    private final int type;

    public BusMessage(final int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return "BusMessage[" + this.type + "]";
    }
}
