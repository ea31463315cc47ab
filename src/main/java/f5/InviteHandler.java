/*
 * Keeps the list of live InviteSessions and routes SIP messages to them. Outgoing sessions are
 * made by createSession; an initial request of method code 2 goes through the listener's
 * isAcceptable check and the capacity check, becomes a session and is handed to onInvite. Other
 * requests and all responses go to the first session whose matches accepts them. The instance lock
 * guards the session list, while listener calls and session termination happen outside it.
 */
package f5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import a9.Logger;
import app.media.CallEngine;
import app.sip.InviteRequest;
import app.sip.header.MediaDescriptor;
import app.uri.CallTarget;
import h5.SipException;
import r5.LoggerFactory;
import sip.SipRequest;
import sip.SipMessage;
import sip.SipResponse;

/**
 * The INVITE service of the call engine ("spitz.invite"): makes InviteSessions for outgoing calls,
 * turns an incoming INVITE into a new InviteSession for its listener and hands every other message
 * to the session of its Call-ID.
 */
public class InviteHandler implements ServiceComponent {

    private static final Logger LOG = LoggerFactory.getLogger(InviteHandler.class);

    /** Sees incoming INVITEs first. */
    public interface InviteHandlerListener {
        void onInvite(InviteSession session, SipRequest request) throws SipException;

        boolean isAcceptable(SipRequest request);
    }

    private final String id;
    private final CallEngine engine;
    private final int capacity;
    private final InviteHandlerListener listener;
    /**
     * Guarded by this object's lock, which add, remove, find and the capacity check all take.
     */
    private final List<InviteSession> sessions = new ArrayList<InviteSession>();
    private final MediaDescriptor allowedMethods = new MediaDescriptor();

    /**
     * @param capacity how many dialogs may stand at once; an INVITE beyond gets 503.
     */
    public InviteHandler(String id, CallEngine engine, int capacity, InviteHandlerListener listener) {
        this.id = id;
        this.engine = engine;
        this.capacity = capacity;
        this.listener = listener;
        // Filled once here and returned by getAllowedMethods itself rather than as a copy.
        for (int method : new int[]{2, 3, 4, 5, 7, 10, 11, 12}) {
            allowedMethods.addCodec(method);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public CallEngine getEngine() {
        return engine;
    }

    /** The methods the INVITE service takes (sent in Allow). */
    public MediaDescriptor getAllowedMethods() {
        return allowedMethods;
    }

    /**
     * A new outgoing session from the local party to a target; the INVITE goes out with
     * InviteSession.sendInvite.
     */
    public InviteSession createSession(InviteRequest localParty, CallTarget requestUri, CallTarget toUri, boolean video) {
        InviteSession session = new InviteSession(this, localParty, requestUri, new InviteRequest((String) null, toUri));
        add(session);
        return session;
    }

    private synchronized void add(InviteSession session) {
        sessions.add(session);
    }

    synchronized void remove(InviteSession session) {
        sessions.remove(session);
    }

    /**
     * Linear scan that returns the first session whose matches accepts the message; the Call-ID is
     * used only in the log line.
     */
    private synchronized InviteSession find(SipMessage message) {
        String callId = message.getCallId();
        for (InviteSession s : sessions) {
            if (s.matches(message)) {
                return s;
            }
        }
        LOG.debug("no session for call-id=[" + callId + "]");
        return null;
    }

    /** Sends a message to the framework through the engine's bus. */
    void send(SipMessage message) throws IOException {
        engine.send(message);
    }

    @Override
    public boolean receive(SipMessage message) {
        // A response that no session matches returns false, leaving it unhandled here.
        if (!message.isRequest()) {
            InviteSession s = find(message);
            if (s == null) {
                return false;
            }
            s.receiveResponse((SipResponse) message);
            return true;
        }
        SipRequest req = (SipRequest) message;
        if (req.getMethod() == 2 && req.isInitial()) {
            return receiveInvite(req);
        }
        InviteSession s = find(req);
        if (s != null) {
            s.receiveRequest(req);
            return true;
        }
        // Unmatched requests other than methods 2 and 3 return false; method 2 is answered with
        // 481, and method 3 is consumed without a reply.
        if (req.getMethod() != 3 && req.getMethod() != 2) {
            // a request of no dialog of ours
            return false;
        }
        if (req.getMethod() == 2) {
            respond(req, 481);
        }
        return true;
    }

    private boolean receiveInvite(SipRequest req) {
        // A request the listener refuses returns false, so it counts as not handled, with no
        // response sent from here.
        if (!listener.isAcceptable(req)) {
            return false;
        }
        InviteSession session;
        // The capacity check and the add share one lock, so concurrent INVITEs cannot push the
        // count past capacity; for example, capacity 2 with 2 sessions gets 503.
        synchronized (this) {
            if (sessions.size() >= capacity) {
                LOG.warn("too many sessions. max=[" + capacity + "]");
                respond(req, 503);
                return true;
            }
            session = new InviteSession(this, req);
            add(session);
        }
        // The listener runs outside the lock, so it can call back into this handler without
        // blocking other messages.
        try {
            listener.onInvite(session, req);
        } catch (SipException e) {
            LOG.warn("incoming INVITE refused", e);
            session.terminate();
        } catch (RuntimeException e) {
            LOG.error("failed to take incoming INVITE", e);
            respond(req, 500);
            session.terminate();
        }
        return true;
    }

    /**
     * A failed send is only logged, so callers go on as if the response went out.
     */
    private void respond(SipRequest req, int code) {
        try {
            req.createResponse(code).send();
        } catch (IOException e) {
            LOG.warn("failed to send " + code, e);
        }
    }

    @Override
    public void stop() {
        // Terminating over a copy and outside the lock keeps the loop independent of sessions
        // being removed from the list meanwhile.
        List<InviteSession> copy;
        synchronized (this) {
            copy = new ArrayList<InviteSession>(sessions);
        }
        for (InviteSession s : copy) {
            s.terminate();
        }
    }
}
