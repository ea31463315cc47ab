/*
 * Carries a SIP error under the SIP_ERROR class. The error is fixed at construction, while the
 * dialog id starts null and stays null until setDialogId is called.
 */
package framework;

import sip.SipDialogId;
import sip.SipError;

/**
 * A SIP error in a dialog of an enabler.
 */
public class SipErrorNotice extends Notice {

    private final SipError error;

    private SipDialogId dialogId;

    public SipErrorNotice(final String sourceId, final String destinationId, final SipError error) {
        super(NoticeType.SIP_ERROR, sourceId, destinationId);
        this.error = error;
    }

    public SipError getError() {
        return this.error;
    }

    public SipDialogId getDialogId() {
        return this.dialogId;
    }

    public void setDialogId(final SipDialogId dialogId) {
        this.dialogId = dialogId;
    }
}
