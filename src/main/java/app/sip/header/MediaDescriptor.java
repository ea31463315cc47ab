package app.sip.header;

import java.util.TreeSet;

import parser.ParseException;
import sip.SipRequest;

/**
 * The SIP methods an enabler serves, by method code (see {@link SipRequest}); written as a
 * comma separated list of method names, as in Allow.
 */
public class MediaDescriptor {

    private final TreeSet<Integer> methods = new TreeSet<Integer>();

    public MediaDescriptor() {
    }

    /**
     * @param text method names, comma separated.
     * @throws ParseException an unknown method name.
     */
    public MediaDescriptor(final String text) throws ParseException {
        for (final String name : text.split(",")) {
            if (name.trim().length() == 0) {
                continue;
            }
            final int code = SipRequest.methodCode(name.trim());
            if (code == 0) {
                throw new ParseException("unknown SIP method: [" + name.trim() + "]");
            }
            this.methods.add(code);
        }
    }

    /** Adds a method by code. */
    public void addCodec(final int method) {
        this.methods.add(method);
    }

    public boolean contains(final int method) {
        return this.methods.contains(method);
    }

    /** Adds the methods of another set; null adds nothing. */
    public void merge(final MediaDescriptor other) {
        if (other != null) {
            this.methods.addAll(other.methods);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        for (final Integer m : this.methods) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(SipRequest.methodName(m));
        }
        return sb.toString();
    }
}
