package f5;

import sip.SipResponse;
import sipheader.RetryAfterHeader;

/**
 * What ended or failed a transaction of an InviteSession. The category tells the kind: 1 a final
 * response (getResponse), 2 a dialog event, 3 cancelled, 4 no answer. The type is the cause:
 * 0 none, -2 transaction timed out, -3 transport error, -4 BYE received. A listener may consume
 * the cause by setting the type to 0.
 */
public class SessionEvent {

    public static final int CATEGORY_RESPONSE = 1;
    public static final int CATEGORY_DIALOG = 2;
    public static final int CATEGORY_CANCELLED = 3;
    public static final int CATEGORY_TIMEOUT = 4;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_TIMEOUT = -2;
    public static final int TYPE_TRANSPORT = -3;
    public static final int TYPE_BYE = -4;

    /** Retransmissions of a non-INVITE request before its transaction times out. */
    public static final int TIMEOUT_RETRIES = 10;

    private final int category;
    private int type;
    private final SipResponse response;
    private final String transactionId;
    private final int retryCount;
    private long interval;

    public SessionEvent(int category, int type, String transactionId, int retryCount) {
        this(category, type, null, transactionId, retryCount);
    }

    /** A final response: the interval is its Retry-After in seconds, -1 without one. */
    public SessionEvent(SipResponse response) {
        this(CATEGORY_RESPONSE, TYPE_NONE, response,
                response.getTransaction() == null ? null : response.getTransaction().getId(), 0);
    }

    private SessionEvent(int category, int type, SipResponse response, String transactionId, int retryCount) {
        this.category = category;
        this.type = type;
        this.response = response;
        this.transactionId = transactionId;
        this.retryCount = retryCount;
        this.interval = -1L;
        if (response != null) {
            Object retryAfter = response.getHeader(RETRY_AFTER);
            if (retryAfter instanceof RetryAfterHeader) {
                this.interval = ((RetryAfterHeader) retryAfter).getSeconds();
            }
        }
    }

    private static final int RETRY_AFTER = 69;

    public int getCategory() {
        return category;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SipResponse getResponse() {
        return response;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Seconds to wait before trying again, -1 for none. */
    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    @Override
    public String toString() {
        return "SessionEvent[category=" + category + ", type=" + type + ", txn=" + transactionId
                + (response == null ? "" : ", res=" + response.getStatusCode()) + ", retry=" + retryCount
                + ", interval=" + interval + "]";
    }
}
