/*
 * Callbacks that the transaction layer is told about around the creation and removal of client and
 * server transactions. Each change comes as a before and after pair, and each callback gets the
 * Transaction concerned.
 */
package sip;

/**
 * Told when the transaction layer creates and removes transactions.
 */
public interface TransactionListener {

    /**
     * An implementer must provide all eight callbacks, because the interface declares no default
     * methods.
     */
    void beforeCreateClientTransaction(Transaction transaction);

    void afterCreateClientTransaction(Transaction transaction);

    void beforeRemoveClientTransaction(Transaction transaction);

    void afterRemoveClientTransaction(Transaction transaction);

    void beforeCreateServerTransaction(Transaction transaction);

    void afterCreateServerTransaction(Transaction transaction);

    void beforeRemoveServerTransaction(Transaction transaction);

    void afterRemoveServerTransaction(Transaction transaction);
}
