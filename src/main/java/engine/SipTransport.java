/*
 * Runs the SIP message transport: one UDP socket with a daemon reader thread, plus outgoing TCP or
 * TLS connections that each get their own reader thread. open binds the UDP socket and sets the
 * open flag; send and sendBytes then route bytes either to that socket or to a pooled stream
 * connection found or created by connection(). Received datagrams and stream messages are parsed
 * with SipParser and passed to the Receiver with the peer address and transport name. close clears
 * the flag, closes every socket and empties the pool, which ends the reader threads.
 */
package engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import app.log2.Logger;
import parser.ParseException;
import parser.SipParser;
import sip.SipMessage;

/**
 * SIP transport (RFC 3261 section 18): one UDP socket, and TCP or TLS connections that the
 * transport opens to its peers and reads requests and responses from. Received messages go to
 * the {@link Receiver} with where they came from.
 */
class SipTransport {

    private static final String TAG = "SipTransport";

    /** Takes the messages the transport reads. */
    interface Receiver {
        void onMessage(SipMessage message, InetSocketAddress source, String transport);
    }

    /**
     * Called from the UDP reader thread and from every connection thread, so calls can arrive
     * concurrently.
     */
    private final Receiver receiver;

    private DatagramSocket udp;

    private Thread udpReader;

    /**
     * Keyed by lowercase transport plus "/" plus the destination's string form; a connection
     * thread removes its own entry when it ends.
     */
    private final Map<String, Connection> connections = new ConcurrentHashMap<String, Connection>();

    /**
     * Volatile because send and the reader threads read it without holding the transport's lock.
     */
    private volatile boolean open;

    /**
     * Read only when a new TLS connection is opened, so a change affects later connections and not
     * ones already pooled.
     */
    private boolean verifyServer = true;

    private String[] cipherSuites;

    SipTransport(final Receiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Opens the UDP socket on a port of the range, trying from the port after last.
     *
     * @return the port bound.
     */
    synchronized int open(final InetAddress local, final int minPort, final int maxPort, final int lastPort) throws SocketException {
        // Closing first means a second open releases the earlier UDP socket and all stream
        // connections before binding again.
        this.close();
        SocketException failure = null;
        if (minPort > 0 && maxPort >= minPort) {
            final int count = maxPort - minPort + 1;
            // Example: range 5060-5062 with lastPort 5061 starts at 5062; lastPort 5062, or one
            // outside the range, starts at 5060.
            final int first = lastPort >= minPort && lastPort < maxPort ? lastPort + 1 : minPort;
            for (int i = 0; i < count && this.udp == null; i++) {
                // Wraps around the range: with first 5062 and count 3, i = 0, 1, 2 tries 5062,
                // 5060, 5061, so each port is tried once.
                final int port = minPort + (first - minPort + i) % count;
                try {
                    this.udp = new DatagramSocket(new InetSocketAddress(local, port));
                } catch (final SocketException e) {
                    failure = e;
                }
            }
            if (this.udp == null) {
                // Rethrows the last bind failure seen; the synthetic message is used only if no
                // attempt raised one.
                throw failure != null ? failure : new SocketException("no free port in " + minPort + "-" + maxPort);
            }
        } else {
            // A missing or inverted range binds an ephemeral port chosen by the system.
            this.udp = new DatagramSocket(new InetSocketAddress(local, 0));
        }
        this.open = true;
        // Captured so the reader keeps reading the socket it was started for, even after a later
        // open replaces this.udp.
        final DatagramSocket socket = this.udp;
        this.udpReader = new Thread(new Runnable() {
            @Override
            public void run() {
                SipTransport.this.readUdp(socket);
            }
        }, "sip-udp");
        this.udpReader.setDaemon(true);
        this.udpReader.start();
        Logger.info(TAG, "opened udp " + this.udp.getLocalSocketAddress());
        return this.udp.getLocalPort();
    }

    synchronized void setVerifyServer(final boolean verify) {
        this.verifyServer = verify;
    }

    /** The cipher suites TLS connections offer; null for the platform's. */
    synchronized void setCipherSuites(final String[] suites) {
        this.cipherSuites = suites;
    }

    synchronized int getLocalPort() {
        return this.udp == null ? -1 : this.udp.getLocalPort();
    }

    boolean isOpen() {
        return this.open;
    }

    /** The local address that packets to a destination leave from. */
    InetAddress getSourceAddress(final InetSocketAddress destination) {
        // Connecting a UDP socket sends nothing; it only makes the system choose a route and so
        // the local address for it.
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(destination);
            final InetAddress a = probe.getLocalAddress();
            // An unbound or wildcard result falls back to the host's own address.
            return a == null || a.isAnyLocalAddress() ? InetAddress.getLocalHost() : a;
        } catch (final IOException e) {
            return null;
        }
    }

    synchronized void close() {
        this.open = false;
        if (this.udp != null) {
            this.udp.close();
            this.udp = null;
        }
        for (final Connection c : this.connections.values()) {
            c.close();
        }
        // Connection threads also call remove(key, this) as they end; after this clear those calls
        // find nothing and do nothing.
        this.connections.clear();
    }

    /**
     * Sends a message. Over TCP or TLS the connection to the destination is opened when there is
     * none.
     */
    void send(final SipMessage message, final InetSocketAddress destination, final String transport) throws IOException {
        this.sendBytes(message.toByteArray(), destination, transport);
    }

    /**
     * Fails fast once the transport is closed; any transport name other than udp goes to the
     * stream path.
     */
    void sendBytes(final byte[] data, final InetSocketAddress destination, final String transport) throws IOException {
        if (!this.open) {
            throw new IOException("transport is closed");
        }
        if ("udp".equalsIgnoreCase(transport)) {
            final DatagramSocket socket = this.udp;
            if (socket == null) {
                throw new IOException("transport is closed");
            }
            socket.send(new DatagramPacket(data, data.length, destination));
        } else {
            // Lowercasing makes "TLS" and "tls" share one pool key and one connection.
            this.connection(destination, transport.toLowerCase()).write(data);
        }
    }

    private Connection connection(final InetSocketAddress destination, final String transport) throws IOException {
        final String key = transport + "/" + destination;
        Connection c = this.connections.get(key);
        // A closed entry is skipped here and is replaced through the putIfAbsent loop below.
        if (c != null && !c.closed) {
            return c;
        }
        final Socket socket;
        if ("tls".equals(transport)) {
            socket = this.tlsFactory().createSocket();
            // Host name checking makes the handshake compare the server certificate's names with
            // the destination.
            if (this.verifyServer) {
                final javax.net.ssl.SSLParameters params = ((javax.net.ssl.SSLSocket) socket).getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                ((javax.net.ssl.SSLSocket) socket).setSSLParameters(params);
            }
            final String[] suites = this.cipherSuites;
            if (suites != null && suites.length > 0) {
                ((javax.net.ssl.SSLSocket) socket).setEnabledCipherSuites(suites);
            }
        } else {
            socket = new Socket();
        }
        // Blocks the sending thread for up to 10000 ms while connecting.
        socket.connect(destination, 10000);
        c = new Connection(socket, destination, transport, key);
        Connection other;
        // Two senders may open a connection to the same key at once; the loser closes its own
        // socket and uses the winner, while a closed entry left in the map is removed and the
        // insert is tried again.
        while ((other = this.connections.putIfAbsent(key, c)) != null) {
            if (!other.closed) {
                c.close();
                return other;
            }
            this.connections.remove(key, other);
        }
        // The reader thread starts only for the connection that won the map slot.
        c.start();
        return c;
    }

    private SSLSocketFactory tlsFactory() throws IOException {
        if (this.verifyServer) {
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        try {
            // The setting asks not to confirm the server's certificate.
            final SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(final java.security.cert.X509Certificate[] chain, final String type) {
                }

                @Override
                public void checkServerTrusted(final java.security.cert.X509Certificate[] chain, final String type) {
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new java.security.cert.X509Certificate[0];
                }
            }}, null);
            return ctx.getSocketFactory();
        } catch (final Exception e) {
            // Any failure while building the context surfaces as IOException, the only checked
            // error send declares.
            throw new IOException("no TLS", e);
        }
    }

    private void readUdp(final DatagramSocket socket) {
        // 65535 bytes covers the largest UDP payload; the buffer is reused and overwritten by the
        // next receive, which runs only after onMessage returns.
        final byte[] buffer = new byte[65535];
        while (this.open && !socket.isClosed()) {
            final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (final IOException e) {
                // Closing the socket makes receive throw, so the warning is logged only for
                // failures while the transport is still open.
                if (this.open && !socket.isClosed()) {
                    Logger.warn(TAG, "udp receive failed", e);
                }
                break;
            }
            if (isKeepAlive(buffer, packet.getOffset(), packet.getLength())) {
                continue;
            }
            try {
                final SipMessage msg = SipParser.parse(buffer, packet.getOffset(), packet.getLength());
                this.receiver.onMessage(msg, (InetSocketAddress) packet.getSocketAddress(), "udp");
            } catch (final ParseException e) {
                Logger.warn(TAG, "dropped a malformed message from " + packet.getSocketAddress() + ": " + e.getMessage());
            } catch (final RuntimeException e) {
                Logger.warn(TAG, "failed to handle a message", e);
            }
        }
    }

    /**
     * True when every byte is CR, LF or zero, and also for a zero-length packet, which is then
     * skipped rather than parsed.
     */
    private static boolean isKeepAlive(final byte[] data, final int offset, final int length) {
        for (int i = offset; i < offset + length; i++) {
            if (data[i] != '\r' && data[i] != '\n' && data[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /** A stream connection; messages are framed by Content-Length. */
    private final class Connection extends Thread {

        private final Socket socket;

        private final InetSocketAddress peer;

        private final String transport;

        private final String key;

        private volatile boolean closed;

        Connection(final Socket socket, final InetSocketAddress peer, final String transport, final String key) {
            super("sip-" + transport + "-" + peer);
            setDaemon(true);
            this.socket = socket;
            this.peer = peer;
            this.transport = transport;
            this.key = key;
        }

        /**
         * Synchronized so that messages written by concurrent senders are not interleaved on the
         * stream.
         */
        synchronized void write(final byte[] data) throws IOException {
            final OutputStream out = this.socket.getOutputStream();
            out.write(data);
            out.flush();
        }

        /**
         * Callable from any thread; closing the socket unblocks a read pending in run.
         */
        void close() {
            this.closed = true;
            try {
                this.socket.close();
            } catch (final IOException e) {
                // closing anyway
            }
        }

        @Override
        public void run() {
            try {
                final InputStream in = this.socket.getInputStream();
                final java.io.ByteArrayOutputStream head = new java.io.ByteArrayOutputStream();
                while (!this.closed) {
                    head.reset();
                    // Holds the last four bytes read: CR LF CR LF shifts in as 0x0d0a0d0a, so a
                    // bare LF LF does not end the headers.
                    int last4 = 0;
                    int c;
                    // headers end with an empty line; leading CRLFs are keep-alives
                    while ((c = in.read()) >= 0) {
                        // CR and LF are dropped only before the first header byte, which skips
                        // keep-alive line breaks between messages.
                        if (head.size() == 0 && (c == '\r' || c == '\n')) {
                            continue;
                        }
                        head.write(c);
                        last4 = (last4 << 8) | (c & 0xff);
                        if (last4 == 0x0d0a0d0a) {
                            break;
                        }
                    }
                    // End of stream here, between messages, ends the loop without an error.
                    if (c < 0) {
                        break;
                    }
                    final String text = new String(head.toByteArray(), StandardCharsets.UTF_8);
                    int length = 0;
                    // Both the full name and the compact form "l" are accepted, and the last
                    // occurrence wins; with none the body length is 0. A value that is not a
                    // number throws NumberFormatException, which the RuntimeException catch turns
                    // into a lost connection.
                    for (final String line : text.split("\r\n")) {
                        final int colon = line.indexOf(':');
                        if (colon > 0) {
                            final String name = line.substring(0, colon).trim();
                            if ("Content-Length".equalsIgnoreCase(name) || "l".equals(name)) {
                                length = Integer.parseInt(line.substring(colon + 1).trim());
                            }
                        }
                    }
                    final java.io.ByteArrayOutputStream message = new java.io.ByteArrayOutputStream();
                    // The header bytes go first so the parser gets the whole message, head and
                    // body together.
                    head.writeTo(message);
                    final byte[] chunk = new byte[8192];
                    int read = 0;
                    while (read < length) {
                        // Never reads past the body, so bytes of the next message stay in the
                        // stream.
                        final int n = in.read(chunk, 0, Math.min(chunk.length, length - read));
                        if (n < 0) {
                            // A stream that ends before the declared body is complete counts as a
                            // lost connection.
                            throw new IOException("connection closed in a body");
                        }
                        message.write(chunk, 0, n);
                        read += n;
                    }
                    final byte[] all = message.toByteArray();
                    try {
                        SipTransport.this.receiver.onMessage(SipParser.parse(all), this.peer, this.transport);
                    } catch (final ParseException e) {
                        Logger.warn(TAG, "dropped a malformed message from " + this.peer + ": " + e.getMessage());
                    }
                }
            } catch (final IOException | RuntimeException e) {
                if (!this.closed) {
                    Logger.info(TAG, this.transport + " connection to " + this.peer + " lost: " + e.getMessage());
                }
            } finally {
                // remove(key, this) drops the map entry only while it still points to this
                // connection, so a replacement under the same key stays pooled.
                this.close();
                SipTransport.this.connections.remove(this.key, this);
            }
        }
    }
}
