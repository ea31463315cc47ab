/*
 * Parses a SIP address, with or without a display name, into a display name, a URI and an ordered
 * parameter map, and writes it back as name-addr text. parse handles both the angle-bracket form
 * and a bare URI. In both forms the text after the URI is split on semicolons outside double
 * quotes. Parameter names are matched without regard to case, and setParameter removes case
 * variants first so one name keeps one entry. toString always puts the URI in angle brackets and
 * writes a null URI as "*".
 */
package app.sip;

import java.util.LinkedHashMap;
import java.util.Map;

import app.uri.CallTarget;
import h5.PuidLoadException;

/**
 * A SIP address (name-addr of RFC 3261 25.1): optional display name, URI and the parameters that
 * follow it, as in From, To, Contact and P-Asserted-Identity.
 */
public class InviteRequest {

    private String displayName;

    private CallTarget uri;

    /**
     * Insertion order is kept so toString writes parameters in parse or set order; a null value
     * marks a flag, and values are stored with any quotes.
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public InviteRequest(final String displayName, final CallTarget uri) {
        this.displayName = displayName;
        this.uri = uri;
    }

    public InviteRequest(final CallTarget uri, final Map<String, String> parameters) {
        this.uri = uri;
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
    }

    /**
     * Parses a name-addr or addr-spec with its parameters.
     *
     * @throws PuidLoadException not an address.
     */
    public static InviteRequest parse(final String text) throws PuidLoadException {
        String s = text.trim();
        String display = null;
        String uriText;
        String params;
        final int lt = s.indexOf('<');
        if (lt >= 0) {
            // The search for '>' starts at '<', so a '>' inside the display name text does not end
            // the URI.
            final int gt = s.indexOf('>', lt);
            if (gt < 0) {
                throw new PuidLoadException("unterminated address: [" + text + "]");
            }
            // Surrounding quotes are removed and escaped quotes restored, so "\"Bob\" <sip:x>"
            // gives Bob; an empty display name becomes null.
            display = s.substring(0, lt).trim();
            if (display.startsWith("\"") && display.endsWith("\"") && display.length() >= 2) {
                display = display.substring(1, display.length() - 1).replace("\\\"", "\"");
            }
            if (display.length() == 0) {
                display = null;
            }
            uriText = s.substring(lt + 1, gt);
            // The parameter text is whatever follows '>', normally starting with ';'.
            params = s.substring(gt + 1);
        } else {
            // addr-spec: parameters after the URI belong to the header (RFC 3261 20.10)
            final int semi = s.indexOf(';');
            uriText = semi < 0 ? s : s.substring(0, semi);
            params = semi < 0 ? "" : s.substring(semi);
        }
        // The URI "*" is stored as null, and toString writes it back as "*"; any other text goes
        // to CallTarget.parse.
        final InviteRequest addr = new InviteRequest(display, "*".equals(uriText.trim()) ? null : CallTarget.parse(uriText));
        for (final String p : splitParams(params)) {
            final int eq = p.indexOf('=');
            // A name without '=' gets a null value, so ";lr;tag=abc" gives lr as a flag and
            // tag=abc; a repeated name in the same case keeps the later value.
            addr.parameters.put(eq < 0 ? p : p.substring(0, eq).trim(), eq < 0 ? null : p.substring(eq + 1).trim());
        }
        return addr;
    }

    /**
     * Splits on ';' outside double-quoted stretches, so ';a="x;y";b' gives a="x;y" and b. start
     * stays -1 until the first ';', so text before it is dropped, and empty pieces such as ";;"
     * are skipped.
     */
    private static String[] splitParams(final String params) {
        final java.util.List<String> out = new java.util.ArrayList<String>();
        boolean quoted = false;
        int start = -1;
        for (int i = 0; i < params.length(); i++) {
            final char c = params.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ';' && !quoted) {
                if (start >= 0 && i > start) {
                    out.add(params.substring(start, i).trim());
                }
                start = i + 1;
            }
        }
        // Adds the piece after the last ';'; a trailing ';' leaves start at the end and adds
        // nothing.
        if (start >= 0 && start < params.length()) {
            out.add(params.substring(start).trim());
        }
        return out.toArray(new String[0]);
    }

    public CallTarget getUri() {
        return this.uri;
    }

    public CallTarget getFromUri() {
        return this.uri;
    }

    public void setUri(final CallTarget uri) {
        this.uri = uri;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    /** A parameter value; "" for a flag without value, null when absent. Quotes are removed. */
    public String getParameter(final String name) {
        for (final Map.Entry<String, String> p : this.parameters.entrySet()) {
            if (p.getKey().equalsIgnoreCase(name)) {
                final String v = p.getValue();
                if (v == null) {
                    return "";
                }
                // Only one pair of surrounding quotes is stripped, and escaped quotes inside stay
                // as they are.
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    public void setParameter(final String name, final String value) {
        this.setParameter(name, value, false);
    }

    /** Sets a parameter, in double quotes when quoted is set. A null value makes a flag. */
    public void setParameter(final String name, final String value, final boolean quoted) {
        // Removing first drops any entry whose name differs only in case, so the new entry takes
        // the given casing and moves to the end of the order.
        this.removeParameter(name);
        this.parameters.put(name, value == null ? null : quoted ? "\"" + value + "\"" : value);
    }

    public void removeParameter(final String name) {
        // The keys are copied to an array first so removing entries during the loop does not break
        // the map's iteration.
        for (final String key : this.parameters.keySet().toArray(new String[0])) {
            if (key.equalsIgnoreCase(name)) {
                this.parameters.remove(key);
            }
        }
    }

    public Map<String, String> getParameters() {
        return this.parameters;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        if (this.displayName != null && this.displayName.length() > 0) {
            // Inner quotes are escaped again, and an empty display name is left out entirely.
            sb.append('"').append(this.displayName.replace("\"", "\\\"")).append("\" ");
        }
        sb.append('<').append(this.uri == null ? "*" : this.uri.toString()).append('>');
        for (final Map.Entry<String, String> p : this.parameters.entrySet()) {
            sb.append(';').append(p.getKey());
            if (p.getValue() != null) {
                sb.append('=').append(p.getValue());
            }
        }
        return sb.toString();
    }
}
