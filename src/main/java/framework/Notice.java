package framework;

/**
 * An event sent between the framework and its enablers (by broadcast, see
 * app.enabler.NoticeUtils). Each class of notice has its type.
 */
public abstract class Notice {

    /** Notice types. */
    public static final class NoticeType {

        public static final int FRAMEWORK = 1;
        public static final int STATUS = 2;
        public static final int REGISTRATION = 3;
        public static final int CONTROL = 4;
        public static final int SESSION = 5;
        public static final int SIP_ERROR = 6;
        public static final int SIP_OBSERVATION = 7;
        public static final int DIALOG_STATE = 8;
        public static final int QUICK_RECOVERY = 10;

        private NoticeType() {
        }

        public static String nameOf(final int type) {
            switch (type) {
            case FRAMEWORK: return "FRAMEWORK";
            case STATUS: return "STATUS";
            case REGISTRATION: return "REGISTRATION";
            case CONTROL: return "CONTROL";
            case SESSION: return "SESSION";
            case SIP_ERROR: return "SIP_ERROR";
            case SIP_OBSERVATION: return "SIP_OBSERVATION";
            case DIALOG_STATE: return "DIALOG_STATE";
            case QUICK_RECOVERY: return "QUICK_RECOVERY";
            default: return "UNKNOWN";
            }
        }
    }

    private final int noticeType;

    private final String sourceId;

    private final String destinationId;

    protected Notice(final int noticeType, final String sourceId, final String destinationId) {
        this.noticeType = noticeType;
        this.sourceId = sourceId;
        this.destinationId = destinationId;
    }

    /** The class of the notice, one of {@link NoticeType}. */
    public final int getNoticeType() {
        return this.noticeType;
    }

    /** The type of the notice; a framework notice gives its event type here. */
    public int getType() {
        return this.noticeType;
    }

    /** The enabler that sent the notice. */
    public String getSourceId() {
        return this.sourceId;
    }

    /** The enabler the notice is for, null for all. */
    public String getDestinationId() {
        return this.destinationId;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[src=" + this.sourceId + ",dst=" + this.destinationId + "]";
    }
}
