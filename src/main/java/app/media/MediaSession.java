/*
 * Wraps a parsed SDP description and its first audio media line, and answers what a call needs
 * from that line: direction, connection address, codecs in order of preference, ptime,
 * telephone-event payload and crypto. The constructor picks the audio line once and caches the
 * connection address and whether it is 0.0.0.0. setWildcard later rewrites the session c= line
 * from that cached address. create builds a local offer from payload types. The nested types turn
 * the chosen codec and its a=fmtp into values the sound engine reads: codec type, AMR mode, SILK
 * settings and the SRTP key.
 */
package app.media;

import android.util.Base64;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import app.crypto.CryptoSuites;
import app.sdp.MediaLine;
import app.sdp.RtpMap;
import app.sdp.SessionDescription;
import k5.SdpOrigin;

/**
 * One SDP session description with its audio media line (RFC 4566, RFC 3264), local or remote:
 * its direction, address, codecs, ptime and telephone-event payload. State is the direction:
 * 0 sendrecv, 1 sendonly, 2 recvonly, 3 inactive.
 */
public class MediaSession {

    /**
     * These are indices into DIRECTIONS; getState and setState map numbers to attribute names
     * through it, so the two must stay in the same order.
     */
    public static final int SENDRECV = 0;
    public static final int SENDONLY = 1;
    public static final int RECVONLY = 2;
    public static final int INACTIVE = 3;

    private static final String[] DIRECTIONS = {"sendrecv", "sendonly", "recvonly", "inactive"};

    /** Attribute id of a=fmtp in getAttribute. */
    public static final int ATTRIBUTE_FMTP = 6;

    /**
     * The audio field is null when the description has no m=audio line, and every accessor checks
     * for that.
     */
    private final SessionDescription sdp;
    private final MediaLine audio;
    private boolean wildcard;
    private String address;

    public MediaSession(SessionDescription sdp) {
        this.sdp = sdp;
        MediaLine line = null;
        // Only the first audio line counts, matched without regard to case; later audio lines and
        // other media such as video are ignored.
        for (MediaLine m : sdp.getMediaList()) {
            if ("audio".equalsIgnoreCase(m.getMediaType())) {
                line = m;
                break;
            }
        }
        this.audio = line;
        this.address = sdp.getConnectionAddress(line);
        this.wildcard = "0.0.0.0".equals(address);
    }

    /**
     * A local audio description offering the given RTP payload types (0 PCMU, 8 PCMA) and
     * telephone-event at dtmfPayloadType (none when below 96).
     */
    public static MediaSession create(String sessionId, long version, InetAddress address, int port, int[] payloadTypes,
            int dtmfPayloadType, int packetTime) {
        String addr = address.getHostAddress();
        // A textual IPv6 address always contains ':', which selects the IP6 address type for both
        // o= and c=.
        String ipv = addr.indexOf(':') >= 0 ? "IP6" : "IP4";
        SessionDescription sdp = new SessionDescription(new SdpOrigin("-", sessionId, version, addr), "IN " + ipv + " " + addr);
        MediaLine m = new MediaLine("audio", port, "RTP/AVP");
        // Each payload type gets an rtpmap at 8000 Hz, and every type other than 8 is written as
        // PCMU; for example {0, 8} gives "RTP/AVP 0 8" with the PCMU rtpmap first.
        for (int pt : payloadTypes) {
            m.addCodec(String.valueOf(pt));
            m.addAttribute(new RtpMap(String.valueOf(pt), pt == 8 ? "PCMA" : "PCMU", "8000", null));
        }
        // Telephone-event needs a dynamic type, 96 or above. For example 101 adds "101
        // telephone-event/8000" and fmtp "101 0-15" (the RFC 4733 events 0 to 15); -1 adds
        // nothing.
        if (dtmfPayloadType >= 96) {
            m.addCodec(String.valueOf(dtmfPayloadType));
            m.addAttribute(new RtpMap(String.valueOf(dtmfPayloadType), "telephone-event", "8000", null));
            m.addAttribute(new app.sdp.Attribute("fmtp", dtmfPayloadType + " 0-15"));
        }
        m.addAttribute(new app.sdp.Attribute("ptime", String.valueOf(packetTime)));
        // The direction is set explicitly, so getState reads sendrecv from the line rather than
        // falling back to the default.
        m.setDirection(DIRECTIONS[SENDRECV]);
        sdp.addMedia(m);
        // Wrapping through the constructor finds the line just added and caches its address like
        // any received description.
        return new MediaSession(sdp);
    }

    public static String stateName(int state) {
        return state >= 0 && state < DIRECTIONS.length ? DIRECTIONS[state] : "<UNKNOWN(" + state + ")>";
    }

    public SessionDescription getSessionDescription() {
        return sdp;
    }

    public SdpOrigin getOrigin() {
        return sdp.getOrigin();
    }

    /** Marks the description as a new version (RFC 3264 8). */
    public void incrementVersion() {
        // A description without an origin is left as it is; otherwise the version goes up by one,
        // for example from 5 to 6, as RFC 3264 asks for a changed offer.
        SdpOrigin o = sdp.getOrigin();
        if (o != null) {
            o.setVersion(o.getVersion() + 1);
        }
    }

    public boolean hasAudio() {
        // Port 0 marks a rejected or disabled stream (RFC 3264), so it counts as no audio.
        return audio != null && audio.getPort() > 0;
    }

    public int getPort() {
        return audio == null ? 0 : audio.getPort();
    }

    public InetAddress getAddress() {
        // A literal address is parsed without a lookup, but a host name may trigger DNS. A name
        // that cannot be resolved gives null, as does a missing address.
        try {
            return address == null ? null : InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public int getState() {
        // The audio line's own direction wins. Without it, the session-level attributes are
        // scanned and the last direction name found there wins.
        String d = audio == null ? null : audio.getDirection();
        if (d == null) {
            for (app.sdp.Attribute a : sdp.getAttributes()) {
                for (int i = 0; i < DIRECTIONS.length; i++) {
                    if (DIRECTIONS[i].equalsIgnoreCase(a.getName())) {
                        d = DIRECTIONS[i];
                    }
                }
            }
        }
        for (int i = 0; i < DIRECTIONS.length; i++) {
            if (DIRECTIONS[i].equals(d)) {
                return i;
            }
        }
        return wildcard ? SENDONLY : SENDRECV;
    }

    public void setState(int state) {
        // Without an audio line, or with a state outside 0 to 3, the call does nothing.
        if (audio != null && state >= 0 && state < DIRECTIONS.length) {
            audio.setDirection(DIRECTIONS[state]);
        }
    }

    /** A connection address of 0.0.0.0: the old way to put a call on hold (RFC 2543). */
    public boolean isWildcard() {
        return wildcard;
    }

    public void setWildcard(boolean wildcard) {
        // When the flag doesn't change or no address is known, only the flag is set and the c=
        // line stays untouched.
        if (this.wildcard == wildcard || address == null) {
            this.wildcard = wildcard;
            return;
        }
        this.wildcard = wildcard;
        String ipv = address.indexOf(':') >= 0 ? "IP6" : "IP4";
        // The session-level c= is rebuilt from the cached address, so clearing the flag restores
        // the address read at construction.
        sdp.setConnection("IN " + ipv + " " + (wildcard ? "0.0.0.0" : address));
        // A media-level c= would override the session one (RFC 4566), so it is removed to let the
        // rewritten line apply to audio.
        if (audio != null && audio.getConnection() != null) {
            audio.setConnection(null);
        }
    }

    /** The payload types of the audio line, in order of preference. */
    public List<String> getCodecs() {
        return audio == null ? java.util.Collections.<String>emptyList() : audio.getCodecs();
    }

    /** The encoding name of a payload type (static ones when no rtpmap is given). */
    public String getEncoding(String payloadType) {
        // An rtpmap takes precedence. Without one, only the static RFC 3551 types 0, 8, 3, 9 and
        // 18 are known, and any other type gives null.
        RtpMap map = audio == null ? null : audio.getRtpMap(payloadType);
        if (map != null) {
            return map.getEncodingName();
        }
        if ("0".equals(payloadType)) {
            return "PCMU";
        }
        if ("8".equals(payloadType)) {
            return "PCMA";
        }
        if ("3".equals(payloadType)) {
            return "GSM";
        }
        if ("9".equals(payloadType)) {
            return "G722";
        }
        if ("18".equals(payloadType)) {
            return "G729";
        }
        return null;
    }

    /** The first codec of the line (telephone-event aside). */
    public MediaKind getMediaKind() {
        // For example, with payload types "101 18 0" and 101 being telephone-event, 18 resolves to
        // G729 and gives codec 4. Types with no known encoding are skipped.
        for (String pt : getCodecs()) {
            String enc = getEncoding(pt);
            if (enc != null && !"telephone-event".equalsIgnoreCase(enc)) {
                return MediaKind.of(pt, enc, fmtpOf(pt));
            }
        }
        // When nothing usable is found, the result is PCMU on type 0 even though the line may not
        // list it.
        return MediaKind.of("0", "PCMU", null);
    }

    private FmtpAttribute fmtpOf(String pt) {
        if (audio != null) {
            for (app.sdp.Attribute a : audio.getAttributes()) {
                // The match requires the type followed by a space, so an fmtp for 96 is never
                // taken for type 9.
                if ("fmtp".equalsIgnoreCase(a.getName()) && a.getValue() != null && a.getValue().startsWith(pt + " ")) {
                    return new FmtpAttribute(audio, a, pt);
                }
            }
        }
        return null;
    }

    public int getPacketTime() {
        app.sdp.Attribute p = audio == null ? null : audio.getAttribute("ptime");
        if (p != null && p.getValue() != null) {
            try {
                return Integer.parseInt(p.getValue().trim());
            } catch (NumberFormatException e) {
                // default below
            }
        }
        // The default is 20 ms when ptime is absent or not a number.
        return 20;
    }

    /** The telephone-event payload type, -1 when none is offered. */
    public int getDtmfPayloadType() {
        // The first telephone-event type in preference order is used; a non-numeric type ends the
        // search with -1.
        for (String pt : getCodecs()) {
            if ("telephone-event".equalsIgnoreCase(getEncoding(pt))) {
                try {
                    return Integer.parseInt(pt);
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    public boolean isSecure() {
        // Both checks must hold: the profile must contain SAVP (RTP/SAVP, RTP/SAVPF), and the
        // first a=crypto must parse.
        return audio != null && audio.getProtocol().toUpperCase().contains("SAVP") && getCrypto() != null;
    }

    /** The first a=crypto of the audio line (RFC 4568), or null. */
    public Crypto getCrypto() {
        if (audio == null) {
            return null;
        }
        for (app.sdp.Attribute a : audio.getAttributes()) {
            if ("crypto".equalsIgnoreCase(a.getName()) && a.getValue() != null) {
                // Only the first a=crypto is examined. If it fails to parse the result is null,
                // and later crypto lines are not tried.
                return Crypto.parse(a.getValue());
            }
        }
        return null;
    }

    /** Attribute by id; only ATTRIBUTE_FMTP (the codec's a=fmtp) is known. */
    public Attribute getAttribute(int id) {
        if (id != ATTRIBUTE_FMTP || audio == null) {
            return null;
        }
        // The fmtp returned is that of the codec getMediaKind picks, and it is null when that
        // codec has none.
        return fmtpOf(getMediaKind().getPayloadTypeText());
    }

    @Override
    public String toString() {
        return sdp.toString();
    }

    /** An attribute of the audio line. */
    public static class Attribute {
        /**
         * The field is protected and not final so that FmtpAttribute can swap in its rewritten
         * attribute.
         */
        protected app.sdp.Attribute attribute;

        Attribute(app.sdp.Attribute attribute) {
            this.attribute = attribute;
        }

        public String getName() {
            return attribute.getName();
        }

        public String getValue() {
            return attribute.getValue();
        }
    }

    /** a=fmtp of the codec; its parameters are "name=value" separated by ';'. */
    public static class FmtpAttribute extends Attribute {
        private final MediaLine line;
        private final String payloadType;

        FmtpAttribute(MediaLine line, app.sdp.Attribute attribute, String payloadType) {
            super(attribute);
            this.line = line;
            this.payloadType = payloadType;
        }

        public String getParameter(String name) {
            // The leading payload type is cut off first. For example, "97 mode-set=0,2,7;
            // octet-align=1" searched for "MODE-SET" returns "0,2,7". Names are compared without
            // case, the first match wins, and entries without a name before '=' are skipped.
            String params = getValue().substring(payloadType.length()).trim();
            for (String p : params.split(";")) {
                int eq = p.indexOf('=');
                if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                    return p.substring(eq + 1).trim();
                }
            }
            return null;
        }

        /** maxaveragebitrate (RFC 7587), 0 when absent. */
        public int getMaxAverageBitrate() {
            String v = getParameter("maxaveragebitrate");
            try {
                return v == null ? 0 : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public void setMaxAverageBitrate(int bitrate) {
            // The value is rebuilt with the other parameters in their order, empty entries
            // dropped, and maxaveragebitrate replaced or appended. For example "98 usedtx=1" with
            // 20000 becomes "98 usedtx=1;maxaveragebitrate=20000".
            StringBuilder sb = new StringBuilder(payloadType).append(' ');
            boolean found = false;
            String params = getValue().substring(payloadType.length()).trim();
            for (String p : params.split(";")) {
                String t = p.trim();
                if (t.length() == 0) {
                    continue;
                }
                if (t.toLowerCase().startsWith("maxaveragebitrate=")) {
                    t = "maxaveragebitrate=" + bitrate;
                    found = true;
                }
                sb.append(t).append(';');
            }
            if (!found) {
                sb.append("maxaveragebitrate=").append(bitrate).append(';');
            }
            // Every path above leaves a trailing ';' here, so this cut always removes a separator.
            sb.setLength(sb.length() - 1);
            app.sdp.Attribute replaced = new app.sdp.Attribute("fmtp", sb.toString());
            List<app.sdp.Attribute> attributes = line.getAttributes();
            // The new attribute goes into the old one's position in the list the line returns. If
            // the old one is not found there, only this wrapper holds the new value.
            int index = attributes.indexOf(attribute);
            if (index >= 0) {
                attributes.set(index, replaced);
            }
            this.attribute = replaced;
        }
    }

    /**
     * A codec of the line: its RTP payload type and the engine's codec type (see
     * AudioEngine.MediaDescription).
     */
    public static class MediaKind {
        private final String payloadType;
        private final int codec;

        MediaKind(String payloadType, int codec) {
            this.payloadType = payloadType;
            this.codec = codec;
        }

        /**
         * The encoding is compared in upper case. AMR gives codec 0 with its mode, and any name
         * starting with SILK gives codec 6 with its fmtp settings. The rest map to 1 to 5, and any
         * other name gives 7.
         */
        static MediaKind of(String payloadType, String encoding, FmtpAttribute fmtp) {
            String e = encoding.toUpperCase();
            if (e.equals("AMR")) {
                return new AudioKind(payloadType, 0, fmtp);
            }
            if (e.startsWith("SILK")) {
                return new VideoKind(payloadType, 6, fmtp);
            }
            int codec = e.equals("PCMA") ? 1 : e.equals("PCMU") ? 2 : e.equals("G722") ? 3 : e.equals("G729") ? 4
                    : e.equals("GSM") ? 5 : 7;
            return new MediaKind(payloadType, codec);
        }

        /**
         * A non-numeric payload type gives -1.
         */
        public int getPayloadType() {
            try {
                return Integer.parseInt(payloadType);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        String getPayloadTypeText() {
            return payloadType;
        }

        public int getCodec() {
            return codec;
        }
    }

    /** AMR: the codec mode, the highest of its mode-set (RFC 4867), 7 (12.2 kbit/s) without one. */
    public static class AudioKind extends MediaKind {
        private final int mode;

        AudioKind(String payloadType, int codec, FmtpAttribute fmtp) {
            super(payloadType, codec);
            // The highest listed mode is used; for example "0,2,5" gives 5. Entries that are not
            // numbers are skipped, and when none parses the mode falls back to 7, the same as
            // having no fmtp or no mode-set.
            String modes = fmtp == null ? null : fmtp.getParameter("mode-set");
            int m = 7;
            if (modes != null) {
                m = -1;
                for (String t : modes.split(",")) {
                    try {
                        m = Math.max(m, Integer.parseInt(t.trim()));
                    } catch (NumberFormatException e) {
                        // skipped
                    }
                }
            }
            this.mode = m < 0 ? 7 : m;
        }

        public int getMode() {
            return mode;
        }
    }

    /** SILK: the encoder settings its a=fmtp gives (RFC 7587 style names). */
    public static class VideoKind extends MediaKind {
        private final FmtpAttribute fmtp;

        VideoKind(String payloadType, int codec, FmtpAttribute fmtp) {
            super(payloadType, codec);
            this.fmtp = fmtp;
        }

        /**
         * A missing or non-numeric parameter reads as 0, so isDtx and isFec are true only for an
         * explicit value of 1.
         */
        private int param(String name) {
            String v = fmtp == null ? null : fmtp.getParameter(name);
            try {
                return v == null ? 0 : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int getBitrate() {
            return param("maxaveragebitrate");
        }

        public boolean isDtx() {
            return param("usedtx") == 1;
        }

        public boolean isFec() {
            return param("useinbandfec") == 1;
        }

        public int getPacketLoss() {
            return param("packetloss");
        }

        public int getComplexity() {
            return param("complexity");
        }
    }

    /** a=crypto (RFC 4568): suite and master key. */
    public static class Crypto {
        private final int suite;
        private final byte[] key;

        Crypto(int suite, byte[] key) {
            this.suite = suite;
            this.key = key;
        }

        /** Reads "tag suite inline:key|lifetime|mki". */
        static Crypto parse(String value) {
            // The value splits on whitespace into tag, suite and key params. The third field must
            // start with "inline:", and its lifetime and MKI after the first '|' are dropped. Any
            // session parameters after that field are ignored.
            String[] f = value.trim().split("\\s+");
            if (f.length < 3 || !f[2].startsWith("inline:")) {
                return null;
            }
            String keyText = f[2].substring(7);
            int bar = keyText.indexOf('|');
            if (bar >= 0) {
                keyText = keyText.substring(0, bar);
            }
            try {
                // A key that is not valid Base64 throws IllegalArgumentException, which turns into
                // null rather than failing the caller; the same happens if the suite lookup throws
                // that exception.
                return new Crypto(CryptoSuites.fromName(f[1]), Base64.decode(keyText, Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        public int getSuite() {
            return suite;
        }

        /**
         * The array held here is returned itself, so changes by a caller show in this object.
         */
        public byte[] getKey() {
            return key;
        }
    }
}
