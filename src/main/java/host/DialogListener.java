package host;

import framework.DialogStateNotice;
import sip.SipRequest;

/**
 * Told of the dialogs the framework carries for its enablers.
 */
public interface DialogListener {

    /** A dialog changed state (0 ended ... 3 confirmed). */
    void onDialogState(DialogStateNotice notice);

    /** A pending incoming INVITE was canceled before its enabler took it. */
    void onCancel();

    /** The session of a request ended. */
    void onSessionClosed(SipRequest request);
}
