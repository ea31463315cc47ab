/*
 * Runs the SIP transaction layer on top of SipTransport. Inbound messages enter through onMessage,
 * which moves them onto the executor. From there requests go to onRequestReceived and responses to
 * onResponseReceived, and each is matched to a client or server transaction by a branch/method
 * key. Outbound traffic starts at sendRequest or sendResponse. Timers scheduled on the same
 * executor drive retransmission and removal. The clients, servers and pendingOk maps are the
 * shared state; TransactionListeners are told of each creation and removal, and the
 * TransactionUser receives requests, responses, cancels and failures.
 */
package engine;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.log2.Logger;
import sip.SipRequest;
import sip.SipMessage;
import sip.SipResponse;
import sip.Transaction;
import sip.TransactionListener;

/**
 * The transaction layer (RFC 3261 section 17) over {@link SipTransport}: client and server
 * transactions with their timers, Via handling and response routing. All state is kept on the
 * one stack thread; the transaction user is called there too.
 */
class SipStack implements SipTransport.Receiver {

    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = "SipStack";

    /** The layer above: told of requests, responses and failures. */
    interface TransactionUser {

        /** A new request; tx is null for ACK. */
        void onRequest(SipRequest request, ServerTransaction tx);

        /** CANCEL matched a server INVITE transaction; the CANCEL was answered 200. */
        void onCancel(SipRequest cancel, ServerTransaction invite);

        /** A response to a request sent in tx; tx is null for a 2xx retransmission. */
        void onResponse(SipResponse response, ClientTransaction tx);

        /** No final response came before Timer B or F, or the request could not be sent. */
        void onFailure(ClientTransaction tx, boolean timeout);

        /** A server transaction ended. */
        void onServerTransactionEnded(ServerTransaction tx);
    }

    /** A request sent and waiting for its responses. */
    static final class ClientTransaction extends Transaction {

        /**
         * The request as sent, with the Via that sendRequest added; sendAck copies its headers.
         */
        final SipRequest request;

        /**
         * Opaque owner, compared by identity in dropClients.
         */
        final Object owner;

        /**
         * Fixed target used for the first send, every retransmission and the ACK.
         */
        final InetSocketAddress destination;

        /**
         * Transport name such as "udp"; any value other than udp (any case) counts as reliable,
         * which turns off retransmission and lingering.
         */
        final String transport;

        /** The transaction the request's sender knows it by. */
        Transaction origin;

        /**
         * Set by the first provisional response; it stops retransmission for type 2 and pins the
         * interval to T2 for other types.
         */
        boolean proceeding;

        /**
         * Set once a final response arrives or the owner's transactions are dropped; pending timer
         * tasks check it and return early.
         */
        boolean completed;

        /**
         * First final response received; later retransmissions of a final response are not stored
         * here.
         */
        SipResponse finalResponse;

        /**
         * Next retransmission delay in ms, starting at T1 and doubled after each send.
         */
        long interval;

        /**
         * Pending retransmission task, replaced on every reschedule.
         */
        ScheduledFuture<?> retransmit;

        /**
         * Timer B/F task, scheduled 64*T1 after sending.
         */
        ScheduledFuture<?> timeout;

        ClientTransaction(final SipRequest request, final Object owner, final InetSocketAddress destination, final String transport) {
            // The transaction id is the request's own transaction id, which is also the branch
            // written into Via, so responses come back under the same key.
            super(request.getTransaction().getId(), request.getMethod());
            this.request = request;
            this.owner = owner;
            this.destination = destination;
            this.transport = transport;
        }
    }

    /** A request received and its responses. */
    static final class ServerTransaction extends Transaction {

        /**
         * The request as received, with its top Via carrying received/rport.
         */
        final SipRequest request;

        /**
         * Packet source, used for the response address when Via has no usable received/rport.
         */
        final InetSocketAddress source;

        final String transport;

        /**
         * Last response handed to respond; request retransmissions are answered with it, and so is
         * each response retransmission.
         */
        SipResponse lastResponse;

        /**
         * Set on the first final response; respond ignores any later response.
         */
        boolean completed;

        /**
         * Retransmission delay for a non-2xx final response, from T1 doubling up to T2.
         */
        long interval;

        ScheduledFuture<?> retransmit;

        ScheduledFuture<?> timeout;

        /** The enabler or part of the framework that took the request. */
        Object owner;

        /**
         * The id is the branch, or the synthetic rfc2543- id built for requests whose branch does
         * not start with the magic cookie.
         */
        ServerTransaction(final SipRequest request, final InetSocketAddress source, final String transport, final String id) {
            super(id, request.getMethod());
            this.request = request;
            this.source = source;
            this.transport = transport;
        }
    }

    /**
     * Runs every handler and timer, so everything here happens on the stack thread as long as this
     * executor has one thread.
     */
    private final ScheduledExecutorService executor;

    private final SipTransport transport;

    private final TransactionUser user;

    /**
     * Keyed by key(branch, method); ACKs are never stored.
     */
    private final Map<String, ClientTransaction> clients = new ConcurrentHashMap<String, ClientTransaction>();

    /**
     * Keyed like clients; a CANCEL gets its own entry beside the INVITE it cancels.
     */
    private final Map<String, ServerTransaction> servers = new ConcurrentHashMap<String, ServerTransaction>();

    /** 2xx answers to INVITE retransmitted until their ACK (RFC 3261 13.3.1.4), by Call-ID and CSeq. */
    private final Map<String, ScheduledFuture<?>> pendingOk = new ConcurrentHashMap<String, ScheduledFuture<?>>();

    /**
     * Guarded by its own monitor; callbacks run over a snapshot taken by listeners().
     */
    private final List<TransactionListener> listeners = new ArrayList<TransactionListener>();

    /**
     * RFC 3261 T1 in ms; it is the first retransmission delay, and 64*T1 (32000 by default) is the
     * transaction timeout.
     */
    private long t1 = 500L;

    /**
     * Upper bound on the doubling retransmission interval for every retransmission except type-2
     * client requests.
     */
    private long t2 = 4000L;

    /**
     * How long a finished non-type-2 client transaction stays over UDP, and how long a confirmed
     * INVITE server transaction stays, to absorb retransmissions.
     */
    private long t4 = 5000L;

    /**
     * Host text written into Via sent-by; it may differ from the bound address.
     */
    private String localHost;

    private int localPort;

    private String userAgent;

    SipStack(final ScheduledExecutorService executor, final TransactionUser user) {
        this.executor = executor;
        this.user = user;
        this.transport = new SipTransport(this);
    }

    /**
     * Zero or negative arguments leave the current value, so setTimers(0, 8000, 0) changes only
     * T2.
     */
    void setTimers(final long t1, final long t2, final long t4) {
        if (t1 > 0) {
            this.t1 = t1;
        }
        if (t2 > 0) {
            this.t2 = t2;
        }
        if (t4 > 0) {
            this.t4 = t4;
        }
    }

    void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    void setVerifyServer(final boolean verify) {
        this.transport.setVerifyServer(verify);
    }

    void setCipherSuites(final String[] suites) {
        this.transport.setCipherSuites(suites);
    }

    /** Opens the transport; the host is what Via and Contact carry. */
    int open(final InetAddress bind, final String localHost, final int minPort, final int maxPort, final int lastPort) throws IOException {
        // The transport chooses the port from minPort..maxPort, with lastPort as a hint; the
        // chosen port goes into Via.
        this.localPort = this.transport.open(bind, minPort, maxPort, lastPort);
        this.localHost = localHost;
        return this.localPort;
    }

    void setLocalHost(final String localHost) {
        this.localHost = localHost;
    }

    boolean isOpen() {
        return this.transport.isOpen();
    }

    String getLocalHost() {
        return this.localHost;
    }

    int getLocalPort() {
        return this.localPort;
    }

    InetAddress getSourceAddress(final InetSocketAddress destination) {
        return this.transport.getSourceAddress(destination);
    }

    /** Ends every transaction and closes the transport. */
    void close() {
        // Timers are cancelled first so none fires on a transaction already removed; removeClient
        // still notifies listeners, but the user gets no onFailure.
        for (final ClientTransaction tx : this.clients.values()) {
            this.cancelTimers(tx.retransmit, tx.timeout);
            this.removeClient(tx);
        }
        // Unlike clients, each removed server transaction also reaches
        // user.onServerTransactionEnded through removeServer.
        for (final ServerTransaction tx : this.servers.values()) {
            this.cancelTimers(tx.retransmit, tx.timeout);
            this.removeServer(tx);
        }
        // Stops the 2xx retransmission loops; a loop that is already running finds its key gone
        // and stops.
        for (final ScheduledFuture<?> f : this.pendingOk.values()) {
            f.cancel(false);
        }
        this.pendingOk.clear();
        this.transport.close();
    }

    void addTransactionListener(final TransactionListener l) {
        synchronized (this.listeners) {
            this.listeners.add(l);
        }
    }

    void removeTransactionListener(final TransactionListener l) {
        synchronized (this.listeners) {
            this.listeners.remove(l);
        }
    }

    /**
     * Snapshot copy, so callbacks run without holding the lock and a listener may add or remove
     * listeners during a callback.
     */
    private TransactionListener[] listeners() {
        synchronized (this.listeners) {
            return this.listeners.toArray(new TransactionListener[0]);
        }
    }

    /**
     * Nulls are skipped because a timer may never have been scheduled, for example retransmit on a
     * reliable transport.
     */
    private void cancelTimers(final ScheduledFuture<?>... futures) {
        for (final ScheduledFuture<?> f : futures) {
            if (f != null) {
                f.cancel(false);
            }
        }
    }

    private ScheduledFuture<?> later(final Runnable r, final long ms) {
        return this.executor.schedule(r, ms, TimeUnit.MILLISECONDS);
    }

    private boolean reliable(final String transport) {
        // Only udp (any case) is unreliable; tcp, tls or anything else counts as reliable.
        return !"udp".equalsIgnoreCase(transport);
    }

    private String viaTransport(final String transport) {
        return transport.toUpperCase();
    }

    // ---------------------------------------------------------------- client side

    /**
     * Sends a request in a new client transaction; ACK goes without one. Via, Max-Forwards and
     * User-Agent are added. Must run on the stack thread.
     */
    ClientTransaction sendRequest(final SipRequest request, final Object owner, final InetSocketAddress destination, final String transport) {
        // Any existing top Via is replaced rather than stacked, so sending the same request object
        // again keeps a single Via of ours.
        request.removeFirstHeader("Via");
        final String branch = request.getTransaction().getId();
        // rport asks the peer to answer to the source port; the branch is the transaction id,
        // which ties responses back through key().
        request.addFirstHeader("Via", "SIP/2.0/" + this.viaTransport(transport) + " " + this.localHost + ":" + this.localPort + ";rport;branch=" + branch);
        if (request.getHeader("Max-Forwards") == null) {
            request.setHeader("Max-Forwards", "70");
        }
        if (this.userAgent != null && request.getHeader("User-Agent") == null) {
            request.setHeader("User-Agent", this.userAgent);
        }
        final ClientTransaction tx = new ClientTransaction(request, owner, destination, transport);
        // ACK is sent once, unstored and without timers; the returned tx only carries the request.
        if ("ACK".equals(request.getMethodName())) {
            this.transmit(tx);
            return tx;
        }
        for (final TransactionListener l : this.listeners()) {
            l.beforeCreateClientTransaction(tx);
        }
        // Listeners see the transaction before and after it enters the map, so an after-create
        // listener can already find it.
        this.clients.put(key(tx.getId(), request.getMethodName()), tx);
        for (final TransactionListener l : this.listeners()) {
            l.afterCreateClientTransaction(tx);
        }
        // A send failure removes the transaction at once and reports onFailure with timeout=false;
        // no timers are started.
        if (!this.transmit(tx)) {
            this.removeClient(tx);
            this.user.onFailure(tx, false);
            return tx;
        }
        // Only UDP retransmits the request: T1, then doubling (uncapped for type 2, capped at T2
        // otherwise).
        if (!this.reliable(transport)) {
            tx.interval = this.t1;
            this.scheduleRetransmit(tx);
        }
        // The timeout is scheduled on every transport; a final response cancels it in
        // onResponseReceived.
        tx.timeout = this.later(new Runnable() {
            @Override
            public void run() {
                SipStack.this.clientTimeout(tx);
            }
        }, 64 * this.t1);
        return tx;
    }

    private static String key(final String branch, final String method) {
        // ACK maps to INVITE so an ACK shares the key of the INVITE it belongs to; for example
        // branch z9hG4bKx with ACK gives "z9hG4bKx/INVITE".
        return branch + "/" + ("ACK".equalsIgnoreCase(method) ? "INVITE" : method);
    }

    /**
     * Errors are logged and reported as false; the request is never queued for a later send.
     */
    private boolean transmit(final ClientTransaction tx) {
        try {
            this.transport.send(tx.request, tx.destination, tx.transport);
            return true;
        } catch (final IOException e) {
            Logger.warn(TAG, "failed to send " + tx.request.getMethodName() + " to " + tx.destination + ": " + e.getMessage());
            return false;
        }
    }

    private void scheduleRetransmit(final ClientTransaction tx) {
        tx.retransmit = this.later(new Runnable() {
            @Override
            public void run() {
                // containsValue guards against a task that fires after removal or dropClients.
                if (tx.completed || !SipStack.this.clients.containsValue(tx)) {
                    return;
                }
                // A provisional answer ends request retransmission for type 2.
                if (tx.getType() == 2 && tx.proceeding) {
                    return;
                }
                SipStack.this.transmit(tx);
                // With T1=500 and T2=4000, type 2 waits 500, 1000, 2000, 4000, 8000, 16000 and so
                // on; other types wait 500, 1000, 2000, 4000, 4000 and so on.
                tx.interval = tx.getType() == 2 ? tx.interval * 2 : Math.min(tx.interval * 2, SipStack.this.t2);
                // After a provisional response, non-type-2 requests are resent every T2.
                if (tx.proceeding) {
                    tx.interval = SipStack.this.t2;
                }
                SipStack.this.scheduleRetransmit(tx);
            }
        }, tx.interval);
    }

    private void clientTimeout(final ClientTransaction tx) {
        // A final response may race with the timer; completed or removed transactions are left
        // alone.
        if (tx.completed || !this.clients.containsValue(tx)) {
            return;
        }
        Logger.info(TAG, "transaction timed out: " + tx);
        this.cancelTimers(tx.retransmit);
        this.removeClient(tx);
        this.user.onFailure(tx, true);
    }

    private void removeClient(final ClientTransaction tx) {
        // Listener callbacks fire only when this call actually removed the entry, so repeated
        // removals notify once.
        if (this.clients.remove(key(tx.getId(), tx.request.getMethodName())) == null) {
            return;
        }
        for (final TransactionListener l : this.listeners()) {
            l.beforeRemoveClientTransaction(tx);
        }
        for (final TransactionListener l : this.listeners()) {
            l.afterRemoveClientTransaction(tx);
        }
    }

    private void onResponseReceived(final SipResponse res) {
        // Matching uses the top Via branch plus the CSeq method, the same key sendRequest stored
        // under.
        final String branch = res.getBranch();
        final String method = res.getCSeqMethod();
        final ClientTransaction tx = branch == null || method == null ? null : this.clients.get(key(branch, method));
        if (tx == null) {
            // Unmatched 2xx answers to INVITE go up with a null tx, because type-2 transactions
            // are removed at once on their 2xx; every other stray response is only logged.
            if (res.getStatusCode() >= 200 && res.getStatusCode() < 300 && "INVITE".equals(method)) {
                // a 2xx retransmission after the transaction ended goes to the dialog
                this.user.onResponse(res, null);
            } else {
                Logger.debug(TAG, "stray response dropped: " + res);
            }
            return;
        }
        // The user sees the transaction the request's sender knows, when one was set in origin.
        res.setTransaction(tx.origin != null ? tx.origin : tx);
        res.setRequest(tx.request);
        final int code = res.getStatusCode();
        // Retransmitted finals are not passed up again; only a non-2xx for type 2 triggers a
        // repeated ACK.
        if (tx.completed) {
            // retransmitted final response: INVITE answers it with the ACK again
            if (tx.getType() == 2 && code >= 300) {
                this.sendAck(tx, res);
            }
            return;
        }
        // Provisionals go up every time and leave the timers running.
        if (code < 200) {
            tx.proceeding = true;
            this.user.onResponse(res, tx);
            return;
        }
        // Marking completed before cancelling means any timer already firing returns early.
        tx.completed = true;
        tx.finalResponse = res;
        this.cancelTimers(tx.retransmit, tx.timeout);
        if (tx.getType() == 2) {
            // Non-2xx: ACK now, then keep the entry 32000 ms over UDP (0 on reliable transports)
            // so retransmitted finals are re-ACKed.
            if (code >= 300) {
                this.sendAck(tx, res);
                this.later(new Runnable() {
                    @Override
                    public void run() {
                        SipStack.this.removeClient(tx);
                    }
                }, this.reliable(tx.transport) ? 0L : 32000L);
            } else {
                // 2xx removes the entry at once; the dialog sends its own ACK, and later 2xx
                // copies take the null-tx path.
                this.removeClient(tx);
            }
        } else {
            // Other methods keep the entry T4 on UDP so retransmitted finals are absorbed
            // silently.
            this.later(new Runnable() {
                @Override
                public void run() {
                    SipStack.this.removeClient(tx);
                }
            }, this.reliable(tx.transport) ? 0L : this.t4);
        }
        // The user is told last, after the transaction state and timers are already settled.
        this.user.onResponse(res, tx);
    }

    /** ACK for a non-2xx final response (RFC 3261 17.1.1.3). */
    private void sendAck(final ClientTransaction tx, final SipResponse res) {
        final SipRequest ack = new SipRequest("ACK", tx.request.getRequestUri());
        // Reuses the request's top Via, so the ACK carries the same branch as the INVITE.
        ack.addHeader("Via", tx.request.getTopVia());
        for (final String[] h : tx.request.getHeaderFields()) {
            if ("Route".equalsIgnoreCase(h[0]) || "From".equalsIgnoreCase(h[0]) || "Call-ID".equalsIgnoreCase(h[0])
                    || "Max-Forwards".equalsIgnoreCase(h[0])) {
                ack.addHeader(h[0], h[1]);
            }
        }
        // To comes from the response so it carries the peer's tag; CSeq keeps the INVITE's number
        // with method ACK.
        ack.setHeader("To", res.getHeader("To"));
        ack.setHeader("CSeq", tx.request.getCSeq() + " ACK");
        // A failed ACK is only logged; the next retransmitted final response triggers another
        // attempt.
        try {
            this.transport.send(ack, tx.destination, tx.transport);
        } catch (final IOException e) {
            Logger.warn(TAG, "failed to send ACK: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- server side

    private void onRequestReceived(final SipRequest req, final InetSocketAddress source, final String transport) {
        // RFC 3261 18.2.1: note where the request came from in the top Via
        final String via = req.getTopVia();
        // These three headers are needed for transaction matching and for responses, so a request
        // missing any of them gets no answer at all.
        if (via == null || req.getCallId() == null || req.getHeader("CSeq") == null) {
            Logger.info(TAG, "request without Via, Call-ID or CSeq dropped");
            return;
        }
        String top = via;
        // received is added whenever it is absent, even when sent-by already names the source
        // address.
        if (SipMessage.viaParameter(via, "received") == null) {
            top = top + ";received=" + source.getAddress().getHostAddress();
        }
        final String rport = SipMessage.viaParameter(via, "rport");
        // An rport without a value gets the source port; the lookahead keeps the match to a whole
        // rport parameter and not a longer name.
        if (rport != null && rport.length() == 0) {
            top = top.replaceFirst(";\\s*rport(?=;|$)", ";rport=" + source.getPort());
        }
        // The header is rewritten only when something was added, so responses built from req carry
        // received/rport.
        if (!top.equals(via)) {
            req.removeFirstHeader("Via");
            req.addFirstHeader("Via", top);
        }
        final String method = req.getMethodName();
        String branch = req.getBranch();
        // Without the z9hG4bK cookie the branch cannot be trusted to be unique, so a key is built
        // from Call-ID, CSeq and sent-by instead.
        if (branch == null || !branch.startsWith("z9hG4bK")) {
            branch = "rfc2543-" + req.getCallId() + "-" + req.getCSeq() + "-" + SipMessage.viaParameter(via, "sent-by");
        }
        if ("ACK".equals(method)) {
            // An ACK with the INVITE's branch that finds it completed acknowledges a non-2xx final
            // response.
            final ServerTransaction invite = this.servers.get(key(branch, "INVITE"));
            if (invite != null && invite.completed) {
                // ACK of a non-2xx final response: Confirmed, then gone after T4
                this.cancelTimers(invite.retransmit, invite.timeout);
                // Retransmission and Timer H are cancelled, and the entry lingers T4 on UDP to
                // swallow repeated ACKs.
                this.later(new Runnable() {
                    @Override
                    public void run() {
                        SipStack.this.removeServer(invite);
                    }
                }, this.reliable(transport) ? 0L : this.t4);
                return;
            }
            // Otherwise it is taken as the ACK of a 2xx; this key must be built exactly as
            // retransmitOk builds it, or the 2xx loop keeps running.
            final ScheduledFuture<?> ok = this.pendingOk.remove(req.getCallId() + "/" + req.getCSeq());
            if (ok != null) {
                ok.cancel(false);
            }
            this.user.onRequest(req, null);
            return;
        }
        // Same branch and method means a retransmitted request; one that arrives before any
        // response is silently dropped.
        final ServerTransaction existing = this.servers.get(key(branch, method));
        if (existing != null) {
            // a retransmission: answer it with the last response again
            if (existing.lastResponse != null) {
                this.transmit(existing, existing.lastResponse);
            }
            return;
        }
        if ("CANCEL".equals(method)) {
            final ServerTransaction invite = this.servers.get(key(branch, "INVITE"));
            // CANCEL is stored under its own method key, so a retransmitted CANCEL is answered
            // from its lastResponse.
            final ServerTransaction cancelTx = this.newServer(req, source, transport, branch);
            if (invite == null) {
                // 481 when no INVITE with this branch is known.
                this.respond(cancelTx, req.createResponse(481));
                return;
            }
            this.respond(cancelTx, req.createResponse(200));
            // The user hears of the CANCEL only while the INVITE has no final response; either way
            // the CANCEL itself gets 200.
            if (invite.lastResponse == null || invite.lastResponse.getStatusCode() < 200) {
                this.user.onCancel(req, invite);
            }
            return;
        }
        final ServerTransaction tx = this.newServer(req, source, transport, branch);
        if ("INVITE".equals(method)) {
            // 100 is sent before the user sees an INVITE, so the peer stops retransmitting.
            this.respond(tx, req.createResponse(100));
        }
        this.user.onRequest(req, tx);
    }

    private ServerTransaction newServer(final SipRequest req, final InetSocketAddress source, final String transport, final String branch) {
        final ServerTransaction tx = new ServerTransaction(req, source, transport, branch);
        // The request is bound to its transaction before listeners run, so they and the user can
        // reach it through the request.
        req.setTransaction(tx);
        for (final TransactionListener l : this.listeners()) {
            l.beforeCreateServerTransaction(tx);
        }
        this.servers.put(key(branch, req.getMethodName()), tx);
        for (final TransactionListener l : this.listeners()) {
            l.afterCreateServerTransaction(tx);
        }
        // With default T1 this fires after 64*500+180000 = 212000 ms; respond cancels it once a
        // final response is sent.
        tx.timeout = this.later(new Runnable() {
            @Override
            public void run() {
                // a request never answered is given up after Timer B's time
                if (!tx.completed && SipStack.this.servers.containsValue(tx)) {
                    Logger.info(TAG, "no final response for " + tx);
                    SipStack.this.removeServer(tx);
                }
            }
        }, 64 * this.t1 + 180000L);
        return tx;
    }

    private void removeServer(final ServerTransaction tx) {
        // Listeners and the user are notified only by the call that actually removed the entry.
        if (this.servers.remove(key(tx.getId(), tx.request.getMethodName())) == null) {
            return;
        }
        for (final TransactionListener l : this.listeners()) {
            l.beforeRemoveServerTransaction(tx);
        }
        for (final TransactionListener l : this.listeners()) {
            l.afterRemoveServerTransaction(tx);
        }
        this.user.onServerTransactionEnded(tx);
    }

    /** The server transaction a response answers, or null. */
    ServerTransaction findServer(final SipResponse res) {
        final String branch = res.getBranch();
        final String method = res.getCSeqMethod();
        if (branch == null || method == null) {
            return null;
        }
        ServerTransaction tx = this.servers.get(key(branch, method));
        if (tx == null && res.getTransaction() instanceof ServerTransaction) {
            tx = (ServerTransaction) res.getTransaction();
        }
        return tx;
    }

    /**
     * Sends a response in its server transaction; without one (a 2xx retransmitted by the
     * enabler) it goes straight to the top Via. Must run on the stack thread.
     */
    void sendResponse(final SipResponse res) throws IOException {
        // A transaction that is already removed counts as missing, so its responses are sent
        // without transaction handling.
        final ServerTransaction tx = this.findServer(res);
        if (tx == null || !this.servers.containsValue(tx)) {
            // Stateless send: with a null source the address comes only from Via, and the
            // transport from the Via protocol.
            this.transport.send(res, responseDestination(res.getTopVia(), null), viaTransportOf(res.getTopVia()));
            return;
        }
        this.respond(tx, res);
    }

    private void respond(final ServerTransaction tx, final SipResponse res) {
        // Once completed, further responses are ignored; they are neither stored nor sent.
        if (tx.completed) {
            return;
        }
        // Stored before the send, so a retransmitted request is answered with this response even
        // if this send failed.
        tx.lastResponse = res;
        // A failed send leaves the transaction open; its timeout still ends it.
        if (!this.transmit(tx, res)) {
            return;
        }
        final int code = res.getStatusCode();
        if (code < 200) {
            return;
        }
        tx.completed = true;
        this.cancelTimers(tx.timeout);
        if (tx.getType() == 2) {
            if (code < 300) {
                // A 2xx for type 2 ends the transaction at once and its retransmission moves to
                // retransmitOk, keyed by Call-ID and CSeq.
                this.removeServer(tx);
                this.retransmitOk(tx, res);
            } else {
                // Non-2xx for type 2: retransmit on UDP until the ACK cancels the timers, and give
                // up after 64*T1.
                if (!this.reliable(tx.transport)) {
                    tx.interval = this.t1;
                    this.scheduleResponseRetransmit(tx);
                }
                tx.timeout = this.later(new Runnable() {
                    @Override
                    public void run() {
                        SipStack.this.cancelTimers(tx.retransmit);
                        SipStack.this.removeServer(tx);
                    }
                }, 64 * this.t1);
            }
        } else {
            // Other methods keep the entry 64*T1 on UDP (Timer J), so retransmitted requests are
            // answered from lastResponse.
            this.later(new Runnable() {
                @Override
                public void run() {
                    SipStack.this.removeServer(tx);
                }
            }, this.reliable(tx.transport) ? 0L : 64 * this.t1);
        }
    }

    private void scheduleResponseRetransmit(final ServerTransaction tx) {
        tx.retransmit = this.later(new Runnable() {
            @Override
            public void run() {
                // Only removal stops this loop; the ACK handler and the timeout both cancel it,
                // and both end in removal.
                if (!SipStack.this.servers.containsValue(tx)) {
                    return;
                }
                SipStack.this.transmit(tx, tx.lastResponse);
                // With defaults the waits are 500, 1000, 2000, 4000, 4000 and so on.
                tx.interval = Math.min(tx.interval * 2, SipStack.this.t2);
                SipStack.this.scheduleResponseRetransmit(tx);
            }
        }, tx.interval);
    }

    /** Retransmits a 2xx to INVITE until its ACK, for at most 64*T1 (UDP only). */
    private void retransmitOk(final ServerTransaction tx, final SipResponse res) {
        // On reliable transports no loop starts, so the ACK just finds nothing in pendingOk.
        if (this.reliable(tx.transport)) {
            return;
        }
        final String key = res.getCallId() + "/" + res.getCSeq();
        // One-element arrays act as mutable cells captured by the anonymous Runnable, and step[0]
        // lets the task schedule itself again.
        final long[] interval = {this.t1};
        // The deadline is wall-clock time measured from the 2xx, 32000 ms by default.
        final long end = System.currentTimeMillis() + 64 * this.t1;
        final Runnable[] step = new Runnable[1];
        step[0] = new Runnable() {
            @Override
            public void run() {
                // The ACK handler removes the key, which makes the next run stop.
                if (!SipStack.this.pendingOk.containsKey(key)) {
                    return;
                }
                if (System.currentTimeMillis() >= end) {
                    SipStack.this.pendingOk.remove(key);
                    Logger.info(TAG, "no ACK for 2xx of " + key);
                    return;
                }
                SipStack.this.transmit(tx, res);
                // The first send happens after T1, later gaps are 1000, 2000, 4000, 4000 ms, and
                // so on until the deadline.
                interval[0] = Math.min(interval[0] * 2, SipStack.this.t2);
                // Each run replaces the stored future, so the ACK always cancels the one still
                // pending.
                SipStack.this.pendingOk.put(key, SipStack.this.later(step[0], interval[0]));
            }
        };
        this.pendingOk.put(key, this.later(step[0], interval[0]));
    }

    private boolean transmit(final ServerTransaction tx, final SipResponse res) {
        try {
            // Responses go to the address taken from Via, falling back on the packet source.
            this.transport.send(res, responseDestination(res.getTopVia(), tx.source), tx.transport);
            return true;
        } catch (final IOException e) {
            Logger.warn(TAG, "failed to send response " + res.getStatusCode() + ": " + e.getMessage());
            return false;
        }
    }

    /** Where a response goes (RFC 3261 18.2.2, RFC 3581): received/rport, else sent-by. */
    static InetSocketAddress responseDestination(final String via, final InetSocketAddress source) {
        // With no Via the packet source is used as is.
        if (via == null) {
            return source;
        }
        final String received = SipMessage.viaParameter(via, "received");
        final String rport = SipMessage.viaParameter(via, "rport");
        // Takes the sent-by from the text before the first ';': for "SIP/2.0/UDP
        // h:5070;rport=6000" this gives "h:5070".
        final String sentBy = via.split(";")[0].trim().split("\\s+")[1];
        String host = sentBy;
        int port = 5060;
        // Comparing with ']' stops the colons of a bracketed IPv6 host being read as a port;
        // "[::1]" has close 4 and colon 3, so the port stays 5060.
        final int close = sentBy.lastIndexOf(']');
        final int colon = sentBy.lastIndexOf(':');
        if (colon > close) {
            host = sentBy.substring(0, colon);
            port = Integer.parseInt(sentBy.substring(colon + 1));
        }
        // An empty received value is ignored, keeping the sent-by host.
        if (received != null && received.length() > 0) {
            host = received;
        }
        // An rport value wins over everything else: "h:5070;rport=6000" yields port 6000.
        if (rport != null && rport.length() > 0) {
            port = Integer.parseInt(rport);
        } else if (source != null && received != null && received.length() > 0 && received.equals(source.getAddress().getHostAddress())) {
            port = colon > close ? port : source.getPort();
        }
        return new InetSocketAddress(host, port);
    }

    /**
     * Reads the last part of the Via protocol field in lower case: "SIP/2.0/TLS h" gives "tls";
     * with no Via or no slash it is "udp".
     */
    static String viaTransportOf(final String via) {
        if (via == null) {
            return "udp";
        }
        final String proto = via.trim().split("\\s+")[0];
        final int slash = proto.lastIndexOf('/');
        return slash < 0 ? "udp" : proto.substring(slash + 1).toLowerCase();
    }

    /** Sends a message with no transaction (keep-alive CRLF is sent as bytes). */
    void sendRaw(final byte[] data, final InetSocketAddress destination, final String transport) throws IOException {
        this.transport.sendBytes(data, destination, transport);
    }

    /** Cancels client transactions of an owner without telling it. */
    void dropClients(final Object owner) {
        // Removal through the values iterator is safe on a ConcurrentHashMap.
        for (final Iterator<ClientTransaction> it = this.clients.values().iterator(); it.hasNext(); ) {
            final ClientTransaction tx = it.next();
            if (tx.owner == owner) {
                this.cancelTimers(tx.retransmit, tx.timeout);
                // Marked completed so retransmit or timeout tasks that are already running return
                // without sending or reporting.
                tx.completed = true;
                this.removeClient(tx);
            }
        }
    }

    @Override
    public void onMessage(final SipMessage message, final InetSocketAddress source, final String transport) {
        // Network callbacks only queue work here; handling runs on the executor like every timer,
        // so the maps are not touched from transport threads.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (message.isRequest()) {
                        SipStack.this.onRequestReceived((SipRequest) message, source, transport);
                    } else {
                        SipStack.this.onResponseReceived((SipResponse) message);
                    }
                } catch (final RuntimeException e) {
                    Logger.warn(TAG, "failed to handle " + message, e);
                }
            }
        });
    }
}
