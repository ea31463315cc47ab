/*
 * Drives one registration per framework: start picks a fresh Call-ID and From tag, sendRegister
 * builds each REGISTER and keeps it as pending, and onResponse or onRequestFailed settle it. A 401
 * or 407 is answered by authorize with a higher CSeq, a 423 is retried with Min-Expires, and a 2xx
 * goes to onRegistered, which schedules refreshRegistration on the framework's core scheduler.
 * Call-ID, From tag and CSeq persist across refreshes, so the registrar sees one binding; start
 * and restart renew them. Outcomes reach the CoreListener as state notices, events and errors, and
 * the framework through onCoreRegistered, onCoreFailed and onCoreUnregistered.
 */
package core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import app.log2.Logger;
import app.sip.InviteRequest;
import app.uri.CallTarget;
import engine.ImsFramework;
import framework.EnablerError;
import framework.EnablerStore;
import framework.StatusNotice;
import imsapi.EnablerBase;
import m5.ContactHeader;
import p5.SipUri;
import recovery.RecoveryPolicy;
import security.SecurityHelper;
import sip.SipRequest;
import sip.SipMessage;
import sip.SipResponse;

/**
 * The core enabler "framework.core": registers the public identity with the registrar through
 * the P-CSCF (REGISTER of RFC 3261 section 10, digest authentication of RFC 2617/7616 with MD5),
 * refreshes the registration before it expires, unregisters on stop and answers OPTIONS.
 * States: 0 not registered, 1 registered, 2 registering, 3 unregistering.
 */
public class CoreEnabler extends EnablerBase {

    private static final String TAG = "CoreEnabler";

    /**
     * Shared by all instances to make digest cnonces.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Only attached to the framework here; others reach it through getRetryPolicy.
     */
    private final RecoveryPolicy retryPolicy = new RecoveryPolicy();

    /**
     * Each callback reads this once into a local, so a concurrent setListener(null) cannot cause a
     * call on null between the check and the call.
     */
    private volatile CoreListener listener;

    /**
     * Kept across refreshes; null until the first start, which is how refreshRegistration knows it
     * must start instead.
     */
    private String callId;

    /**
     * The same From tag goes on every REGISTER of this Call-ID.
     */
    private String fromTag;

    /**
     * Raised before every REGISTER, digest retries included, so each request of the Call-ID has a
     * higher CSeq; onResponse matches responses against it.
     */
    private long cseq;

    /**
     * Cached Contact URI; contact rebuilds it only when the local host or port changes.
     */
    private SipUri contactUri;

    /**
     * The expiry last requested; onRegistered falls back to it when the 2xx grants none.
     */
    private int expires;

    /**
     * Cleared by the task itself when it runs or by cancelRefresh.
     */
    private ScheduledFuture<?> refreshTask;

    /**
     * The REGISTER awaiting a final response, null when none; responses and failures for any other
     * request are ignored.
     */
    private SipRequest pending;

    /** Challenges answered for the pending REGISTER, to stop on a loop. */
    private int authAttempts;

    /** Min-Expires retries for the current registration, to stop on a loop. */
    private int intervalAttempts;

    /**
     * Counts every digest answer of this instance and is never reset; it gives the nc value, e.g.
     * the third answer sends nc=00000003.
     */
    private int nonceCount;

    /**
     * Set while re-registering an existing binding: onCoreRegistered is told it is a refresh, and
     * a failure is reported at level 1.
     */
    private boolean refreshing;

    /**
     * Set by fail and cleared on success, so the first success after a failure sends its OK event
     * at level 1.
     */
    private boolean failedBefore;

    /**
     * True while the wildcard REGISTER sent by start is outstanding; its final response, whatever
     * the code, leads to the real register.
     */
    private boolean clearing;

    /**
     * Use getInstance, which installs at most one core enabler per framework.
     */
    protected CoreEnabler(final ImsFramework framework) {
        super("framework.core", framework);
        this.retryPolicy.attach(framework);
    }

    /** The core enabler of a framework, installed on first use. */
    public static CoreEnabler getInstance(final ImsFramework framework) {
        // Locking the framework makes lookup and install one step, so two callers of getInstance
        // cannot both install a core enabler.
        synchronized (framework) {
            final EnablerBase existing = framework.getEnabler("framework.core");
            if (existing instanceof CoreEnabler) {
                return (CoreEnabler) existing;
            }
            final CoreEnabler core = new CoreEnabler(framework);
            framework.install(core);
            return core;
        }
    }

    public void setListener(final CoreListener listener) {
        this.listener = listener;
    }

    public RecoveryPolicy getRetryPolicy() {
        return this.retryPolicy;
    }

    public boolean isRegistering() {
        return this.getState() == 2;
    }

    /**
     * Equal states send no notice, so repeated calls are harmless; the notice carries the previous
     * and new states and the cause.
     */
    private void changeState(final int state, final EnablerError cause) {
        final int prev = this.getState();
        if (prev == state) {
            return;
        }
        this.setState(state);
        final CoreListener l = this.listener;
        if (l != null) {
            l.onNotice(new StatusNotice(this.getEnablerId(), null, prev, state, cause));
        }
    }

    private void event(final int level, final String type, final int status) {
        final CoreListener l = this.listener;
        if (l != null) {
            l.onReceiveEvent(new CoreEvent(level, type, status));
        }
    }

    private void error(final EnablerError error) {
        final CoreListener l = this.listener;
        if (l != null) {
            l.onReceiveError(error);
        }
    }

    // ------------------------------------------------------------ life cycle

    @Override
    public void start() {
        // A new Call-ID and From tag start a new registration; CSeq restarts at 0 so the first
        // REGISTER carries 1.
        this.callId = SipMessage.newToken() + "@" + this.framework.getLocalHost();
        this.fromTag = SipMessage.newToken();
        this.cseq = 0L;
        this.failedBefore = false;
        this.refreshing = false;
        this.changeState(2, null);
        this.framework.setIntProperty(ImsFramework.PROP_REGISTRATION_STATE, 2);
        // With framework.core 131073 set, all bindings of the identity are first removed with
        // Contact: * and Expires 0; onResponse sees clearing and then calls register.
        if (this.framework.getBoolean("framework.core", 131073)) {
            this.clearing = true;
            this.sendRegister(0, true);
        } else {
            this.register();
        }
    }

    /**
     * intervalAttempts is reset here, so the limit of three 423 retries applies to each register
     * call, not to each REGISTER sent.
     */
    private void register() {
        this.framework.setIntProperty(ImsFramework.PROP_REGISTRATION_STATE, 2);
        this.intervalAttempts = 0;
        // framework.core 65539 is the requested expiry, which a 423 also overwrites; zero or
        // negative falls back to 3600 s.
        int exp = this.framework.getInt("framework.core", 65539);
        if (exp <= 0) {
            exp = 3600;
        }
        this.framework.notifyHostRegistering();
        this.sendRegister(exp, false);
    }

    @Override
    public void stop() {
        this.cancelRefresh();
        // Only a registered or registering enabler sends an unregister; in any other state it goes
        // straight to 0. A registration in progress is replaced as pending, so its late response
        // no longer matches.
        if (this.getState() != 1 && this.getState() != 2) {
            this.changeState(0, null);
            return;
        }
        this.changeState(3, null);
        this.framework.setIntProperty(ImsFramework.PROP_REGISTRATION_STATE, 3);
        this.sendRegister(0, false);
    }

    @Override
    public void halt() {
        // Drops the registration locally without sending anything to the network.
        this.cancelRefresh();
        this.pending = null;
        this.changeState(0, null);
    }

    /** Registers again now (refresh, or after a network change). */
    public void refreshRegistration() {
        // During unregistration a refresh is ignored, so it cannot bring the binding back.
        if (this.getState() == 3) {
            return;
        }
        this.cancelRefresh();
        // No Call-ID means nothing has started, so a full start runs instead.
        if (this.callId == null) {
            this.start();
            return;
        }
        this.refreshing = true;
        this.changeState(2, null);
        this.register();
    }

    /** Registers again from a new Call-ID. */
    public void restart() {
        this.cancelRefresh();
        this.pending = null;
        this.start();
    }

    /** Cancels a registration in progress or a pending refresh; true when there was one. */
    public boolean cancelRegistration() {
        // Computed before the fields are cleared, so the result reports what was there on entry.
        final boolean had = this.pending != null || this.refreshTask != null;
        this.cancelRefresh();
        this.pending = null;
        // Only a registering enabler drops to 0; a registered one stays in 1 with its refresh
        // cancelled.
        if (this.getState() == 2) {
            this.changeState(0, null);
        }
        return had;
    }

    /**
     * cancel(false) lets a refresh that is already running finish.
     */
    private void cancelRefresh() {
        if (this.refreshTask != null) {
            this.refreshTask.cancel(false);
            this.refreshTask = null;
        }
    }

    // ------------------------------------------------------------ REGISTER

    private SipUri publicUid() {
        // Anything that is not a SipUri counts as no public identity.
        final CallTarget puid = this.framework.getTarget("framework.core", 327681);
        return puid instanceof SipUri ? (SipUri) puid : null;
    }

    private SipUri registrar(final SipUri puid) {
        final CallTarget domain = this.framework.getTarget("framework", 327681);
        if (domain instanceof SipUri) {
            return new SipUri(SipUri.SIP, null, ((SipUri) domain).getHost(), ((SipUri) domain).getPort());
        }
        return new SipUri(SipUri.SIP, null, puid.getHost(), -1);
    }

    private SipUri contact(final SipUri puid) {
        if (this.contactUri == null || !this.framework.getLocalHost().equals(this.contactUri.getHost())
                || this.framework.getLocalPort() != this.contactUri.getPort()) {
            // With framework 131091 set, the Contact user is a random token instead of the
            // identity's user part.
            final String user = this.framework.getBoolean("framework", 131091) ? SipMessage.newToken() : puid.getUser();
            final SipUri c = new SipUri(SipUri.SIP, user, this.framework.getLocalHost(), this.framework.getLocalPort());
            // UDP is the SIP default transport, so only other transports are named in the Contact.
            if (!"udp".equals(this.framework.getTransport())) {
                c.setParameter("transport", this.framework.getTransport());
            }
            this.contactUri = c;
        }
        return this.contactUri;
    }

    private void sendRegister(final int expiresValue, final boolean wildcard) {
        final SipUri puid = this.publicUid();
        // Without an identity nothing is sent and the registration fails with code -7.
        if (puid == null) {
            Logger.warn(TAG, "no public user identity (framework.core 327681)");
            this.fail(new EnablerError(this.getEnablerId(), -7), "GENERIC", -1);
            return;
        }
        final SipRequest req = new SipRequest(1, this.registrar(puid));
        final InviteRequest aor = new InviteRequest((String) null, puid);
        final InviteRequest from = new InviteRequest((String) null, puid);
        from.setParameter("tag", this.fromTag);
        req.setHeader("From", from.toString());
        req.setHeader("To", aor.toString());
        req.setHeader("Call-ID", this.callId);
        // Pre-increment: the first REGISTER after start carries CSeq 1.
        req.setHeader("CSeq", (++this.cseq) + " REGISTER");
        if (wildcard) {
            // A wildcard Contact must go with Expires 0 and no other Contact parameters.
            req.setHeader("Contact", "*");
            req.setHeader("Expires", "0");
        } else {
            final Map<String, String> params = new LinkedHashMap<String, String>();
            // framework.core 131075 chooses between an expires Contact parameter and a separate
            // Expires header; only one of them is sent.
            final boolean useExpiresHeader = this.framework.getBoolean("framework.core", 131075);
            if (!useExpiresHeader) {
                params.put("expires", String.valueOf(expiresValue));
            }
            // reg-id and +sip.instance are added only when framework 131084 is set and 131086 is
            // not; 131084 alone also adds outbound to Supported below.
            if (this.framework.getBoolean("framework", 131084) && !this.framework.getBoolean("framework", 131086)) {
                params.put("reg-id", "1");
                params.put("+sip.instance", "\"<urn:uuid:" + this.instanceId() + ">\"");
            }
            final EnablerStore store = this.framework.getEnablerStore();
            final String tags = store == null ? null : store.getDisplayNames();
            if (tags != null) {
                // Each ;-separated entry of the store's display names becomes a Contact parameter,
                // e.g. "a=1;b" gives a with value 1 and b with no value; blank entries are skipped
                // and a repeated name keeps the last value.
                for (final String tag : tags.split(";")) {
                    final int eq = tag.indexOf('=');
                    if (tag.trim().length() > 0) {
                        params.put(eq < 0 ? tag.trim() : tag.substring(0, eq).trim(), eq < 0 ? null : tag.substring(eq + 1).trim());
                    }
                }
            }
            req.setHeader("Contact", new ContactHeader(this.contact(puid), params).toString());
            if (useExpiresHeader) {
                req.setHeader("Expires", String.valueOf(expiresValue));
            }
            // Allow is added only when framework.core 131074 is set and the store knows its
            // methods.
            if (this.framework.getBoolean("framework.core", 131074) && store != null && store.getSipMethods() != null) {
                req.setHeader("Allow", store.getSipMethods().toString());
            }
            if (this.framework.getBoolean("framework", 131084)) {
                req.setHeader("Supported", "path, outbound");
            } else {
                req.setHeader("Supported", "path");
            }
        }
        // Reset per REGISTER, and pending and expires are set before sendRequest so onResponse can
        // match and use them.
        this.authAttempts = 0;
        this.pending = req;
        this.expires = expiresValue;
        this.framework.sendRequest(req, this);
    }

    private String instanceId() {
        // A configured instance id shorter than 8 characters is ignored; the fallback is a
        // name-based UUID of the identity's text, so it stays the same across restarts for one
        // identity.
        String uuid = this.framework.getString("framework.core", 196618);
        if (uuid == null || uuid.length() < 8) {
            uuid = java.util.UUID.nameUUIDFromBytes(String.valueOf(this.publicUid()).getBytes(StandardCharsets.UTF_8)).toString();
        }
        return uuid;
    }

    /**
     * Settles the pending REGISTER: challenge answer, 423 retry, end of clearing, end of
     * unregistration, success or failure, in that order.
     */
    @Override
    public void onResponse(final SipResponse res) {
        final SipRequest req = this.pending;
        // Only a response with the pending Call-ID and CSeq counts, so responses to replaced
        // requests fall out here.
        if (req == null || !req.getCallId().equals(res.getCallId()) || req.getCSeq() != res.getCSeq()) {
            return;
        }
        final int code = res.getStatusCode();
        // Provisional responses are ignored and the request stays pending.
        if (code < 200) {
            return;
        }
        // Authentication is on unless framework 131073 is present and false.
        final boolean authEnabled = !this.framework.hasValue("framework", 131073) || this.framework.getBoolean("framework", 131073);
        // At most two challenges are answered per REGISTER; a third 401 or 407, or one authorize
        // cannot answer, falls through and fails as REJECTED with its code.
        if ((code == 401 || code == 407) && this.authAttempts < 2 && authEnabled) {
            final SipRequest retry = this.authorize(req, res);
            if (retry != null) {
                this.authAttempts++;
                this.pending = retry;
                this.framework.sendRequest(retry, this);
                return;
            }
        }
        // On 423 the REGISTER is sent again with the server's Min-Expires, which is also stored as
        // the configured expiry; e.g. Min-Expires 7200 makes the next REGISTER ask for 7200 s.
        // This happens at most three times per register call, and a missing or unreadable value
        // fails as REJECTED.
        if (code == 423) {
            final String min = res.getHeader("Min-Expires");
            if (min != null && this.intervalAttempts < 3) {
                try {
                    final int m = Integer.parseInt(min.trim());
                    this.intervalAttempts++;
                    this.framework.setInt("framework.core", 65539, m);
                    this.sendRegister(m, false);
                    return;
                } catch (final NumberFormatException e) {
                    Logger.warn(TAG, "bad Min-Expires: " + min);
                }
            }
        }
        this.pending = null;
        if (this.clearing) {
            this.clearing = false;
            this.register();
            return;
        }
        // Any final response to the unregister, success or not, ends in state 0.
        if (this.getState() == 3) {
            this.changeState(0, null);
            this.framework.setIntProperty(ImsFramework.PROP_REGISTRATION_STATE, 0);
            this.framework.onCoreUnregistered();
            return;
        }
        if (code >= 200 && code < 300) {
            this.onRegistered(res);
        } else {
            this.fail(new EnablerError(this.getEnablerId(), -1, res), "REJECTED", code);
        }
    }

    /**
     * The granted time is the expires of the response's Contact that matches this Contact by host,
     * port and user; String.valueOf makes two null users compare equal.
     */
    private void onRegistered(final SipResponse res) {
        int granted = -1;
        for (final String value : res.getHeaders("Contact")) {
            try {
                final ContactHeader c = ContactHeader.parse(value);
                if (c.getUri() instanceof SipUri && this.contactUri != null) {
                    final SipUri u = (SipUri) c.getUri();
                    if (this.contactUri.getHost().equalsIgnoreCase(u.getHost()) && this.contactUri.getPort() == u.getPort()
                            && String.valueOf(this.contactUri.getUser()).equals(String.valueOf(u.getUser()))) {
                        granted = c.getExpires();
                    }
                }
            } catch (final RuntimeException e) {
                Logger.debug(TAG, "unreadable Contact in 200: " + value);
            }
        }
        // Falls back to the Expires header, then to the requested expiry, then to 3600 s.
        if (granted < 0 && res.getHeader("Expires") != null) {
            try {
                granted = Integer.parseInt(res.getHeader("Expires").trim());
            } catch (final NumberFormatException e) {
                granted = -1;
            }
        }
        if (granted <= 0) {
            granted = this.expires > 0 ? this.expires : 3600;
        }
        Logger.info(TAG, "registered " + this.contactUri + " for " + granted + " s");
        // Both flags are read before being cleared, so this success is reported as a refresh or a
        // recovery once.
        final boolean again = this.refreshing;
        final boolean recovered = this.failedBefore;
        this.refreshing = false;
        this.failedBefore = false;
        this.changeState(1, null);
        // A clone is published, so holders of the property do not share the cached Contact object.
        this.framework.setProperty(ImsFramework.PROP_REGISTERED_URI, this.contactUri.clone());
        if (recovered) {
            this.event(1, "OK", res.getStatusCode());
        } else {
            this.event(0, "OK", res.getStatusCode());
        }
        this.framework.onCoreRegistered(again);
        // Long grants refresh 600 s before expiry, others at half; e.g. 3600 refreshes after 3000
        // s, 600 after 300 s, 1 after 1 s, never after 0.
        final long refresh = granted > 1200 ? granted - 600 : Math.max(granted / 2, 1);
        this.refreshTask = this.framework.scheduleCore(new Runnable() {
            @Override
            public void run() {
                // Cleared first so the cancelRefresh inside refreshRegistration does not cancel
                // this running task.
                CoreEnabler.this.refreshTask = null;
                CoreEnabler.this.refreshRegistration();
            }
        }, refresh * 1000L);
    }

    /**
     * A failed refresh is reported at level 1 and a failed first registration at level 0;
     * failedBefore makes the next success a recovery.
     */
    private void fail(final EnablerError error, final String type, final int status) {
        this.pending = null;
        final boolean wasUp = this.refreshing;
        this.refreshing = false;
        this.failedBefore = true;
        this.cancelRefresh();
        this.changeState(0, error);
        Logger.info(TAG, "registration failed: " + error);
        this.event(wasUp ? 1 : 0, type, status);
        this.error(error);
        this.framework.onCoreFailed(error);
    }

    @Override
    public void onRequestFailed(final SipRequest request, final boolean timeout) {
        // Compared by identity, so a failure of a request that pending no longer holds is ignored.
        if (request != this.pending) {
            return;
        }
        // A transport failure during unregistration still counts as unregistered, without an
        // error.
        if (this.getState() == 3) {
            this.pending = null;
            this.changeState(0, null);
            this.framework.onCoreUnregistered();
            return;
        }
        if (this.clearing) {
            this.clearing = false;
        }
        // A timeout fails with -4 and TXN_TIMEOUT, other transport failures with -2 and
        // NETWORK_IO.
        this.fail(new EnablerError(this.getEnablerId(), timeout ? -4 : -2), timeout ? "TXN_TIMEOUT" : "NETWORK_IO", -1);
    }

    // ------------------------------------------------------------ digest

    /** A copy of the request with an answer to the challenge, or null when it cannot answer. */
    private SipRequest authorize(final SipRequest req, final SipResponse res) {
        final String answer = digestAnswer(this.framework, req, res, ++this.nonceCount);
        if (answer == null) {
            return null;
        }
        // The copy drops its transaction and Via, so the framework sends it as a new transaction,
        // and its CSeq goes up by one.
        final SipRequest retry = req.copy();
        retry.setTransaction(null);
        retry.removeHeader("Via");
        retry.setHeader("CSeq", (++this.cseq) + " REGISTER");
        retry.setHeader(res.getStatusCode() == 407 ? "Proxy-Authorization" : "Authorization", answer);
        return retry;
    }

    /**
     * The Authorization (or Proxy-Authorization) value that answers the Digest challenge of a
     * 401 or 407 to a request, with the private identity and digest password of the framework;
     * null when the challenge is not Digest MD5 or there are no credentials.
     */
    public static String digestAnswer(final ImsFramework framework, final SipRequest req, final SipResponse res, final int nc) {
        // A 407 is answered from Proxy-Authenticate into Proxy-Authorization, anything else from
        // WWW-Authenticate into Authorization.
        final boolean proxy = res.getStatusCode() == 407;
        final String challenge = res.getHeader(proxy ? "Proxy-Authenticate" : "WWW-Authenticate");
        if (challenge == null || !challenge.trim().regionMatches(true, 0, "Digest", 0, 6)) {
            return null;
        }
        final Map<String, String> p = parseChallenge(challenge.trim().substring(6));
        final String algorithm = p.get("algorithm");
        // A missing algorithm means MD5; any other, such as AKAv1-MD5, is refused.
        if (algorithm != null && !"MD5".equalsIgnoreCase(algorithm)) {
            Logger.warn(TAG, "unsupported digest algorithm " + algorithm);
            return null;
        }
        final SecurityHelper credentials = framework.getCredentials();
        // The credentials' private identity and digest password come first; an empty identity or a
        // null password falls back to framework 196615 and beagle 1245186.
        String user = credentials == null ? null : credentials.getPrid();
        if (user == null || user.length() == 0) {
            user = framework.getString("framework", 196615);
        }
        String password = credentials == null ? null : credentials.getDigestPassword();
        if (password == null) {
            password = framework.getString("beagle", 1245186);
        }
        if (user == null || password == null) {
            Logger.warn(TAG, "no credentials for the challenge");
            return null;
        }
        final String realm = p.get("realm") == null ? "" : p.get("realm");
        final String nonce = p.get("nonce") == null ? "" : p.get("nonce");
        final String uri = req.getRequestUri().toString();
        // HA1 is MD5 of user:realm:password and HA2 MD5 of method:uri with the Request-URI as
        // sent; no body hash is taken since only qop=auth is ever answered.
        final String ha1 = md5(user + ":" + realm + ":" + password);
        final String ha2 = md5(req.getMethodName() + ":" + uri);
        final String qops = p.get("qop");
        final StringBuilder auth = new StringBuilder("Digest username=\"").append(user).append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append('"');
        // A qop value containing auth selects qop=auth with a random cnonce and nc as eight hex
        // digits, response = MD5(HA1:nonce:nc:cnonce:auth:HA2); without qop the form
        // MD5(HA1:nonce:HA2) is used.
        if (qops != null && qops.toLowerCase().contains("auth")) {
            final String cnonce = Long.toHexString(RANDOM.nextLong());
            final String count = String.format("%08x", nc);
            auth.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + count + ":" + cnonce + ":auth:" + ha2))
                    .append("\", algorithm=MD5, cnonce=\"").append(cnonce).append("\", qop=auth, nc=").append(count);
        } else {
            auth.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append("\", algorithm=MD5");
        }
        // The opaque value is returned to the server unchanged.
        if (p.get("opaque") != null) {
            auth.append(", opaque=\"").append(p.get("opaque")).append('"');
        }
        return auth.toString();
    }

    /**
     * Splits the list with SipMessage.splitList, lower-cases names and strips one pair of
     * surrounding quotes; entries without = are dropped. E.g. realm="ims", qop="auth" gives realm
     * ims and qop auth.
     */
    static Map<String, String> parseChallenge(final String params) {
        final Map<String, String> out = new LinkedHashMap<String, String>();
        final List<String> parts = SipMessage.splitList(params);
        for (final String part : parts) {
            final int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String v = part.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                v = v.substring(1, v.length() - 1);
            }
            out.put(part.substring(0, eq).trim().toLowerCase(), v);
        }
        return out;
    }

    /**
     * Lower-case hex, two digits per byte so leading zeros stay; MD5 is a required algorithm on
     * Java platforms, so the exception branch only guards the checked exception.
     */
    static String md5(final String text) {
        try {
            final byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder(32);
            for (final byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------ requests from the network

    @Override
    public boolean onRequest(final SipRequest request) {
        // An OPTIONS outside a dialog gets 200 with Allow when the methods are known, a reg-event
        // NOTIFY gets 200 without its body being read, and anything else returns false as
        // unhandled here; String.valueOf lets a missing Event header compare safely.
        final String method = request.getMethodName();
        if ("OPTIONS".equals(method) && request.isInitial()) {
            final SipResponse ok = request.createResponse(200);
            final EnablerStore store = this.framework.getEnablerStore();
            if (store != null && store.getSipMethods() != null) {
                ok.setHeader("Allow", store.getSipMethods().toString());
            }
            this.send(ok);
            return true;
        }
        if ("NOTIFY".equals(method) && "reg".equalsIgnoreCase(String.valueOf(request.getHeader("Event")).trim())) {
            this.send(request.createResponse(200));
            return true;
        }
        return false;
    }

    private void send(final SipResponse res) {
        this.framework.sendResponse(res);
    }
}
