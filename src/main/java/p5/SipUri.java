/*
 * Represents a sip or sips URI as separate user, host, port, parameters and headers. parseSip
 * breaks the text into these parts and toString rebuilds it in the same order. Parameters keep
 * insertion order and are looked up and replaced without regard to case, while stored keys keep
 * the case they were given. The user part doubles as the CallTarget number through getNumber and
 * setNumber.
 */
package p5;

import java.util.LinkedHashMap;
import java.util.Map;

import app.uri.CallTarget;
import h5.PuidLoadException;

/**
 * A sip or sips URI (RFC 3261 19.1): sip:user@host:port;params?headers.
 */
public class SipUri extends CallTarget {

    /** Scheme code of sip. */
    public static final int SIP = 1;

    /** Scheme code of sips. */
    public static final int SIPS = 2;

    private String user;

    private String host;

    /**
     * -1 means no port. toString writes a port only when it is above zero.
     */
    private int port;

    /**
     * A null value stands for a parameter written without "=value", such as ";lr".
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    private String headers;

    public SipUri(final int scheme, final String host, final int port) {
        this(scheme, null, host, port);
    }

    public SipUri(final int scheme, final String user, final String host, final int port) {
        // Any scheme code other than SIPS gives "sip".
        super(scheme == SIPS ? "sips" : "sip");
        this.user = user;
        this.host = host;
        this.port = port;
    }

    /** Parses "sip:user@host:port;params?headers". */
    public static SipUri parseSip(final String text) throws PuidLoadException {
        final int colon = text.indexOf(':');
        if (colon < 0) {
            throw new PuidLoadException("not a SIP URI: [" + text + "]");
        }
        // Any scheme other than "sips" is taken as sip, so other schemes are not rejected here.
        // Because the scheme is lowercased, "SIPS:" also gives sips.
        final String scheme = text.substring(0, colon).toLowerCase();
        String rest = text.substring(colon + 1);
        String headers = null;
        // Headers are split off first, so an '@' or ';' after '?' is not read as part of the user
        // or the parameters.
        final int q = rest.indexOf('?');
        if (q >= 0) {
            headers = rest.substring(q + 1);
            rest = rest.substring(0, q);
        }
        String user = null;
        // The last '@' separates the user, so "sip:a@b@host" gives user "a@b" and host "host".
        final int at = rest.lastIndexOf('@');
        if (at >= 0) {
            user = rest.substring(0, at);
            rest = rest.substring(at + 1);
        }
        // Splitting on ';' happens only after the user is removed, so a ';' inside the user part
        // stays in the user.
        final String[] parts = rest.split(";");
        String hostport = parts[0];
        int port = -1;
        // A colon counts as the port separator only when it comes after the last ']'. So "[::1]"
        // keeps its colons and "[::1]:5060" gives port 5060. Without brackets, lastIndexOf(']') is
        // -1 and any colon qualifies.
        final int close = hostport.lastIndexOf(']');
        final int pc = hostport.lastIndexOf(':');
        if (pc > close) {
            try {
                port = Integer.parseInt(hostport.substring(pc + 1));
            } catch (final NumberFormatException e) {
                throw new PuidLoadException("bad port in SIP URI: [" + text + "]");
            }
            hostport = hostport.substring(0, pc);
        }
        if (hostport.length() == 0) {
            throw new PuidLoadException("no host in SIP URI: [" + text + "]");
        }
        final SipUri uri = new SipUri("sips".equals(scheme) ? SIPS : SIP, user, hostport, port);
        for (int i = 1; i < parts.length; i++) {
            // Empty segments, as from ";;" or a trailing ';', are skipped.
            if (parts[i].length() == 0) {
                continue;
            }
            final int eq = parts[i].indexOf('=');
            // A later parameter with exactly the same key replaces the earlier value but keeps its
            // place. Keys that differ only in case are both kept.
            uri.parameters.put(eq < 0 ? parts[i] : parts[i].substring(0, eq), eq < 0 ? null : parts[i].substring(eq + 1));
        }
        uri.headers = headers;
        return uri;
    }

    public String getUser() {
        return this.user;
    }

    public String getUserPart() {
        return this.user;
    }

    public void setUser(final String user) {
        this.user = user;
    }

    public void setUserPart(final String user) {
        this.user = user;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    /** The port, -1 when none is given. */
    public int getPort() {
        return this.port;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public boolean isSecure() {
        return "sips".equals(this.getScheme());
    }

    public String getParameter(final String name) {
        for (final Map.Entry<String, String> p : this.parameters.entrySet()) {
            if (p.getKey().equalsIgnoreCase(name)) {
                // A parameter present without a value returns "", which tells it apart from an
                // absent one (null). The first key that matches in any case wins.
                return p.getValue() == null ? "" : p.getValue();
            }
        }
        return null;
    }

    public void setParameter(final String name, final String value) {
        // Removing first drops every key that matches without regard to case, so "Transport" and
        // "transport" do not both remain after a set. The new entry goes to the end of the order.
        this.removeParameter(name);
        this.parameters.put(name, value);
    }

    public void removeParameter(final String name) {
        // The keys are copied to an array so that removing entries does not disturb the loop over
        // the key set.
        for (final String key : this.parameters.keySet().toArray(new String[0])) {
            if (key.equalsIgnoreCase(name)) {
                this.parameters.remove(key);
            }
        }
    }

    /** The transport parameter, "udp" when none is given. */
    public String getTransport() {
        final String t = this.getParameter("transport");
        // A missing or valueless transport gives "udp". Any other value is lowercased, so "TCP"
        // gives "tcp".
        return t == null || t.length() == 0 ? "udp" : t.toLowerCase();
    }

    public String getHeaders() {
        return this.headers;
    }

    public void setHeaders(final String headers) {
        this.headers = headers;
    }

    @Override
    public String getNumber() {
        return this.user;
    }

    @Override
    public void setNumber(final String number) {
        this.user = number;
    }

    @Override
    public SipUri clone() {
        // The copy gets its own map filled with the same entries, so changing parameters on the
        // copy leaves the original's map as it was. The scheme is carried over through isSecure.
        final SipUri copy = new SipUri(this.isSecure() ? SIPS : SIP, this.user, this.host, this.port);
        copy.parameters.putAll(this.parameters);
        copy.headers = this.headers;
        return copy;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(this.getScheme()).append(':');
        // An empty user writes no '@', the same as null. So parsing "sip:@host" and writing it
        // back gives "sip:host".
        if (this.user != null && this.user.length() > 0) {
            sb.append(this.user).append('@');
        }
        sb.append(this.host);
        // Port 0, like -1, is left out, so "sip:host:0" loses its port when written again.
        if (this.port > 0) {
            sb.append(':').append(this.port);
        }
        for (final Map.Entry<String, String> p : this.parameters.entrySet()) {
            sb.append(';').append(p.getKey());
            if (p.getValue() != null) {
                sb.append('=').append(p.getValue());
            }
        }
        if (this.headers != null) {
            sb.append('?').append(this.headers);
        }
        return sb.toString();
    }
}
