/*
 * Represents a SIP response as a status line plus the headers and body kept by SipMessage, and can
 * link back to the request it answers. SipRequest.createResponse fills in the headers, request,
 * transaction and sender, while this class supplies only the start line and the status checks.
 */
package sip;

/**
 * A SIP response (RFC 3261 section 7.2).
 */
public class SipResponse extends SipMessage {

    private int statusCode;

    private String reasonPhrase;

    private SipRequest request;

    public SipResponse(final int statusCode, final String reasonPhrase) {
        this.statusCode = statusCode;
        // A null reason falls back to reasonOf, so a 486 built with null gets Busy Here and this
        // constructor never leaves the phrase null.
        this.reasonPhrase = reasonPhrase != null ? reasonPhrase : reasonOf(statusCode);
    }

    /** The standard reason phrase of a status code. */
    public static String reasonOf(final int code) {
        switch (code) {
        case 100: return "Trying";
        case 180: return "Ringing";
        case 181: return "Call Is Being Forwarded";
        case 182: return "Queued";
        case 183: return "Session Progress";
        case 200: return "OK";
        case 202: return "Accepted";
        case 301: return "Moved Permanently";
        case 302: return "Moved Temporarily";
        case 400: return "Bad Request";
        case 401: return "Unauthorized";
        case 403: return "Forbidden";
        case 404: return "Not Found";
        case 405: return "Method Not Allowed";
        case 407: return "Proxy Authentication Required";
        case 408: return "Request Timeout";
        case 415: return "Unsupported Media Type";
        case 420: return "Bad Extension";
        case 422: return "Session Interval Too Small";
        case 423: return "Interval Too Brief";
        case 480: return "Temporarily Unavailable";
        case 481: return "Call/Transaction Does Not Exist";
        case 482: return "Loop Detected";
        case 483: return "Too Many Hops";
        case 486: return "Busy Here";
        case 487: return "Request Terminated";
        case 488: return "Not Acceptable Here";
        case 489: return "Bad Event";
        case 491: return "Request Pending";
        case 500: return "Server Internal Error";
        case 501: return "Not Implemented";
        case 503: return "Service Unavailable";
        case 504: return "Server Time-out";
        case 600: return "Busy Everywhere";
        case 603: return "Decline";
        // Unlisted codes get a phrase by range: 199 gives Progress, 299 gives OK, and anything
        // from 300 up, such as 499, gives Error.
        default: return code < 200 ? "Progress" : code < 300 ? "OK" : "Error";
        }
    }

    @Override
    public boolean isRequest() {
        return false;
    }

    @Override
    protected String getStartLine() {
        // Status line such as SIP/2.0 180 Ringing; SipMessage.toByteArray appends the CRLF, the
        // headers and Content-Length.
        return "SIP/2.0 " + this.statusCode + " " + this.reasonPhrase;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Changing the code leaves the reason phrase as it was, so the two can disagree unless the
     * phrase is set too.
     */
    public void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    public String getReasonPhrase() {
        return this.reasonPhrase;
    }

    public void setReasonPhrase(final String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    /** The request answered, when known on this side. */
    public SipRequest getRequest() {
        // Null unless setRequest was called, as createResponse does.
        return this.request;
    }

    public void setRequest(final SipRequest request) {
        this.request = request;
    }

    public boolean isProvisional() {
        // Every code below 200 counts as provisional, including values under 100.
        return this.statusCode < 200;
    }

    public boolean isSuccess() {
        // True only for 2xx; a 1xx, or any code of 300 and above, gives false.
        return this.statusCode >= 200 && this.statusCode < 300;
    }
}
