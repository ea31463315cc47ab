package imsapi;

import engine.ImsFramework;
import sip.SipRequest;
import sip.SipResponse;

/**
 * A part of the framework with its own state: 0 stopped, 1 started, 2 starting, 3 stopping.
 * Requests and responses of the network reach it through the framework.
 */
public abstract class EnablerBase {

    private final String enablerId;

    protected final ImsFramework framework;

    private volatile int state;

    protected EnablerBase(final String enablerId, final ImsFramework framework) {
        this.enablerId = enablerId;
        this.framework = framework;
    }

    public String getEnablerId() {
        return this.enablerId;
    }

    public int getState() {
        return this.state;
    }

    protected void setState(final int state) {
        this.state = state;
    }

    /** Starts the enabler when the framework starts. */
    public abstract void start();

    /** Stops the enabler in good order; it tells the framework when done. */
    public abstract void stop();

    /** Stops at once. */
    public abstract void halt();

    /**
     * Offers a request from the network.
     *
     * @return whether the enabler took it.
     */
    public boolean onRequest(final SipRequest request) {
        return false;
    }

    /** A response to a request the enabler sent. */
    public void onResponse(final SipResponse response) {
    }

    /** A request the enabler sent got no final response, or could not be sent. */
    public void onRequestFailed(final SipRequest request, final boolean timeout) {
    }
}
