/*
 * Tracks every live call session and applies the session limit to incoming and outgoing calls. The
 * constructor registers an InviteHandler whose listener is this object. The handler then calls
 * isAcceptable and onInvite. onInvite screens the request, checks the limit and registers a
 * CallSession under sessionLock, and hands the session to the OnInvitedListener. The sessions list
 * is guarded by its own monitor. The bulk operations (stop, halt, quickStop, recover, terminate,
 * destroy) copy it under that monitor and then act on the copy, so sessions can be removed while
 * the copy is being processed.
 */
package app.media;

import app.callback.AppIoException;
import f5.InviteHandler;
import f5.InviteSession;
import h5.PuidLoadException;
import h5.SipException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.sip.InviteRequest;
import sip.SipRequest;
import sip.SipMessage;

import app.sip.header.HeaderValues;
import app.sip.header.MediaDescriptor;
import m5.TagList;

import parser.ParseException;

import app.uri.CallTarget;

import app.contacts.ContactsAccessChecker;
import framework.Enabler;
import framework.Notice;
import f5.ServiceComponent;

import a9.Logger;
import r5.LoggerFactory;

public class SessionManager2 implements InviteHandler.InviteHandlerListener {

  private static final Logger LOG = LoggerFactory.getLogger(SessionManager2.class);
  
  
  
  private OnInvitedListener listener;
  /**
   * Guarded by synchronized(sessions). sessionLock is taken in addition only where a count must
   * stay valid until the new session is added.
   */
  private LinkedList<CallSession> sessions = new LinkedList<CallSession>();
  /**
   * Serializes the count-then-add step in acquireSession and createOutgoingSession, so two
   * concurrent calls cannot both pass the limit check on the same count.
   */
  private Lock sessionLock = new ReentrantLock();
  private CallEngine context;
  private InviteHandler inviteHandler;
  
  public SessionManager2(CallEngine context, List<ServiceComponent> res) {
    this.context = context;
    // This object is the handler's listener, so incoming INVITEs arrive here through onInvite.
    this.inviteHandler = new InviteHandler("spitz.invite", context, 100, this);
    // The handler is added to the caller-supplied component list rather than kept only here.
    res.add(this.inviteHandler);
  }
  
  // group invites carry this header and are not counted against the session limit
  private boolean isGroupRequest(SipRequest req) {
    // A null request counts as non-group, which is how sessions with no initial request are still
    // counted.
    if (req == null) return false;
    return (req.getHeader("X-ncomfmc-b-group") != null) ? true : false;
  }
  
  /**
   * Runs the limit check and the registration under sessionLock. When the limit is hit,
   * checkMaxSessions has already sent the 486 response and notified the listener; the call is then
   * rejected and MaxSessionsException is thrown, which onInvite treats as handled. The call state
   * is set after the lock is released. Incoming sessions get 2; outgoing ones get 1 in
   * createOutgoingSession.
   */
  private CallSession acquireSession(InviteSession call, SipRequest req) throws SipException {
    CallSession session = null;
    
    try {
      this.sessionLock.lock();
      if (checkMaxSessions(req) == false) {
        call.reject();
        throw new MaxSessionsException("Max sessions are already online");
      }
      
      session = newInviteSession(call, req);
      addSession(session);
      
    } finally {
      this.sessionLock.unlock();
    }
    
    session.setCallState(2);
    
    return session;
  }
  
  private void addSession(CallSession session) {
    LOG.debug("addSession,count=[" + this.sessions.size() +"],mgr=[" + this + "]");
    synchronized(this.sessions) {
      this.sessions.add(session);
    }
    LOG.debug("addSession,count=[" + this.sessions.size() +"],mgr=[" + this + "]");
  }
  
  /**
   * A positive status from the listener is sent back as the response code and blocks the call.
   * Zero or a negative value lets it through. A failed send is only logged.
   */
  private boolean checkReceivable(SipRequest req) { 
    InviteRequest addr = req.getCaller();
    int scode = listener.getInviteStatus(addr);
    if (scode > 0) {
      LOG.warn("incoming call is not receivable. caller=[" + addr + "]");
      SipMessage response = req.createResponse(scode);
      try {
        response.send();
      } catch(IOException exception) {
        LOG.error("onInvited; failed to send error response. ecode=[" + scode + "]", exception);
      }
      
      return false;
    }

    return true;
  }
  
  /**
   * When getUnsupportedTags finds anything, a 420 listing the tags is sent and SipException is
   * always thrown, even if sending failed. A null or empty list returns without action.
   */
  private void rejectUnsupportedTags(SipRequest req) throws SipException {
    TagList unsupported = getUnsupportedTags(req);
    if (unsupported == null || unsupported.size() <= 0) return;
    
    LOG.warn("onInvited; unsupported tags are found. tags=[" + unsupported.toString() + "]");
    SipMessage response = req.createResponse(420);
    try {
      response.setHeader(201457750, unsupported.toString());
      response.send();
    } catch(PuidLoadException exception) {
      LOG.error("onInvited; failed to send 420 response", exception);
    } catch(IOException exception) {
      LOG.error("onInvited; failed to send 420 response", exception);
    }
    
    throw new SipException(unsupported.toString());
  }
  
  /**
   * Group invites bypass the limit entirely. For example, with the limit at 2 and one normal plus
   * one group session live, the count is 1, so the invite passes. At count 2 it gets a 486 and
   * onRejectedInvite.
   */
  private boolean checkMaxSessions(SipRequest req) {
    
    if (this.isGroupRequest(req) == true) return true;
    
    InviteRequest addr = req.getCaller();
    ConfigKeys config = this.getSessionConfig();
    int max = config.getInt(65537); 
    int sessions = this.countActiveSessions();
    if (sessions >= max) {
      LOG.info("max sessions are already online. sessions=[" + sessions + "], max=[" + max + "]"); 
      SipMessage response = req.createResponse(486);
      try {
        response.send();
      } catch(IOException exception) {
        LOG.error("onInvited; failed to send 486 response", exception);
      }
      
      this.listener.onRejectedInvite(addr, req);
      return false;
    } 
    
    LOG.trace("onInvited; sessions=[" + sessions + "], max=[" + max + "]");
    
    return true;
  }
  
  /**
   * Returns null when the header is absent. Only "100rel" is collected, and only when config key
   * 65539 reads 0; every other tag is ignored. On a ParseException the tags gathered so far are
   * returned.
   */
  private TagList getUnsupportedTags(SipRequest req) {
    HeaderValues values = req.getHeaderValues(201457730);
    if (values == null) return null;
    
    TagList tags = new TagList();
    try {
      
      for(String key:values.getValues()) {
        if ("100rel".equals(key) && this.getSessionConfig().getInt(65539) == 0){
          tags.add(key);
        }
      }
    } catch(ParseException exception) {
      LOG.warn("checkUnspportedTags: unexpected exception", exception);
    }
    
    return tags;
  }
  
  private boolean isGroupInvite(SipRequest req) {
    return this.isGroupRequest(req);
  }
  
  protected boolean isActive() {
    return this.context.isRunning();
  }
  
  protected boolean isSmartPbxMode() {
    // Any exception from the stack lookup yields false.
    boolean active = true;
    try {
      active = this.context.getStack().getBoolean(131078);
    } catch(Exception exception) {
      LOG.info("failed to get smart-pbx mode");
      active = false;
    }
    
    return active;
  }
    
  /**
   * In strict spec mode the count covers every session not pending transfer, group ones included.
   * Otherwise group sessions are left out, as in countActiveSessions. Reaching the limit throws
   * MaxSessionsException to the caller and sends no SIP response, because there is no incoming
   * request to answer.
   */
  protected CallSession createOutgoingSession(InviteRequest addr, CallTarget target, boolean complete) {
    CallSession session = null;
    
    try {
      this.sessionLock.lock();
      
      // check max sessions
      int max = this.getSessionConfig().getInt(65537);   
      int sessions = 0;
      if (this.isStrictSpecMode() == true) {
        synchronized(this.sessions){
          for(CallSession call:this.sessions) {
            if (call.isPendingTransfer() == false)sessions++;
          }
        }
      } else {
        sessions = this.countActiveSessions();
      }
      
      if (sessions >= max) {
        LOG.info("max sessions are already online. sessions=[" + sessions + "], max=[" + max + "]"); 
        throw new MaxSessionsException("Max sessions are already online");
      } 
      
      InviteSession clientSession = this.inviteHandler.createSession(addr, target, target, complete);
      clientSession.setSmartPbxMode(this.isSmartPbxMode());
      session = this.newSession(clientSession);
      this.addSession(session);
  
    } finally {
      this.sessionLock.unlock();
    }
    
    session.setCallState(1); 
    
    return session;
    
    
  }
  
  protected void terminateAllSessions() {
    
    
    LOG.debug("onActive,count=[" + this.sessions.size() +"],mgr=[" + this + "]");
    LinkedList<CallSession> tmp = null;
    // The copy lets terminateCall run without holding the list monitor, and lets the list change
    // meanwhile.
    synchronized(this.sessions) {
      tmp = (LinkedList<CallSession>)this.sessions.clone();
    }
    
    for(CallSession session:tmp) {
      LOG.debug("terminating session,session=[" + session + "]");
      session.terminateCall();
    }
  }
  
  protected void registerTask(Notice task) {
    this.context.getStack().sendNotice(task);
  }
  
  protected void quickStop() {
    LOG.warn("quickStop");
    LinkedList<CallSession> tmp = null;
    // The list is cleared along with the copy, so these sessions are dropped from tracking before
    // they are stopped.
    synchronized(this.sessions) {
      tmp = (LinkedList<CallSession>)this.sessions.clone();
      this.sessions.clear();
    }
    
    for(CallSession session:tmp) session.quickStopSession();
  }
  
  protected void recoverSessions() {
    LOG.debug("recoverSessions,count=[" + this.sessions.size() +"],mgr=[" + this + "]");
    LinkedList<CallSession> tmp = null;
    synchronized(this.sessions) {
      tmp = (LinkedList<CallSession>)this.sessions.clone();
    }
    
    for(CallSession session:tmp) {
      session.retryRecovery();
    }
  }
  
  protected boolean removeSession(CallSession session) {
    LOG.debug("removeSession,session=[" + session + "],count=[" + this.sessions.size() +"],mgr=[" + this + "]");
    synchronized(this.sessions) {
      return this.sessions.remove(session);
    }
  }
  
  protected void scheduleTask(TimerTask task, long wait) {
    this.context.scheduleTask(task, wait);
  }
  
  public void setListener(OnInvitedListener l) {
    if (l != null) {
      LOG.debug("setOnInvitedListener; listener=[" + l.getClass().getName() + "]");
    } else {
      LOG.debug("setOnInvitedListener; listener=[null]");
    }
    
    this.listener = l;
  }
  
  protected void start() {
    LOG.warn("start");
  }
  
  /**
   * Does not clear the list. A failure to stop one session is logged and the loop moves on to the
   * next.
   */
  protected void stop(long wait) {
    LOG.warn("stop. wait=[" + wait + "]");
    LinkedList<CallSession> tmp = null;
    synchronized(this.sessions) {
      tmp = (LinkedList<CallSession>)this.sessions.clone();
    }
    
    for(CallSession session:tmp) {
      try{
        session.stopSession();
      } catch(IOException exception) {
        LOG.fatal("failed to stop session", exception);
      }
    }
  }

  /**
   * The order matters. A missing listener, an unreceivable caller or unsupported tags each end the
   * call before any session exists. shouldAcceptInvite is read before the session is acquired. If
   * acquisition fails with SipException, the call is rejected and the exception rethrown;
   * MaxSessionsException just returns. Once registered, the session gets an auto-reject timer and,
   * when chosen, a 180 alert. Group invites go to onAccepted and all others to onInvited. Any
   * exception in that last step cleans the session up.
   */
  @Override
  public void onInvite(InviteSession call, SipRequest req) throws SipException {
    InviteRequest addr = req.getCaller();
    LOG.trace("incoming call from caller=[" + addr + "]");
    
    if (this.listener == null) {
      LOG.info("onInvited; listener=[null]");
      call.reject();
      return;
    }
    
    if (this.checkReceivable(req) == false) {
      call.reject();
      return;
    }
    
    try {
      this.rejectUnsupportedTags(req);
    } catch(SipException exception) {
      call.reject();
      throw exception;
    }
    
    boolean autoSendAlert = this.listener.shouldAcceptInvite(addr);
    
    CallSession session = null;
    try {
      session = this.acquireSession(call, req);
    } catch(SipException exception) {
      call.reject();
      throw exception;
    } catch(MaxSessionsException exception) {
      return;
    }
    
    try {
      session.scheduleAutoReject();
      if (autoSendAlert) session.sendAlert();
      LOG.trace("onInvited; listener=[" + listener.getClass().getName() + "]");
      if (this.isGroupInvite(req) == true) {
        listener.onAccepted(session);
      } else {
        listener.onInvited(session);
      }
    } catch(Exception exception) {
      LOG.warn("onInvited; failed to send 180 response", exception);
      session.cleanupSession();
    }   
  
  }

  @Override
  public boolean isAcceptable(SipRequest req) {
    int method = req.getMethodType();
    // Only method type 2 is taken by this handler.
    if (method != 2) return false;
    LOG.debug("isAcceptable; req=[" + req + "]");
    return true;
  }
  
  protected void cancelTask(TimerTask task) {
    this.context.cancelTask(task);
  }

  public void destroySessions() {
    LinkedList<CallSession> temp = null;
    synchronized(this.sessions) {
      temp = (LinkedList<CallSession>)this.sessions.clone();
      this.sessions.clear();
    }
    
    for(CallSession session:temp) {
      session.terminateSession();
    }
  }
  
  protected boolean containsSession(CallSession session) {
    synchronized(this.sessions) {
      return this.sessions.contains(session);
    }
  }
  
  /**
   * Sessions whose initial request carries the group header are not counted.
   */
  protected int countActiveSessions() {
    int sessions = 0;
    synchronized(this.sessions) {
      for(CallSession call:this.sessions) {
        if (this.isGroupRequest(call.getInitialRequest()) == false) sessions++;
      }
    }
    
    return sessions;
  }
  
  
  
  protected CallSession newSession(InviteSession session) {
    return new CallSession(this, session);
  }
  
  protected CallSession newInviteSession(InviteSession session, SipRequest req) throws SipException {
    return new CallSession(this, session, req);
  }
  
  protected ConfigKeys getSessionConfig() {
    return (ConfigKeys)this.context.getConfig();
  }
  
  protected Enabler getMediaManager() {
    return this.context.getEnabler();
  }
  
  public InetAddress getLocalAddress() {
    return this.context.getLocalAddress();
  }
  
  protected InviteRequest getContactAddress() {
    return this.context.getContactAddress();
  }
  
  protected MediaDescriptor getRtpServer() {
    return this.inviteHandler.getAllowedMethods();
  }
  
  protected String getLocalDomain() throws AppIoException{
    return this.context.getStack().getString(196617);
  }
  
  protected int getSessionTimeout() {
    return this.context.getStack().getInt(65542);
  }
  protected app.config.CallConfigStore getConfig() {
    return this.context.getConfig();
  }
  
  // the framework's network values, read through the bus
  protected int getNetworkType() throws AppIoException {
    return this.context.getStack().getBus().getIntInfo(bus.InfoKeys.NETWORK_TYPE);
  }
  
  protected boolean isNetworkAvailable() throws AppIoException {
    return this.context.getStack().getBus().getIntInfo(bus.InfoKeys.CONNECTION_STATE) == 1;
  }
  
  protected boolean isConnecting() {
    try {
      // Exceptions from the bus are reported as false, not thrown.
      return this.context.getStack().getBus().getIntInfo(bus.InfoKeys.REGISTRATION_STATE) == 2;
    } catch(Exception exception) {
      return false;
    }
  }
  
  protected boolean isNetworkCheckEnabled() {
    return this.getConfig().getBoolean(131093);
  }
  
  // "disconnected;<type>" while the network is down, else "<type>"
  protected String getNetworkInfo() throws AppIoException {
    int type = this.getNetworkType();
    return (this.isNetworkAvailable() ? "" : "disconnected;") + type;
  }
  
  protected String getFeatureTags() {
    return this.getConfig().getString(196609);
  }
  
  protected String getPreferredService() {
    return this.getConfig().getString(196610);
  }
  
  protected AudioEngine getRegistry() {
    return this.context.getAudioEngine();
  }
  
  protected int getMaxSessions() throws AppIoException {
    return this.context.getStack().getInt(65537);
  }

  
  /**
   * Clears tracking first, then stops and terminates each session. Terminate runs even when stop
   * threw.
   */
  protected void halt() { 
    LOG.warn("halt"); 
    LinkedList<CallSession> temp = null;
    synchronized(this.sessions) {
      temp = (LinkedList<CallSession>)this.sessions.clone();
      this.sessions.clear();
    }
    
    for(CallSession session:temp) {
      try{ session.stopSession(); } catch(IOException exception) {
        LOG.fatal("failed to stop session", exception);
      }
      session.terminateSession();
    }
  }
  
  protected boolean isReinviteEnabled() throws AppIoException {
    return this.context.getStack().getBoolean(131077);
  }
  
  protected boolean isUpdateEnabled() throws AppIoException {
    return this.context.getStack().getBoolean(131076);
  }
  
  /**
   * getInviteStatus returns a response code to refuse with, or a non-positive value to allow.
   * shouldAcceptInvite decides whether a 180 is sent automatically. onRejectedInvite follows a 486
   * for the session limit. onAccepted receives group invites and onInvited all others.
   */
  public interface OnInvitedListener {
    
    int getInviteStatus(InviteRequest addr);
    void onAccepted(CallSession session);
    void onInvited(CallSession session);
    void onRejectedInvite(InviteRequest addr, SipRequest req);
    boolean shouldAcceptInvite(InviteRequest addr);
  }

  /**
   * Uses the stack's key 65537, not the session config that checkMaxSessions reads. True only when
   * spec mode is on with level 6 or higher. A read failure gives false.
   */
  boolean isStrictSpecMode() {
    try{
      int max = this.getMaxSessions();
      if (ContactsAccessChecker.isSpecMode(max) == true && ContactsAccessChecker.getSpecLevel(max) >= 6) {
        return true;
      } else {
        return false; 
      }
    } catch(AppIoException exception) {
      LOG.error("Failed to get spec mode", exception);
      return false; 
    }
  }
}
