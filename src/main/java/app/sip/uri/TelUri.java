/*
 * Represents a tel URI as a number and an ordered map of parameters. parseTel strips visual
 * separators from the number and splits off the parameters, and toString puts "tel:number;params"
 * back together. clone builds a new instance with its own parameter map.
 */
package app.sip.uri;

import java.util.LinkedHashMap;
import java.util.Map;

import app.uri.CallTarget;
import app.uri.NumberUri;
import h5.PuidLoadException;

/**
 * A tel URI (RFC 3966): a number and its parameters.
 */
public class TelUri extends CallTarget implements NumberUri {

    private String number;

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public TelUri(final String number) {
        super("tel");
        this.number = number;
    }

    /** Parses "tel:number;param=value". */
    public static TelUri parseTel(final String text) throws PuidLoadException {
        // The scheme check ignores case, so "TEL:" is accepted too.
        if (!text.regionMatches(true, 0, "tel:", 0, 4)) {
            throw new PuidLoadException("not a tel URI: [" + text + "]");
        }
        final String[] parts = text.substring(4).split(";");
        // Hyphens, dots, spaces and parentheses are removed, so "(12) 34-5.6" gives "123456"; a
        // number left empty after stripping is rejected.
        final String number = parts[0].replaceAll("[\\-. ()]", "");
        if (number.length() == 0) {
            throw new PuidLoadException("no number in tel URI: [" + text + "]");
        }
        final TelUri uri = new TelUri(number);
        for (int i = 1; i < parts.length; i++) {
            final int eq = parts[i].indexOf('=');
            // A parameter without '=' gets a null value, which toString writes back without '=';
            // getParameter looks names up with exact case.
            uri.parameters.put(eq < 0 ? parts[i] : parts[i].substring(0, eq), eq < 0 ? null : parts[i].substring(eq + 1));
        }
        return uri;
    }

    @Override
    public String getNumber() {
        return this.number;
    }

    public String getTelNumber() {
        return this.number;
    }

    @Override
    public void setNumber(final String number) {
        this.number = number;
    }

    public String getParameter(final String name) {
        return this.parameters.get(name);
    }

    @Override
    public TelUri clone() {
        // The copy gets its own map, so setting the number or parameters on one instance leaves
        // the other unchanged.
        final TelUri copy = new TelUri(this.number);
        copy.parameters.putAll(this.parameters);
        return copy;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("tel:").append(this.number);
        for (final Map.Entry<String, String> p : this.parameters.entrySet()) {
            sb.append(';').append(p.getKey());
            if (p.getValue() != null) {
                sb.append('=').append(p.getValue());
            }
        }
        return sb.toString();
    }
}
