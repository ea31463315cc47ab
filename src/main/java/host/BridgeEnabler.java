/*
 * Routes SIP traffic between the framework and the bus enablers, keeping state per Call-ID.
 * Network requests enter onRequest: those of a known dialog go straight to the owner, new ones
 * pass the serving enabler's filter, and INVITEs wait for the bus's pre-incoming phase
 * (onPreIncomingEnd) before offer starts the enabler and delivers them. Messages the enablers send
 * through the Sender set in deliver reach sendFromEnabler, which records ownership and forwards
 * them. Responses return through onResponse, which may retry a 401/407 with credentials. The maps
 * are shared by all these paths, and track and dialogEnded tell the host of dialog states.
 */
package host;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.log2.Logger;
import bus.MasterBusHandler;
import engine.ImsFramework;
import framework.DialogStateNotice;
import framework.Enabler;
import framework.EnablerStore;
import imsapi.EnablerBase;
import sip.SipRequest;
import sip.SipMessage;
import sip.SipResponse;

/**
 * The bridge "framework.bridge" between the network and the enablers on the bus: offers incoming
 * requests to the enabler that serves their method (after its filter), routes the requests of a
 * dialog to the enabler that owns it, carries the enablers' requests and responses out and tells
 * the host when dialogs start and end. Dialog states: 0 ended, 1 early outgoing, 2 early
 * incoming, 3 confirmed.
 */
public class BridgeEnabler extends EnablerBase {

    private static final String TAG = "BridgeEnabler";

    /** Owner enabler of each dialog, by Call-ID. */
    private final Map<String, String> dialogs = new ConcurrentHashMap<String, String>();

    /** Dialogs whose INVITE is answered 2xx. */
    private final Map<String, Boolean> confirmed = new ConcurrentHashMap<String, Boolean>();

    /** Incoming requests waiting for their enabler, by branch. */
    private final Map<String, SipRequest> pending = new LinkedHashMap<String, SipRequest>();

    /** INVITEs handed to an enabler and not answered yet (no response beyond 100), by branch. */
    private final Map<String, SipRequest> offered = new ConcurrentHashMap<String, SipRequest>();

    /**
     * Holds the INVITE in the bus's pre-incoming phase. onRequest sets it and onPreIncomingEnd
     * takes it once; a second INVITE arriving before that end replaces it.
     */
    private SipRequest preIncoming;

    /** Challenges answered per request (Call-ID/method). */
    private final Map<String, Integer> authTries = new ConcurrentHashMap<String, Integer>();

    /** Requests sent again with credentials, by the transaction their sender knows. */
    private final Map<String, SipRequest> resent = new ConcurrentHashMap<String, SipRequest>();

    /**
     * Registers under the fixed id framework.bridge, which is the id install looks up to find an
     * existing bridge.
     */
    protected BridgeEnabler(final ImsFramework framework) {
        super("framework.bridge", framework);
    }

    /** Adds the bridge to a framework. */
    public static BridgeEnabler install(final ImsFramework framework) {
        // Both installs lock the framework, so two concurrent calls cannot both miss the lookup
        // and add two bridges.
        synchronized (framework) {
            final EnablerBase existing = framework.getEnabler("framework.bridge");
            // An enabler under this id that is not a BridgeEnabler is not returned; a new bridge
            // is installed, as when none exists.
            if (existing instanceof BridgeEnabler) {
                return (BridgeEnabler) existing;
            }
            final BridgeEnabler bridge = new BridgeEnabler(framework);
            framework.install(bridge);
            return bridge;
        }
    }

    private MasterBusHandler bus() {
        return this.framework.getBus();
    }

    @Override
    public void start() {
        // Only the state changes here: start sets 1 and halt sets 0, with no other setup.
        this.setState(1);
    }

    @Override
    public void stop() {
        this.halt();
    }

    @Override
    public void halt() {
        // Copies the keys first because dialogEnded removes each entry. Each dialog in the copy
        // gets an ended notice (state 0) to the host.
        for (final String callId : this.dialogs.keySet().toArray(new String[0])) {
            this.dialogEnded(callId);
        }
        // pending is a LinkedHashMap, so every access to it takes its lock; offered is concurrent
        // and needs none.
        synchronized (this.pending) {
            this.pending.clear();
        }
        this.offered.clear();
        this.setState(0);
    }

    // ------------------------------------------------------------ dialogs

    private void notifyDialog(final String enablerId, final String callId, final int state) {
        // The host hears dialog states only if it implements DialogListener. Its exceptions are
        // logged, so routing carries on.
        final FrameworkHost h = this.bus().getFrameworkHost();
        if (h instanceof DialogListener) {
            try {
                ((DialogListener) h).onDialogState(new DialogStateNotice(enablerId, null, callId, state));
            } catch (final RuntimeException e) {
                Logger.warn(TAG, "host failed on a dialog state", e);
            }
        }
    }

    private void dialogStarted(final String enablerId, final String callId, final int state) {
        // Only the first claim of a Call-ID notifies the host; a repeat replaces the owner without
        // a second notice.
        if (this.dialogs.put(callId, enablerId) == null) {
            this.notifyDialog(enablerId, callId, state);
        }
    }

    private void dialogConfirmed(final String callId) {
        final String enablerId = this.dialogs.get(callId);
        // Notifies confirmed (3) at most once per dialog, since put returns null only the first
        // time. Any prior entry, such as TRUE set on a BYE or FALSE for a request outside a
        // dialog, also suppresses the notice.
        if (enablerId != null && this.confirmed.put(callId, Boolean.TRUE) == null) {
            this.notifyDialog(enablerId, callId, 3);
        }
    }

    private void dialogEnded(final String callId) {
        // Removes both entries before notifying, so a repeat call for the same Call-ID does
        // nothing. The host gets state 0 first and then onSessionClosed(null).
        final String enablerId = this.dialogs.remove(callId);
        this.confirmed.remove(callId);
        if (enablerId != null) {
            this.notifyDialog(enablerId, callId, 0);
            final FrameworkHost h = this.bus().getFrameworkHost();
            if (h instanceof DialogListener) {
                ((DialogListener) h).onSessionClosed(null);
            }
        }
    }

    /** Follows a final response to INVITE or BYE within a dialog. */
    private void track(final SipResponse res) {
        final String callId = res.getCallId();
        final String method = res.getCSeqMethod();
        final int code = res.getStatusCode();
        // Example: 180 to an INVITE changes nothing and 200 confirms. A 486 before any
        // confirmation ends the dialog, while a 486 after one (a re-INVITE) keeps it. Any final
        // answer to a BYE, including 4xx, ends the dialog.
        if ("INVITE".equals(method)) {
            if (code >= 200 && code < 300) {
                this.dialogConfirmed(callId);
            } else if (code >= 300 && !this.confirmed.containsKey(callId)) {
                this.dialogEnded(callId);
            }
        } else if ("BYE".equals(method) && code >= 200) {
            this.dialogEnded(callId);
        }
    }

    // ------------------------------------------------------------ from the network

    private Enabler enablerFor(final int method) {
        // Takes the first enabler in the store's order that serves the method, otherwise the
        // store's default enabler. Answers null when there is no store, or no match and no default
        // id.
        final EnablerStore store = this.framework.getEnablerStore();
        if (store == null) {
            return null;
        }
        for (final Enabler e : store.getEnablers(false)) {
            if (e.serves(method)) {
                return e;
            }
        }
        final String def = store.getDefaultEnablerId();
        return def == null ? null : store.getEnabler(def);
    }

    @Override
    public boolean onRequest(final SipRequest request) {
        final String callId = request.getCallId();
        // A Call-ID with an owner wins over routing by method: every request of that call, ACK
        // included, goes to the owner.
        final String owner = this.dialogs.get(callId);
        final String method = request.getMethodName();
        if (owner != null) {
            if ("BYE".equals(method)) {
                // the enabler answers; the dialog ends with that answer
                this.confirmed.put(callId, Boolean.TRUE);
            }
            this.deliver(owner, request);
            return true;
        }
        // Returning false tells the caller the bridge did not take the request; this happens for
        // an ACK or a non-initial request on an unknown Call-ID.
        if ("ACK".equals(method) || !request.isInitial()) {
            return false;
        }
        final Enabler enabler = this.enablerFor(request.getMethod());
        if (enabler == null) {
            return false;
        }
        // A non-null FilterResult is a rejection, answered here with its code, reason and headers.
        // A filter that throws counts as a rejection with 500 Server Internal Error.
        final Enabler.Filter filter = enabler.getFilter();
        if (filter != null) {
            Enabler.FilterResult result;
            try {
                result = filter.checkRequest(request);
            } catch (final RuntimeException e) {
                Logger.warn(TAG, "filter failed on " + request, e);
                result = new Enabler.FilterResult(500, "Server Internal Error");
            }
            if (result != null) {
                Logger.info(TAG, "request rejected by filter: " + result);
                final SipResponse res = request.createResponse(result.getStatusCode(), result.getReason());
                if (result.getHeaders() != null) {
                    result.getHeaders().addTo(res);
                }
                this.framework.sendResponse(res);
                return true;
            }
        }
        final String enablerId = enabler.getEnablerId();
        // Only these dialog-creating methods claim the Call-ID, as 2 (early incoming); other
        // methods are offered without an owner entry.
        if ("INVITE".equals(method) || "SUBSCRIBE".equals(method) || "REFER".equals(method)) {
            this.dialogStarted(enablerId, callId, 2);
        }
        if ("INVITE".equals(method)) {
            // Keys the INVITE by transaction id in offered, for the answer timer, and in pending,
            // for the wait on its enabler. It is then held for the pre-incoming phase and is
            // delivered later by onPreIncomingEnd or processPendingRequest.
            this.offered.put(request.getTransaction().getId(), request);
            synchronized (this.pending) {
                this.pending.put(request.getTransaction().getId(), request);
            }
            this.preIncoming = request;
            this.bus().startPreIncoming(request);
        } else {
            this.offer(enablerId, request);
        }
        return true;
    }

    /** The pre-incoming phase of the last INVITE ended: 200 offers it, any other code rejects it. */
    public boolean onPreIncomingEnd(final int result) {
        // Clears the field first, so a second end call for the same INVITE returns false.
        final SipRequest request = this.preIncoming;
        this.preIncoming = null;
        if (request == null) {
            return false;
        }
        final String enablerId = this.dialogs.get(request.getCallId());
        // Example: result 200 with an owner offers the INVITE, and 486 rejects it with 486. A 200
        // after the owner was dropped, or any code under 300, rejects with 480. A rejection is
        // sent only while the INVITE is still pending.
        if (result == 200 && enablerId != null) {
            this.offer(enablerId, request);
        } else {
            final boolean waiting;
            synchronized (this.pending) {
                waiting = this.pending.remove(request.getTransaction().getId()) != null;
            }
            if (waiting) {
                this.reject(request, result >= 300 ? result : 480);
            }
        }
        return true;
    }

    private void removePending(final SipRequest request) {
        synchronized (this.pending) {
            this.pending.remove(request.getTransaction().getId());
        }
    }

    /** Offers a new request to its enabler, starting the enabler's process when not connected. */
    private void offer(final String enablerId, final SipRequest request) {
        // Runs on the bus delivery path; if startEnabler fails, the request is rejected with 480.
        // Removing the pending entry before delivery leaves processPendingRequest nothing to send
        // again.
        this.bus().runOnDelivery(new Runnable() {
            @Override
            public void run() {
                if (!BridgeEnabler.this.bus().startEnabler(enablerId)) {
                    Logger.warn(TAG, "enabler did not start: " + enablerId);
                    BridgeEnabler.this.removePending(request);
                    BridgeEnabler.this.reject(request, 480);
                    return;
                }
                BridgeEnabler.this.removePending(request);
                BridgeEnabler.this.deliver(enablerId, request);
                // Only INVITEs get the no-answer timer, which matches offered holding only
                // INVITEs.
                if (request.isInvite()) {
                    BridgeEnabler.this.watchAnswer(enablerId, request);
                }
            }
        });
    }

    /**
     * An INVITE not answered finally within the host's invite timeout is answered 480, and its
     * enabler gets a CANCEL so that it stops ringing.
     */
    private void watchAnswer(final String enablerId, final SipRequest request) {
        final FrameworkHost h = this.bus().getFrameworkHost();
        // With no CallUi host, or a timeout of zero or less, no timer is set. The entry in offered
        // then stays until an answer, cancel, rejection or transaction end removes it.
        final long seconds = h instanceof notification.CallUi ? ((notification.CallUi) h).getInviteTimeout() : -1L;
        if (seconds <= 0) {
            return;
        }
        final String branch = request.getTransaction().getId();
        // Example: a timeout of 30 schedules the check 30000 ms later. If an answer beyond 100
        // came in the meantime, offered no longer holds the branch and nothing happens.
        this.framework.scheduleCore(new Runnable() {
            @Override
            public void run() {
                // A non-null result from remove means nothing answered. The removal also keeps the
                // timer from acting twice.
                if (BridgeEnabler.this.offered.remove(branch) != null) {
                    Logger.info(TAG, "INVITE not answered in " + seconds + " s: " + request);
                    // The enabler gets the CANCEL before the network gets the 480, and then the
                    // dialog ends for the host.
                    BridgeEnabler.this.deliver(enablerId, request.createCancel());
                    BridgeEnabler.this.framework.sendResponse(request.createResponse(480));
                    BridgeEnabler.this.dialogEnded(request.getCallId());
                }
            }
        }, seconds * 1000L);
    }

    /** Offers a request that waited for its enabler (by its Via branch), when the enabler is connected now. */
    public void processPendingRequest(final String branch) {
        final SipRequest request;
        synchronized (this.pending) {
            request = branch == null ? null : this.pending.get(branch);
        }
        if (request == null) {
            return;
        }
        final String enablerId = this.dialogs.get(request.getCallId());
        // Delivers only when the Call-ID has an owner that is connected on the bus; otherwise the
        // request stays pending for a later call.
        if (enablerId != null && this.bus().isConnected(enablerId)) {
            this.removePending(request);
            this.deliver(enablerId, request);
        }
    }

    private void reject(final SipRequest request, final int code) {
        // Drops the timer entry first, so the timer cannot send a second final answer. Then the
        // dialog ends, and the filter of the enabler serving the method, if it has one, hears of
        // the rejection.
        this.offered.remove(request.getTransaction().getId());
        this.framework.sendResponse(request.createResponse(code));
        this.dialogEnded(request.getCallId());
        final Enabler enabler = this.enablerFor(request.getMethod());
        if (enabler != null && enabler.getFilter() != null) {
            enabler.getFilter().onRequestRejected(request);
        }
    }

    private void deliver(final String enablerId, final SipRequest request) {
        // Binds a Sender to this enabler id, so a message sent through it reaches sendFromEnabler
        // tagged with that owner.
        request.setSender(new SipMessage.Sender() {
            @Override
            public void send(final SipMessage message) {
                BridgeEnabler.this.sendFromEnabler(enablerId, message);
            }
        });
        // The Runnable passed to the bus rejects the request with 480. ACK passes null instead,
        // since an ACK is never answered.
        this.bus().deliver(enablerId, request, "ACK".equals(request.getMethodName()) ? null : new Runnable() {
            @Override
            public void run() {
                BridgeEnabler.this.reject(request, 480);
            }
        });
    }

    private void deliver(final String enablerId, final SipResponse response) {
        this.bus().deliver(enablerId, response, null);
    }

    /** CANCEL of an INVITE: forwarded to its enabler, or answered 487 when none took it yet. */
    public void onCancel(final SipRequest cancel, final SipRequest invite) {
        final String branch = invite.getTransaction().getId();
        boolean waiting;
        synchronized (this.pending) {
            waiting = this.pending.remove(branch) != null;
        }
        // The bus hears of each CANCEL, whichever branch follows.
        this.bus().onCancel();
        final String enablerId = this.dialogs.get(invite.getCallId());
        // A pending INVITE, or one with no owner, is held by no enabler, so the bridge answers it
        // 487 itself; otherwise the CANCEL goes to the owner.
        if (waiting || enablerId == null) {
            this.offered.remove(branch);
            this.framework.sendResponse(invite.createResponse(487));
            this.dialogEnded(invite.getCallId());
            return;
        }
        this.deliver(enablerId, cancel);
    }

    /** A server transaction ended; an INVITE never answered finally ends its dialog. */
    public void onServerTransactionEnded(final SipRequest request, final SipResponse last) {
        // For an initial INVITE the timer entry goes, and a dialog never answered finally ends
        // here, for example one whose transaction ended after only 180.
        if ("INVITE".equals(request.getMethodName()) && request.isInitial()) {
            this.offered.remove(request.getTransaction().getId());
            if (last == null || last.getStatusCode() < 200) {
                this.dialogEnded(request.getCallId());
            }
        } else if (!"INVITE".equals(request.getMethodName()) && request.isInitial() && !"SUBSCRIBE".equals(request.getMethodName())
                && !"REFER".equals(request.getMethodName()) && !this.confirmed.containsKey(request.getCallId())) {
            // Reached by an initial request that creates no dialog and has no confirmed entry. Its
            // owner entry goes without a host notice, matching onRequest, which sent none for it.
            this.dialogs.remove(request.getCallId());
        }
    }

    // ------------------------------------------------------------ from the enablers

    /** A request or response of an enabler, to the network. */
    public void sendFromEnabler(final String enablerId, final SipMessage message) {
        if (message instanceof SipResponse) {
            final SipResponse res = (SipResponse) message;
            // Any answer beyond 100 (ringing included) shows the enabler handles the INVITE; how
            // long it rings is the enabler's (its own no-answer timer).
            if ("INVITE".equals(res.getCSeqMethod()) && res.getStatusCode() > 100) {
                // Looks up offered by the response's branch, the INVITE's transaction id; removing
                // the entry stops the no-answer timer from acting.
                this.offered.remove(res.getBranch() == null ? "" : res.getBranch());
            }
            // Runs track before sending, so the host learns of a confirmed or ended dialog as the
            // answer goes out.
            this.track(res);
            this.framework.sendResponse(res);
            return;
        }
        final SipRequest req = (SipRequest) message;
        final String method = req.getMethodName();
        // An initial INVITE claims the Call-ID as 1 (early outgoing) with a notice, while
        // SUBSCRIBE and REFER claim it silently. Any other request except ACK on an unknown
        // Call-ID is owned and marked FALSE, which onResponse uses to drop it after its final
        // answer.
        if ("INVITE".equals(method) && req.isInitial()) {
            this.dialogStarted(enablerId, req.getCallId(), 1);
        } else if (("SUBSCRIBE".equals(method) || "REFER".equals(method)) && req.isInitial()) {
            this.dialogs.put(req.getCallId(), enablerId);
        } else if (!this.dialogs.containsKey(req.getCallId()) && !"ACK".equals(method)) {
            this.dialogs.put(req.getCallId(), enablerId);
            this.confirmed.put(req.getCallId(), Boolean.FALSE);
        }
        // Once confirmed is set, track no longer ends the dialog on INVITE failures; the dialog
        // ends on the BYE's final answer.
        if ("BYE".equals(method)) {
            this.confirmed.put(req.getCallId(), Boolean.TRUE);
        }
        if ("CANCEL".equals(method)) {
            // the INVITE went out again with credentials: cancel that one
            final SipRequest invite = this.resent.remove(req.getTransaction().getId());
            if (invite != null) {
                req.setHeader("CSeq", invite.getCSeq() + " CANCEL");
                req.setTransaction(new sip.Transaction(invite.getTransaction().getId(), 5));
            }
        }
        this.framework.sendRequest(req, this);
    }

    /** Whether the framework answers a challenge to this request itself (framework 131073, 131077, 131078). */
    private boolean answersChallenge(final SipResponse response) {
        // Answers false when there is no original request, when setting 131073 is present and
        // false, or when 131077 is true. Otherwise it answers true, except for a 407 to a
        // non-INVITE while 131078 is true.
        final SipRequest sent = response.getRequest();
        if (sent == null || !(!this.framework.hasValue("framework", 131073) || this.framework.getBoolean("framework", 131073))
                || this.framework.getBoolean("framework", 131077)) {
            return false;
        }
        return response.getStatusCode() != 407 || "INVITE".equals(sent.getMethodName()) || !this.framework.getBoolean("framework", 131078);
    }

    /** Sends the request again with an answer to its 401/407; false when it cannot. */
    private boolean retryWithCredentials(final SipResponse response) {
        final SipRequest sent = response.getRequest();
        // Counts tries per Call-ID and CSeq method, so at most two challenges are answered for
        // that pair. The count clears on the next final answer of 200 or more that is not retried.
        final String key = response.getCallId() + "/" + response.getCSeqMethod();
        final int tries = this.authTries.containsKey(key) ? this.authTries.get(key) : 0;
        if (tries >= 2 || !this.answersChallenge(response)) {
            return false;
        }
        final String answer = core.CoreEnabler.digestAnswer(this.framework, sent, response, tries + 1);
        if (answer == null) {
            return false;
        }
        // The copy drops the transaction and Via so it goes out as a new transaction, with a CSeq
        // one above the sent request (5 INVITE becomes 6 INVITE). A 407 gets Proxy-Authorization
        // and a 401 gets Authorization.
        final SipRequest retry = sent.copy();
        retry.setTransaction(null);
        retry.removeHeader("Via");
        retry.setHeader("CSeq", (sent.getCSeq() + 1) + " " + sent.getMethodName());
        retry.setHeader(response.getStatusCode() == 407 ? "Proxy-Authorization" : "Authorization", answer);
        this.authTries.put(key, tries + 1);
        final sip.Transaction origin = response.getTransaction();
        // Keys the retry by the original transaction id, the one the enabler knows.
        this.resent.put(origin.getId(), retry);
        this.framework.sendRequest(retry, this, origin);
        return true;
    }

    @Override
    public void onResponse(final SipResponse response) {
        final int code = response.getStatusCode();
        // A challenge that is retried is hidden from the enabler; one that cannot be retried is
        // passed on like any other answer.
        if ((code == 401 || code == 407) && this.retryWithCredentials(response)) {
            return;
        }
        if (code >= 200) {
            this.authTries.remove(response.getCallId() + "/" + response.getCSeqMethod());
            if (response.getTransaction() != null) {
                this.resent.remove(response.getTransaction().getId());
            }
        }
        // Looks up the owner before track, because track may end the dialog and remove the owner;
        // a BYE's 200 would then find no enabler.
        final String enablerId = this.dialogs.get(response.getCallId());
        this.track(response);
        if (enablerId == null) {
            Logger.debug(TAG, "response for no enabler dropped: " + response);
            return;
        }
        this.deliver(enablerId, response);
        // Only entries marked FALSE by sendFromEnabler are dropped here; dialogs of INVITE or BYE
        // are left to track.
        if (!"INVITE".equals(response.getCSeqMethod()) && !"BYE".equals(response.getCSeqMethod()) && response.getStatusCode() >= 200
                && Boolean.FALSE.equals(this.confirmed.get(response.getCallId()))) {
            // a request outside any dialog (OPTIONS, MESSAGE ...) is done
            this.dialogs.remove(response.getCallId());
            this.confirmed.remove(response.getCallId());
        }
    }

    @Override
    public void onRequestFailed(final SipRequest request, final boolean timeout) {
        // Failures of ACK, or of requests with no owner, are dropped. Other failures become a
        // local 408 on timeout or a 503 otherwise, tracked like a real answer and then delivered;
        // an unconfirmed INVITE that times out thus ends its dialog.
        final String enablerId = this.dialogs.get(request.getCallId());
        if (enablerId == null || "ACK".equals(request.getMethodName())) {
            return;
        }
        final SipResponse res = request.createResponse(timeout ? 408 : 503);
        res.setTransaction(request.getTransaction());
        this.track(res);
        this.deliver(enablerId, res);
    }

    /** The dialogs of the enablers now, by Call-ID. */
    public Map<String, String> getDialogs() {
        // Returns a copy, so callers can iterate it while dialogs change.
        return new LinkedHashMap<String, String>(this.dialogs);
    }

    /** Drops the dialogs of an enabler that left the bus. */
    public void dropDialogs(final String enablerId) {
        // dialogs is a ConcurrentHashMap, so dialogEnded removing entries during this loop does
        // not break the iteration.
        for (final Iterator<Map.Entry<String, String>> it = this.dialogs.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<String, String> e = it.next();
            if (e.getValue().equals(enablerId)) {
                this.dialogEnded(e.getKey());
            }
        }
    }
}
