/*
 * Base class for a listener bound to up to two call sessions, held in the A and B slots. Most
 * callbacks are empty protected hooks for subclasses to override; only isMediaReady and onStart
 * are abstract. The shared state is the two slots, set through setSessionA and setSessionB, and an
 * active flag. The helpers read these slots or pass the call on to a session's profile or
 * negotiator.
 */
package app.media;

import java.io.IOException;
import java.util.TimerTask;

import f5.SessionEvent;
import sip.SipRequest;
import sip.SipResponse;

import a9.Logger;
import r5.LoggerFactory;

public abstract class AbstractSessionListener {

  private static final Logger LOG = LoggerFactory.getLogger(AbstractSessionListener.class);
  
  /**
   * Both slots stay null until their setters are called, so the helpers that read them check for
   * null first.
   */
  private CallSession sessionA = null;
  private CallSession sessionB = null;
  /**
   * Starts true and changes only through the package-private setActive.
   */
  private boolean active = true;
  
  
  protected void onRequestReceived(CallSession session, SipRequest req) {}
  protected void onEventFired(CallSession session, SessionEvent event) {}
  protected void onResponseReceived(CallSession session, SipRequest req) {}
  
  /**
   * Sets the state on each slot that is filled, B before A. With neither slot set, nothing
   * happens.
   */
  protected void updateSessionsStatus(int state) {
    if (this.sessionB != null) this.sessionB.setCallState(state);
    if (this.sessionA != null) this.sessionA.setCallState(state);
  }
  protected void onSessionStarted(CallSession session) {}
  /**
   * Tries to reuse the negotiator's current local port. A value of -1 means there is none, and it
   * takes the same fallback path as a configure failure. Only on failure is a new port allocated.
   * Anything thrown by that fallback allocation is not caught, so the negotiator is then never
   * released. On success the negotiator is released and then bound again to the chosen port, with
   * the profile's session timeout and the session's hold mode.
   */
  protected void reopenRtpPort(CallSession session) throws IOException {
    int rtpPort = session.getNegotiator().getLocalPort();
    try { 
      if (rtpPort == -1) throw new IOException("no local rtp port");
      session.configureRtp(rtpPort, true);
    }catch(IOException exception) {
      LOG.info("Failed to repoen rtp port,port=[" + rtpPort + "]");
      rtpPort = session.allocateRtpPort(true);
    }
    
    session.getNegotiator().release(); 
    session.getNegotiator()
       .bindRtpPort(rtpPort,session.getProfile().getSessionTimeout())
       .setState(session.getHoldMode());
  }
  abstract public boolean isMediaReady();
  protected void onSessionStopped(CallSession session) {}
  protected int getCodecStatus(CallSession session) {
    return session.computeRoute();
  }
  protected void onSessionReset(CallSession session) {}
  
  /**
   * Uses the session profile's scheduler, so the matching cancel must go through cancelSessionTask
   * on the same session.
   */
  protected void scheduleSessionTask(CallSession session, TimerTask task, long wait) {
    session.getProfile().scheduleTask(task, wait);
  }
  
  
  void setActive(boolean active) {
    this.active = active;
  }
  public void setSessionB(CallSession sessionB) {
    this.sessionB = sessionB;
  }
  public void setSessionA(CallSession sessionA) {
    this.sessionA = sessionA;
  }
  protected void onHoldChanged(CallSession session, boolean holding) {}

  abstract public void onStart() ;
  protected void onMediaEvent(CallSession session, SessionEvent event) {}
  protected void onSessionCreated(CallSession session) {}
  protected void onInfo(CallSession session, String content) {}
  protected void onDialogEvent(CallSession session, SessionEvent event) {}
  protected void onMessageSent(CallSession session, SipResponse message) {}
  protected void onStateChanged(CallSession session, SessionEvent event) {}
  protected void onSessionEnded(CallSession session) {}
  protected void onNotify(CallSession session, String content) {}
  protected void onRefer(CallSession session, SessionEvent event) {}
  protected void onUpdate(CallSession session, SipResponse message) {}
  
  protected void cancelSessionTask(CallSession session, TimerTask task) {
    session.getProfile().cancelTask(task);
  }
  
  /**
   * Builds the parameters from the negotiator's currently active media, the same object that
   * getMediaDescriptor returns.
   */
  protected AudioEngine.MediaDescription getSessionState(CallSession session) {
    return session.buildMediaParams(session.getNegotiator().getActive());
  }
  
  protected MediaSession getMediaDescriptor(CallSession session) {
    return session.getNegotiator().getActive();
  }
  
  /**
   * Returns null in the base class, so callers must handle having no alternate.
   */
  protected MediaSession getAlternateMedia(CallSession session) {
    return null;
  }
  /**
   * Prefers A's media and falls back to B's. Returns null when neither slot is set.
   */
  protected AudioEngine getActiveSession() {
    if (this.sessionA != null) return this.sessionA.getMedia();
    if (this.sessionB != null) return this.sessionB.getMedia();
    
    return null;
  }
  public CallSession getSessionB() {
    return this.sessionB;
  }
  public CallSession getSessionA() {
    return this.sessionA;
  }
  /** The core enabler is recovering (the framework registers again): a transfer waits. */
  protected boolean isRtpAlive() {
    return this.sessionA.getProfile().isConnecting();
  }
  public boolean isConnected() {
    return false;
  }
  /**
   * True when A reports a network type other than -1. An IOException from that lookup counts as no
   * remote media.
   */
  protected boolean hasRemoteMedia() {
    try {
      if (this.sessionA.getNetworkType() != -1) return true;
    } catch(IOException exception) {
      
    }
    return false;
  }
  protected boolean isActiveFlag() {
    return this.active;
  }
  protected boolean canStart(CallSession session) {
    return true;
  }
  protected void onRequestSent(CallSession session, SipResponse req) {}
  protected void onRequestFailed(CallSession session, SipRequest req) {}
  protected void onErrorCode(int ecode, SipRequest req) {}
  protected void onMessageReceived(CallSession session, SipResponse message) {}
}
