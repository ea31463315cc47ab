package core;

import framework.EnablerError;
import framework.Notice;

/**
 * Told of the registrations of the core enabler.
 */
public interface CoreListener {

    void onReceiveEvent(CoreEvent event);

    void onReceiveError(EnablerError error);

    /** A state change of the core enabler (a framework.StatusNotice). */
    void onNotice(Notice notice);
}
