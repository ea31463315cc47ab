package framework;

import sip.SipDialogId;

/**
 * Something happened to a session of an enabler, told by a code.
 */
public class SessionNotice extends Notice {

    private final int code;

    private final SipDialogId dialogId;

    public SessionNotice(final String sourceId, final String destinationId, final int code, final SipDialogId dialogId) {
        super(NoticeType.SESSION, sourceId, destinationId);
        this.code = code;
        this.dialogId = dialogId;
    }

    public int getCode() {
        return this.code;
    }

    public SipDialogId getDialogId() {
        return this.dialogId;
    }
}
