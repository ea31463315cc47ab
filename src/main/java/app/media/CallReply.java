package app.media;

/**
 * The outcome a CallSession reports to its listener: the kind (1 progress, 201 start failed,
 * 202 stopped), the cause code (SIP status or ErrorCodes), the reason phrase and a sub-code.
 */
public class CallReply {

    private final int type;
    private final int code;
    private final String reason;
    private final int subCode;

    public CallReply(int type, int code, String reason) {
        this(type, code, reason, 0);
    }

    public CallReply(int type, int code, String reason, int subCode) {
        this.type = type;
        this.code = code;
        this.reason = reason;
        this.subCode = subCode;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    /** The reason phrase, which for a provisional response names the service. */
    public String getServiceCode() {
        return reason;
    }

    public int getSubCode() {
        return subCode;
    }

    @Override
    public String toString() {
        return "CallReply[type=" + type + ", code=" + code + "/" + ErrorCodes.describe(code) + ", reason=" + reason
                + ", sub=" + subCode + "]";
    }
}
