package core;

/**
 * The result of a registration attempt of the core enabler. Level 1 marks an attempt made to
 * recover (a refresh after an error, or one that failed while registered); level 0 any other.
 * Types: "OK", "REJECTED", "TXN_TIMEOUT", "NETWORK_IO", "GENERIC".
 */
public class CoreEvent {

    private final int level;

    private final String type;

    private final int statusCode;

    public CoreEvent(final int level, final String type, final int statusCode) {
        this.level = level;
        this.type = type;
        this.statusCode = statusCode;
    }

    public int getLevel() {
        return this.level;
    }

    public String getType() {
        return this.type;
    }

    /** The SIP status of the REGISTER answer, -1 without one. */
    public int getStatusCode() {
        return this.statusCode;
    }

    @Override
    public String toString() {
        return "CoreEvent[level=" + this.level + "," + this.type + (this.statusCode > 0 ? "," + this.statusCode : "") + "]";
    }
}
