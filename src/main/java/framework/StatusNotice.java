/*
 * Reports an enabler's state change under the STATUS class. The constructor stores the previous
 * state, the current state and an optional cause, none of them checked, and toString shows the
 * change as previous->current.
 */
package framework;

/**
 * An enabler changed its state (see imsapi.EnablerBase states).
 */
public class StatusNotice extends Notice {

    private final int previousState;

    private final int currentState;

    private final EnablerError cause;

    public StatusNotice(final String sourceId, final String destinationId, final int previousState, final int currentState, final EnablerError cause) {
        super(NoticeType.STATUS, sourceId, destinationId);
        this.previousState = previousState;
        this.currentState = currentState;
        this.cause = cause;
    }

    public int getPreviousState() {
        return this.previousState;
    }

    public int getCurrentState() {
        return this.currentState;
    }

    /** Why the state changed, null when it was asked for. */
    public EnablerError getCause() {
        return this.cause;
    }

    @Override
    public String toString() {
        // Example: a change from 0 to 1 with no cause prints StatusNotice[src=x,0->1,cause=null];
        // the destination is left out.
        return "StatusNotice[src=" + this.getSourceId() + "," + this.previousState + "->" + this.currentState + ",cause=" + this.cause + "]";
    }
}
