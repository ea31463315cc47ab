package listener;

/**
 * Told when a pending incoming request is canceled.
 */
public interface CancelListener {

    void onCancel();
}
