package sip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import app.sip.header.HeaderValues;
import app.sip.header.SessionExpiresHeader;
import i5.MessageBody;
import m5.ContactHeader;
import sipheader.RetryAfterHeader;

/**
 * Base of every SIP message, request or response (RFC 3261 section 7). This is the type that the
 * bus carries and the parser returns. Headers keep their order; a header given by a numeric id
 * (see {@link #headerName(int)}) is read back as its typed form.
 */
public abstract class SipMessage {

    /** Sends a message on its way: the transport on the master side, the bus on an enabler. */
    public interface Sender {
        void send(SipMessage message) throws IOException;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Header names by the low 16 bits of a header id. */
    private static final String[] HEADER_NAMES = new String[96];

    static {
        HEADER_NAMES[2] = "Accept-Contact";
        HEADER_NAMES[7] = "Allow";
        HEADER_NAMES[13] = "Contact";
        HEADER_NAMES[25] = "From";
        HEADER_NAMES[35] = "Min-SE";
        HEADER_NAMES[39] = "P-Asserted-Identity";
        HEADER_NAMES[46] = "Contact";
        HEADER_NAMES[52] = "Privacy";
        HEADER_NAMES[66] = "Require";
        HEADER_NAMES[69] = "Retry-After";
        HEADER_NAMES[77] = "Session-Expires";
        HEADER_NAMES[82] = "Supported";
        HEADER_NAMES[86] = "Unsupported";
        HEADER_NAMES[92] = "P-Preferred-Service";
        HEADER_NAMES[93] = "X-Call-Type";
        HEADER_NAMES[94] = "X-Call-Identifier";
    }

    /** Compact forms (RFC 3261 7.3.3 and extensions). */
    private static final String[][] COMPACT = {
        {"i", "Call-ID"}, {"m", "Contact"}, {"e", "Content-Encoding"}, {"l", "Content-Length"},
        {"c", "Content-Type"}, {"f", "From"}, {"s", "Subject"}, {"k", "Supported"}, {"t", "To"},
        {"v", "Via"}, {"o", "Event"}, {"r", "Refer-To"}, {"b", "Referred-By"}, {"x", "Session-Expires"},
        {"u", "Allow-Events"}, {"a", "Accept-Contact"}
    };

    /** Header fields in order, each a {name, value} pair. */
    protected final List<String[]> headers = new ArrayList<String[]>();

    private MessageBody body;

    protected Transaction transaction;

    private transient Sender sender;

    /**
     * The header name for a numeric header id. Only the low 16 bits select the header.
     *
     * @param id header id.
     * @return the name, or null when the id is unknown.
     */
    public static String headerName(final int id) {
        final int index = id & 0xFFFF;
        return index < HEADER_NAMES.length ? HEADER_NAMES[index] : null;
    }

    /** The full header name for a compact or differently cased name. */
    public static String canonicalName(final String name) {
        final String n = name.trim();
        if (n.length() == 1) {
            for (final String[] c : COMPACT) {
                if (c[0].equalsIgnoreCase(n)) {
                    return c[1];
                }
            }
        }
        return n;
    }

    /** A random token for tags and branches. */
    public static String newToken() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    public abstract boolean isRequest();

    /** The first line, without CRLF. */
    protected abstract String getStartLine();

    public String getHeader(final String name) {
        final String n = canonicalName(name);
        for (final String[] h : this.headers) {
            if (h[0].equalsIgnoreCase(n)) {
                return h[1];
            }
        }
        return null;
    }

    public String getHeaderValue(final String name) {
        return this.getHeader(name);
    }

    /** Every value of a header, comma separated values split apart (not for Via-like names with quotes). */
    public List<String> getHeaders(final String name) {
        final String n = canonicalName(name);
        final List<String> values = new ArrayList<String>();
        for (final String[] h : this.headers) {
            if (h[0].equalsIgnoreCase(n)) {
                values.addAll(splitList(h[1]));
            }
        }
        return values;
    }

    /**
     * A header by numeric id, in its typed form: Contact as {@link ContactHeader}, Retry-After as
     * {@link RetryAfterHeader}, Session-Expires and Min-SE as {@link SessionExpiresHeader}, any
     * other as its text.
     */
    @SuppressWarnings("unchecked")
    public <T> T getHeader(final int id) {
        final String name = headerName(id);
        if (name == null) {
            return null;
        }
        final String value = this.getHeader(name);
        if (value == null) {
            return null;
        }
        final Object typed;
        if ("Contact".equals(name)) {
            typed = ContactHeader.parse(value);
        } else if ("Retry-After".equals(name)) {
            typed = RetryAfterHeader.parse(value);
        } else if ("Session-Expires".equals(name) || "Min-SE".equals(name)) {
            typed = SessionExpiresHeader.parse(value);
        } else {
            typed = value;
        }
        return (T) typed;
    }

    /** Every value of a header given by id. */
    public HeaderValues getHeaderValues(final int id) {
        final String name = headerName(id);
        if (name == null) {
            return null;
        }
        final List<String> values = this.getHeaders(name);
        return values.isEmpty() ? null : new HeaderValues(id, values);
    }

    /** Whether an option tag is listed in the header given by id (Supported, Require ...). */
    public boolean hasOption(final int id, final String tag) {
        final String name = headerName(id);
        if (name == null) {
            return false;
        }
        for (final String value : this.getHeaders(name)) {
            if (value.trim().equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    public void setHeader(final String name, final String value) {
        final String n = canonicalName(name);
        int at = -1;
        for (int i = this.headers.size() - 1; i >= 0; i--) {
            if (this.headers.get(i)[0].equalsIgnoreCase(n)) {
                this.headers.remove(i);
                at = i;
            }
        }
        if (value == null) {
            return;
        }
        if (at < 0) {
            this.headers.add(new String[]{n, value});
        } else {
            this.headers.add(at, new String[]{n, value});
        }
    }

    public void setHeader(final int id, final Object value) {
        final String name = headerName(id);
        if (name == null) {
            throw new h5.PuidLoadException("unknown header id. id=[" + id + "]");
        }
        this.setHeader(name, value == null ? null : value.toString());
    }

    public void addHeader(final String name, final String value) {
        if (value != null) {
            this.headers.add(new String[]{canonicalName(name), value});
        }
    }

    public void addHeader(final int id, final Object value) {
        final String name = headerName(id);
        if (name == null) {
            throw new h5.PuidLoadException("unknown header id. id=[" + id + "]");
        }
        this.addHeader(name, value == null ? null : value.toString());
    }

    /** Adds a header above all others of the same name (Via, Record-Route), or first of all. */
    public void addFirstHeader(final String name, final String value) {
        final String n = canonicalName(name);
        for (int i = 0; i < this.headers.size(); i++) {
            if (this.headers.get(i)[0].equalsIgnoreCase(n)) {
                this.headers.add(i, new String[]{n, value});
                return;
            }
        }
        this.headers.add(0, new String[]{n, value});
    }

    public void removeHeader(final String name) {
        this.setHeader(name, null);
    }

    /** Removes only the first header of the name (the top Via). */
    public void removeFirstHeader(final String name) {
        final String n = canonicalName(name);
        for (int i = 0; i < this.headers.size(); i++) {
            if (this.headers.get(i)[0].equalsIgnoreCase(n)) {
                this.headers.remove(i);
                return;
            }
        }
    }

    /** Header fields in order, each a {name, value} pair. */
    public List<String[]> getHeaderFields() {
        return this.headers;
    }

    public String getCallId() {
        return this.getHeader("Call-ID");
    }

    public void setCallId(final String callId) {
        this.setHeader("Call-ID", callId);
    }

    public ContactHeader getFromHeader() {
        final String value = this.getHeader("From");
        return value == null ? null : ContactHeader.parse(value);
    }

    public ContactHeader getToHeader() {
        final String value = this.getHeader("To");
        return value == null ? null : ContactHeader.parse(value);
    }

    public ContactHeader getContactHeader() {
        final String value = this.getHeader("Contact");
        return value == null ? null : ContactHeader.parse(value);
    }

    /** The number of the CSeq header, -1 when absent. */
    public long getCSeq() {
        final String cseq = this.getHeader("CSeq");
        if (cseq == null) {
            return -1L;
        }
        try {
            return Long.parseLong(cseq.trim().split("\\s+")[0]);
        } catch (final NumberFormatException e) {
            return -1L;
        }
    }

    /** The method of the CSeq header. */
    public String getCSeqMethod() {
        final String cseq = this.getHeader("CSeq");
        if (cseq == null) {
            return null;
        }
        final String[] parts = cseq.trim().split("\\s+");
        return parts.length > 1 ? parts[1].toUpperCase() : null;
    }

    /** The method code of the request, or of the request answered (from CSeq). */
    public int getMethod() {
        return SipRequest.methodCode(this.getCSeqMethod());
    }

    /** The top Via, or null. */
    public String getTopVia() {
        final List<String> vias = this.getHeaders("Via");
        return vias.isEmpty() ? null : vias.get(0);
    }

    /** The branch of the top Via. */
    public String getBranch() {
        return viaParameter(this.getTopVia(), "branch");
    }

    /** A parameter of a Via value, or null. */
    public static String viaParameter(final String via, final String name) {
        if (via == null) {
            return null;
        }
        for (final String part : via.split(";")) {
            final int eq = part.indexOf('=');
            final String key = (eq < 0 ? part : part.substring(0, eq)).trim();
            if (key.equalsIgnoreCase(name)) {
                return eq < 0 ? "" : part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /** The dialog this message belongs to, seen from the side that sent a request or received a response. */
    public SipDialogId getDialogId() {
        final ContactHeader from = this.getFromHeader();
        final ContactHeader to = this.getToHeader();
        final String fromTag = from == null ? null : from.getParameter("tag");
        final String toTag = to == null ? null : to.getParameter("tag");
        return new SipDialogId(this.getCallId(), fromTag, toTag);
    }

    public MessageBody getBody() {
        return this.body;
    }

    public void setBody(final MessageBody body) {
        this.body = body;
        if (body == null) {
            this.removeHeader("Content-Type");
        } else if (body.getContentType() != null) {
            this.setHeader("Content-Type", body.getContentType());
        }
    }

    /** The body as bytes, or null without a body. */
    public byte[] getContent() {
        final MessageBody b = this.body;
        if (b == null || b.getContent() == null) {
            return null;
        }
        return b.getContent().getBytes(StandardCharsets.UTF_8);
    }

    public String getContentType() {
        final String type = this.getHeader("Content-Type");
        if (type == null) {
            return this.body == null ? null : this.body.getContentType();
        }
        final int semi = type.indexOf(';');
        return (semi < 0 ? type : type.substring(0, semi)).trim().toLowerCase();
    }

    public int getContentLength() {
        final byte[] content = this.getContent();
        return content == null ? 0 : content.length;
    }

    /** Whether an enabler already took the message in hand. */
    public boolean isConsumed() {
        return this.consumed;
    }

    public void setConsumed(final boolean consumed) {
        this.consumed = consumed;
    }

    private boolean consumed;

    public Transaction getTransaction() {
        if (this.transaction == null) {
            final String branch = this.getBranch();
            if (branch != null) {
                this.transaction = new Transaction(branch, this.getMethod());
            }
        }
        return this.transaction;
    }

    public void setTransaction(final Transaction transaction) {
        this.transaction = transaction;
    }

    public Sender getSender() {
        return this.sender;
    }

    public void setSender(final Sender sender) {
        this.sender = sender;
    }

    /**
     * Sends the message through its sender.
     *
     * @throws IOException no route for the message or the route failed.
     */
    public void send() throws IOException {
        final Sender s = this.sender;
        if (s == null) {
            throw new IOException("no route for the message: " + this.getStartLine());
        }
        s.send(this);
    }

    /** The message as sent on the wire, with a Content-Length that fits the body. */
    public byte[] toByteArray() {
        final byte[] content = this.getContent();
        final StringBuilder sb = new StringBuilder(512);
        sb.append(this.getStartLine()).append("\r\n");
        for (final String[] h : this.headers) {
            if (!"Content-Length".equalsIgnoreCase(h[0])) {
                sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
            }
        }
        sb.append("Content-Length: ").append(content == null ? 0 : content.length).append("\r\n\r\n");
        final ByteArrayOutputStream out = new ByteArrayOutputStream(sb.length() + (content == null ? 0 : content.length));
        final byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
        out.write(head, 0, head.length);
        if (content != null) {
            out.write(content, 0, content.length);
        }
        return out.toByteArray();
    }

    /** Copies the headers, body and routing of this message into another. */
    protected void copyTo(final SipMessage other) {
        for (final String[] h : this.headers) {
            other.headers.add(new String[]{h[0], h[1]});
        }
        other.body = this.body;
        other.transaction = this.transaction;
        other.sender = this.sender;
    }

    /** Splits a header value at commas outside quotes and angle brackets. */
    public static List<String> splitList(final String value) {
        final List<String> out = new ArrayList<String>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c == '"' && (i == 0 || value.charAt(i - 1) != '\\')) {
                quoted = !quoted;
            } else if (!quoted && c == '<') {
                depth++;
            } else if (!quoted && c == '>') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                out.add(value.substring(start, i).trim());
                start = i + 1;
            }
        }
        final String last = value.substring(start).trim();
        if (last.length() > 0) {
            out.add(last);
        }
        return out;
    }

    @Override
    public String toString() {
        return this.getStartLine() + " (Call-ID: " + this.getCallId() + ", CSeq: " + this.getHeader("CSeq") + ")";
    }
}
