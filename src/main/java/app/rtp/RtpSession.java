/*
 * Sends and receives RTP over a pair of UDP sockets, keeping one sequence counter and one
 * timestamp that audio packets from send and telephone-events from sendEvent share under the
 * object's lock. setRemoteAddress must be called before sending, and configure and
 * setEventPayloadType before start, because the receiving thread reads them when it begins. start
 * launches one receiver thread that sets a receive timeout, drops short or non-version-2 datagrams
 * and passes the rest to the listener. close sets the closed flag, closes both sockets to end that
 * thread and waits briefly for it.
 */
package app.rtp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import app.log2.Logger;

/**
 * An RTP session over UDP (RFC 3550): sends the caller's packets with running sequence numbers
 * and timestamps, receives on the RTP socket in its own thread and hands packets, or
 * telephone-events (RFC 4733) of the event payload type, to the listener.
 */
public class RtpSession {

    private static final String TAG = "RtpSession";

    public interface RtpSessionListener {
        void onRtpPacketReceived(RtpPacket packet);

        void onRtpTimeout(int ssrc);

        void onRtpError(int err);

        void onRtpEvent(RtpEvent event);
    }

    private final DatagramSocket rtpSocket;
    private final DatagramSocket rtcpSocket;
    private InetAddress remoteAddress;
    private int remoteRtpPort;
    private int remoteRtcpPort;
    private volatile RtpSessionListener listener;
    /**
     * One packet time in milliseconds is derived as this divided by 8, so 160 gives 20 ms.
     */
    private int samplesPerPacket = 160;
    private int timeoutPackets = 0;
    private int eventPayloadType = 101;
    /**
     * The first sequence number sent is one above this random start, below 0x8000.
     */
    private int sequence = new java.util.Random().nextInt(0x8000);
    private long timestamp = 0;
    private Thread receiver;
    private volatile boolean closed = false;

    public RtpSession(DatagramSocket rtpSocket, DatagramSocket rtcpSocket) {
        this.rtpSocket = rtpSocket;
        this.rtcpSocket = rtcpSocket;
    }

    public synchronized void setRemoteAddress(InetAddress address, int rtpPort, int rtcpPort) {
        this.remoteAddress = address;
        this.remoteRtpPort = rtpPort;
        this.remoteRtcpPort = rtcpPort;
    }

    public void setListener(RtpSessionListener listener) {
        this.listener = listener;
    }

    /**
     * @param samplesPerPacket timestamp step of one packet.
     * @param timeoutPackets   packet times without any received packet before onRtpTimeout, 0 for
     *                         none.
     */
    public void configure(int samplesPerPacket, int timeoutPackets) {
        this.samplesPerPacket = samplesPerPacket;
        this.timeoutPackets = timeoutPackets;
    }

    public void setEventPayloadType(int payloadType) {
        this.eventPayloadType = payloadType;
    }

    public int getLocalPort() {
        return rtpSocket.getLocalPort();
    }

    /** Starts the receiving thread. */
    public synchronized void start() {
        // A second call does nothing, so there is only ever one receiver thread.
        if (receiver != null) {
            return;
        }
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "RtpReceiver-" + rtpSocket.getLocalPort());
        receiver.start();
    }

    /**
     * Sends one packet of the given number of frames: the sequence number counts up by one and the
     * timestamp by frames times the samples per packet.
     *
     * @return the sequence number sent.
     */
    public long send(RtpPacket packet, int frames) throws IOException {
        int seq;
        synchronized (this) {
            if (remoteAddress == null) {
                throw new IOException("no remote address");
            }
            // The sequence wraps at 16 bits: after 65535 the next number sent is 0.
            seq = sequence = (sequence + 1) & 0xffff;
            packet.setSequenceNumber(seq);
            packet.setTimestamp(timestamp);
            // The timestamp stamped here is the value before the step; with 2 frames of 160
            // samples the next packet is stamped 320 higher.
            timestamp += (long) frames * samplesPerPacket;
        }
        rtpSocket.send(new DatagramPacket(packet.getBuffer(), packet.getOffset(), packet.getLength(),
                remoteAddress, remoteRtpPort));
        return seq;
    }

    /**
     * Sends one telephone-event (RFC 4733) in the calling thread: the first packet with the marker
     * bit, one update every packet time until the duration, then the end packet endCount times,
     * all with the timestamp of the event's start.
     */
    public void sendEvent(int event, int durationMs, int volume, long ssrc, int endCount) throws IOException {
        byte[] buf = new byte[12 + RtpEvent.PAYLOAD_LENGTH];
        RtpPacket packet = new RtpPacket(buf);
        packet.initHeader(eventPayloadType, ssrc);
        long start;
        synchronized (this) {
            start = timestamp;
        }
        // Packets are paced at one packet time, at least 1 ms.
        int packetMs = Math.max(1, samplesPerPacket / 8);
        // The duration is turned into timestamp units at 8 per millisecond: 100 ms gives 800.
        int total = durationMs * 8;
        boolean first = true;
        // With 160 samples per packet and a total of 800, durations 160, 320, 480, 640 and 800 are
        // sent and the last one is the end packet. If the total is below one packet step, such as
        // 96, the first packet is already the end packet carrying 96.
        for (int elapsed = samplesPerPacket; ; elapsed += samplesPerPacket) {
            boolean end = elapsed >= total;
            // The end packet is sent at least once even when endCount is zero or less.
            int count = end ? Math.max(1, endCount) : 1;
            new RtpEvent(event, end, volume, Math.min(elapsed, total)).encode(buf, 12);
            for (int i = 0; i < count; i++) {
                // Only the very first packet of the event carries the marker, not the repeats of
                // the end packet.
                packet.setMarker(first);
                first = false;
                synchronized (this) {
                    sequence = (sequence + 1) & 0xffff;
                    packet.setSequenceNumber(sequence);
                }
                packet.setTimestamp(start);
                rtpSocket.send(new DatagramPacket(buf, 0, buf.length, remoteAddress, remoteRtpPort));
            }
            if (end) {
                break;
            }
            try {
                Thread.sleep(packetMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        synchronized (this) {
            // The shared timestamp moves past the event so later audio packets are stamped after
            // it.
            timestamp = Math.max(timestamp, start + total);
        }
    }

    private void receive() {
        byte[] buf = new byte[2048];
        boolean timedOut = false;
        try {
            // For example, 50 packets at 20 ms give a 1000 ms receive timeout; 0 waits forever.
            int packetMs = Math.max(1, samplesPerPacket / 8);
            rtpSocket.setSoTimeout(timeoutPackets > 0 ? timeoutPackets * packetMs : 0);
        } catch (SocketException e) {
            // If the timeout cannot be set, receiving goes on without one.
            Logger.warn(TAG, "failed to set receive timeout", e);
        }
        // The SSRC reported on timeout stays 0 until a valid packet has arrived.
        long lastSsrc = 0;
        while (!closed) {
            DatagramPacket datagram = new DatagramPacket(buf, buf.length);
            try {
                rtpSocket.receive(datagram);
            } catch (SocketTimeoutException e) {
                RtpSessionListener l = listener;
                if (!timedOut && l != null) {
                    timedOut = true;
                    l.onRtpTimeout((int) lastSsrc);
                }
                continue;
            } catch (IOException e) {
                if (!closed) {
                    Logger.warn(TAG, "receive failed", e);
                    RtpSessionListener l = listener;
                    if (l != null) {
                        l.onRtpError(-1);
                    }
                }
                break;
            }
            timedOut = false;
            // Datagrams shorter than the 12-byte fixed header are dropped.
            if (datagram.getLength() < 12) {
                continue;
            }
            // The packet wraps the buffer reused by every receive, so the listener must use or
            // copy it before returning.
            RtpPacket packet = new RtpPacket(buf, 0, datagram.getLength());
            if (packet.getVersion() != 2) {
                continue;
            }
            lastSsrc = packet.getSsrc();
            // The listener is read once into a local so a concurrent setListener cannot change it
            // between the check and the call.
            RtpSessionListener l = listener;
            if (l == null) {
                continue;
            }
            // A packet of the event payload type is parsed as an event only if it holds the 4-byte
            // event payload; otherwise it goes to onRtpPacketReceived.
            if (packet.getPayloadType() == eventPayloadType && packet.getPayloadLength() >= RtpEvent.PAYLOAD_LENGTH) {
                l.onRtpEvent(RtpEvent.parse(buf, packet.getPayloadOffset()));
            } else {
                l.onRtpPacketReceived(packet);
            }
        }
    }

    /** Stops receiving and closes both sockets. */
    public void close() {
        // closed is set before the sockets close so the receive failure this causes is not
        // reported as an error.
        closed = true;
        rtpSocket.close();
        if (rtcpSocket != null) {
            rtcpSocket.close();
        }
        Thread t;
        synchronized (this) {
            t = receiver;
            receiver = null;
        }
        // Joining is skipped when close runs on the receiver thread itself, such as from a
        // listener callback, and is capped at 500 ms.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
