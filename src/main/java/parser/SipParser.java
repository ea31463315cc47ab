/*
 * Turns the bytes of one SIP message into a SipRequest or SipResponse. The offset-and-length parse
 * does all the work. It splits head from body at the first CRLF CRLF and decodes the head as
 * UTF-8. It builds the message from the start line, then adds the unfolded headers, and last a
 * body sized by Content-Length and typed by Content-Type through createBody. The byte-array and
 * String overloads only delegate to it, and the class keeps no state.
 */
package parser;

import java.nio.charset.StandardCharsets;

import app.uri.CallTarget;
import i5.MessageBody;
import i5.PbxInfoBody;
import i5.SdpBody;
import sip.SipRequest;
import sip.SipMessage;
import sip.SipResponse;

/**
 * Reads SIP messages (RFC 3261 section 7) from their wire form.
 */
public final class SipParser {

    private SipParser() {
    }

    public static SipMessage parse(final byte[] data) throws ParseException {
        return parse(data, 0, data.length);
    }

    /**
     * Reads one message. Header lines may be folded; the body is read up to Content-Length and
     * kept as SDP, PBX info or text after its Content-Type.
     *
     * @throws ParseException the bytes are not a SIP message.
     */
    public static SipMessage parse(final byte[] data, final int offset, final int length) throws ParseException {
        final int end = offset + length;
        int headEnd = -1;
        // i + 3 < end keeps data[i + 3] inside the given range; with fewer than four bytes no
        // separator can be found.
        for (int i = offset; i + 3 < end; i++) {
            if (data[i] == '\r' && data[i + 1] == '\n' && data[i + 2] == '\r' && data[i + 3] == '\n') {
                headEnd = i;
                break;
            }
        }
        int bodyStart;
        // Without a blank line all bytes are head, and bodyStart equals end, so the body is empty.
        if (headEnd < 0) {
            headEnd = end;
            bodyStart = end;
        } else {
            bodyStart = headEnd + 4;
        }
        final String head = new String(data, offset, headEnd - offset, StandardCharsets.UTF_8);
        final String[] lines = head.split("\r?\n");
        int first = 0;
        // Blank lines before the start line are skipped; a head of only blank lines is rejected as
        // empty.
        while (first < lines.length && lines[first].trim().length() == 0) {
            first++;
        }
        if (first >= lines.length) {
            throw new ParseException("empty message");
        }
        final SipMessage msg = parseStartLine(lines[first].trim());
        String name = null;
        StringBuilder value = null;
        for (int i = first + 1; i < lines.length; i++) {
            final String line = lines[i];
            // A line starting with space or tab continues the previous header and is joined to it
            // with one space. Before any header has begun, value is null, so such a line is parsed
            // as a header instead.
            if (line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t') && value != null) {
                value.append(' ').append(line.trim());
                continue;
            }
            // The previous header is stored only now, once all its continuation lines are joined.
            if (name != null) {
                msg.addHeader(name, value.toString());
            }
            final int colon = line.indexOf(':');
            // A colon at index 0 means an empty name and -1 means no colon; both are rejected.
            if (colon <= 0) {
                throw new ParseException("bad header line: [" + line + "]");
            }
            name = SipMessage.canonicalName(line.substring(0, colon));
            value = new StringBuilder(line.substring(colon + 1).trim());
        }
        if (name != null) {
            msg.addHeader(name, value.toString());
        }
        // The body is the smaller of the bytes present and Content-Length. Example: 10 bytes after
        // the blank line with Content-Length 4 gives 4, and with Content-Length 20 gives 10. Zero
        // or a negative value leaves no body.
        int bodyLength = end - bodyStart;
        final String cl = msg.getHeader("Content-Length");
        if (cl != null) {
            try {
                bodyLength = Math.min(bodyLength, Integer.parseInt(cl.trim()));
            } catch (final NumberFormatException e) {
                throw new ParseException("bad Content-Length: [" + cl + "]");
            }
        }
        // Dropped after use, so the parsed message does not keep the wire value.
        msg.removeHeader("Content-Length");
        if (bodyLength > 0) {
            final String text = new String(data, bodyStart, bodyLength, StandardCharsets.UTF_8);
            final String type = msg.getContentType();
            msg.setBody(createBody(type, text));
        }
        return msg;
    }

    public static SipMessage parse(final String text) throws ParseException {
        return parse(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The body object for a content type. */
    public static MessageBody createBody(final String type, final String text) {
        // SDP that fails to parse is kept as plain text rather than failing the whole message.
        if ("application/sdp".equalsIgnoreCase(type)) {
            try {
                return new SdpBody(text);
            } catch (final ParseException e) {
                return new MessageBody.Text(type, text);
            }
        }
        if (PbxInfoBody.CONTENT_TYPE.equalsIgnoreCase(type)) {
            return PbxInfoBody.parse(text);
        }
        return new MessageBody.Text(type, text);
    }

    private static SipMessage parseStartLine(final String line) {
        // At most three fields, so a reason phrase keeps its spaces.
        final String[] f = line.split(" ", 3);
        if (f.length < 2) {
            throw new ParseException("bad start line: [" + line + "]");
        }
        if (f[0].startsWith("SIP/")) {
            try {
                // A status line without a reason phrase gets an empty one; a non-numeric code is
                // rejected.
                return new SipResponse(Integer.parseInt(f[1]), f.length > 2 ? f[2] : "");
            } catch (final NumberFormatException e) {
                throw new ParseException("bad status line: [" + line + "]");
            }
        }
        if (f.length < 3 || !f[2].startsWith("SIP/")) {
            throw new ParseException("bad request line: [" + line + "]");
        }
        try {
            return new SipRequest(f[0], CallTarget.parse(f[1]));
        } catch (final RuntimeException e) {
            throw new ParseException("bad Request-URI: [" + line + "]");
        }
    }
}
