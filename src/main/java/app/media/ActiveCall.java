package app.media;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import i5.SdpBody;

/**
 * The SDP offer/answer state of one call (RFC 3264): our current description, the remote one, an
 * offer of ours waiting for its answer, a remote offer waiting for ours, and the media both agreed
 * on (getActive). G.711 (PCMU, PCMA) is offered, with telephone-event for DTMF.
 */
public class ActiveCall {

    private static final int[] SUPPORTED = {0, 8};

    private final ConfigKeys config;
    private final String sessionId;
    private long version;
    private InetAddress localAddress;
    private int localPort = -1;
    private MediaSession localMedia;
    private MediaSession pendingLocal;
    private MediaSession localOffer;
    private MediaSession current;
    private MediaSession pending;
    private MediaSession active;

    /**
     * @param specMode    the spec mode of the call (kept for the caller's log).
     * @param config      the "spitz.call" settings: 65565 telephone-event payload type.
     * @param networkInfo the network the call was made on.
     */
    public ActiveCall(int specMode, ConfigKeys config, InetAddress localAddress, String networkInfo, Object owner) {
        this.config = config;
        this.localAddress = localAddress;
        this.sessionId = String.valueOf(System.currentTimeMillis() / 1000L);
        this.version = 1;
    }

    private int dtmfPayloadType() {
        int pt = config == null ? 0 : config.getInt(65565);
        return pt >= 96 && pt <= 127 ? pt : 101;
    }

    private MediaSession newLocal(int port, int[] payloadTypes, int packetTime) {
        this.localPort = port;
        return MediaSession.create(sessionId, version++, localAddress, port, payloadTypes, dtmfPayloadType(), packetTime);
    }

    /** Our offer on a port; it waits for the remote answer. */
    public synchronized MediaSession createOffer(int port, int networkType) {
        MediaSession offer = newLocal(port, SUPPORTED, 20);
        if (localMedia != null) {
            offer.setState(localMedia.getState());
        }
        pendingLocal = offer;
        localOffer = offer;
        return offer;
    }

    /**
     * Our answer to the pending remote offer: the first of its codecs we support, its ptime and
     * the direction that matches its direction. The pair becomes the current media.
     */
    public synchronized MediaSession createAnswer(int port, int networkType) {
        MediaSession offer = pending != null ? pending : current;
        List<Integer> chosen = new ArrayList<Integer>();
        if (offer != null) {
            for (String pt : offer.getCodecs()) {
                String enc = offer.getEncoding(pt);
                for (int s : SUPPORTED) {
                    if (enc != null && enc.equalsIgnoreCase(s == 8 ? "PCMA" : "PCMU") && !chosen.contains(s)) {
                        chosen.add(s);
                    }
                }
            }
        }
        if (chosen.isEmpty()) {
            chosen.add(0);
        }
        int[] types = new int[chosen.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = chosen.get(i);
        }
        MediaSession answer = newLocal(port, types, offer == null ? 20 : offer.getPacketTime());
        if (offer != null) {
            answer.setState(answerDirection(offer.getState()));
            current = offer;
        }
        pending = null;
        pendingLocal = null;
        localOffer = null;
        localMedia = answer;
        active = answer;
        return answer;
    }

    private static int answerDirection(int offered) {
        switch (offered) {
        case MediaSession.SENDONLY:
            return MediaSession.RECVONLY;
        case MediaSession.RECVONLY:
            return MediaSession.SENDONLY;
        case MediaSession.INACTIVE:
            return MediaSession.INACTIVE;
        default:
            return MediaSession.SENDRECV;
        }
    }

    /** Our pending offer becomes our current description (its answer may still come). */
    public synchronized void commit() {
        if (pendingLocal != null) {
            localMedia = pendingLocal;
            pendingLocal = null;
        }
    }

    /** Reads a remote description without storing it. */
    public MediaSession parseRemoteSdp(SdpBody body) {
        return new MediaSession(body.getSessionDescription());
    }

    /** A remote offer: it waits for our answer (createAnswer). */
    public synchronized void setRemoteSdp(SdpBody body) {
        pending = parseRemoteSdp(body);
    }

    /**
     * A remote answer, or the remote description in a response: it becomes the current remote
     * media and settles our offer. Returns whether it differs from the one before.
     */
    public synchronized boolean updateRemoteSdp(SdpBody body) {
        MediaSession remote = parseRemoteSdp(body);
        boolean updated = current == null || current.getOrigin() == null || current.getOrigin().isUpdated(remote.getOrigin());
        current = remote;
        if (pendingLocal != null) {
            localMedia = pendingLocal;
            pendingLocal = null;
        }
        localOffer = null;
        if (localMedia != null) {
            active = agree(localMedia, remote);
        }
        return updated;
    }

    /** Our description narrowed to the first codec of ours that the remote side also has. */
    private MediaSession agree(MediaSession local, MediaSession remote) {
        List<Integer> chosen = new ArrayList<Integer>();
        for (String pt : remote.getCodecs()) {
            String enc = remote.getEncoding(pt);
            for (int s : SUPPORTED) {
                if (enc != null && enc.equalsIgnoreCase(s == 8 ? "PCMA" : "PCMU") && local.getCodecs().contains(String.valueOf(s))
                        && !chosen.contains(s)) {
                    chosen.add(s);
                }
            }
        }
        if (chosen.isEmpty()) {
            return local;
        }
        int[] types = new int[]{chosen.get(0)};
        MediaSession media = MediaSession.create(sessionId, local.getOrigin() == null ? version : local.getOrigin().getVersion(),
                localAddress, local.getPort(), types, remote.getDtmfPayloadType() >= 96 ? remote.getDtmfPayloadType() : -1,
                remote.getPacketTime());
        media.setState(local.getState());
        return media;
    }

    /** The agreed media, our current description until an answer came. */
    public synchronized MediaSession getActive() {
        if (active == null) {
            return localMedia != null ? localMedia : pendingLocal;
        }
        return active;
    }

    /** The current remote description. */
    public synchronized MediaSession getCurrent() {
        return current;
    }

    /** A remote offer not answered yet. */
    public synchronized MediaSession getPending() {
        return pending;
    }

    public synchronized MediaSession getLocalMedia() {
        return localMedia != null ? localMedia : pendingLocal;
    }

    public synchronized MediaSession getPendingLocal() {
        return pendingLocal;
    }

    /** Our offer still waiting for its answer. */
    public synchronized MediaSession getLocalOffer() {
        return localOffer;
    }

    public synchronized int getLocalPort() {
        return localPort;
    }

    public synchronized InetAddress getLocalAddress() {
        return localAddress;
    }

    public synchronized void setLocalAddress(InetAddress address) {
        this.localAddress = address;
    }

    public synchronized InetAddress getRemoteAddress() {
        return current == null ? null : current.getAddress();
    }

    public synchronized int getRemotePort() {
        return current == null ? 0 : current.getPort();
    }

    public synchronized boolean isSecure() {
        MediaSession local = getLocalMedia();
        return local != null && current != null && local.isSecure() && current.isSecure();
    }

    public synchronized MediaSession.Crypto getLocalCrypto() {
        MediaSession local = getLocalMedia();
        return local == null ? null : local.getCrypto();
    }

    public synchronized MediaSession.Crypto getRemoteCrypto() {
        return current == null ? null : current.getCrypto();
    }

    /** Forgets the port and every description; the next offer starts over. */
    public synchronized void release() {
        localPort = -1;
        localMedia = null;
        pendingLocal = null;
        localOffer = null;
        active = null;
    }

    /** A new offer on a reopened port (recovery after a port change); the timeout is not in SDP. */
    public synchronized MediaSession bindRtpPort(int port, int sessionTimeout) {
        return createOffer(port, -1);
    }
}
