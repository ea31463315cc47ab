package framework;

/**
 * A framework event: its type ({@link EventType}) is given by {@link #getType()}.
 */
public class FirmwareUpdateNotice extends Notice {

    /** Framework event types. */
    public static final class EventType {

        /** Registered, the framework is up. */
        public static final int STARTED = 0;
        /** Stopped as asked. */
        public static final int STOPPED = 1;
        /** Went down on an error. */
        public static final int ABORTED = 2;
        /** Failed to start. */
        public static final int START_FAILED = 3;
        public static final int CONNECTING = 11;
        public static final int RECONNECTING = 12;
        public static final int REGISTERING = 13;
        /** Registration refreshed. */
        public static final int REFRESHED = 14;
        /** Registration lost while the framework stays up. */
        public static final int REGISTRATION_FAILED = 15;
        /** The enabler's bus to the framework connected. */
        public static final int BUS_CONNECTED = 21;
        /** The enabler's bus to the framework was lost. */
        public static final int BUS_DISCONNECTED = 22;

        private EventType() {
        }

        public static String nameOf(final int type) {
            switch (type) {
            case STARTED: return "STARTED";
            case STOPPED: return "STOPPED";
            case ABORTED: return "ABORTED";
            case START_FAILED: return "START_FAILED";
            case CONNECTING: return "CONNECTING";
            case RECONNECTING: return "RECONNECTING";
            case REGISTERING: return "REGISTERING";
            case REFRESHED: return "REFRESHED";
            case REGISTRATION_FAILED: return "REGISTRATION_FAILED";
            case BUS_CONNECTED: return "BUS_CONNECTED";
            case BUS_DISCONNECTED: return "BUS_DISCONNECTED";
            default: return "UNKNOWN(" + type + ")";
            }
        }
    }

    private final int updateType;

    private final EnablerError cause;

    public FirmwareUpdateNotice(final int updateType, final EnablerError cause) {
        super(NoticeType.FRAMEWORK, "framework", null);
        this.updateType = updateType;
        this.cause = cause;
    }

    /** The event type. */
    @Override
    public int getType() {
        return this.updateType;
    }

    public int getUpdateType() {
        return this.updateType;
    }

    /** The error behind the event, or null. */
    public EnablerError getCause() {
        return this.cause;
    }

    @Override
    public String toString() {
        return "FrameworkNotice[" + EventType.nameOf(this.updateType) + ",cause=" + this.cause + "]";
    }
}
