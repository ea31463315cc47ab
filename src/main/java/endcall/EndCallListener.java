package endcall;

/**
 * Told when the user ends the call with an end-call button.
 */
public interface EndCallListener {
    void onEndCall();
}
