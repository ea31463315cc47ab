/*
 * Drives one SIP call dialog on top of an InviteSession, which calls back into it as its listener.
 * Each dialog event becomes SDP work in the ActiveCall negotiator, audio actions on the
 * AudioEngine, and notifications to a CallSessionListener and an optional AbstractSessionListener.
 * An outgoing call starts with startInvite; an incoming one is built by the request-taking
 * constructor and then accepted or rejected, after which provisional, final, update, INFO and stop
 * events arrive through the listener methods. The state these paths share (hold state, early-media
 * state, recovery flags and seven timer slots) is mostly read and changed under this object's
 * lock. Recovery after connectivity loss runs through retryRecovery, recoverSession and a
 * randomized retry timer, and ends in an update request, a deferred accept or a stop.
 */
package app.media;

import app.callback.AppIoException;
import a9.Logger;
import f5.InviteSession;
import f5.SessionEvent;
import h5.PuidLoadException;
import h5.SipException;
import i5.MessageBody;
import i5.PbxInfoBody;
import i5.SdpBody;
import k5.SdpOrigin;
import app.sdp.SessionDescription;
import app.sip.InviteRequest;
import sip.SipRequest;
import sip.SipMessage;
import sip.SipResponse;
import m5.ContactHeader;
import p5.SipUri;
import r5.LoggerFactory;
import app.config.CallConfigStore;
import app.contacts.ContactsAccessChecker;
import framework.DialogStateNotice;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimerTask;

/**
 * Most listener callbacks and public commands are synchronized on this instance; the recovery and
 * cancel timer tasks take the same lock before touching session state.
 */
public class CallSession implements InviteSession.Listener {
    /**
     * Call-level observer; the notify helpers log a warning and drop the event when it is unset.
     */
    private CallSessionListener listener;
    /**
     * Written by onDisconnected, which is not synchronized, and cleared at the start of
     * recoverSession; while true, acceptSession and acceptWithoutMicrophone only record
     * acceptPending.
     */
    private volatile boolean disconnected = false;
    /**
     * Starts at -1 so the first setCallState call differs from it and dispatches a
     * DialogStateNotice.
     */
    private int callState = -1;
    /**
     * Set only by the request-taking constructor, so it stays null for outgoing calls.
     */
    private SipRequest initialRequest = null;
    /**
     * Progress of early media on an outgoing call: 0 nothing, 2 local ring-back tone playing, 3
     * remote early media started. onStarting advances it and startRemoteMedia resets it to 0 on
     * the final response; state 1 is only logged as unsupported.
     */
    private int earlyMediaState = 0;
    /**
     * True while media runs on a provisional answer; computeRoute reads it, except in PBX spec
     * mode where it is ignored.
     */
    private boolean earlyMedia = false;
    private boolean mute = false;
    /**
     * Our own hold request, encoded as HoldState.holdStateName shows: 0 OFF, 1 ON, 2 PEND_OFF, 3
     * PEND_ON. A request moves OFF to PEND_ON or ON to PEND_OFF; the answer, an INFO response, a
     * stop or a crossing offer from the peer settles it back to OFF or ON.
     */
    private int holdState = 0;
    /**
     * Whether the peer has put us on hold, taken from the direction in its SDP; independent of
     * holdState.
     */
    private boolean onHold = false;
    /**
     * Set when a special-dial-tone INFO is answered from the stored tone source; while true the
     * re-order tone callback is suppressed, and onLazyNegotiate clears it.
     */
    private boolean pendingTransfer = false;
    private boolean specialDialTonePending = false;
    /**
     * True while one recovery attempt runs: set by retryRecovery and cleared by the update answer
     * or failure, a deferred accept, or the recovery timer.
     */
    private boolean recovering = false;
    /**
     * Records that another recovery request arrived mid-attempt; the next answer or failure then
     * schedules a new attempt instead of finishing this one.
     */
    private boolean retryRecovery = false;
    /**
     * An accept requested during recovery or disconnection; replayed once the recovery update
     * succeeds or recovery finds no update is needed.
     */
    private boolean acceptPending = false;
    /**
     * Set when recovery decides the call cannot continue (network info changed, outgoing call
     * still in invite state 0, 2 or 3, or media listener not ready); terminateCall stops the
     * session when it is set.
     */
    private boolean stopPending = false;
    /**
     * When set, the next special-dial-tone INFO sends its user part back in an INFO and starts a
     * pending transfer.
     */
    private SipUri localToneSource = null;
    /**
     * Snapshot taken in the constructor; isNetworkChanged compares later readings against it.
     */
    private String networkInfo = null;
    /**
     * Optional hook that can take over media handling for this call; read through the synchronized
     * getMediaListener.
     */
    private AbstractSessionListener mediaListener = null;
    /**
     * When set, handleHoldResponse finishes a failed unhold as if it had succeeded; cleared after
     * each hold answer.
     */
    private boolean transferCancelFailureIgnored = false;
    /**
     * Changes hold signalling: held offers use a wildcard connection and direction 1 instead of
     * the configured inactive one, and computeRoute keeps send mode 1 while holding.
     */
    private boolean transHoldSpbx = false;
    /**
     * One slot per timer type 0 to 6 (names in TimerType); a non-null slot means that timer is
     * scheduled. Each task empties its own slot when it fires, and cancelTimer empties it on
     * cancel.
     */
    private TimerTask[] timers = new TimerTask[7];
    /**
     * Cleared only by the incoming-call constructor; picks the retry back-off ranges and whether a
     * stopped early call is reported as a start failure.
     */
    private boolean outgoing = true;
    private final InviteSession inviteSession;
    /**
     * SDP offer/answer state for this call; also supplies the local RTP port, remote address and
     * crypto that buildMediaParams uses.
     */
    private ActiveCall negotiator;
    private final SessionManager2 profile;
    private static final Logger log = LoggerFactory.getLogger(CallSession.class);
    /**
     * Shared by all sessions for port picks and retry jitter.
     */
    private static Random random = new Random();
    /**
     * Port most recently opened by any session; nextRtpPort steps past it so consecutive calls do
     * not reuse the port just taken.
     */
    private static int lastRtpPort = -1;

    /**
     * Registers this object as the invite session's listener first, so events raised during setup
     * reach it; then snapshots network info and builds the negotiator with the spec mode, config
     * and current local address.
     */
    public CallSession(SessionManager2 profile, InviteSession isession) {
        this.profile = profile;
        this.inviteSession = isession;
        this.inviteSession.setListener(this);
        this.networkInfo = getNetworkInfo();
        this.negotiator = new ActiveCall(getSpecMode(), profile.getConfig(), profile.getLocalAddress(), this.networkInfo, this);
        log.debug("creating call session,isession=[" + isession + "],netinfo=[" + this.networkInfo + "]");
        CallConfigStore config = profile.getConfig();
        // Session timer and refresh timer values come from config; the refresh timers are skipped
        // for the one spec mode the check below selects.
        this.inviteSession.setSessionTimer(config.getInt(65539));
        if (ContactsAccessChecker.isDocomoPbm(getSpecMode())) {
            log.debug("skip to setup session-refresher for docomo-pbm mode");
        } else {
            this.inviteSession.setRefreshTimers(config.getInt(65540), config.getInt(65542), config.getInt(65543));
        }
    }

    /**
     * Builds an incoming session: marks it not outgoing, stores the INVITE and hands its SDP body,
     * if any, to the negotiator as the remote SDP.
     */
    public CallSession(SessionManager2 profile, InviteSession isession, SipRequest req) throws SipException {
        this(profile, isession);
        this.outgoing = false;
        this.initialRequest = req;
        this.inviteSession.setInitialRequest(req);
        try {
            SdpBody body = (SdpBody) req.getBody();
            if (body != null) {
                this.negotiator.setRemoteSdp(body);
            }
        } catch (RuntimeException e) {
            log.warn("unexpected SDP", e);
            throw e;
        }
    }

    /**
     * Decides whether an in-dialog request changes the media or only refreshes the session. With
     * SDP it compares origins: true when either origin is missing or isUpdated reports a change,
     * so an origin identical to ours counts as a refresh. The pending session is preferred over
     * the committed one as the baseline.
     */
    private boolean isSdpChanged(SipRequest req) {
        if (hasSdp(req)) {
            MediaSession current = this.negotiator.getPending();
            if (current == null) {
                current = this.negotiator.getCurrent();
            }
            SdpOrigin origin = current.getOrigin();
            if (origin == null) {
                return true;
            }
            SdpOrigin neworigin = ((SdpBody) req.getBody()).getSessionDescription().getOrigin();
            if (neworigin == null) {
                return true;
            }
            boolean updated = origin.isUpdated(neworigin);
            log.debug("sdp origin: [" + origin + "]->[" + neworigin + "], updated=[" + updated + "]");
            return updated;
        } else if (req.getContentLength() != 0 || req.getMethod() != 2) {
            return false;
        } else {
            log.debug("Re-INV w/o SDP found. updated=[true]");
            return true;
        }
    }

    private boolean isTimerRunning(int type) {
        return this.timers[type] != null;
    }

    /**
     * Sent ACKs need no session work; onSendingRequest routes method 3 here.
     */
    private void handleAck(SipRequest req) {
    }

    /**
     * Settles a pending hold change from the status code of its answer. It acts only in PEND_ON or
     * PEND_OFF and only on final codes: 2xx completes the change, any other class rolls it back.
     * Example: 200 in PEND_ON gives ON and onHoldingDone; 488 in PEND_OFF gives ON again and
     * onUnholdingFailed, unless transferCancelFailureIgnored turns it into OFF.
     * handleUpdateFailure passes 500 to force the rollback path.
     */
    private void handleHoldResponse(int scode) {
        // Integer division gives the status class, e.g. 183 gives 1, 200 gives 2, 491 gives 4.
        int stype = scode / 100;
        log.info("updateNormalHold : isPendingTransferCancelFailureIgnored = [" + this.transferCancelFailureIgnored + "]");
        // Provisional answers (class 1) leave the pending state for the final one.
        if (HoldState.isHoldActive(this.holdState) && stype != 1) {
            if (stype == 2) {
                if (this.holdState == 3) {
                    log.info("turn on hold mode");
                    this.holdState = 1;
                    CallSessionListener listener = getListener();
                    if (listener != null) {
                        listener.onHoldingDone();
                    }
                    MediaSession activeMedia = this.negotiator.getActive();
                    // With secure media the stream is rebuilt from the active session when its
                    // state is 1 or 2, so the engine gets the crypto that buildMediaParams
                    // attaches.
                    if (this.negotiator.isSecure() && (2 == activeMedia.getState() || 1 == activeMedia.getState())) {
                        getMedia().updateStream(buildMediaParams(activeMedia));
                    }
                } else {
                    log.info("turn off hold mode");
                    this.holdState = 0;
                    // Leaving hold with secure media rebuilds the stream whatever the active state
                    // is.
                    if (this.negotiator.isSecure()) {
                        MediaSession activeMedia2 = this.negotiator.getActive();
                        getMedia().updateStream(buildMediaParams(activeMedia2));
                    }
                    CallSessionListener listener2 = getListener();
                    if (listener2 != null) {
                        listener2.onUnholdingDone();
                    }
                }
                // Recomputed after holdState changes because computeRoute depends on isHolding().
                getMedia().setSendMode(computeRoute());
                // The ignore flag covers a single answer and is cleared on both outcomes.
                this.transferCancelFailureIgnored = false;
                return;
            }
            log.warn("failed to update on-hold state. roll-back");
            // Rollback of a failed hold: PEND_ON returns to OFF.
            if (this.holdState == 3) {
                this.holdState = 0;
                CallSessionListener listener3 = getListener();
                if (listener3 != null) {
                    listener3.onHoldingFailed();
                }
            } else if (this.transferCancelFailureIgnored) {
                log.info("turn off hold mode (smart-pbx unhold error ignored)");
                this.holdState = 0;
                if (this.negotiator.isSecure()) {
                    MediaSession activeMedia3 = this.negotiator.getActive();
                    getMedia().updateStream(buildMediaParams(activeMedia3));
                }
                CallSessionListener listener4 = getListener();
                if (listener4 != null) {
                    listener4.onUnholdingDone();
                }
                getMedia().setSendMode(computeRoute());
            } else {
                // Otherwise a failed unhold leaves the call held (ON).
                this.holdState = 1;
                CallSessionListener listener5 = getListener();
                if (listener5 != null) {
                    listener5.onUnholdingFailed();
                }
            }
            this.transferCancelFailureIgnored = false;
        }
    }

    /**
     * Initial method 2 requests carry header 201719854 set to a ContactHeader for the local
     * contact, plus feature tags; in-dialog requests and method 10 requests get only the contact.
     */
    private void addInviteHeaders(SipRequest request) {
        request.setHeader(201719854, new ContactHeader(createLocalContact()));
        addContactFeatures(request);
    }

    private void addRequestHeaders(SipRequest request) {
        request.setHeader(201719854, new ContactHeader(createLocalContact()));
    }

    private void addMessageHeaders(SipRequest req) {
        req.setHeader(201719854, new ContactHeader(createLocalContact()));
    }

    /**
     * The notify helpers log, then forward to the listener; a missing listener is logged and the
     * event is dropped.
     */
    private void notifyRejected(CallReply ev) {
        log.info("onSessionRejected: ev=[" + ev + "]");
        if (this.listener == null) {
            log.warn("session user is null");
        } else {
            this.listener.onSessionRejected(ev);
        }
    }

    private void notifyStartFailed(CallReply ev) {
        log.info("onSessionStartFailed: ev=[" + ev + "]");
        if (this.listener == null) {
            log.warn("session user is null");
        } else {
            this.listener.onSessionStartFailed(ev);
        }
    }

    /**
     * Adds feature tags only in feature-tag spec mode. The profile's tag string is split on ';'
     * and each token becomes a parameter on the contact URI: 'a=1;b' gives a with value 1 and b
     * with an empty value. A token whose '=' comes first, such as '=x', is added whole with an
     * empty value. The same string prefixed with '*;' goes into header 235077634, and the
     * preferred service, when configured, into header 201457756.
     */
    private void addContactFeatures(SipRequest request) {
        if (!ContactsAccessChecker.isFeatureTagMode(getSpecMode())) {
            return;
        }
        String features = this.profile.getFeatureTags();
        if (features != null) {
            // Header 235274253 is read as a ContactHeader; when it is absent an empty one is
            // created and set on the request so the loop below has a contact to work on.
            ContactHeader contact = (ContactHeader) request.getHeader(235274253);
            if (contact == null) {
                log.info("no contact header found. set feature tags only.");
                contact = new ContactHeader(null, null);
                request.setHeader(235274253, contact);
            }
            InviteRequest contactURI = contact.getAddress();
            StringTokenizer st = new StringTokenizer(features, ";");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                int pos = token.indexOf("=");
                if (pos > 0) {
                    String fname = token.substring(0, pos);
                    String fvalue = token.substring(pos + 1);
                    log.debug("onSendingInitialInvite: fname=[" + fname + "], fvalue=[" + fvalue + "]");
                    contactURI.setParameter(fname, fvalue, false);
                } else {
                    log.debug("onSendingInitialInvite: token=[" + token + "]");
                    contactURI.setParameter(token, "");
                }
            }
        }
        if (features != null) {
            // A failure to add either extra header is logged and the request still goes out.
            try {
                request.addHeader(235077634, "*;" + features);
            } catch (PuidLoadException e) {
                log.warn("failed to add Accept-Contact header", e);
            }
        }
        String prefServices = this.profile.getPreferredService();
        if (prefServices != null) {
            try {
                request.addHeader(201457756, prefServices);
            } catch (PuidLoadException e2) {
                log.warn("failed to add P-Preferred-Service header", e2);
            }
        }
    }

    /**
     * Reports the established call before publishing call state 3.
     */
    private void notifyEstablished() {
        if (this.listener == null) {
            log.warn("session user is null");
        } else {
            this.listener.onSessionStarted();
        }
        setCallState(3);
    }

    /**
     * Puts the same contact-URI feature tags as addContactFeatures on a response; responses get no
     * extra headers.
     */
    private void applyContactFeatures(SipResponse res) {
        if (!ContactsAccessChecker.isFeatureTagMode(getSpecMode())) {
            return;
        }
        String features = this.profile.getFeatureTags();
        if (features != null) {
            ContactHeader contact = (ContactHeader) res.getHeader(235274253);
            if (contact == null) {
                log.info("no contact header found. set feature tags only.");
                contact = new ContactHeader(null, null);
                res.setHeader(235274253, contact);
            }
            InviteRequest contactURI = contact.getAddress();
            StringTokenizer st = new StringTokenizer(features, ";");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                int pos = token.indexOf("=");
                if (pos > 0) {
                    String fname = token.substring(0, pos);
                    String fvalue = token.substring(pos + 1);
                    log.debug("onSendingInitialInvite: fname=[" + fname + "], fvalue=[" + fvalue + "]");
                    contactURI.setParameter(fname, fvalue, false);
                } else {
                    log.debug("onSendingInitialInvite: token=[" + token + "]");
                    contactURI.setParameter(token, "");
                }
            }
        }
    }

    private void notifyStarting(CallReply ev) {
        log.info("onSessionStarting: ev=[" + ev + "]");
        if (this.listener == null) {
            log.warn("session user is null");
        } else {
            this.listener.onSessionStarting(ev);
        }
    }

    private void notifyStopped(CallReply ev) {
        if (this.listener == null) {
            log.warn("session user is null");
        } else {
            this.listener.onSessionStopped(ev);
        }
    }

    /**
     * Auto-reject path: silences local tones, then rejects with 408 in PBX spec mode, otherwise
     * with the code from config 65554 (480 when that is below 300).
     */
    private synchronized void autoRejectSession() throws IOException {
        log.info("auto reject session");
        getMedia().stopLocalTones();
        if (ContactsAccessChecker.isPbxMode(getSpecMode())) {
            sendRejectCode(408);
        } else {
            sendRejectCode(getConfiguredCode(65554, 480));
        }
    }

    /**
     * Cancels slots 0 to 6; cancelTimer skips empty ones.
     */
    private void cancelAllTimers() {
        for (int type = 0; type < 7; type++) {
            cancelTimer(type);
        }
    }

    /**
     * Cancels through the profile's scheduler and empties the slot so isTimerRunning reads false
     * and a later schedule creates a new task.
     */
    private void cancelTimer(int type) {
        if (this.timers[type] != null) {
            log.info("cancel timer. type=[" + TimerType.timerName(type) + "]");
            this.profile.cancelTask(this.timers[type]);
            if (1 == type) {
                ((CancelTimerTask) this.timers[type]).detachOwner();
            }
            this.timers[type] = null;
        }
    }

    /**
     * Builds our answer to the stored remote SDP on the given port; the listener is told first
     * that SDP is being created.
     */
    private MediaSession createLocalMedia(int localRtpPort, int networkType) {
        if (this.listener != null) {
            this.listener.onCreatingSdp();
        }
        return this.negotiator.createAnswer(localRtpPort, networkType);
    }

    /**
     * Builds a new local offer on the given port, telling the listener first.
     */
    private MediaSession createRemoteMedia(int localRtpPort, int networkType) {
        if (this.listener != null) {
            this.listener.onCreatingSdp();
        }
        return this.negotiator.createOffer(localRtpPort, networkType);
    }

    /**
     * Handles a direction change between states 0 and 1 (logged as sendrecv and sendonly): 0 to 1
     * marks us held and calls onHeld(true), 1 to 0 clears it and calls onUnheld. Any other pair
     * returns false, which the caller logs as unsupported.
     */
    private boolean applyHoldTransition(MediaSession currentMedia, MediaSession newMedia) {
        int currentState = currentMedia.getState();
        int newState = newMedia.getState();
        if (currentState == 0 && newState == 1) {
            setOnHold(true);
            log.info("on-hold set (sendrecv -> sendonly). c=[" + newMedia.getSessionDescription().getConnection() + "]");
            if (this.listener == null) {
                log.warn("session user is null");
            } else {
                this.listener.onHeld(true);
            }
            return true;
        } else if (currentState == 1 && newState == 0) {
            setOnHold(false);
            log.info("on-hold released (sendonly -> sendrecv). c=[" + newMedia.getSessionDescription().getConnection() + "]");
            if (this.listener == null) {
                log.warn("session user is null");
            } else {
                this.listener.onUnheld();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens an RTP socket on the engine, walking the configured port range. The first try comes
     * from pickRtpPort; after each IOException nextRtpPort gives the next candidate, and the
     * search throws when the candidate is back at the first port (or one above it) or after 10
     * tries. Example with range 10000 to 10006, RTCP on, first try 10002 and lastRtpPort
     * elsewhere: 10002 and 10004 fail, 10006 is skipped as max with RTCP, 10000 fails, and the
     * next candidate 10002 ends the search.
     */
    private synchronized int openRtpPort(SessionManager2 manager, boolean sharePort) throws IOException {
        CallConfigStore config = manager.getConfig();
        // All audio settings are read once, before the loop, so every attempt uses the same
        // values.
        boolean useRtcp = config.getBoolean(131075);
        log.debug("useRtcp=[" + useRtcp + "]");
        InetAddress localAddr = manager.getLocalAddress();
        int rangeMin = config.getInt(65549);
        int rangeMax = config.getInt(65550);
        int initialPort = pickRtpPort(useRtcp, rangeMin, rangeMax);
        int sndGain = config.getInt(65583);
        int rcvGain = config.getInt(65584);
        boolean earEcho = config.getBoolean(131097);
        boolean spkEcho = config.getBoolean(131098);
        boolean useBluetooth = config.getBoolean(131094);
        int agcMode = config.getInt(1114129);
        int agcTargetLevel = config.getInt(1114130);
        boolean forceCompression = config.getBoolean(131095);
        boolean forceDelayRecoveryControl = config.getBoolean(131096);
        int samplingRate = config.getInt(1114171);
        int ipPrecedence = config.getInt(1114170);
        int spkChannel = config.getInt(1114172);
        int micChannel = config.getInt(1114173);
        int noiseReduction = config.getInt(1114175);
        int dtmfDuration = config.getInt(1114174);
        int modeDevice = config.getInt(1114176);
        int modeBluetooth = config.getInt(1114177);
        int modeRingtone = config.getInt(1114178);
        int bluetoothConnect = config.getInt(1114179);
        int localPlayback = config.getInt(1114180);
        int moduleEchoCanceller = config.getInt(1114181);
        int moduleNoiseReduct = config.getInt(1114182);
        int moduleAgc = config.getInt(1114183);
        // The long parameter dump is built only when debug logging is on.
        if (log.isDebugEnabled()) {
            log.debug("RTP params,port=[" + initialPort + "],min=[" + rangeMin + "],max=[" + rangeMax + "],earEcho=[" + earEcho + "],spkEcho=[" + spkEcho + "],sndGain=[" + sndGain + "],rcvGain=[" + rcvGain + "],useBluetooth=[" + useBluetooth + "],useAgc=[" + AudioEngine.AgcModeNames.name(agcMode) + "],agcTargetLevel=[" + agcTargetLevel + "],forceCompression=[" + forceCompression + "],forceDelayRecoveryControl=[" + forceDelayRecoveryControl + "],defaultForceCompression=[true],sampleRate=[" + samplingRate + "],precedence=[" + ipPrecedence + "],spkChannel=[" + spkChannel + "],micChannel=[" + micChannel + "],noiseReduct=[" + noiseReduction + "],dtmfDuration=[" + dtmfDuration + "],modeDevice=[" + modeDevice + "],modeBluetooth=[" + modeBluetooth + "],modeRingtone=[" + modeRingtone + "],bluetoothConnect=[" + bluetoothConnect + "],localPlayback=[" + localPlayback + "],moduleEchoCanceller=[" + moduleEchoCanceller + "],moduleNoiseReduct=[" + moduleNoiseReduct + "],moduleAgc=[" + moduleAgc + "]");
        }
        int port = initialPort;
        int count = 0;
        while (true) {
            if (count >= 10) {
                break;
            }
            try {
                AudioEngine.AudioConfig cfg = new AudioEngine.AudioConfig();
                cfg.setAddress(localAddr);
                cfg.setPort(port);
                cfg.setUseRtcp(useRtcp);
                cfg.setMicGain(sndGain);
                cfg.setSpkGain(rcvGain);
                cfg.setEarEchoReduction(earEcho);
                cfg.setSpkEchoReduction(spkEcho);
                cfg.setUseBluetooth(useBluetooth);
                cfg.setMicAgcMode(agcMode);
                cfg.setMicAgcTargetLevel(agcTargetLevel);
                cfg.setForceCompression(forceCompression);
                cfg.setForceDelayRecoveryControl(forceDelayRecoveryControl);
                cfg.setDefaultForceCompression(true);
                cfg.setSampleRate(samplingRate);
                cfg.setIpPrecedence(ipPrecedence);
                cfg.setSpkChannels(spkChannel);
                cfg.setMicChannels(micChannel);
                cfg.setNoiseReduct(noiseReduction);
                cfg.setDtmfDuration(dtmfDuration);
                cfg.setModeDevice(modeDevice);
                cfg.setModeBluetooth(modeBluetooth);
                cfg.setModeRingtone(modeRingtone);
                cfg.setBluetoothMode(bluetoothConnect);
                cfg.setLocalPlaybackMode(localPlayback);
                cfg.setEchoReductModule(moduleEchoCanceller);
                cfg.setNoiseReductModule(moduleNoiseReduct);
                cfg.setAgcModule(moduleAgc);
                AudioEngine engine = manager.getRegistry();
                // sharePort selects the engine's recoverSocket over prepareSocket; recovery calls
                // this with true, new calls with false.
                if (sharePort) {
                    engine.recoverSocket(cfg);
                } else {
                    engine.prepareSocket(cfg);
                }
                log.info("setup RTP port. port=[" + port + "]");
                // Recorded so the next pick by any session steps past this port.
                lastRtpPort = port;
                return port;
            } catch (IOException e) {
                // port in use: try the next one
            }
            count++;
            int nextPort = nextRtpPort(useRtcp, port, rangeMin, rangeMax);
            // A candidate back at the start means the whole range has been tried; a range that
            // collapses to min gives this after the first failure.
            if (nextPort != initialPort && nextPort != initialPort + 1) {
                log.info("retry to setup RTP port. port=[" + nextPort + "]");
                port = nextPort;
            } else {
                log.warn("failed to open RTP/RTCP port. port=[" + nextPort + "]");
                throw new IOException("failed to open RTP/RTCP port.");
            }
        }
        // Reached after 10 failed attempts in a range wide enough not to wrap first.
        throw new IOException("failed to open RTP/RTCP port: already activated ?");
    }

    /**
     * Answers a bodiless method 2 request by putting a fresh offer in the 200 response, then
     * commits the negotiator; in PBX mode the peer-hold flag is also cleared. A send failure is
     * logged and returns false.
     */
    private boolean respondLazyRenegotiation(SipRequest req) {
        int localRtpPort = this.negotiator.getLocalPort();
        try {
            log.info("start lazy re-negotiation");
            MediaSession newMedia = createRemoteMedia(localRtpPort, this.profile.getNetworkType());
            SipResponse res = req.createResponse(200);
            res.setBody(new SdpBody(newMedia.getSessionDescription()));
            // The invite session records the response before it is transmitted.
            this.inviteSession.sendResponse(res);
            res.send();
            this.negotiator.commit();
            if (isPbxMode()) {
                setOnHold(false);
            }
            return true;
        } catch (IOException e) {
            log.warn("failed to send response", e);
            return false;
        }
    }

    /**
     * Hold detection for network-recheck spec modes: a move from states 0, 1 or 2 into 3 (inactive
     * in the logs) marks us held and sets send mode 3, and a move out of 3 into 0, 1 or 2 unholds
     * and restores computeRoute's mode. Example: 1 to 3 is a hold; 1 to 0 returns false here.
     */
    private boolean applyInactiveTransition(MediaSession currentMedia, MediaSession newMedia) {
        int currentState = currentMedia.getState();
        int newState = newMedia.getState();
        if ((currentState == 0 || currentState == 1 || currentState == 2) && newState == 3) {
            log.info("on-hold(ncom_fmc_b) set (" + MediaSession.stateName(currentState) + " -> inactive). c=[" + newMedia.getSessionDescription().getConnection() + "]");
            setOnHold(true);
            if (this.listener == null) {
                log.warn("session user is null");
            } else {
                this.listener.onHeld(true);
            }
            getMedia().setSendMode(3);
            return true;
        } else if ((newState == 0 || newState == 1 || newState == 2) && currentState == 3) {
            log.info("on-hold(ncom_fmc_b) released (inactive -> " + MediaSession.stateName(newState) + "). c=[" + newMedia.getSessionDescription().getConnection() + "]");
            setOnHold(false);
            if (this.listener == null) {
                log.warn("session user is null");
            } else {
                this.listener.onUnheld();
            }
            getMedia().setSendMode(computeRoute());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts on a PBX INFO code: 130 to 136 stop or play local tones, 134 and (in PBX mode) 135 also
     * mark our hold as ON, 137, 138 and the two high codes are only logged, and anything else is
     * logged as unknown.
     */
    private void handlePbxInfo(PbxInfoBody body) {
        int code = body.getCode();
        switch (code) {
            case 130:
                log.info("stop all local tones");
                getMedia().stopLocalTones();
                return;
            case 131:
                log.info("play local ring-back-tone");
                getMedia().playRingbackTone();
                return;
            case 132:
                log.info("play local re-order-tone");
                getMedia().playTone(AudioEngine.Tone.BUSY);
                // The re-order callback is skipped while a transfer is pending.
                if (!(this.listener == null || this.pendingTransfer)) {
                    this.listener.onReorderTone();
                    return;
                }
                return;
            case 133:
                log.info("play local busy-tone");
                getMedia().playTone(AudioEngine.Tone.BUSY);
                return;
            case 134:
                log.info("play local special-dial-tone");
                // Records and reports ON once; a repeated code does not call onHoldingDone again.
                if (this.holdState != 1) {
                    this.holdState = 1;
                    this.listener.onHoldingDone();
                }
                getMedia().playLocalSDT();
                // With a stored tone source, its user part goes back in an INFO and a transfer
                // becomes pending; without one, the tone is remembered in specialDialTonePending.
                if (this.localToneSource != null) {
                    PbxInfoBody reqInfo = new PbxInfoBody(32771, this.localToneSource.getUserPart());
                    this.inviteSession.sendInfo(reqInfo);
                    this.localToneSource = null;
                    this.pendingTransfer = true;
                    this.listener.onLocalToneStopped();
                    return;
                }
                this.specialDialTonePending = true;
                return;
            case 135:
                log.info("play local hold-tone");
                getMedia().playLocalHold();
                if (isPbxMode() && this.holdState != 1) {
                    this.holdState = 1;
                    this.listener.onHoldingDone();
                    return;
                }
                return;
            case 136:
                log.info("TODO: play local service-set-tone");
                getMedia().playLocalSST();
                return;
            case 137:
                log.info("TODO: play local call-wating-tone");
                return;
            case 138:
                log.info("TODO: play local call-waiting-ring-back-tone");
                return;
            default:
                switch (code) {
                    case 32770:
                        log.info("TODO: receive service activation event");
                        return;
                    case 32771:
                        log.info("TODO: receive digit event. digit=[" + body.getDigit() + "]");
                        return;
                    default:
                        log.warn("unknown pbx info. info=[" + body.getInfo() + "]");
                        return;
                }
        }
    }

    /**
     * Answers a refresh with 200; when the request had SDP, the answer repeats our current local
     * SDP so nothing is renegotiated.
     */
    private boolean respondRefresh(SipRequest req) {
        log.debug("doSessionRefresh. req=[" + req + "]");
        SipResponse res = req.createResponse(200);
        if (hasSdp(req)) {
            this.negotiator.getActive();
            res.setBody(new SdpBody(this.negotiator.getLocalMedia().getSessionDescription()));
        }
        try {
            this.inviteSession.sendResponse(res);
            res.send();
            return true;
        } catch (IOException e) {
            log.warn("failed to send response", e);
            return false;
        }
    }

    /**
     * Handles a changed remote SDP: updates the peer-hold state, pauses or resumes RTP for
     * wildcard addresses, answers 200 with our new SDP and refreshes the engine where needed.
     * Returns false only if sending fails.
     */
    private boolean respondSessionUpdate(SipRequest req) {
        // With no pending session, the committed one is the baseline, and our own pending hold
        // change is rolled back: PEND_ON to OFF, PEND_OFF to ON.
        MediaSession current = this.negotiator.getPending();
        if (current == null) {
            current = this.negotiator.getCurrent();
            int i = this.holdState;
            if (i == 3) {
                this.holdState = 0;
            } else if (i == 2) {
                this.holdState = 1;
            }
        }
        int scurr = current.getState();
        int nport = this.negotiator.getLocalPort();
        SdpBody body = (SdpBody) req.getBody();
        MediaSession neu = this.negotiator.parseRemoteSdp(body);
        int snew = neu.getState();
        // 1: remote moved to a wildcard address, 2: remote left the wildcard address
        int disposition = 0;
        // A remote wildcard address stops RTP at once; leaving it sets disposition 2 so media is
        // updated after the answer is sent.
        if (!current.isWildcard() && neu.isWildcard()) {
            log.info("stop RTP on receiving wildcard address");
            disposition = 1;
            getMedia().pauseMedia();
        } else if (current.isWildcard() && !neu.isWildcard()) {
            log.info("resume RTP on receiving non-wildcard address");
            disposition = 2;
        }
        log.debug("doSessionUpdate,pstate=[" + MediaSession.stateName(scurr) + "],nstate=[" + MediaSession.stateName(snew) + "],holdingState=[" + HoldState.holdStateName(this.holdState) + "]");
        // Direction changes go to applyHoldTransition unless the spec mode rechecks the network
        // with a timeout above 4, which uses the inactive-based rules.
        if (scurr != snew) {
            int specMode = getSpecMode();
            if (!ContactsAccessChecker.isNetworkRecheck(specMode) || ContactsAccessChecker.getNetworkTimeout(specMode) <= 4) {
                if (!applyHoldTransition(current, neu)) {
                    log.warn("unsupported update");
                }
            } else if (!applyInactiveTransition(current, neu)) {
                log.warn("unsupported update");
            }
        } else {
            log.info("no state update. c=[" + neu.getSessionDescription().getConnection() + "]");
        }
        // The remote SDP is stored before the answer is built, so createLocalMedia answers this
        // request.
        this.negotiator.setRemoteSdp(body);
        try {
            MediaSession local = createLocalMedia(nport, this.profile.getNetworkType());
            // The answer mirrors the peer's wildcard flag.
            local.setWildcard(neu.isWildcard());
            local.setState(local.getState());
            SipResponse res = req.createResponse(200);
            res.setBody(new SdpBody(local.getSessionDescription()));
            this.inviteSession.sendResponse(res);
            // Our answer is also stored as the invite session's local body.
            this.inviteSession.setLocalBody(res.getBody());
            res.send();
            MediaSession active = this.negotiator.getActive();
            active.setState(local.getState());
            // Secure media in state 0 or 1 needs the new parameters; so does a resume from a
            // wildcard address.
            if (this.negotiator.isSecure() && (local.getState() == 0 || 1 == local.getState())) {
                getMedia().updateMedia(buildMediaParams(active));
            }
            if (disposition == 2) {
                getMedia().updateMedia(buildMediaParams(active));
            }
            return true;
        } catch (IOException e) {
            log.warn("failed to send response", e);
            return false;
        }
    }

    /**
     * One recovery attempt. It gives up via stopPending when a media listener is present and the
     * network changed or its media is not ready, for an outgoing call in invite state 0, 2 or 3,
     * or when the network changed. Without a valid network it retries later. Otherwise it adopts
     * the current local address; an early incoming call without our offer gets a bodiless update
     * or a deferred accept, and other calls re-offer fresh media in an update.
     */
    private void recoverSession(boolean isISession) {
        log.debug("recovering session,early=[" + isISession + "],session=[" + this.inviteSession + "]");
        log.debug("refreshing IP address,old=[" + this.negotiator.getLocalAddress() + "],new=[" + this.profile.getLocalAddress() + "]");
        // Cleared so later accepts are no longer deferred for disconnection.
        this.disconnected = false;
        AbstractSessionListener mlisten = getMediaListener();
        // With a media listener, a changed network or unready media ends recovery: the listener is
        // deactivated and the call marked for stopping.
        if (mlisten != null && (isNetworkChanged() || !mlisten.isMediaReady())) {
            this.stopPending = true;
            mlisten.setActive(false);
            return;
        }
        if (isISession && this.outgoing) {
            this.stopPending = true;
        } else if (isNetworkChanged()) {
            this.stopPending = true;
        } else {
            // No usable network type yet: try again after the randomized retry delay.
            if (!hasValidNetwork()) {
                scheduleRecoveryRetry();
                return;
            }
            this.negotiator.setLocalAddress(this.profile.getLocalAddress());
            MediaSession neu = null;
            try {
                // An early call without our offer has no media to move: media is suspended and
                // either a bodiless method 10 request goes out in invite state 2 or, in other
                // states, recovery ends and a deferred accept runs.
                if (isISession && this.negotiator.getLocalOffer() == null) {
                    getMedia().suspendMedia();
                    if (2 == this.inviteSession.getState()) {
                        try {
                            this.inviteSession.sendUpdate(10, null);
                        } catch (IllegalStateException e) {
                            log.warn("failed to send UPDATE request");
                            this.stopPending = true;
                        }
                    } else {
                        this.recovering = false;
                        if (this.acceptPending) {
                            this.acceptPending = false;
                            try {
                                acceptSession();
                            } catch (IOException e2) {
                                cleanupSession();
                                notifyStopped(new CallReply(201, -2, (String) null));
                            }
                        }
                    }
                } else {
                    // With network checks on, and the network ready or the profile still
                    // connecting, no recovery is needed now; try again later.
                    if (this.profile.isNetworkCheckEnabled() && !isRecoveryNeeded()) {
                        scheduleRecoveryRetry();
                        return;
                    }
                    // The media listener may supply replacement media; otherwise a fresh offer is
                    // built on a newly opened shared RTP port.
                    if (mlisten != null) {
                        neu = mlisten.getAlternateMedia(this);
                    }
                    if (neu == null) {
                        getMedia().suspendMedia();
                        // The socket is opened with sharePort=true and the negotiator committed
                        // before the offer is built.
                        int rtpport = allocateRtpPort(true);
                        this.negotiator.commit();
                        neu = createRemoteMedia(rtpport, this.profile.getNetworkType());
                        // While a hold change is pending the offer takes the hold direction;
                        // otherwise it copies the direction of the old active session and commits
                        // again.
                        if (HoldState.isHoldActive(this.holdState)) {
                            neu.setState(getHoldMode());
                        } else {
                            MediaSession old = this.negotiator.getActive();
                            log.debug("oldMedia, state=[" + MediaSession.stateName(old.getState()) + "]");
                            neu.setState(old.getState());
                            this.negotiator.commit();
                        }
                    }
                    if (mlisten != null) {
                        mlisten.onSessionEnded(this);
                        mlisten.onSessionStarted(this);
                    }
                    // The offer travels in a method 10 request, with the media listener told the
                    // session ended and restarted before it and created after it.
                    this.inviteSession.sendUpdate(10, new SdpBody(neu.getSessionDescription()));
                    if (mlisten != null) {
                        mlisten.onSessionCreated(this);
                    }
                }
            } catch (IOException e3) {
                log.error("Failed to recover session,session=[" + this.inviteSession + "]", e3);
                scheduleRecoveryRetry();
            }
        }
    }

    /**
     * Tells the media listener the session stopped after a recovery attempt failed.
     */
    private synchronized void notifyRecovering() {
        AbstractSessionListener mlisten = getMediaListener();
        if (mlisten != null) {
            mlisten.onSessionStopped(this);
        }
    }

    private synchronized AbstractSessionListener getMediaListener() {
        return this.mediaListener;
    }

    /**
     * Rejects with the given code; an IllegalStateException from the invite session is logged and
     * swallowed, so callers see no error.
     */
    private void sendRejectCode(int code) throws IOException {
        try {
            this.inviteSession.reject(code);
        } catch (IllegalStateException ignore) {
            log.error("Failed to reject the session. It may have been canceled.", ignore);
        }
    }

    /**
     * Restarts media after a successful recovery update: delegated to the media listener when
     * present, otherwise media starts on the active session and routing, hold and mute are
     * reapplied. A SocketException is logged.
     */
    private synchronized void startMediaSession() {
        try {
            AbstractSessionListener mlisten = getMediaListener();
            if (mlisten != null) {
                mlisten.onSessionReset(this);
            } else {
                MediaSession active = this.negotiator.getActive();
                getMedia().setSendMode(computeRoute());
                getMedia().startMedia(buildMediaParams(active));
                setRouting(getRouting());
                setHoldState(isHolding());
                setMute(isMute());
            }
        } catch (SocketException e) {
            log.warn("Failed to start media", e);
        }
    }

    /**
     * A missing profile or any failure reading network info yields null, which isNetworkChanged
     * treats as a value of its own.
     */
    private String getNetworkInfo() {
        try {
            SessionManager2 sessionManager2 = this.profile;
            if (sessionManager2 == null) {
                return null;
            }
            return sessionManager2.getNetworkInfo();
        } catch (Exception e) {
            log.warn("failed to get network information");
            return null;
        }
    }

    /**
     * Schedules recovery timer 5 after 2100 to 3990 ms (a random 0 to 189, times 10, plus 2100); a
     * timer already scheduled is rescheduled. retryRecovery is cleared because this schedule
     * answers it.
     */
    private synchronized void scheduleRecoveryRetry() {
        log.debug("retrying recover session,session=[" + this.inviteSession + "]");
        this.retryRecovery = false;
        scheduleTimer(5, random.nextInt(190) * 10 + 2100);
    }

    /**
     * Chooses the next RTP port in [min, max]. A range with min >= max or only two ports gives
     * min. From -1 it picks a random even start; from an even port it adds 2, from an odd one 3.
     * Past max, or at max with RTCP, it wraps to the first even port in range, and it steps 2 past
     * lastRtpPort once. Example with min 10000, max 10010, RTCP on: 10004 gives 10006; 10008 gives
     * 10010, which is max, so 10000.
     */
    private static synchronized int nextRtpPort(boolean useRtcp, int initial, int min, int max) {
        int port;
        if (min >= max || max - min == 1) {
            port = min;
        } else {
            if (initial == -1) {
                port = random.nextInt(max - min) + min;
                // Odd random picks are rounded up, which stays within max because the pick is
                // below max.
                if (port % 2 == 1) {
                    port++;
                }
            } else if (initial % 2 == 0) {
                port = initial + 2;
            } else {
                port = initial + 3;
            }
            // max itself is refused with RTCP on, since RTCP conventionally takes the port above
            // RTP.
            if (port > max || (port == max && useRtcp)) {
                if (min % 2 == 0) {
                    port = min;
                } else {
                    port = min + 1;
                }
            }
            if (lastRtpPort == port) {
                port += 2;
                if (port > max || (port == max && useRtcp)) {
                    if (min % 2 == 0) {
                        port = min;
                    } else {
                        port = min + 1;
                    }
                }
            }
        }
        return port;
    }

    private synchronized void setOnHold(boolean onHold2) {
        this.onHold = onHold2;
    }

    /**
     * Random first pick: nextRtpPort with -1 as the previous port.
     */
    private static synchronized int pickRtpPort(boolean useRtcp, int min, int max) {
        return nextRtpPort(useRtcp, -1, min, max);
    }

    /**
     * The spec mode comes from the profile's getMaxSessions; any exception falls back to
     * ContactsAccessChecker.DEFAULT_MODE.
     */
    private int getSpecMode() {
        try {
            return this.profile.getMaxSessions();
        } catch (Exception e) {
            log.warn("failed to get spec mode");
            return ContactsAccessChecker.DEFAULT_MODE;
        }
    }

    /**
     * Non-PBX hold: only OFF with hold and ON with unhold proceed; repeats and pending states
     * return false, as does a missing or inactive invite session. The state becomes PEND_ON or
     * PEND_OFF and, unless config 65586 is 256, a re-offer goes out with getHoldMode's direction;
     * handleHoldResponse settles it. Returns true once the pending state is set.
     */
    private synchronized boolean applyHold(boolean hold) {
        if (this.holdState != 0) {
            if (this.holdState != 1) {
                log.warn("setHold: no update. holdState=[" + HoldState.holdStateName(this.holdState) + "]");
                return false;
            } else if (hold) {
                log.info("setHold: no update. holdState=[" + HoldState.holdStateName(this.holdState) + "]");
                return false;
            }
        } else if (!hold) {
            log.info("setHold: no update. holdState=[" + HoldState.holdStateName(this.holdState) + "]");
            return false;
        }
        if (this.inviteSession == null) {
            log.info("setHold: no invite session. ignore request");
            return false;
        } else if (!this.inviteSession.isActive()) {
            String state = InviteSession.StateNames.nameOf(this.inviteSession.getState());
            log.warn("setHold: invite session is not in ACTIVE state. ignore request. state=[" + state + "]");
            return false;
        } else {
            int route = this.profile.getConfig().getInt(65586);
            this.holdState = hold ? 3 : 2;
            log.debug("setHold: hold=[" + hold + "], state=[" + HoldState.holdStateName(this.holdState) + "], mode=[" + DoubleParser.modeName(route) + "]");
            log.debug("setHold: isTransHoldSpbx=[" + this.transHoldSpbx + "], isPendingTransferCancelFailureIgnored=[" + this.transferCancelFailureIgnored + "]");
            if (route != 256) {
                MediaSession current;
                if (this.negotiator.getPending() == null) {
                    current = this.negotiator.getLocalMedia();
                } else {
                    current = this.negotiator.getPendingLocal();
                }
                // The offer is built on the pending local session when there is one, else on the
                // committed local one.
                current.setState(getHoldMode());
                if (this.transHoldSpbx) {
                    // In transHoldSpbx mode hold is also signalled with a wildcard address.
                    current.setWildcard(hold);
                }
                // The SDP version is bumped so the peer's origin comparison sees a change rather
                // than a refresh.
                current.incrementVersion();
                try {
                    this.inviteSession.renegotiate(10, new SdpBody(current.getSessionDescription()));
                } catch (IllegalStateException e) {
                    log.warn("failed to send normal hold: " + e.getMessage());
                }
            }
            return true;
        }
    }

    /**
     * Configured codes below 300 fall back to the default: 0 gives 480 with the usual default, 486
     * stays 486.
     */
    private int getConfiguredCode(int param, int defaultCode) {
        int code = this.profile.getConfig().getInt(param);
        return code >= 300 ? code : defaultCode;
    }

    /**
     * Starts or updates media from a response to our INVITE. SDP comes from the response or, if it
     * has none, from the session's stored remote body. Provisional responses start early media; a
     * final one either updates media already started early (only when updateRemoteSdp reports a
     * change) or starts it, then resets earlyMediaState. onMediaStarted fires only if the engine
     * reports a running session.
     */
    private void startRemoteMedia(SipResponse res) throws SocketException {
        int scode = res.getStatusCode();
        SdpBody body = (SdpBody) res.getBody();
        if (body == null) {
            body = (SdpBody) this.inviteSession.getRemoteBody();
        }
        log.info("start remote media for session receiver. scode=[" + scode + "], sdp=[" + body.getContentType() + "]");
        getMedia().stopLocalTones();
        boolean updated = this.negotiator.updateRemoteSdp(body);
        MediaSession active = this.negotiator.getActive();
        // Status below 200 is provisional.
        if (scode < 200) {
            this.earlyMedia = true;
            getMedia().setSendMode(computeRoute());
            getMedia().startMedia(buildMediaParams(active));
        } else {
            this.earlyMedia = false;
            // Early media already running: keep the stream and refresh it only if the SDP changed.
            if (this.earlyMediaState == 3) {
                getMedia().setSendMode(computeRoute());
                if (updated) {
                    getMedia().updateMedia(buildMediaParams(active));
                }
            } else {
                getMedia().setSendMode(computeRoute());
                getMedia().startMedia(buildMediaParams(active));
            }
            this.earlyMediaState = 0;
        }
        if (getMedia().isSessionRunning() && this.listener != null) {
            this.listener.onMediaStarted();
        }
    }

    /**
     * True only for a non-empty body whose content type is application/sdp.
     */
    private boolean hasSdp(SipMessage res) {
        if (res.getContentLength() > 0) {
            return "application/sdp".equals(res.getBody().getContentType());
        }
        return false;
    }

    /**
     * Any failure asking the profile counts as not PBX mode.
     */
    private boolean isPbxMode() {
        try {
            return this.profile.isSmartPbxMode();
        } catch (Exception e) {
            log.warn("failed to get docomo-pbx mode");
            return false;
        }
    }

    /**
     * The hint only matters for types 4 and 6, whose tasks store it as the method to resend.
     */
    private void scheduleTimer(int type, long timeout) {
        scheduleTimerLimited(type, timeout, 2);
    }

    private void scheduleTimerLimited(int type, long timeout, int hint) {
        startOrRestartTimer(type, timeout, hint, (String) null);
    }

    /**
     * Network type -1 or a failing lookup means no usable network.
     */
    private boolean hasValidNetwork() {
        try {
            if (this.profile.getNetworkType() != -1) {
                return true;
            }
            return false;
        } catch (AppIoException e) {
            return false;
        }
    }

    /**
     * Creates the task for an empty slot and schedules it; an occupied slot has its existing task
     * rescheduled, keeping the hint and request it was created with. An unknown type is logged and
     * nothing is scheduled.
     */
    private void startOrRestartTimer(int type, long timeout, int hint, String request) {
        if (this.timers[type] == null) {
            switch (type) {
                case 0:
                    this.timers[type] = new DropTimerTask();
                    break;
                case 1:
                    this.timers[type] = new CancelTimerTask(this);
                    break;
                case 2:
                    this.timers[type] = new RejectTimerTask();
                    break;
                case 3:
                    this.timers[type] = new ByeCancelTimerTask();
                    break;
                case 4:
                    this.timers[type] = new NegotiationTimerTask(hint, request);
                    break;
                case 5:
                    this.timers[type] = new RecoveryTimerTask();
                    break;
                case 6:
                    this.timers[type] = new RefreshTimerTask(hint);
                    break;
                default:
                    log.error("unknown timer task. type=[" + TimerType.timerName(type) + "]");
                    return;
            }
            log.info("start timer. type=[" + TimerType.timerName(type) + "], msecs=[" + timeout + "]");
            this.profile.scheduleTask(this.timers[type], timeout);
            return;
        }
        log.info("restart timer. type=[" + TimerType.timerName(type) + "], msecs=[" + timeout + "]");
        this.profile.scheduleTask(this.timers[type], timeout);
    }

    /**
     * Only in network-recheck spec modes whose timeout reaches TIMEOUT_LIMIT minus TIMEOUT_BASE;
     * otherwise false. Compares current network info with the constructor's snapshot by prefix: a
     * reading starting 'disconnected;' is no change, a null reading is a change only if the
     * snapshot was set, a null snapshot with a reading is a change, else it changes when exactly
     * one starts with 'vpn;'. Example: 'vpn;a' then 'vpn;b' gives false, 'x;' then 'vpn;a' gives
     * true.
     */
    private boolean isNetworkChanged() {
        int specMode = getSpecMode();
        if (ContactsAccessChecker.isNetworkRecheck(specMode) && ContactsAccessChecker.TIMEOUT_LIMIT - ContactsAccessChecker.TIMEOUT_BASE <= ContactsAccessChecker.getNetworkTimeout(specMode)) {
            String current = getNetworkInfo();
            log.debug("networkinfo,prev=[" + this.networkInfo + "],curr=[" + current + "]");
            if (current == null || !current.startsWith("disconnected;")) {
                if (current == null) {
                    String str = this.networkInfo;
                    return str != null;
                }
                String str2 = this.networkInfo;
                if (str2 == null) {
                    return true;
                }
                if (!current.startsWith("vpn;")) {
                    return str2.startsWith("vpn;");
                }
                if (!str2.startsWith("vpn;")) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Recovery is needed only when the profile reports no network and is not connecting; an
     * IOException counts as no network.
     */
    private boolean isRecoveryNeeded() {
        boolean hasValidNetwork;
        try {
            hasValidNetwork = isNetworkReady();
        } catch (IOException e) {
            hasValidNetwork = false;
        }
        if (hasValidNetwork || this.profile.isConnecting()) {
            return false;
        }
        return true;
    }

    /**
     * Stops tones and media unless a media listener declines through canStart.
     */
    public void releaseMedia() {
        AbstractSessionListener mlisten = getMediaListener();
        if (mlisten == null || mlisten.canStart(this)) {
            getMedia().stopLocalTones();
            this.earlyMediaState = 0;
            getMedia().stopMedia();
        }
    }

    /**
     * Final teardown in order: timers, invite session terminate, removal from the profile,
     * negotiator release; callers notify the listener themselves.
     */
    public synchronized void cleanupSession() {
        cancelAllTimers();
        terminateSession();
        this.profile.removeSession(this);
        this.negotiator.release();
    }

    public boolean isPendingTransfer() {
        return this.pendingTransfer;
    }

    /**
     * Lets the media listener see the stopPending decision, then, if it is set, stops the session
     * and reports the end: an outgoing call still in invite state 0, 2 or 3 gets a start failure
     * with 487, anything else a stop by BYE.
     */
    public void terminateCall() {
        AbstractSessionListener mlisten = getMediaListener();
        if (mlisten != null) {
            mlisten.onHoldChanged(this, this.stopPending);
        }
        if (this.stopPending) {
            // Read before stopSession, which changes the invite session state.
            boolean cancelled = this.inviteSession.getState() == 0 || 2 == this.inviteSession.getState() || 3 == this.inviteSession.getState();
            try {
                stopSession();
            } catch (IOException e) {
                log.warn("Failed to stop session", e);
            }
            if (!cancelled || !this.outgoing) {
                notifyStopped(new CallReply(202, 0, "BYE"));
            } else {
                notifyStartFailed(new CallReply(201, 487, (String) null));
            }
        }
    }

    /**
     * Publishes call state 0 after terminate unless a media listener reports not connected.
     */
    protected void terminateSession() {
        log.info("terminate session");
        this.inviteSession.terminate();
        AbstractSessionListener mlisten = getMediaListener();
        if (mlisten == null || mlisten.isConnected()) {
            setCallState(0);
        }
    }

    public void notifyMediaReady() {
        AbstractSessionListener mlisten = getMediaListener();
        if (mlisten != null) {
            mlisten.onStart();
        }
    }

    public synchronized void sendAlert() throws IOException {
        log.debug("alert");
        this.inviteSession.alert();
    }

    /**
     * Handles a failed in-dialog request. Category 1 with a response: a non-negative interval
     * retries after interval times 1000 ms (timer 4 in invite state 6 or when the refresher is 1,
     * timer 6 in state 5); 491 retries after a random back-off, 2100 to 3990 ms for outgoing calls
     * and 0 to 1990 ms otherwise; anything else rolls back the hold change and retries or ends
     * recovery. Category 4 retries recovery or, with recovery disabled, stops the call.
     */
    public synchronized void handleUpdateFailure(SessionEvent ev) {
        log.debug("onUpdateFailed. ev=[" + ev + "]");
        if (1 == ev.getCategory()) {
            SipResponse res2 = ev.getResponse();
            if (res2 != null) {
                long timeout = ev.getInterval();
                if (timeout >= 0) {
                    this.retryRecovery = false;
                    if (this.inviteSession.getState() == 6 || this.inviteSession.getRefresher() == 1) {
                        // The failed request's method becomes the hint, so the retry resends the
                        // same method; e.g. interval 3 gives 3000 ms.
                        scheduleTimerLimited(4, timeout * 1000, res2.getMethod());
                    } else if (this.inviteSession.getState() == 5) {
                        scheduleTimerLimited(6, timeout * 1000, res2.getMethod());
                    }
                } else if (res2.getStatusCode() == 491) {
                    this.retryRecovery = false;
                    if (this.inviteSession.getState() == 6 || this.inviteSession.getRefresher() == 1) {
                        // The failed request's transaction id goes to the negotiation task, which
                        // hands it to the media listener.
                        String request = res2.getRequest().getTransaction().getId();
                        if (this.outgoing) {
                            startOrRestartTimer(4, random.nextInt(190) * 10 + 2100, res2.getMethod(), request);
                        } else {
                            startOrRestartTimer(4, random.nextInt(200) * 10, res2.getMethod(), request);
                        }
                    } else if (this.inviteSession.getState() == 5) {
                        if (this.outgoing) {
                            scheduleTimerLimited(6, random.nextInt(190) * 10 + 2100, res2.getMethod());
                        } else {
                            scheduleTimerLimited(6, random.nextInt(200) * 10, res2.getMethod());
                        }
                    } else {
                        // No retry fits the other states, so the hold change is rolled back.
                        handleHoldResponse(500);
                    }
                } else if (this.retryRecovery) {
                    scheduleRecoveryRetry();
                } else {
                    // recovering is captured before clearing so the media listener hears of a
                    // failed recovery only when one was running.
                    boolean recoveryRetry = this.recovering;
                    this.recovering = false;
                    handleHoldResponse(500);
                    if (recoveryRetry) {
                        notifyRecovering();
                    }
                }
            }
        } else if (4 == ev.getCategory()) {
            if (this.recovering) {
                scheduleRecoveryRetry();
            } else if (!this.profile.getConfig().getBoolean(131092)) {
                try {
                    stopSession();
                } catch (IOException e) {
                    log.warn("Failed to stop session", e);
                }
                notifyStopped(new CallReply(202, 0, "BYE"));
            }
        }
    }

    public void playLocalTone() {
        getMedia().playLocalSDT();
    }

    public boolean playAnnouncement(String path) {
        // Send mode 1 is set before the file plays.
        getMedia().setSendMode(1);
        return getMedia().playFile(path);
    }

    void setCallState(int state) {
        setCallStateNotify(state, false);
    }

    /**
     * Compares and stores under the lock, then dispatches the DialogStateNotice outside it; force
     * sends the notice even when the state is unchanged.
     */
    public void setCallStateNotify(int state, boolean force) {
        boolean notify;
        synchronized (this) {
            notify = this.callState != state || force;
            if (notify) {
                this.callState = state;
            }
        }
        if (notify) {
            this.profile.registerTask(new DialogStateNotice("spitz.call", null, this.inviteSession.getCallId(), state));
        }
    }

    /**
     * Delegates to openRtpPort with this session's profile.
     */
    int allocateRtpPort(boolean shared) throws IOException {
        return openRtpPort(this.profile, shared);
    }

    /**
     * Opens exactly the given port with the same audio config as openRtpPort, without retries; a
     * failure surfaces as IOException and lastRtpPort is not updated.
     */
    synchronized void configureRtp(int port, boolean sharePort) throws IOException {
        CallConfigStore config = this.profile.getConfig();
        AudioEngine.AudioConfig cfg = new AudioEngine.AudioConfig();
        cfg.setAddress(this.profile.getLocalAddress());
        cfg.setPort(port);
        cfg.setUseRtcp(config.getBoolean(131075));
        cfg.setMicGain(config.getInt(65583));
        cfg.setSpkGain(config.getInt(65584));
        cfg.setEarEchoReduction(config.getBoolean(131097));
        cfg.setSpkEchoReduction(config.getBoolean(131098));
        cfg.setUseBluetooth(config.getBoolean(131094));
        cfg.setMicAgcMode(config.getInt(1114129));
        cfg.setMicAgcTargetLevel(config.getInt(1114130));
        cfg.setForceCompression(config.getBoolean(131095));
        cfg.setForceDelayRecoveryControl(config.getBoolean(131096));
        cfg.setDefaultForceCompression(true);
        cfg.setSampleRate(config.getInt(1114171));
        cfg.setIpPrecedence(config.getInt(1114170));
        cfg.setSpkChannels(config.getInt(1114172));
        cfg.setMicChannels(config.getInt(1114173));
        cfg.setNoiseReduct(config.getInt(1114175));
        cfg.setDtmfDuration(config.getInt(1114174));
        cfg.setModeDevice(config.getInt(1114176));
        cfg.setModeBluetooth(config.getInt(1114177));
        cfg.setModeRingtone(config.getInt(1114178));
        cfg.setBluetoothMode(config.getInt(1114179));
        cfg.setLocalPlaybackMode(config.getInt(1114180));
        cfg.setEchoReductModule(config.getInt(1114181));
        cfg.setNoiseReductModule(config.getInt(1114182));
        cfg.setAgcModule(config.getInt(1114183));
        if (log.isDebugEnabled()) {
            log.debug("RTP params,port=[" + port + "],useRtcp=[" + cfg.useRtcp() + "],earEcho=[" + cfg.isEarEchoReduction() + "],spkEcho=[" + cfg.isSpkEchoReduction() + "],sndGain=[" + cfg.getMicGain() + "],rcvGain=[" + cfg.getSpkGain() + "],useBluetooth=[" + cfg.isUseBluetooth() + "]useAgc=[" + AudioEngine.AgcModeNames.name(cfg.getMicAgcMode()) + "]agcTargetLevel=[" + cfg.getMicAgcTargetLevel() + "]forceCompression=[" + cfg.isForceCompression() + "]forceDelayRecoveryControl=[" + cfg.isForceDelayRecoveryControl() + "]defaultForceCompression=[" + cfg.isDefaultForceCompression() + "]samplingRate=[" + cfg.getSampleRate() + "]ipPrecedence=[" + cfg.getIpPrecedence() + "]spkChannel=[" + cfg.getSpkChannels() + "]micChannel=[" + cfg.getMicChannels() + "]noiseReduction=[" + cfg.getNoiseReduct() + "]dtmfDuration=[" + cfg.getDtmfDuration() + "],modeDevice=[" + cfg.getModeDevice() + "],modeBluetooth=[" + cfg.getModeBluetooth() + "],modeRingtone=[" + cfg.getModeRingtone() + "],bluetoothConnect=[" + cfg.getBluetoothMode() + "],localPlayback=[" + cfg.getLocalPlaybackMode() + "],moduleEchoCanceller=[" + cfg.getEchoReductModule() + "],moduleNoiseReduct=[" + cfg.getNoiseReductModule() + "],moduleAgc=[" + cfg.getAgcModule() + "]");
        }
        if (sharePort) {
            this.profile.getRegistry().recoverSocket(cfg);
        } else {
            this.profile.getRegistry().prepareSocket(cfg);
        }
        log.info("setup RTP port. port=[" + port + "]");
    }

    /**
     * Cancels timers and shuts the invite session down; unlike stopSession it neither removes the
     * session from the profile nor stops media.
     */
    public synchronized void quickStopSession() {
        log.info("quick stop session");
        cancelAllTimers();
        try {
            this.inviteSession.shutdown();
        } catch (IOException e) {
            log.warn("failed to shutdown session", e);
        }
    }

    /**
     * Entry point of recovery. Invite states 0, 2, 3 (docall) and 4, 5, 6 qualify; others are
     * ignored. With recovery enabled by config 131092, a running attempt only records
     * retryRecovery (and stopPending if the network changed); otherwise recovering is set and
     * recoverSession runs. With it disabled, calls in 0, 2, 3 are cleaned up and reported stopped
     * with -2, others are stopped with BYE.
     */
    public synchronized void retryRecovery() {
        boolean needRecover = this.profile.getConfig().getBoolean(131092);
        boolean early = true;
        boolean docall = this.inviteSession.getState() == 0 || 2 == this.inviteSession.getState() || 3 == this.inviteSession.getState();
        if (4 != this.inviteSession.getState()) {
            if (5 != this.inviteSession.getState()) {
                if (6 != this.inviteSession.getState()) {
                    early = false;
                }
            }
        }
        if (docall || early) {
            if (needRecover) {
                if (this.recovering) {
                    log.debug("recovering is on-going");
                    this.retryRecovery = true;
                    if (isNetworkChanged()) {
                        this.stopPending = true;
                    }
                    return;
                }
                this.recovering = true;
                recoverSession(docall);
            } else if (docall) {
                cleanupSession();
                notifyStopped(new CallReply(201, -2, (String) null));
            } else {
                try {
                    stopSession();
                } catch (IOException e) {
                    log.warn("Failed to stop session", e);
                }
                notifyStopped(new CallReply(202, 0, "BYE"));
            }
        }
    }

    ActiveCall getNegotiator() {
        return this.negotiator;
    }

    /**
     * Rejects with config 65554's code, 480 when it is below 300.
     */
    public synchronized void rejectWithDefaultCode() throws IOException {
        rejectSession(getConfiguredCode(65554, 480));
    }

    public synchronized void rejectSession(int code) throws IOException {
        log.info("reject session");
        sendRejectCode(code);
    }

    /**
     * Helpers for holdState values; the two pending states count as an active hold change.
     */
    private static class HoldState {
        public static boolean isHoldActive(int state) {
            return state == 3 || state == 2;
        }

        static final String holdStateName(int state) {
            switch (state) {
                case 0:
                    return "OFF";
                case 1:
                    return "ON";
                case 2:
                    return "PEND_OFF";
                case 3:
                    return "PEND_ON";
                default:
                    return "<UNKNOWN>";
            }
        }
    }

    /**
     * Refresh timer (type 6): resends the stored method through refresh; the slot is emptied first
     * so the outcome can schedule a new task.
     */
    private class RefreshTimerTask extends TimerTask {
        private int code;

        public RefreshTimerTask(int code2) {
            this.code = code2;
        }

        @Override
        public void run() {
            CallSession.log.info("expired timer. type=[AUTO_REFRESH]");
            CallSession.this.timers[6] = null;
            CallSession.this.inviteSession.refresh(this.code);
        }
    }

    /**
     * Observer of call progress, media and hold outcomes; hold requests end in Done or Failed
     * callbacks from handleHoldResponse, onInfoResponse or the PBX paths.
     */
    public interface CallSessionListener {
        void onSessionRejected(CallReply ev);

        void onHoldingFailed();

        void onPendingCleared();

        void onCreatingSdp();

        void onNegotiatingSdp(MediaSession active, MediaSession neu);

        void onSessionStarted();

        void onLocalToneStopped();

        void onUnheld();

        void onSessionStarting(CallReply ev);

        void onUnholdingFailed();

        void onSessionStopped(CallReply ev);

        void onHeld(boolean hold);

        void onMediaStarted();

        void onNoHold();

        void onReorderTone();

        void onUnholdingDone();

        void onHoldingDone();

        void onSessionStartFailed(CallReply ev);
    }

    /**
     * Log names for the seven timer slots.
     */
    private static final class TimerType {
        static final String timerName(int type) {
            switch (type) {
                case 0:
                    return "AUTO_DROP";
                case 1:
                    return "AUTO_CANCEL";
                case 2:
                    return "AUTO_REJECT";
                case 3:
                    return "BYE_CANCEL";
                case 4:
                    return "AUTO_NEGOTIATION";
                case 5:
                    return "AUTO_RECOVERY";
                case 6:
                    return "AUTO_REFRESH";
                default:
                    return "<UNKNOWN_TIMER>";
            }
        }
    }

    /**
     * Drop timer (type 0), armed by startInvite: stops the outgoing call; if stopping throws, the
     * session is cleaned up and reported as a start failure with 487.
     */
    private class DropTimerTask extends TimerTask {
        @Override
        public void run() {
            CallSession.log.info("expired timer. type=[AUTO_DROP]");
            CallSession.this.timers[0] = null;
            try {
                CallSession.this.stopSession();
            } catch (IOException ioe) {
                CallSession.log.warn("failed to drop call", ioe);
                CallSession.this.cleanupSession();
                CallSession.this.notifyStartFailed(new CallReply(201, 487, (String) null));
            }
        }
    }

    /**
     * Static, with an explicit owner, so that cancelTimer can detach it. A firing that races with
     * cancellation then finds no owner and does nothing. run checks the owner again under the
     * session lock, which cancelTimer holds while detaching, so once detachOwner returns, run
     * cannot act on the session.
     */
    private static class CancelTimerTask extends TimerTask {
        private volatile CallSession owner;

        private CancelTimerTask(CallSession owner2) {
            this.owner = owner2;
        }

        private synchronized void detachOwner() {
            this.owner = null;
        }

        @Override
        public void run() {
            CallSession.log.info("expired timer. type=[AUTO_CANCEL]");
            CallSession session = this.owner;
            if (session == null) {
                return;
            }
            synchronized (session) {
                if (this.owner == null) {
                    return;
                }
                session.timers[1] = null;
                try {
                    session.stopSession();
                } catch (IOException ioe) {
                    CallSession.log.warn("failed to cancel", ioe);
                    session.cleanupSession();
                    session.notifyStartFailed(new CallReply(201, 487, (String) null));
                }
            }
        }
    }

    /**
     * Auto-reject timer (type 2): rejects the incoming call, reports it rejected with 480 and
     * cleans up; if rejecting throws, it cleans up and reports a start failure with 480 instead.
     */
    private class RejectTimerTask extends TimerTask {
        @Override
        public void run() {
            CallSession.log.info("expired timer. type=[AUTO_REJECT]");
            CallSession.this.timers[2] = null;
            try {
                CallSession.this.autoRejectSession();
                CallSession.this.notifyRejected(new CallReply(201, 480, (String) null));
                CallSession.this.cleanupSession();
            } catch (IOException ioe) {
                CallSession.log.warn("failed to reject", ioe);
                CallSession.this.cleanupSession();
                CallSession.this.notifyStartFailed(new CallReply(201, 480, (String) null));
            }
        }
    }

    /**
     * BYE-cancel timer (type 3): only empties its slot.
     */
    private class ByeCancelTimerTask extends TimerTask {
        @Override
        public void run() {
            CallSession.log.info("expired timer. type=[BYE_CANCEL]");
            CallSession.this.timers[3] = null;
        }
    }

    /**
     * Recovery timer (type 5): clears recovering under the session lock so retryRecovery starts a
     * fresh attempt instead of only marking a retry. Throwable is caught so no failure escapes the
     * timer task.
     */
    private class RecoveryTimerTask extends TimerTask {
        @Override
        public void run() {
            CallSession.log.info("expired timer. type=[AUTO_RECOVERY]");
            CallSession.this.timers[5] = null;
            synchronized (CallSession.this) {
                CallSession.this.recovering = false;
                try {
                    CallSession.this.retryRecovery();
                } catch (Throwable e) {
                    CallSession.log.warn("Failed to retry to recover session", e);
                }
            }
        }
    }

    /**
     * Negotiation timer (type 4): re-offers with the stored method code after a failed one, unless
     * an offer is already pending. The media listener gets onNotify before and onInfo after, even
     * on failure; a refused renegotiation is rescheduled with the same back-off ranges as
     * handleUpdateFailure.
     */
    private class NegotiationTimerTask extends TimerTask {
        private int code;
        private String detail;

        public NegotiationTimerTask(int code2, String detail2) {
            this.code = code2;
            this.detail = detail2;
        }

        @Override
        public void run() {
            CallSession.log.info("expired timer. type=[AUTO-NEGOTIATION]");
            CallSession.this.timers[4] = null;
            if (CallSession.this.negotiator.getPending() != null) {
                CallSession.log.debug("re-negotiation has been done by peer");
                return;
            }
            AbstractSessionListener mlisten = CallSession.this.getMediaListener();
            try {
                if (mlisten != null) {
                    mlisten.onNotify(CallSession.this, this.detail);
                }
                MediaSession media = CallSession.this.negotiator.getLocalMedia();
                // The re-offer carries the current hold direction.
                media.setState(CallSession.this.getHoldMode());
                CallSession.this.inviteSession.renegotiate(this.code, new SdpBody(media.getSessionDescription()));
            } catch (IllegalStateException e) {
                CallSession.log.warn("failed to send re-negotiation: " + e.getMessage());
                if (CallSession.this.outgoing) {
                    CallSession.this.scheduleTimerLimited(4, random.nextInt(190) * 10 + 2100, this.code);
                } else {
                    CallSession.this.scheduleTimerLimited(4, random.nextInt(200) * 10, this.code);
                }
            } finally {
                if (mlisten != null) {
                    mlisten.onInfo(CallSession.this, this.detail);
                }
            }
        }
    }

    protected SessionManager2 getProfile() {
        return this.profile;
    }

    int getNetworkType() throws AppIoException {
        return this.profile.getNetworkType();
    }

    /**
     * Outgoing start: opens a fresh RTP port, builds an offer and sends the INVITE; config 65544,
     * when positive, arms drop timer 0 with that many milliseconds.
     */
    public void startInvite() throws IOException {
        log.info("start session");
        SessionDescription body = createRemoteMedia(allocateRtpPort(false), this.profile.getNetworkType()).getSessionDescription();
        log.debug("send invite. body=[" + body + "]");
        this.inviteSession.sendInvite(new SdpBody(body));
        long timeout = this.profile.getConfig().getInt(65544);
        if (timeout > 0) {
            scheduleTimer(0, timeout);
        }
    }

    public void resumeInvite() throws IOException {
        this.inviteSession.resume();
    }

    public boolean isOutgoing() {
        return this.outgoing;
    }

    /**
     * Target built from the remote party's URI and parameters.
     */
    public InviteRequest createTargetContact() {
        return new InviteRequest(this.inviteSession.getRemoteParty().getUri(), this.inviteSession.getRemoteParty().getParameters());
    }

    /**
     * The Contact of our requests and answers: the address this device is registered at, not the
     * public identity in From (RFC 3261 8.1.1.8).
     */
    public InviteRequest createLocalContact() {
        return this.profile.getContactAddress();
    }

    /**
     * Arms auto-reject timer 2 from config 65546 once; a non-positive value disables it and a
     * running timer is left alone.
     */
    public void scheduleAutoReject() {
        if (!isTimerRunning(2)) {
            long timeout = this.profile.getConfig().getInt(65546);
            if (timeout > 0) {
                log.debug("starting auto_reject timer,msecs=[" + timeout + "]");
                cancelTimer(2);
                scheduleTimer(2, timeout);
            }
        }
    }

    public void stopTones() {
        getMedia().stopLocalTones();
    }

    public void startPlayback() {
        getMedia().startPlayback();
    }

    /**
     * Cancels the drop, cancel and reject timers and stops the invite session. If stopping throws,
     * tones and early media are reset and the exception propagates with the session still
     * registered; otherwise the session leaves the profile, media is released and call state 0 is
     * published unless a media listener reports not connected.
     */
    public synchronized void stopSession() throws IOException {
        log.info("cancel/stop session");
        cancelTimer(0);
        cancelTimer(1);
        cancelTimer(2);
        try {
            this.inviteSession.stop();
        } catch (IOException ioe) {
            getMedia().stopLocalTones();
            this.earlyMediaState = 0;
            throw ioe;
        }
        this.profile.removeSession(this);
        releaseMedia();
        AbstractSessionListener mlisten = getMediaListener();
        if (mlisten == null || mlisten.isConnected()) {
            setCallState(0);
        }
    }

    /**
     * Answers an incoming call. Returns at once in invite state 4. During recovery or while
     * disconnected it only sets acceptPending, replayed by recoverSession or
     * onEarlyUpdateResponse. Otherwise it stops the auto-reject timer, opens a port, refreshes the
     * local address and accepts with an answer to the pending session, starting media, or with our
     * own offer when none is pending.
     */
    public synchronized void acceptSession() throws IOException {
        log.info("accept session");
        if (this.inviteSession.getState() == 4) {
            log.info("already activated");
            return;
        }
        int networkType = this.profile.getNetworkType();
        // A network type of -1 is only logged; the remaining checks still decide whether to
        // accept.
        if (networkType == -1) {
            log.warn("wait accepting the session. invalid network type");
        }
        // media is started here only when answering a pending remote offer
        boolean startMedia = true;
        if (this.recovering) {
            this.acceptPending = true;
            log.info("wait accepting the session. the recovery is on-going");
            return;
        }
        if (this.disconnected) {
            this.acceptPending = true;
            log.info("wait accepting the session. disconnected");
            return;
        }
        cancelTimer(2);
        int rtpport = allocateRtpPort(false);
        this.negotiator.setLocalAddress(this.profile.getLocalAddress());
        MediaSession neu;
        if (this.negotiator.getPending() == null) {
            neu = createRemoteMedia(rtpport, networkType);
            startMedia = false;
        } else {
            neu = createLocalMedia(rtpport, networkType);
        }
        SessionDescription body = neu.getSessionDescription();
        this.inviteSession.accept(new SdpBody(body));
        if (startMedia) {
            MediaSession active = this.negotiator.getActive();
            getMedia().startMedia(buildMediaParams(active));
            if (getMedia().isSessionRunning() && this.listener != null) {
                this.listener.onMediaStarted();
            }
        }
    }

    /**
     * Same flow as acceptSession, but media is never started here.
     */
    public synchronized void acceptWithoutMicrophone() throws IOException {
        MediaSession neu;
        log.info("acceptWithoutMicrophone session");
        if (this.inviteSession.getState() == 4) {
            log.info("already activated");
            return;
        }
        int networkType = this.profile.getNetworkType();
        if (networkType == -1) {
            log.warn("wait accepting the session. invalid network type");
        }
        if (this.recovering) {
            this.acceptPending = true;
            log.info("wait accepting the session. the recovery is on-going");
            return;
        }
        if (this.disconnected) {
            this.acceptPending = true;
            log.info("wait accepting the session. disconnected");
            return;
        }
        cancelTimer(2);
        int rtpport = allocateRtpPort(false);
        this.negotiator.setLocalAddress(this.profile.getLocalAddress());
        if (this.negotiator.getPending() == null) {
            neu = createRemoteMedia(rtpport, networkType);
        } else {
            neu = createLocalMedia(rtpport, networkType);
        }
        this.inviteSession.accept(new SdpBody(neu.getSessionDescription()));
    }

    public boolean isEarlyMediaActive() {
        if (this.earlyMediaState != 0) {
            return true;
        }
        return false;
    }

    boolean isNetworkReady() throws AppIoException {
        return this.profile.isNetworkAvailable();
    }

    /**
     * Only ON counts; pending states do not.
     */
    public boolean isHolding() {
        return this.holdState == 1;
    }

    public synchronized boolean isOnHold() {
        return this.onHold;
    }

    public boolean isMute() {
        return this.mute;
    }

    public void setTransferCancelFailureIgnored(boolean ignored) {
        this.transferCancelFailureIgnored = ignored;
    }

    public void setTransHoldSpbx(boolean transHoldSpbx2) {
        this.transHoldSpbx = transHoldSpbx2;
    }

    public void setPendingTransfer(boolean pendingTransfer2) {
        this.pendingTransfer = pendingTransfer2;
    }

    public CallSessionListener getListener() {
        return this.listener;
    }

    public SipRequest getInitialRequest() {
        return this.initialRequest;
    }

    /**
     * Adjusts outgoing requests: method 2 gets header 201457671 set to the profile's RTP server
     * value plus the contact (with feature tags when initial); method 10 gets the contact; method
     * 3 goes to handleAck; 4 and 5 pass unchanged; others are logged. The media listener sees each
     * request first.
     */
    @Override
    public synchronized void onSendingRequest(SipRequest req) {
        AbstractSessionListener mlisten = getMediaListener();
        if (mlisten != null) {
            mlisten.onRequestReceived(this, req);
        }
        int method = req.getMethod();
        if (method != 2) {
            if (method != 3) {
                if (method != 4 && method != 5) {
                    if (method != 10) {
                        log.warn("unexpected sending request. method=[" + SipRequest.methodName(req.getMethod()) + "]");
                    } else {
                        addMessageHeaders(req);
                    }
                }
            } else {
                handleAck(req);
            }
        } else {
            req.setHeader(201457671, this.profile.getRtpServer());
            if (req.isInitial()) {
                addInviteHeaders(req);
            } else {
                addRequestHeaders(req);
            }
        }
    }

    /**
     * Requests hold or unhold. In PBX mode the change goes out as an INFO: OFF or PEND_OFF with
     * hold moves to PEND_ON, ON or PEND_ON with unhold moves to PEND_OFF, other combinations send
     * nothing, and true is returned in every case. Otherwise applyHold decides.
     */
    public synchronized boolean setHoldState(boolean hold) {
        boolean applyHold;
        if (isPbxMode()) {
            int i = this.holdState;
            if (i == 0 || i == 2) {
                if (hold) {
                    this.holdState = 3;
                    this.inviteSession.sendInfo(new PbxInfoBody(32770));
                }
            } else if (!hold) {
                this.holdState = 2;
                this.inviteSession.sendInfo(new PbxInfoBody(32770));
            }
            applyHold = true;
        } else {
            applyHold = applyHold(hold);
        }
        return applyHold;
    }

    /**
     * Direction to offer for our hold: 0 unless holdState is ON or PEND_ON; then 1 with
     * transHoldSpbx, 3 when config 65586 selects inactive hold, else 1.
     */
    int getHoldMode() {
        int i = this.holdState;
        if (i != 1 && i != 3) {
            return 0;
        }
        int route = this.profile.getConfig().getInt(65586);
        if (this.transHoldSpbx) {
            return 1;
        }
        if (DoubleParser.isInactiveHold(route)) {
            return 3;
        }
        return 1;
    }

    public void setRouting(int route) {
        log.debug("setRouting: route=[" + AudioEngine.AudioRouteNames.getName(route) + "]");
        getMedia().setRouting(route);
    }

    public int getRouting() {
        log.debug("getRouting: route=[" + AudioEngine.AudioRouteNames.getName(getMedia().getRouting()) + "]");
        return getMedia().getRouting();
    }

    /**
     * A repeated value is ignored; a change recomputes the send mode.
     */
    public void setMute(boolean newMute) {
        if (newMute == this.mute) {
            log.info("setMute: no update. isMute=[" + this.mute + "]");
            return;
        }
        log.debug("setMute: mute=[" + newMute + "]");
        this.mute = newMute;
        getMedia().setSendMode(computeRoute());
    }

    AudioEngine getMedia() {
        return this.profile.getRegistry();
    }

    /**
     * Collects engine parameters: remote address, port and crypto from the negotiator; codec,
     * packet time and DTMF payload from the given session; delay limits from config 65558 to
     * 65560. Codec 0 reads its mode as an AudioKind, and codecs 6 to 9 build a SilkConfig from the
     * VideoKind fields.
     */
    AudioEngine.MediaDescription buildMediaParams(MediaSession mediaSession) {
        AudioEngine.MediaDescription params = new AudioEngine.MediaDescription();
        params.setRemoteAddress(this.negotiator.getRemoteAddress());
        params.setRemotePort(this.negotiator.getRemotePort());
        MediaSession.MediaKind mediaKind = mediaSession.getMediaKind();
        params.setPayloadType(mediaKind.getPayloadType());
        params.setCodec(mediaKind.getCodec());
        params.setPacketTime(mediaSession.getPacketTime());
        params.setDtmfPayloadType(mediaSession.getDtmfPayloadType());
        params.setSecure(this.negotiator.isSecure());
        if (this.negotiator.isSecure()) {
            params.setLocalCrypto(new AudioEngine.AudioEndpoint(this.negotiator.getLocalCrypto()));
            params.setRemoteCrypto(new AudioEngine.AudioEndpoint(this.negotiator.getRemoteCrypto()));
        }
        params.setMinDelay(this.profile.getConfig().getInt(65558));
        params.setMaxDelay(this.profile.getConfig().getInt(65559));
        params.setInitialDelay(this.profile.getConfig().getInt(65560));
        if (mediaKind.getCodec() == 0) {
            MediaSession.AudioKind audioKind = (MediaSession.AudioKind) mediaKind;
            params.setCodecMode(audioKind.getMode());
        }
        if (mediaKind.getCodec() == 6 || mediaKind.getCodec() == 7 || mediaKind.getCodec() == 8 || mediaKind.getCodec() == 9) {
            MediaSession.VideoKind videoKind = (MediaSession.VideoKind) mediaKind;
            params.setSilkConfig(new AudioEngine.SilkConfig(videoKind.getBitrate(), videoKind.isDtx(), videoKind.isFec(), videoKind.getPacketLoss(), videoKind.getComplexity()));
        }
        return params;
    }

    /**
     * Send mode for the engine. With the mute-hold setting of config 65586, 1 only when not early,
     * not muted and not held, else 2. Otherwise held gives 3 (1 with transHoldSpbx), and an unheld
     * call gives 1 unless early or muted, which give 2. Example: muted and not held without
     * mute-hold gives 2.
     */
    int computeRoute() {
        boolean early = this.earlyMedia;
        if (ContactsAccessChecker.isPbxMode(getSpecMode())) {
            early = false;
        }
        boolean tmphold = DoubleParser.isMuteHold(this.profile.getConfig().getInt(65586));
        if (tmphold) {
            return !early && !this.mute && !isHolding() ? 1 : 2;
        }
        if (isHolding()) {
            if (this.transHoldSpbx) {
                return 1;
            }
            return 3;
        }
        if (!early && !this.mute) {
            return 1;
        }
        return 2;
    }

    /**
     * Answer to our in-dialog offer: stores any SDP and settles the hold change, then either
     * schedules another recovery attempt or, while recovering, restarts media and ends the
     * attempt. The media listener sees the answer before and, in finally, after the hold handling.
     */
    @Override
    public synchronized void onUpdateResponse(SipResponse res) {
        log.debug("onUpdateResponse. res=[" + res + "]");
        try {
            SdpBody body = (SdpBody) res.getBody();
            if (body != null) {
                this.negotiator.updateRemoteSdp(body);
            }
            AbstractSessionListener mlisten = getMediaListener();
            try {
                if (mlisten != null) {
                    mlisten.onUpdate(this, res);
                }
                handleHoldResponse(res.getStatusCode());
            } finally {
                if (mlisten != null) {
                    mlisten.onMessageSent(this, res);
                }
            }
            if (this.retryRecovery) {
                scheduleRecoveryRetry();
            } else if (this.recovering) {
                startMediaSession();
                this.recovering = false;
            }
        } catch (RuntimeException ex2) {
            log.warn("unexpected SDP", ex2);
            throw ex2;
        }
    }

    /**
     * Dialog ended. Ignored when this session is no longer registered while others are active,
     * unless in strict spec mode the media listener holds it as A or B. Otherwise, with a media
     * listener, a pending hold change is rolled back; the listener gets a reply from the event:
     * category 1 uses the response code and reason, category 2 maps types -2 and -4 to their own
     * replies, anything else is a plain BYE.
     */
    @Override
    public synchronized void onStopped(SessionEvent ev) {
        Logger logger = log;
        logger.debug("onStopped. ev=[" + ev + "], cause=[" + ev.getType() + "]");
        AbstractSessionListener mlisten = getMediaListener();
        if (!this.profile.containsSession(this) && this.profile.countActiveSessions() > 0 && (!this.profile.isStrictSpecMode() || mlisten == null || (mlisten.getSessionA() != this && mlisten.getSessionB() != this))) {
            return;
        }
        try {
            if (mlisten != null) {
                mlisten.onStateChanged(this, ev);
            }
            if (mlisten != null) {
                mlisten.onEventFired(this, ev);
                int i = this.holdState;
                if (i == 3) {
                    this.holdState = 0;
                } else if (i == 2) {
                    this.holdState = 1;
                }
            }
            int result = ev.getCategory();
            CallReply reply;
            if (result != 1) {
                if (result != 2) {
                    reply = new CallReply(202, 0, "BYE");
                } else if (ev.getType() == -2) {
                    reply = new CallReply(202, -6, "BYE");
                } else if (ev.getType() == -4) {
                    reply = new CallReply(202, 0, "BYE", 1);
                } else {
                    reply = new CallReply(202, 0, "BYE");
                }
            } else {
                SipResponse res = ev.getResponse();
                reply = new CallReply(202, res.getStatusCode(), res.getReasonPhrase());
            }
            logger.info("onSessionStopped: ev=[" + reply + "]");
            notifyStopped(reply);
        } finally {
            if (mlisten != null) {
                mlisten.onMediaEvent(this, ev);
            }
        }
    }

    /**
     * The peer answered our offer late; acted on only when no session is pending and we have an
     * outstanding offer. Media is updated in invite state 6, otherwise started. In PBX mode our
     * hold ends and a pending transfer is cleared with onPendingCleared, or onUnholdingDone is
     * sent. No body is returned.
     */
    @Override
    public MessageBody onLazyNegotiate(MessageBody res) {
        log.info("onLazyNegotiate");
        if (this.negotiator.getPending() == null && this.negotiator.getLocalOffer() != null) {
            this.negotiator.updateRemoteSdp((SdpBody) res);
            MediaSession active = this.negotiator.getActive();
            try {
                int state = this.inviteSession.getState();
                log.debug("onLazyNegotiate. isession=[" + InviteSession.StateNames.nameOf(state) + "]");
                if (state == 6) {
                    getMedia().updateMedia(buildMediaParams(active));
                } else {
                    getMedia().startMedia(buildMediaParams(active));
                }
            } catch (SocketException e) {
                log.warn("failed to start audio media", e);
            }
            if (getMedia().isSessionRunning() && this.listener != null) {
                this.listener.onMediaStarted();
            }
            if (isPbxMode()) {
                this.holdState = 0;
                this.localToneSource = null;
                if (this.pendingTransfer) {
                    this.listener.onPendingCleared();
                    this.pendingTransfer = false;
                    this.specialDialTonePending = false;
                } else {
                    this.listener.onUnholdingDone();
                }
            }
        }
        return null;
    }

    public void setListener(CallSessionListener listener2) {
        this.listener = listener2;
    }

    public synchronized void setMediaListener(AbstractSessionListener mlisten) {
        this.mediaListener = mlisten;
    }

    /**
     * With network checks enabled, requests go out only while a network type is known.
     */
    @Override
    public boolean canSendRequest() {
        if (this.profile.isNetworkCheckEnabled()) {
            return hasValidNetwork();
        }
        return true;
    }

    /**
     * A disconnection during recovery is not recorded, so it does not defer accepts.
     */
    @Override
    public void onDisconnected() {
        if (!this.recovering) {
            this.disconnected = true;
        }
    }

    @Override
    public void onIdle() {
    }

    /**
     * Config 65555's code, 480 when it is below 300.
     */
    @Override
    public int getDefaultRejectCode() {
        return getConfiguredCode(65555, 480);
    }

    /**
     * The REFER, NOTIFY and cancel-failure callbacks only forward to the media listener.
     */
    @Override
    public synchronized void onRefer(SipResponse res) {
        log.debug("onRefer. res=[" + res + "]");
        AbstractSessionListener mlisten = getMediaListener();
        if (mlisten != null) {
            mlisten.onMessageReceived(this, res);
        }
    }

    @Override
    public synchronized void onReferFailed(int method, SipRequest res) {
        log.debug("onReferFailed. req=[" + res + "]");
        AbstractSessionListener mlisten = getMediaListener();
        if (mlisten != null) {
            mlisten.onErrorCode(method, res);
        }
    }

    @Override
    public synchronized void onCancelFailed(SipResponse res) {
        log.debug("onCancelFailed. res=[" + res + "]");
        AbstractSessionListener mlisten = getMediaListener();
        if (mlisten != null) {
            mlisten.onRequestSent(this, res);
        }
    }

    /**
     * A non-200 answer to our INFO undoes the PBX hold change: PEND_OFF back to ON with
     * onUnholdingFailed, PEND_ON back to OFF with onHoldingFailed; in ON it reports onNoHold.
     */
    @Override
    public synchronized void onInfoResponse(SipResponse res) {
        log.debug("onInfoResponse,res=[" + res + "]");
        if (res.getStatusCode() != 200) {
            int i = this.holdState;
            if (i == 2) {
                this.holdState = 1;
                if (this.listener != null) {
                    this.listener.onUnholdingFailed();
                }
            } else if (i == 3) {
                this.holdState = 0;
                if (this.listener != null) {
                    this.listener.onHoldingFailed();
                }
            } else if (i == 1 && this.listener != null) {
                this.listener.onNoHold();
            }
        }
    }

    /**
     * INFO bodies are acted on only in PBX mode, but each INFO is answered 200; a send failure is
     * only logged.
     */
    @Override
    public synchronized void onInfoRequest(SipRequest req) {
        Logger logger = log;
        logger.debug("onInfoRequest,req=[" + req + "]");
        if (isPbxMode()) {
            PbxInfoBody body = (PbxInfoBody) req.getBody();
            logger.info("PbxInfoBody: info=[" + body.getInfo() + "]");
            handlePbxInfo(body);
        }
        try {
            req.createResponse(200).send();
        } catch (IOException ioe) {
            log.warn("failed to send INFO response", ioe);
        }
    }

    @Override
    public synchronized void onNotify(SipRequest req) {
        log.debug("onNotify. req=[" + req + "]");
        AbstractSessionListener mlisten = getMediaListener();
        if (mlisten != null) {
            mlisten.onRequestFailed(this, req);
        }
    }

    /**
     * In-dialog offer from the peer. A media listener may consume it, which discards the update
     * and returns false. Otherwise changed SDP goes to respondSessionUpdate, a bodiless method 2
     * request to respondLazyRenegotiation, and an unchanged one to respondRefresh.
     */
    @Override
    public synchronized boolean onUpdateRequest(SipRequest req) {
        Logger logger = log;
        logger.debug("onUpdateRequest. req=[" + req + "]");
        AbstractSessionListener mlisten = getMediaListener();
        if (mlisten != null) {
            mlisten.onResponseReceived(this, req);
            if (req.isConsumed()) {
                if (this.inviteSession != null) {
                    this.inviteSession.discardUpdate();
                }
                return false;
            }
        }
        if (isSdpChanged(req)) {
            logger.info("session updated. req=[" + req + "]");
            if (req.getContentLength() != 0 || req.getMethod() != 2) {
                return respondSessionUpdate(req);
            }
            return respondLazyRenegotiation(req);
        }
        logger.info("session refreshed. req=[" + req + "]");
        return respondRefresh(req);
    }

    /**
     * Early-dialog update: answered 200, echoing our local SDP when the request carried SDP; media
     * is not touched.
     */
    @Override
    public void onEarlyUpdate(SipRequest req) {
        log.debug("onEarlyUpdate. req=[" + req + "]");
        SipMessage res = req.createResponse(200);
        if (hasSdp(req)) {
            this.negotiator.getActive();
            res.setBody(new SdpBody(this.negotiator.getLocalMedia().getSessionDescription()));
        }
        try {
            res.send();
        } catch (IOException ioe) {
            log.warn("failed to send response", ioe);
        }
    }

    /**
     * Answer to an early-dialog update (recoverSession sends one): stores SDP and settles any hold
     * change. On 2xx it either schedules another attempt or ends recovery and replays a deferred
     * accept; other codes also retry or just end recovery.
     */
    @Override
    public synchronized void onEarlyUpdateResponse(SipResponse res) {
        Logger logger = log;
        logger.debug("onEarlyUpdate. res=[" + res + "],retryRecovery=[" + this.retryRecovery + "],recovering=[" + this.recovering + "],accepting=[" + this.acceptPending + "]");
        if (res.getContentLength() > 0 && "application/sdp".equals(res.getContentType())) {
            SdpBody body = (SdpBody) res.getBody();
            if (body != null) {
                this.negotiator.updateRemoteSdp(body);
            }
        }
        handleHoldResponse(res.getStatusCode());
        if (200 <= res.getStatusCode() && res.getStatusCode() < 300) {
            if (this.retryRecovery) {
                scheduleRecoveryRetry();
            } else {
                this.recovering = false;
                if (this.acceptPending) {
                    this.acceptPending = false;
                    try {
                        acceptSession();
                    } catch (IOException e) {
                        cleanupSession();
                        notifyStopped(new CallReply(201, -2, (String) null));
                    }
                }
            }
        } else if (this.retryRecovery) {
            scheduleRecoveryRetry();
        } else {
            this.recovering = false;
        }
    }

    /**
     * Provisional response to our INVITE. Reports it, arms cancel timer 1 from config 65545 once,
     * and for codes other than 100 cancels the drop timer and advances earlyMediaState: SDP starts
     * early media (3), no SDP starts the local ring-back tone (2), and a later SDP replaces the
     * tone with early media. Example: 180 without SDP, then 183 with SDP, goes 0 to 2 to 3.
     */
    @Override
    public synchronized void onStarting(SipResponse res) {
        Logger logger = log;
        logger.debug("onStarting. res=[" + res + "]");
        int scode = res.getStatusCode();
        String reason = res.getReasonPhrase();
        notifyStarting(new CallReply(1, scode, reason));
        if (!isTimerRunning(1)) {
            long timeout = this.profile.getConfig().getInt(65545);
            if (timeout > 0) {
                scheduleTimer(1, timeout);
            }
        }
        if (scode != 100) {
            cancelTimer(0);
            int state = this.earlyMediaState;
            if (state == 0) {
                if (hasSdp(res)) {
                    logger.debug("onStarting: play early media");
                    this.earlyMediaState = 3;
                    try {
                        startRemoteMedia(res);
                    } catch (SocketException e) {
                        log.warn("onStarting: failed to start early media", e);
                    }
                } else {
                    logger.debug("onStarting: play local RBT");
                    this.earlyMediaState = 2;
                    getMedia().playRingbackTone();
                }
            } else if (state == 1) {
                logger.error("onStarting: switch local waiting tone [NOT SUPPORTED]");
            } else if (state == 2) {
                if (hasSdp(res)) {
                    logger.debug("onStarting: switch local RBT to early media");
                    this.earlyMediaState = 3;
                    try {
                        startRemoteMedia(res);
                    } catch (SocketException e) {
                        log.warn("onStarting: failed to start early media", e);
                    }
                } else {
                    logger.debug("onStarting: local RBT is already playing. ignore response");
                }
            } else if (state == 3) {
                logger.debug("onStarting: early media is already playing. ignore response");
            }
        }
    }

    /**
     * Call established: stops the drop and cancel timers and reports it; when the event carries a
     * response, media is started from its SDP.
     */
    @Override
    public synchronized void onStarted(SipMessage msg) {
        log.debug("onStarted. msg=[" + msg + "]");
        cancelTimer(0);
        cancelTimer(1);
        notifyEstablished();
        if (!msg.isRequest()) {
            try {
                startRemoteMedia((SipResponse) msg);
            } catch (SocketException e) {
                log.warn("failed to start audio media", e);
            }
        }
    }

    /**
     * Start failure, after the same registration filter as onStopped. Category 1 reports only
     * final codes of 300 or more; category 3 reports 487; any other category reports -1.
     */
    @Override
    public synchronized void onStartFailed(SessionEvent ev) {
        log.debug("onStartFailed. ev=[" + ev + "]");
        boolean doreport = false;
        cancelTimer(0);
        cancelTimer(1);
        if (!this.profile.containsSession(this) && this.profile.countActiveSessions() > 0) {
            if (!this.profile.isStrictSpecMode()) {
                return;
            }
            AbstractSessionListener mlisten = getMediaListener();
            if (mlisten == null || (mlisten.getSessionA() != this && mlisten.getSessionB() != this)) {
                return;
            }
        }
        int result = ev.getCategory();
        CallReply reply = null;
        if (result != 1) {
            if (result != 3) {
                reply = new CallReply(201, -1, (String) null);
            } else {
                reply = new CallReply(201, 487, "normalCancelDone");
            }
            doreport = true;
        } else {
            SipResponse res2 = ev.getResponse();
            if (res2.getStatusCode() >= 300) {
                reply = new CallReply(201, res2.getStatusCode(), res2.getReasonPhrase());
                doreport = true;
            }
        }
        if (doreport) {
            notifyStartFailed(reply);
        }
    }

    /**
     * Wraps handleUpdateFailure with media listener hooks, the second one in finally.
     */
    @Override
    public synchronized void onUpdateFailed(SessionEvent ev) {
        AbstractSessionListener mlisten = getMediaListener();
        try {
            if (mlisten != null) {
                mlisten.onRefer(this, ev);
            }
            handleUpdateFailure(ev);
        } finally {
            if (mlisten != null) {
                mlisten.onDialogEvent(this, ev);
            }
        }
    }

    /**
     * Feature tags go only on 200 responses to method 2.
     */
    @Override
    public synchronized void onSendingResponse(SipResponse res) {
        if (res.getMethod() == 2 && res.getStatusCode() == 200) {
            applyContactFeatures(res);
        }
    }

    /**
     * Starts media on the active session unless the engine already runs one; a socket failure is
     * logged and onMediaStarted fires only if media ends up running.
     */
    public void startMedia() {
        if (getMedia().isSessionRunning()) {
            log.info("startMedia skip: Already running.");
            return;
        }
        log.info("startMedia");
        MediaSession active = this.negotiator.getActive();
        try {
            getMedia().startMedia(buildMediaParams(active));
        } catch (SocketException e) {
            log.warn("startMedia", e);
        }
        if (getMedia().isSessionRunning() && this.listener != null) {
            this.listener.onMediaStarted();
        }
    }
}
