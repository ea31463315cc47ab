package framework;

/**
 * The framework asks its enablers to act: 1 stop within a time, 2 stop at once, 3 restart.
 */
public class ControlNotice extends Notice {

    private final int mode;

    private final long maxWait;

    public ControlNotice(final String sourceId, final String destinationId, final int mode) {
        this(sourceId, destinationId, mode, -1L);
    }

    public ControlNotice(final String sourceId, final String destinationId, final int mode, final long maxWait) {
        super(NoticeType.CONTROL, sourceId, destinationId);
        this.mode = mode;
        this.maxWait = maxWait;
    }

    public int getMode() {
        return this.mode;
    }

    /** Milliseconds the enabler may take (mode 1), -1 when not given. */
    public long getMaxWait() {
        return this.maxWait;
    }
}
