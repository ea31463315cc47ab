package app.rtp;

/**
 * A telephone-event payload (RFC 4733, formerly RFC 2833): event code (0-9 digits, 10 '*',
 * 11 '#', 12-15 A-D), end bit, volume in -dBm0 and duration in timestamp units.
 */
public class RtpEvent {

    public static final int PAYLOAD_LENGTH = 4;

    private final int event;
    private final boolean end;
    private final int volume;
    private final int duration;

    public RtpEvent(int event, boolean end, int volume, int duration) {
        this.event = event;
        this.end = end;
        this.volume = volume;
        this.duration = duration;
    }

    /** Reads the 4-byte payload at the given offset. */
    public static RtpEvent parse(byte[] buf, int off) {
        return new RtpEvent(buf[off] & 0xff, (buf[off + 1] & 0x80) != 0, buf[off + 1] & 0x3f,
                ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff));
    }

    public void encode(byte[] buf, int off) {
        buf[off] = (byte) event;
        buf[off + 1] = (byte) ((end ? 0x80 : 0) | (volume & 0x3f));
        buf[off + 2] = (byte) (duration >> 8);
        buf[off + 3] = (byte) duration;
    }

    /** The event code of a DTMF key, -1 for a key that has none. */
    public static int eventOf(char key) {
        if (key >= '0' && key <= '9') {
            return key - '0';
        }
        switch (Character.toUpperCase(key)) {
        case '*':
            return 10;
        case '#':
            return 11;
        case 'A':
        case 'B':
        case 'C':
        case 'D':
            return 12 + (Character.toUpperCase(key) - 'A');
        default:
            return -1;
        }
    }

    public int getEvent() {
        return event;
    }

    public boolean isEnd() {
        return end;
    }

    public int getVolume() {
        return volume;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "RtpEvent[event=" + event + ", end=" + end + ", volume=" + volume + ", duration=" + duration + "]";
    }
}
