package endcall;

/**
 * An end-call button: a plain button, or a slider for users who want a deliberate gesture.
 */
public interface EndCallButtonView {
    void setOnEndCallListener(EndCallListener listener);

    /**
     * Ends the call as if the user had used the button.
     */
    void clickEndCall();
}
