package app.media;

import sip.SipResponse;

/**
 * Causes reported with a call's end or failure (CallReply codes): SIP status codes, 0 for a
 * normal end and negative codes for failures inside the call process.
 */
public final class ErrorCodes {

    public static final int NORMAL = 0;
    public static final int INTERNAL_ERROR = -1;
    public static final int CONNECTION_LOST = -2;
    public static final int TRANSPORT_ERROR = -3;
    public static final int BYE_RECEIVED = -4;
    public static final int TRANSACTION_TIMEOUT = -6;
    public static final int REFER_FAILED = -100;

    private ErrorCodes() {
    }

    public static String describe(int cause) {
        switch (cause) {
        case NORMAL:
            return "NORMAL";
        case INTERNAL_ERROR:
            return "INTERNAL_ERROR";
        case CONNECTION_LOST:
            return "CONNECTION_LOST";
        case TRANSPORT_ERROR:
            return "TRANSPORT_ERROR";
        case BYE_RECEIVED:
            return "BYE_RECEIVED";
        case TRANSACTION_TIMEOUT:
            return "TRANSACTION_TIMEOUT";
        case REFER_FAILED:
            return "REFER_FAILED";
        default:
            return cause >= 100 && cause < 700 ? cause + " " + SipResponse.reasonOf(cause) : "<UNKNOWN(" + cause + ")>";
        }
    }
}
