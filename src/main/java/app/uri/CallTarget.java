package app.uri;

import app.sip.SipTarget;
import app.sip.uri.TelUri;
import h5.PuidLoadException;
import p5.SipUri;

/**
 * A URI that a call or a request goes to: sip/sips ({@link SipUri}), tel ({@link TelUri}) or any
 * other scheme kept as text.
 */
public class CallTarget implements SipTarget, Cloneable {

    private final String scheme;

    private String opaque;

    protected CallTarget(final String scheme) {
        this.scheme = scheme;
    }

    public CallTarget(final String scheme, final String opaque) {
        this.scheme = scheme.toLowerCase();
        this.opaque = opaque;
    }

    /**
     * Parses a URI. A bare telephone number becomes a tel URI, a bare user@host a SIP URI.
     *
     * @param text URI text, optionally in angle brackets.
     * @return the URI.
     * @throws PuidLoadException the text is not a URI.
     */
    public static CallTarget parse(final String text) throws PuidLoadException {
        if (text == null) {
            throw new IllegalArgumentException("no URI");
        }
        String s = text.trim();
        if (s.startsWith("<") && s.endsWith(">")) {
            s = s.substring(1, s.length() - 1).trim();
        }
        if (s.length() == 0) {
            throw new PuidLoadException("empty URI");
        }
        final int colon = s.indexOf(':');
        final String scheme = colon > 0 ? s.substring(0, colon).toLowerCase() : null;
        if (scheme != null && scheme.matches("[a-z][a-z0-9+.-]*")) {
            if ("sip".equals(scheme) || "sips".equals(scheme)) {
                return SipUri.parseSip(s);
            }
            if ("tel".equals(scheme)) {
                return TelUri.parseTel(s);
            }
            return new CallTarget(scheme, s.substring(colon + 1));
        }
        if (s.matches("[+]?[0-9*#()\\-. pwPW]+")) {
            return TelUri.parseTel("tel:" + s);
        }
        if (s.indexOf('@') > 0) {
            return SipUri.parseSip("sip:" + s);
        }
        throw new PuidLoadException("not a URI: [" + text + "]");
    }

    public String getScheme() {
        return this.scheme;
    }

    public boolean isSip() {
        return "sip".equals(this.scheme) || "sips".equals(this.scheme);
    }

    public boolean isTel() {
        return "tel".equals(this.scheme);
    }

    public boolean isTelUri() {
        return this.isTel();
    }

    /** The number this target dials; null for other schemes. */
    @Override
    public String getNumber() {
        return null;
    }

    public void setNumber(final String number) {
        throw new UnsupportedOperationException("no number in a " + this.scheme + " URI");
    }

    public String getDialNumber() {
        return this.getNumber();
    }

    public void setDialNumber(final String number) {
        this.setNumber(number);
    }

    @Override
    public CallTarget clone() {
        try {
            return (CallTarget) super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof CallTarget && this.toString().equalsIgnoreCase(o.toString());
    }

    @Override
    public int hashCode() {
        return this.toString().toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return this.scheme + ":" + this.opaque;
    }
}
