package f5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import a9.Logger;
import app.sip.InviteRequest;
import app.sip.header.SessionExpiresHeader;
import app.uri.CallTarget;
import i5.MessageBody;
import m5.ContactHeader;
import r5.LoggerFactory;
import sip.SipRequest;
import sip.SipMessage;
import sip.SipResponse;

/**
 * One INVITE dialog usage (RFC 3261 sections 12-15, RFC 3311, RFC 4028) of the call engine, as
 * caller (UAC) or callee (UAS). It builds the dialog's requests and responses, matches what comes
 * back and tells its Listener. Messages go to the framework through the InviteHandler's bus.
 * <p>
 * States: 0 calling, 1 incoming, 2 early, 3 accepted (200 sent, ACK awaited), 4 active,
 * 5 refreshing, 6 renegotiating, 7 terminating, 8 terminated.
 * </p>
 */
public class InviteSession {

    private static final Logger LOG = LoggerFactory.getLogger(InviteSession.class);

    public static final int STATE_CALLING = 0;
    public static final int STATE_INCOMING = 1;
    public static final int STATE_EARLY = 2;
    public static final int STATE_ACCEPTED = 3;
    public static final int STATE_ACTIVE = 4;
    public static final int STATE_REFRESHING = 5;
    public static final int STATE_RENEGOTIATING = 6;
    public static final int STATE_TERMINATING = 7;
    public static final int STATE_TERMINATED = 8;

    /** Who refreshes the session timer: none, this side, the other side. */
    public static final int REFRESHER_NONE = 0;
    public static final int REFRESHER_LOCAL = 1;
    public static final int REFRESHER_REMOTE = 2;

    private static final String ALLOW = "INVITE, ACK, BYE, CANCEL, UPDATE, INFO, NOTIFY, REFER";

    /**
     * What a CallSession hears of its dialog. Requests and responses handed in must be answered or
     * sent by the listener where noted.
     */
    public interface Listener {
        /** Every request just before it is sent; headers may be added. */
        void onSendingRequest(SipRequest request);

        /** Every response handed to sendResponse before it is sent. */
        void onSendingResponse(SipResponse response);

        /** A provisional response to the initial INVITE. */
        void onStarting(SipResponse response);

        /** The dialog is confirmed: the 2xx received (caller) or the ACK received (callee). */
        void onStarted(SipMessage message);

        /** The initial INVITE failed, was cancelled or timed out. */
        void onStartFailed(SessionEvent event);

        /** The confirmed dialog ended: the answer to our BYE, or a BYE or failure (category 2). */
        void onStopped(SessionEvent event);

        /** A 2xx to our re-INVITE or UPDATE. */
        void onUpdateResponse(SipResponse response);

        /** A failure of our re-INVITE, UPDATE or refresh. */
        void onUpdateFailed(SessionEvent event);

        /** A re-INVITE or UPDATE in the confirmed dialog; the listener answers it. */
        boolean onUpdateRequest(SipRequest request);

        /** An UPDATE in the early dialog; the listener answers it. */
        void onEarlyUpdate(SipRequest request);

        /** The answer to our UPDATE in the early dialog. */
        void onEarlyUpdateResponse(SipResponse response);

        /** The SDP answer in an ACK, to an offer we made in our 2xx. */
        MessageBody onLazyNegotiate(MessageBody body);

        void onInfoRequest(SipRequest request);

        void onInfoResponse(SipResponse response);

        /** A NOTIFY in the dialog (for our REFER); the listener answers it. */
        void onNotify(SipRequest request);

        /** The final answer to our REFER. */
        void onRefer(SipResponse response);

        /** Our REFER could not be sent or got no answer. */
        void onReferFailed(int errorCode, SipRequest request);

        /** A CANCEL of ours was not accepted. */
        void onCancelFailed(SipResponse response);

        /** Whether a request may go out now. */
        boolean canSendRequest();

        /** The bus to the framework was lost. */
        void onDisconnected();

        /** The session is gone. */
        void onIdle();

        /** The code to reject an unanswered incoming call with when it is stopped. */
        int getDefaultRejectCode();
    }

    public static final class StateNames {
        private static final String[] NAMES = {"CALLING", "INCOMING", "EARLY", "ACCEPTED", "ACTIVE", "REFRESHING",
                "RENEGOTIATING", "TERMINATING", "TERMINATED"};

        public static String nameOf(int state) {
            return state >= 0 && state < NAMES.length ? NAMES[state] : "<UNKNOWN(" + state + ")>";
        }
    }

    /** What a client transaction of the dialog was sent for. */
    private static final int PURPOSE_INITIAL = 0;
    private static final int PURPOSE_UPDATE = 1;
    private static final int PURPOSE_REFRESH = 2;
    private static final int PURPOSE_EARLY_UPDATE = 3;
    private static final int PURPOSE_OTHER = 4;

    private final InviteHandler handler;
    private final boolean outgoing;
    private Listener listener;
    private int state;
    private final String callId;
    private final InviteRequest localParty;
    private final InviteRequest remoteParty;
    private final String localTag;
    private String remoteTag;
    private CallTarget remoteTarget;
    private final List<String> routeSet = new ArrayList<String>();
    private long localCseq = 0;
    private SipRequest inviteRequest;
    private SipRequest initialRequest;
    private SipRequest pendingUpdate;
    private MessageBody localBody;
    private MessageBody remoteBody;
    private final Map<String, SipRequest> transactions = new HashMap<String, SipRequest>();
    private final Map<String, Integer> purposes = new HashMap<String, Integer>();
    private int sessionExpires;
    private int minSessionExpires = 90;
    private int refreshMethod = 2;
    private int refresher = REFRESHER_NONE;
    private TimerTask refreshTask;
    private boolean smartPbxMode;

    /** Outgoing: a new dialog from the local party to the target. */
    InviteSession(InviteHandler handler, InviteRequest localParty, CallTarget target, InviteRequest remoteParty) {
        this.handler = handler;
        this.outgoing = true;
        this.state = STATE_CALLING;
        this.callId = SipMessage.newToken() + "@" + handler.getId();
        this.localParty = localParty;
        this.remoteParty = remoteParty;
        this.localTag = SipMessage.newToken();
        this.remoteTarget = target;
    }

    /** Incoming: the dialog an INVITE opens. */
    InviteSession(InviteHandler handler, SipRequest invite) {
        this.handler = handler;
        this.outgoing = false;
        this.state = STATE_INCOMING;
        this.callId = invite.getCallId();
        ContactHeader from = invite.getFromHeader();
        ContactHeader to = invite.getToHeader();
        this.remoteParty = from.getAddress();
        this.remoteTag = from.getParameter("tag");
        this.localParty = to.getAddress();
        this.localTag = invite.getLocalTag();
        ContactHeader contact = invite.getContactHeader();
        this.remoteTarget = contact != null ? contact.getUri() : from.getUri();
        this.routeSet.addAll(invite.getHeaders("Record-Route"));
        this.initialRequest = invite;
        this.remoteBody = invite.getBody();
        readSessionExpires(invite);
    }

    // ---- properties ------------------------------------------------------------------------

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        LOG.debug("state " + StateNames.nameOf(state) + " -> " + StateNames.nameOf(newState) + ", call-id=[" + callId + "]");
        this.state = newState;
    }

    public synchronized boolean isActive() {
        return state == STATE_ACTIVE;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public String getCallId() {
        return callId;
    }

    /** The local party (From of our requests), without its tag. */
    public InviteRequest getLocalParty() {
        return localParty;
    }

    public InviteRequest getRemoteParty() {
        return remoteParty;
    }

    public MessageBody getRemoteBody() {
        return remoteBody;
    }

    public void setLocalBody(MessageBody body) {
        this.localBody = body;
    }

    public void setInitialRequest(SipRequest request) {
        this.initialRequest = request;
    }

    public void setSmartPbxMode(boolean smartPbxMode) {
        this.smartPbxMode = smartPbxMode;
    }

    public boolean isSmartPbxMode() {
        return smartPbxMode;
    }

    /** Session-Expires offered in our INVITE, in seconds; 0 or less for no session timer. */
    public void setSessionTimer(int seconds) {
        this.sessionExpires = seconds;
    }

    /**
     * @param method  the refresh request, 2 re-INVITE or 10 UPDATE.
     * @param minSe   the smallest interval accepted (Min-SE).
     * @param unused  kept for the caller's third setting.
     */
    public void setRefreshTimers(int method, int minSe, int unused) {
        if (method == 2 || method == 10) {
            this.refreshMethod = method;
        }
        if (minSe > 0) {
            this.minSessionExpires = minSe;
        }
    }

    public int getRefresher() {
        return refresher;
    }

    /** Whether a message belongs to this dialog. */
    boolean matches(SipMessage message) {
        if (!callId.equals(message.getCallId())) {
            return false;
        }
        ContactHeader from = message.getFromHeader();
        ContactHeader to = message.getToHeader();
        String fromTag = from == null ? null : from.getParameter("tag");
        String toTag = to == null ? null : to.getParameter("tag");
        if (!message.isRequest()) {
            // the answer to a request we sent
            return localTag.equals(fromTag);
        }
        if (toTag == null) {
            // CANCEL or a retransmission of the INVITE of an unanswered incoming call
            return !outgoing && remoteTag != null && remoteTag.equals(fromTag);
        }
        return localTag.equals(toTag);
    }

    // ---- sending ---------------------------------------------------------------------------

    private SipRequest newRequest(int method, long cseq) {
        SipRequest req = new SipRequest(method, remoteTarget);
        req.addHeader("Via", "SIP/2.0/UDP 0.0.0.0;branch=z9hG4bK" + SipMessage.newToken());
        req.setHeader("From", localParty + ";tag=" + localTag);
        req.setHeader("To", remoteTag == null ? remoteParty.toString() : remoteParty + ";tag=" + remoteTag);
        req.setHeader("Call-ID", callId);
        req.setHeader("CSeq", cseq + " " + SipRequest.methodName(method));
        for (String route : routeSet) {
            req.addHeader("Route", route);
        }
        return req;
    }

    private synchronized long nextCseq() {
        return ++localCseq;
    }

    /** Hands a request to the listener's hook, adds what the dialog needs and sends it. */
    private void sendRequest(SipRequest req, int purpose) throws IOException {
        Listener l = listener;
        if (l != null) {
            l.onSendingRequest(req);
        }
        int method = req.getMethod();
        if ((method == 2 || method == 10 || method == 12) && req.getHeader("Contact") == null) {
            req.setHeader("Contact", handler.getEngine().getContactAddress().toString());
        }
        if ((method == 2 || method == 10) && req.getHeader("Allow") == null) {
            req.setHeader("Allow", ALLOW);
        }
        if ((method == 2 || method == 10) && req.getHeader("Supported") == null) {
            req.setHeader("Supported", "timer");
        }
        if (method != 3) {
            String branch = req.getTransaction().getId();
            synchronized (this) {
                transactions.put(branch + "/" + method, req);
                purposes.put(branch + "/" + method, purpose);
            }
        }
        LOG.info("send " + SipRequest.methodName(method) + ", call-id=[" + callId + "]");
        handler.send(req);
    }

    /** Sends a request of the confirmed dialog; a send failure becomes IllegalStateException. */
    private SipRequest sendInDialog(int method, MessageBody body, int purpose) {
        Listener l = listener;
        if (l != null && !l.canSendRequest()) {
            throw new IllegalStateException("no network to send " + SipRequest.methodName(method));
        }
        SipRequest req = newRequest(method, nextCseq());
        if (body != null) {
            req.setBody(body);
        }
        try {
            sendRequest(req, purpose);
        } catch (IOException e) {
            throw new IllegalStateException("failed to send " + SipRequest.methodName(method) + ": " + e.getMessage());
        }
        return req;
    }

    /** Sends the initial INVITE with the offer. */
    public void sendInvite(MessageBody offer) throws IOException {
        SipRequest req = newRequest(2, nextCseq());
        if (offer != null) {
            req.setBody(offer);
        }
        if (sessionExpires > 0) {
            req.setHeader("Session-Expires", String.valueOf(sessionExpires));
            req.setHeader("Min-SE", String.valueOf(minSessionExpires));
        }
        this.localBody = offer;
        this.inviteRequest = req;
        setState(STATE_CALLING);
        sendRequest(req, PURPOSE_INITIAL);
    }

    /** Sends 180 Ringing for the incoming INVITE. */
    public void alert() throws IOException {
        SipResponse res = initialRequest.createResponse(180);
        sendResponse(res);
        res.send();
        setState(STATE_EARLY);
    }

    /** Answers the incoming INVITE with 200 and the SDP; the dialog waits for the ACK. */
    public void accept(MessageBody body) throws IOException {
        SipResponse res = initialRequest.createResponse(200);
        res.setBody(body);
        if (sessionExpires > 0 || refresher != REFRESHER_NONE) {
            res.setHeader("Session-Expires", sessionExpires + ";refresher=" + (refresher == REFRESHER_LOCAL ? "uas" : "uac"));
            res.setHeader("Require", "timer");
        }
        this.localBody = body;
        sendResponse(res);
        res.send();
        setState(STATE_ACCEPTED);
    }

    /** Rejects the unanswered incoming INVITE with a final code. */
    public void reject(int code) throws IOException {
        int st = getState();
        if (outgoing || (st != STATE_INCOMING && st != STATE_EARLY)) {
            throw new IllegalStateException("cannot reject in state " + StateNames.nameOf(st));
        }
        SipResponse res = initialRequest.createResponse(code);
        sendResponse(res);
        res.send();
        terminate();
    }

    /** Drops the session after its INVITE was refused elsewhere; nothing is sent. */
    public void reject() {
        terminate();
    }

    /**
     * Registers a response the listener is about to send for a request of this dialog: its hook
     * sees it and a 2xx to INVITE gets the Contact.
     */
    public void sendResponse(SipResponse res) {
        if (res.getStatusCode() > 100 && "INVITE".equalsIgnoreCase(res.getCSeqMethod()) && res.getHeader("Contact") == null) {
            res.setHeader("Contact", handler.getEngine().getContactAddress().toString());
        }
        if (res.getStatusCode() >= 200 && res.getStatusCode() < 300) {
            res.setHeader("Allow", ALLOW);
            if (res.getBody() != null) {
                this.localBody = res.getBody();
            }
        }
        Listener l = listener;
        if (l != null) {
            l.onSendingResponse(res);
        }
    }

    /** The listener took the pending re-INVITE or UPDATE in hand itself. */
    public synchronized void discardUpdate() {
        pendingUpdate = null;
    }

    /** Sends a re-INVITE (2) or UPDATE (10) with a new offer. */
    public void renegotiate(int method, MessageBody offer) {
        int previous = getState();
        setState(STATE_RENEGOTIATING);
        this.localBody = offer;
        try {
            sendInDialog(method, offer, PURPOSE_UPDATE);
        } catch (IllegalStateException e) {
            setState(previous);
            throw e;
        }
    }

    /**
     * UPDATE (or re-INVITE) with an offer or none: in the early dialog its answer goes to
     * onEarlyUpdateResponse, later to onUpdateResponse.
     */
    public void sendUpdate(int method, MessageBody offer) {
        boolean early = getState() == STATE_EARLY || getState() == STATE_CALLING;
        if (offer != null) {
            this.localBody = offer;
        }
        int previous = getState();
        if (!early) {
            setState(STATE_RENEGOTIATING);
        }
        try {
            sendInDialog(method, offer, early ? PURPOSE_EARLY_UPDATE : PURPOSE_UPDATE);
        } catch (IllegalStateException e) {
            setState(previous);
            throw e;
        }
    }

    /** Refreshes the session with the current SDP unchanged. */
    public void refresh(int method) {
        if (getState() != STATE_ACTIVE) {
            LOG.info("no refresh in state " + StateNames.nameOf(getState()));
            return;
        }
        setState(STATE_REFRESHING);
        try {
            sendInDialog(method == 10 ? 10 : 2, method == 10 ? null : localBody, PURPOSE_REFRESH);
        } catch (IllegalStateException e) {
            setState(STATE_ACTIVE);
            scheduleRefresh();
            throw e;
        }
    }

    public void sendInfo(MessageBody body) {
        sendInDialog(7, body, PURPOSE_OTHER);
    }

    /** Sends a REFER in the dialog; the listener's hook gives its Refer-To. */
    public void resume() throws IOException {
        try {
            sendInDialog(12, null, PURPOSE_OTHER);
        } catch (IllegalStateException e) {
            Listener l = listener;
            if (l != null) {
                l.onReferFailed(SessionEvent.TYPE_TRANSPORT, null);
            }
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Ends the session the way its state needs: CANCEL before an answer to our INVITE, the default
     * reject code for an unanswered incoming call, BYE otherwise.
     */
    public void stop() throws IOException {
        int st = getState();
        if (st == STATE_TERMINATED || st == STATE_TERMINATING) {
            return;
        }
        if (outgoing && (st == STATE_CALLING || st == STATE_EARLY) && inviteRequest != null) {
            setState(STATE_TERMINATING);
            SipRequest cancel = inviteRequest.createCancel();
            String branch = cancel.getTransaction().getId();
            synchronized (this) {
                transactions.put(branch + "/5", cancel);
                purposes.put(branch + "/5", PURPOSE_OTHER);
            }
            LOG.info("send CANCEL, call-id=[" + callId + "]");
            handler.send(cancel);
            return;
        }
        if (!outgoing && (st == STATE_INCOMING || st == STATE_EARLY)) {
            Listener l = listener;
            reject(l != null ? l.getDefaultRejectCode() : 480);
            return;
        }
        if (st == STATE_CALLING) {
            terminate();
            return;
        }
        setState(STATE_TERMINATING);
        sendRequest(newRequest(4, nextCseq()), PURPOSE_OTHER);
    }

    /** Ends the session at once: a BYE for a confirmed dialog without waiting for its answer. */
    public void shutdown() throws IOException {
        int st = getState();
        try {
            if (st == STATE_ACTIVE || st == STATE_REFRESHING || st == STATE_RENEGOTIATING || st == STATE_ACCEPTED) {
                handler.send(newRequest(4, nextCseq()));
            } else if (st == STATE_CALLING || st == STATE_EARLY) {
                stop();
            }
        } finally {
            terminate();
        }
    }

    /** Forgets the session without signalling. */
    public void terminate() {
        synchronized (this) {
            if (state == STATE_TERMINATED && refreshTask == null) {
                handler.remove(this);
                return;
            }
            state = STATE_TERMINATED;
            transactions.clear();
            purposes.clear();
        }
        cancelRefresh();
        handler.remove(this);
        Listener l = listener;
        if (l != null) {
            l.onIdle();
        }
    }

    /** The bus to the framework was lost. */
    void disconnected() {
        Listener l = listener;
        if (l != null) {
            l.onDisconnected();
        }
    }

    private void sendAck(SipResponse res) {
        SipRequest ack = newRequest(3, res.getCSeq());
        try {
            Listener l = listener;
            if (l != null) {
                l.onSendingRequest(ack);
            }
            handler.send(ack);
        } catch (IOException e) {
            LOG.warn("failed to send ACK", e);
        }
    }

    // ---- receiving -------------------------------------------------------------------------

    void receiveResponse(SipResponse res) {
        String method = res.getCSeqMethod();
        int code = SipRequest.methodCode(method);
        String key = res.getBranch() + "/" + code;
        SipRequest req;
        Integer purpose;
        synchronized (this) {
            req = transactions.get(key);
            purpose = purposes.get(key);
            if (req != null && res.getStatusCode() >= 200) {
                transactions.remove(key);
                purposes.remove(key);
            }
        }
        if (req == null) {
            if (code == 2 && res.getStatusCode() >= 200 && res.getStatusCode() < 300 && res.getCSeq() <= localCseq) {
                // a retransmitted 2xx: ACK again
                sendAck(res);
            } else {
                LOG.debug("response of no transaction: " + res);
            }
            return;
        }
        res.setRequest(req);
        Listener l = listener;
        if (l == null) {
            return;
        }
        switch (code) {
        case 2:
            if (purpose == PURPOSE_INITIAL) {
                onInviteResponse(res, l);
            } else {
                onUpdateAnswer(res, purpose, l, true);
            }
            break;
        case 10:
            onUpdateAnswer(res, purpose, l, false);
            break;
        case 4:
            if (res.getStatusCode() >= 200) {
                l.onStopped(new SessionEvent(res));
                terminate();
            }
            break;
        case 5:
            if (res.getStatusCode() >= 300) {
                l.onCancelFailed(res);
            }
            break;
        case 7:
            if (res.getStatusCode() >= 200) {
                l.onInfoResponse(res);
            }
            break;
        case 12:
            if (res.getStatusCode() >= 200) {
                l.onRefer(res);
            }
            break;
        default:
            break;
        }
    }

    private void onInviteResponse(SipResponse res, Listener l) {
        int status = res.getStatusCode();
        String toTag = res.getToHeader() == null ? null : res.getToHeader().getParameter("tag");
        if (status < 200) {
            if (status > 100 && toTag != null) {
                takeDialog(res, toTag);
                if (getState() == STATE_CALLING) {
                    setState(STATE_EARLY);
                }
            }
            l.onStarting(res);
            return;
        }
        if (status < 300) {
            takeDialog(res, toTag);
            sendAck(res);
            if (getState() == STATE_TERMINATING) {
                // answered while our CANCEL was on its way: end the call
                try {
                    setState(STATE_ACTIVE);
                    stop();
                } catch (IOException e) {
                    LOG.warn("failed to send BYE", e);
                }
                return;
            }
            setState(STATE_ACTIVE);
            readSessionExpires(res);
            l.onStarted(res);
            return;
        }
        boolean cancelled = getState() == STATE_TERMINATING && status == 487;
        setState(STATE_TERMINATED);
        l.onStartFailed(cancelled ? new SessionEvent(SessionEvent.CATEGORY_CANCELLED, SessionEvent.TYPE_NONE,
                res.getBranch(), 0) : new SessionEvent(res));
        terminate();
    }

    private void onUpdateAnswer(SipResponse res, int purpose, Listener l, boolean invite) {
        int status = res.getStatusCode();
        if (status < 200) {
            return;
        }
        if (invite && status < 300) {
            sendAck(res);
        }
        if (status < 300 && res.getBody() != null) {
            this.remoteBody = res.getBody();
        }
        if (getState() == STATE_RENEGOTIATING || getState() == STATE_REFRESHING) {
            setState(STATE_ACTIVE);
        }
        if (status == 481 || status == 408) {
            // the dialog is gone at the other side
            l.onStopped(new SessionEvent(res));
            terminate();
            return;
        }
        if (purpose == PURPOSE_EARLY_UPDATE) {
            l.onEarlyUpdateResponse(res);
        } else if (status < 300) {
            if (purpose == PURPOSE_REFRESH) {
                readSessionExpires(res);
            } else {
                l.onUpdateResponse(res);
            }
        } else {
            l.onUpdateFailed(new SessionEvent(res));
        }
    }

    void receiveRequest(SipRequest req) {
        Listener l = listener;
        int method = req.getMethod();
        if (method == 2 && req.isInitial()) {
            // a retransmission of the initial INVITE
            return;
        }
        if (method == 2 || method == 10) {
            // a target refresh request (RFC 3261 12.2.2)
            ContactHeader contact = req.getContactHeader();
            if (contact != null && contact.getUri() != null) {
                synchronized (this) {
                    remoteTarget = contact.getUri();
                }
            }
        }
        switch (method) {
        case 3:
            onAck(req, l);
            break;
        case 4:
            respond(req, 200);
            setState(STATE_TERMINATING);
            if (l != null) {
                l.onStopped(new SessionEvent(SessionEvent.CATEGORY_DIALOG, SessionEvent.TYPE_BYE,
                        req.getTransaction().getId(), 0));
            }
            terminate();
            break;
        case 5:
            int st = getState();
            if (!outgoing && (st == STATE_INCOMING || st == STATE_EARLY)) {
                respond(initialRequest, 487);
                setState(STATE_TERMINATED);
                if (l != null) {
                    l.onStartFailed(new SessionEvent(SessionEvent.CATEGORY_CANCELLED, SessionEvent.TYPE_NONE,
                            req.getTransaction().getId(), 0));
                }
                terminate();
            }
            break;
        case 2:
        case 10:
            if (getState() == STATE_EARLY && method == 10) {
                if (l != null) {
                    l.onEarlyUpdate(req);
                }
                break;
            }
            if (getState() == STATE_RENEGOTIATING || getState() == STATE_REFRESHING) {
                // glare (RFC 3261 14.2)
                respond(req, 491);
                break;
            }
            synchronized (this) {
                pendingUpdate = req;
            }
            if (req.getBody() != null) {
                this.remoteBody = req.getBody();
            }
            readSessionExpires(req);
            if (l == null || !l.onUpdateRequest(req)) {
                synchronized (this) {
                    if (pendingUpdate == req) {
                        pendingUpdate = null;
                    }
                }
            }
            break;
        case 7:
            if (l != null) {
                l.onInfoRequest(req);
            } else {
                respond(req, 200);
            }
            break;
        case 11:
            if (l != null) {
                l.onNotify(req);
            } else {
                respond(req, 200);
            }
            break;
        case 6:
            respond(req, 200);
            break;
        default:
            respond(req, 501);
            break;
        }
    }

    private void onAck(SipRequest ack, Listener l) {
        MessageBody body = ack.getBody();
        int st = getState();
        if (body != null) {
            this.remoteBody = body;
            if (l != null) {
                l.onLazyNegotiate(body);
            }
        }
        if (st == STATE_ACCEPTED) {
            setState(STATE_ACTIVE);
            if (l != null) {
                l.onStarted(ack);
            }
            scheduleRefresh();
        }
        synchronized (this) {
            pendingUpdate = null;
        }
    }

    private void respond(SipRequest req, int code) {
        try {
            req.createResponse(code).send();
        } catch (IOException e) {
            LOG.warn("failed to send " + code, e);
        }
    }

    /** Takes the remote tag, target and route set of the dialog from a response to our INVITE. */
    private synchronized void takeDialog(SipResponse res, String toTag) {
        if (toTag != null) {
            remoteTag = toTag;
        }
        ContactHeader contact = res.getContactHeader();
        if (contact != null && contact.getUri() != null) {
            remoteTarget = contact.getUri();
        }
        List<String> rr = res.getHeaders("Record-Route");
        if (!rr.isEmpty()) {
            routeSet.clear();
            for (int i = rr.size() - 1; i >= 0; i--) {
                routeSet.add(rr.get(i));
            }
        }
        if (res.getBody() != null) {
            remoteBody = res.getBody();
        }
    }

    // ---- session timer (RFC 4028) -----------------------------------------------------------

    private void readSessionExpires(SipMessage message) {
        String value = message.getHeader("Session-Expires");
        if (value == null) {
            return;
        }
        try {
            SessionExpiresHeader se = SessionExpiresHeader.parse(value);
            int interval = (int) se.getExpires();
            String who = se.getRefresher();
            boolean uac = !"uas".equalsIgnoreCase(who);
            // we are the UAC of the dialog when we sent the INVITE
            boolean localRefresher = outgoing == uac;
            synchronized (this) {
                sessionExpires = interval;
                refresher = localRefresher ? REFRESHER_LOCAL : REFRESHER_REMOTE;
            }
            scheduleRefresh();
        } catch (RuntimeException e) {
            LOG.warn("bad Session-Expires: " + value);
        }
    }

    private void scheduleRefresh() {
        cancelRefresh();
        if (refresher != REFRESHER_LOCAL || sessionExpires <= 0 || getState() != STATE_ACTIVE) {
            return;
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (InviteSession.this) {
                    refreshTask = null;
                }
                try {
                    refresh(refreshMethod);
                } catch (IllegalStateException e) {
                    LOG.warn("session refresh failed: " + e.getMessage());
                }
            }
        };
        synchronized (this) {
            refreshTask = task;
        }
        handler.getEngine().scheduleTask(task, sessionExpires * 500L);
    }

    private void cancelRefresh() {
        TimerTask task;
        synchronized (this) {
            task = refreshTask;
            refreshTask = null;
        }
        if (task != null) {
            handler.getEngine().cancelTask(task);
        }
    }

    @Override
    public String toString() {
        return "InviteSession[" + (outgoing ? "out" : "in") + ", call-id=" + callId + ", state=" + StateNames.nameOf(state) + "]";
    }
}
