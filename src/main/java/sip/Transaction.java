package sip;

/**
 * A SIP transaction, known by the branch of its top Via and the method code of its request
 * (see {@link SipRequest}). The master's transaction layer keeps its state in a subclass.
 */
public class Transaction {

    private final String id;

    private final int type;

    public Transaction(final String id, final int type) {
        this.id = id;
        this.type = type;
    }

    /** The branch that names the transaction. */
    public String getId() {
        return this.id;
    }

    /** The method code of the transaction's request; 2 is INVITE. */
    public int getType() {
        return this.type;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Transaction)) {
            return false;
        }
        final Transaction t = (Transaction) o;
        return this.type == t.type && (this.id == null ? t.id == null : this.id.equals(t.id));
    }

    @Override
    public int hashCode() {
        return (this.id == null ? 0 : this.id.hashCode()) * 31 + this.type;
    }

    @Override
    public String toString() {
        return "Transaction[" + SipRequest.methodName(this.type) + "," + this.id + "]";
    }
}
