/*
 * Carries one dialog's new state from a source enabler to a destination as a DIALOG_STATE notice;
 * the dialog id and state are fixed at construction and shown with the source id in toString.
 */
package framework;

/**
 * A dialog of an enabler changed state: 0 ended, 1 early (outgoing), 2 early (incoming), 3 confirmed.
 */
public class DialogStateNotice extends Notice {

    private final String dialogId;

    private final int state;

    public DialogStateNotice(final String sourceId, final String destinationId, final String dialogId, final int state) {
        super(NoticeType.DIALOG_STATE, sourceId, destinationId);
        this.dialogId = dialogId;
        this.state = state;
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public int getState() {
        return this.state;
    }

    @Override
    public String toString() {
        return "DialogStateNotice[src=" + this.getSourceId() + ",dialog=" + this.dialogId + ",state=" + this.state + "]";
    }
}
