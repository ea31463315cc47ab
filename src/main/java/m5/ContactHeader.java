/*
 * Wraps an InviteRequest used as a name-address and passes URI and parameter access through to it.
 * A null URI marks the wildcard form, which toString writes as "*" instead of the address.
 * Parameter changes go straight into the wrapped address.
 */
package m5;

import java.util.Map;

import app.sip.InviteRequest;
import app.uri.CallTarget;

/**
 * An address header field: From, To, Contact (RFC 3261 20.10, 20.20, 20.39). "*" is the
 * wildcard Contact of a REGISTER that removes all bindings.
 */
public class ContactHeader {

    private final InviteRequest address;

    public ContactHeader(final InviteRequest address) {
        this.address = address;
    }

    public ContactHeader(final CallTarget uri, final Map<String, String> parameters) {
        this(new InviteRequest(uri, parameters));
    }

    public static ContactHeader parse(final String value) {
        return new ContactHeader(InviteRequest.parse(value));
    }

    public InviteRequest getAddress() {
        return this.address;
    }

    public CallTarget getUri() {
        return this.address.getUri();
    }

    public String getParameter(final String name) {
        return this.address.getParameter(name);
    }

    public void setParameter(final String name, final String value) {
        this.address.setParameter(name, value);
    }

    /**
     * The wildcard is judged only by a null URI, so a header built with a null URI writes "*"
     * whatever its parameters are.
     */
    public boolean isWildcard() {
        return this.address.getUri() == null;
    }

    /** The expires parameter in seconds, -1 when absent. */
    public int getExpires() {
        // A missing, empty or non-numeric expires all give -1, so the result alone does not say
        // which case it was. "expires=3600" gives 3600.
        final String e = this.getParameter("expires");
        if (e == null || e.length() == 0) {
            return -1;
        }
        try {
            return Integer.parseInt(e);
        } catch (final NumberFormatException ex) {
            return -1;
        }
    }

    @Override
    public String toString() {
        return this.isWildcard() ? "*" : this.address.toString();
    }
}
