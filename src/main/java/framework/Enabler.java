package framework;

import app.sip.header.MediaDescriptor;
import sip.SipRequest;
import app.sip.header.HeaderValues;

/**
 * Describes an enabler: an application service of the framework (such as "spitz.call") with the
 * SIP methods it serves, its feature tags and the filter that screens its incoming requests.
 * State 1 is active.
 */
public class Enabler {

    /** Screens incoming requests for an enabler before they reach it. */
    public interface Filter {

        /** @return null to let the request through, or the rejection. */
        FilterResult checkRequest(SipRequest request);

        /** The request was rejected (by this filter or because the enabler could not take it). */
        void onRequestRejected(SipRequest request);

        /** Whether the filter answered the request itself. */
        boolean isRequestHandled(SipRequest request);

        void onStatusChanged(int status);

        void onResponseReceived(SipRequest request);

        void onRequestTimeout(SipRequest request, int retry);
    }

    /** The response that rejects a request: status, reason and headers to add. */
    public static class FilterResult {

        private final int statusCode;

        private final String reason;

        private final HeaderValues headers;

        public FilterResult(final int statusCode, final String reason) {
            this(statusCode, reason, null);
        }

        public FilterResult(final int statusCode, final String reason, final HeaderValues headers) {
            this.statusCode = statusCode;
            this.reason = reason;
            this.headers = headers;
        }

        public int getStatusCode() {
            return this.statusCode;
        }

        public String getReason() {
            return this.reason;
        }

        public HeaderValues getHeaders() {
            return this.headers;
        }

        @Override
        public String toString() {
            return this.statusCode + " " + this.reason;
        }
    }

    /** Orders enablers by their order value, then by id. */
    public static class EnablerComparator implements java.util.Comparator<Enabler> {

        @Override
        public int compare(final Enabler a, final Enabler b) {
            final int byOrder = Integer.compare(a.getOrder(), b.getOrder());
            return byOrder != 0 ? byOrder : a.getEnablerId().compareTo(b.getEnablerId());
        }
    }

    private final String enablerId;

    private int type;

    private int version;

    private String display;

    private MediaDescriptor sipMethods;

    private String featureTags;

    private String packageName;

    private String className;

    private String eventPackage;

    private int flags;

    private int state;

    private String termInfo;

    private String icsi;

    private String iari;

    private int order = Integer.MAX_VALUE;

    private int priority;

    private int timeout;

    private Filter filter;

    public Enabler(final String enablerId) {
        this.enablerId = enablerId;
    }

    public String getEnablerId() {
        return this.enablerId;
    }

    public int getType() {
        return this.type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    public String getDisplay() {
        return this.display;
    }

    public void setDisplay(final String display) {
        this.display = display;
    }

    /** The SIP methods the enabler serves. */
    public MediaDescriptor getSipMethods() {
        return this.sipMethods;
    }

    public void setSipMethods(final MediaDescriptor sipMethods) {
        this.sipMethods = sipMethods;
    }

    public String getFeatureTags() {
        return this.featureTags;
    }

    public void setFeatureTags(final String featureTags) {
        this.featureTags = featureTags;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return this.className;
    }

    public void setClassName(final String className) {
        this.className = className;
    }

    public String getEventPackage() {
        return this.eventPackage;
    }

    public void setEventPackage(final String eventPackage) {
        this.eventPackage = eventPackage;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(final int flags) {
        this.flags = flags;
    }

    public int getState() {
        return this.state;
    }

    public void setState(final int state) {
        this.state = state;
    }

    public String getTermInfo() {
        return this.termInfo;
    }

    public void setTermInfo(final String termInfo) {
        this.termInfo = termInfo;
    }

    public String getIcsi() {
        return this.icsi;
    }

    public void setIcsi(final String icsi) {
        this.icsi = icsi;
    }

    public String getIari() {
        return this.iari;
    }

    public void setIari(final String iari) {
        this.iari = iari;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    /** Seconds to wait for the enabler to take a request. */
    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    public Filter getFilter() {
        return this.filter;
    }

    public void setFilter(final Filter filter) {
        this.filter = filter;
    }

    /** Whether the enabler serves a method (by code). */
    public boolean serves(final int method) {
        return this.sipMethods != null && this.sipMethods.contains(method);
    }

    @Override
    public String toString() {
        return "Enabler[" + this.enablerId + ",state=" + this.state + ",methods=" + this.sipMethods + "]";
    }
}
