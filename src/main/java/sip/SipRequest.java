package sip;

import app.sip.InviteRequest;
import app.uri.CallTarget;
import m5.ContactHeader;

/**
 * A SIP request. Methods are known by code: 1 REGISTER, 2 INVITE, 3 ACK, 4 BYE, 5 CANCEL,
 * 6 OPTIONS, 7 INFO, 8 PRACK, 9 SUBSCRIBE, 10 UPDATE, 11 NOTIFY, 12 REFER, 13 MESSAGE, 14 PUBLISH.
 */
public class SipRequest extends SipMessage {

    private static final String[] METHODS = {
        null, "REGISTER", "INVITE", "ACK", "BYE", "CANCEL", "OPTIONS", "INFO", "PRACK", "SUBSCRIBE",
        "UPDATE", "NOTIFY", "REFER", "MESSAGE", "PUBLISH"
    };

    private String method;

    private CallTarget requestUri;

    public SipRequest(final String method, final CallTarget requestUri) {
        this.method = method.toUpperCase();
        this.requestUri = requestUri;
    }

    public SipRequest(final int method, final CallTarget requestUri) {
        this(methodName(method), requestUri);
    }

    /** The code of a method name, 0 when unknown. */
    public static int methodCode(final String name) {
        if (name != null) {
            for (int i = 1; i < METHODS.length; i++) {
                if (METHODS[i].equalsIgnoreCase(name)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /** The name of a method code. */
    public static String methodName(final int code) {
        return code > 0 && code < METHODS.length ? METHODS[code] : "UNKNOWN(" + code + ")";
    }

    @Override
    public boolean isRequest() {
        return true;
    }

    @Override
    protected String getStartLine() {
        return this.method + " " + this.requestUri + " SIP/2.0";
    }

    public String getMethodName() {
        return this.method;
    }

    @Override
    public int getMethod() {
        return methodCode(this.method);
    }

    public int getMethodType() {
        return this.getMethod();
    }

    public boolean isInvite() {
        return "INVITE".equals(this.method);
    }

    public CallTarget getRequestUri() {
        return this.requestUri;
    }

    public void setRequestUri(final CallTarget requestUri) {
        this.requestUri = requestUri;
    }

    /** An initial request opens a dialog: no tag in To. */
    public boolean isInitial() {
        final ContactHeader to = this.getToHeader();
        return to == null || to.getParameter("tag") == null;
    }

    /** The party that sent the request: P-Asserted-Identity when present, else From. */
    public InviteRequest getCaller() {
        final String pai = this.getHeader("P-Asserted-Identity");
        if (pai != null) {
            try {
                return InviteRequest.parse(SipMessage.splitList(pai).get(0));
            } catch (final RuntimeException e) {
                // fall back to From
            }
        }
        final ContactHeader from = this.getFromHeader();
        return from == null ? null : from.getAddress();
    }

    @Override
    public Transaction getTransaction() {
        if (this.transaction == null) {
            final String branch = this.getBranch();
            this.transaction = new Transaction(branch != null ? branch : "z9hG4bK" + newToken(), this.getMethod());
        }
        return this.transaction;
    }

    /**
     * A response to this request (RFC 3261 8.2.6): Via, From, To, Call-ID, CSeq and
     * Record-Route copied; a To tag is added to any response but 100.
     */
    public SipResponse createResponse(final int statusCode) {
        return this.createResponse(statusCode, null);
    }

    public SipResponse createResponse(final int statusCode, final String reason) {
        final SipResponse res = new SipResponse(statusCode, reason);
        for (final String[] h : this.headers) {
            final String n = h[0];
            if ("Via".equalsIgnoreCase(n) || "From".equalsIgnoreCase(n) || "Call-ID".equalsIgnoreCase(n)
                    || "CSeq".equalsIgnoreCase(n) || "Record-Route".equalsIgnoreCase(n)) {
                res.headers.add(new String[]{n, h[1]});
            } else if ("To".equalsIgnoreCase(n)) {
                String to = h[1];
                if (statusCode > 100 && ContactHeader.parse(to).getParameter("tag") == null) {
                    to = to + ";tag=" + this.getLocalTag();
                }
                res.headers.add(new String[]{n, to});
            }
        }
        res.setRequest(this);
        res.setTransaction(this.getTransaction());
        res.setSender(this.getSender());
        return res;
    }

    private String localTag;

    /** The tag this side puts in To of its responses to this request. */
    public synchronized String getLocalTag() {
        final ContactHeader to = this.getToHeader();
        final String tag = to == null ? null : to.getParameter("tag");
        if (tag != null) {
            return tag;
        }
        if (this.localTag == null) {
            this.localTag = newToken();
        }
        return this.localTag;
    }

    public synchronized void setLocalTag(final String tag) {
        this.localTag = tag;
    }

    /** CANCEL for this request (RFC 3261 9.1): same Request-URI, Call-ID, From, To, CSeq number, top Via. */
    public SipRequest createCancel() {
        final SipRequest cancel = new SipRequest("CANCEL", this.requestUri);
        final String via = this.getTopVia();
        if (via != null) {
            cancel.addHeader("Via", via);
        }
        for (final String[] h : this.headers) {
            final String n = h[0];
            if ("From".equalsIgnoreCase(n) || "To".equalsIgnoreCase(n) || "Call-ID".equalsIgnoreCase(n)
                    || "Route".equalsIgnoreCase(n) || "Max-Forwards".equalsIgnoreCase(n)) {
                cancel.headers.add(new String[]{n, h[1]});
            }
        }
        cancel.setHeader("CSeq", this.getCSeq() + " CANCEL");
        cancel.setTransaction(new Transaction(this.getTransaction().getId(), 5));
        cancel.setSender(this.getSender());
        return cancel;
    }

    /** A copy with the same headers and body. */
    public SipRequest copy() {
        final SipRequest r = new SipRequest(this.method, this.requestUri);
        this.copyTo(r);
        return r;
    }
}
