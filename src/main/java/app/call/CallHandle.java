/*
 * Wraps one CallSession as a call object: public methods drive the session (start, accept, reject,
 * hold, mute, DTMF, transfer), and the session reports back through the CallSessionListener
 * callbacks, which this class forwards to a single CallListener. A small state field (idle,
 * progress, ringing, confirmed, terminated) is updated by both the command methods and the
 * callbacks, and isActive reads it. When an attached TransferControl reports this call as either
 * side of a transfer, the start, stop, hold, unhold and failure callbacks first offer the event to
 * it and skip the listener when it returns true. The listener must be set before session events
 * arrive, since most callbacks call it without a null check.
 */
package app.call;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.call.resolve.CallServiceResolver;
import app.log2.Logger;
import app.media.AbstractSessionListener;
import app.media.CallReply;
import app.media.CallSession;
import app.media.MediaSession;
import app.sip.InviteRequest;
import sip.SipRequest;
import app.contacts.ContactsAccessChecker;
import com.altaria.android.ims.call.SpitzApplication;
import java.io.IOException;

public class CallHandle implements CallSession.CallSessionListener
{
	private static final String LOGTAG = "CallHandle";

	/**
	 * Values for state; only STATE_PROGRESS, STATE_RINGING and STATE_CONFIRMED count as active in
	 * isActiveState.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PROGRESS = 1;
	private static final int STATE_RINGING = 2;
	private static final int STATE_CONFIRMED = 3;
	private static final int STATE_TERMINATED = 4;

	public interface CallListener
	{

		public void onUnholdingDone(CallHandle call);

		public void onPendingCleared(final CallHandle call);

		public void onSessionStarting(CallHandle call, int code, String svccode);

		public void onSessionStarted(CallHandle call);

		public void onHeld(CallHandle call, final boolean playTone);

		public void onUnholdingFailed(final CallHandle call);

		public void onSessionStartFailed(CallHandle call, int code, String svccode);

		public void onSessionTerminated(CallHandle call, int code, int paramInt);

		public void onLocalToneStopped(CallHandle call);

		public void onHoldingFailed(final CallHandle call);

		public void onMediaStarted(CallHandle call);

		public void onHoldingDone(final CallHandle call);

		public void onNoHold(final CallHandle call);

		public void onHoldReleased(final CallHandle call);

		public void onReorderTone(final CallHandle call);
	} 

	private final CallControl callControl;
	private final CallSession callSession;

	/**
	 * Receives every forwarded event; set through setListener and dereferenced without a check
	 * everywhere except onMediaStarted.
	 */
	private CallListener listener;

	/**
	 * Written and read through the synchronized setState and getState, so commands and callbacks
	 * see one consistent value.
	 */
	private int state;

	/**
	 * Non-null only after setTransferControl was given a control; read by isTransferAllowed and
	 * the callbacks that offer events to it.
	 */
	private CallControl.TransferControl transferControl;

	protected CallHandle(CallControl control, CallSession session)
	{
		this.state = STATE_IDLE;
		Logger.info(LOGTAG, "create CallHandle");
		setState(STATE_IDLE);
		this.callControl = control;
		this.callSession = session;
		// Registers this handle as the session's listener, so every session callback below arrives
		// here.
		this.callSession.setListener(this);
	}

	private synchronized void setState(int newState)
	{
		this.state = newState;
	}

	/**
	 * Falls back to the ContactsAccessChecker default when the call control throws, so onHeld and
	 * onUnheld still get a mode to test.
	 */
	private int specMode()
	{
		int current;
		try
		{
			current = this.callControl.getSpecMode();
		}
		catch (Exception e)
		{
			Logger.warn(LOGTAG, "failed to get spec mode");
			current = ContactsAccessChecker.DEFAULT_SPEC_MODE;
		}
		return current;
	}

	protected boolean isActiveState()
	{
		int st = getState();
		
		if (st == STATE_PROGRESS || st == STATE_RINGING || st == STATE_CONFIRMED)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private synchronized int getState()
	{
		return this.state;
	}

	/**
	 * True only when a transfer control is attached and it reports this call as cancelable or as a
	 * transfer target; the callbacks use this to decide whether to offer an event to the transfer
	 * control first.
	 */
	private synchronized boolean isTransferAllowed()
	{
		CallControl.TransferControl tc = this.transferControl;
		
		if (tc != null && (tc.canCancelTransfer(this) || tc.canTransferTo(this)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isHolding()
	{
		return this.callSession.isHolding();
	}

	public boolean isMute()
	{
		return this.callSession.isMute();
	}

	public boolean isEarlyMediaActive()
	{
		return this.callSession.isEarlyMediaActive();
	}

	public void playTone()
	{
		this.callControl.getSoundEngine().playTone(21);
	}

	public void playLocalTone()
	{
		this.callSession.playLocalTone();
	}

	public boolean playAnnouncement(String param)
	{
		return this.callSession.playAnnouncement(param);
	}

	/**
	 * State becomes terminated before the session rejects, the listener gets 480 with sub-code 0,
	 * and cleanup runs only after the listener has seen the termination.
	 */
	public void rejectWithDefaultCode() throws IOException
	{
		int reason = 480;
		setState(STATE_TERMINATED);
		this.callSession.rejectWithDefaultCode();
		this.listener.onSessionTerminated(this, reason, 0);
		this.callSession.cleanupSession();
	}

	/**
	 * Same order as rejectWithDefaultCode, with the caller's reason code passed to both the
	 * session and the listener.
	 */
	public void rejectSession(int reason) throws IOException
	{
		setState(STATE_TERMINATED);
		this.callSession.rejectSession(reason);
		this.listener.onSessionTerminated(this, reason, 0);
		this.callSession.cleanupSession();
	}

	/**
	 * Plays a ringtone for this incoming call through the sound engine; false when it cannot play.
	 */
	public boolean playRingtone(String uri)
	{
		return this.callControl.getSoundEngine().playRingtone(uri);
	}

	/**
	 * The incoming call is being alerted (the handle enters RINGING).
	 */
	public void prepare()
	{
		startRing();
	}

	public boolean sendDtmf(char digit)
	{
		// Reads the value under config key 65565 and passes it with the digit to the sound engine;
		// the result is whatever the engine reports.
		int ptnum = this.callControl.getConfigInt(65565);
		boolean res = this.callControl.getSoundEngine().sendTone(digit, ptnum);
		return res;
	}

	public void setHoldState(boolean hold)
	{
		this.callSession.setHoldState(hold);
	}

	public void updateHold(boolean hold)
	{
		// The transfer-hold flag is set to match hold before the hold state changes; on unhold the
		// session is also told to ignore transfer-cancel failures.
		if (hold)
		{
			this.callSession.setTransHoldSpbx(true);
		}
		else
		{
			this.callSession.setTransHoldSpbx(false);
		}
		this.callSession.setHoldState(hold);
		if (!hold)
		{
			this.callSession.setTransferCancelFailureIgnored(true);
		}
	}

	public void setMute(boolean mute)
	{
		this.callSession.setMute(mute);
	}

	/**
	 * Installs the control's session listener as the media listener, then registers this call's
	 * session as side A if it can cancel the transfer, or side B if it can be transferred to; null
	 * detaches the media listener.
	 */
	synchronized void setTransferControl(CallControl.TransferControl tc)
	{
		this.transferControl = tc;
		if(tc == null)
		{
			this.callSession.setMediaListener(null);
		}
		else
		{
			AbstractSessionListener ss = tc.getState();
			this.callSession.setMediaListener(ss);
			if(tc.canCancelTransfer(this))
			{
				ss.setSessionA(this.callSession);
			}
			else if(tc.canTransferTo(this))
			{
				ss.setSessionB(this.callSession);
			}
		}
	}

	public void setListener(CallListener listen)
	{
		this.listener = listen;
	}

	public boolean isHeld()
	{
		return isHolding();
	}

	public boolean isActive()
	{
		return isActiveState();
	}

	/**
	 * Starts the session: an outgoing one sends its INVITE (call 2 of a transfer), an incoming one
	 * is answered (a group call taken on connection 1).
	 */
	public void start() throws IOException
	{
		// Outgoing sessions enter PROGRESS after the INVITE; incoming ones are accepted through
		// prepareMedia and keep their current state.
		if (this.callSession.isOutgoing())
		{
			startCall();
		}
		else
		{
			prepareMedia();
		}
	}

	public void stop() throws IOException
	{
		stopSession();
	}

	public void setHold(boolean hold)
	{
		setHoldState(hold);
	}

	/**
	 * Sends the REFER of an attended transfer; the transfer control's session listener gives its
	 * Refer-To.
	 */
	public void transfer()
	{
		try
		{
			// A failure to send is only logged; the caller gets no error.
			this.callSession.resumeInvite();
		}
		catch (IOException e)
		{
			Logger.warn(LOGTAG, "failed to send REFER", e);
		}
	}

	void setPendingTransfer(boolean pending)
	{
		callSession.setPendingTransfer(pending);
	}

	/**
	 * State changes to PROGRESS only after startInvite returns; if it throws, the state stays as
	 * it was.
	 */
	protected void startCall() throws IOException
	{
		Logger.info(LOGTAG, "startCall");
		this.callSession.startInvite();
		setState(STATE_PROGRESS);
	}

	public void startMedia()
	{
		this.callSession.startMedia();
	}

	protected void startRing()
	{
		Logger.info(LOGTAG, "startRing");
		setState(STATE_RINGING);
	}

	public void stopSession() throws IOException
	{
		// State is terminated before stopping, so isActive is already false even if stopSession
		// throws.
		setState(STATE_TERMINATED);
		this.callSession.stopSession();
	}

	public void startPlayback()
	{
		this.callSession.startPlayback();
	}

	public void stopTones()
	{
		this.callSession.stopTones();
	}

	public void releaseMedia()
	{
		this.callSession.releaseMedia();
	}

	public void cleanupSession()
	{
		if (this.callSession != null)
		{
			this.callSession.cleanupSession();
		}
	}

	void notifyMediaReady()
	{
		callSession.notifyMediaReady();
	}

	public void prepareMedia() throws IOException
	{
		// Accepts with audio only when RECORD_AUDIO is granted; without it the call is still
		// accepted, but without the microphone.
		boolean ok = (ContextCompat.checkSelfPermission(this.callControl.getContext(), "android.permission.RECORD_AUDIO") 
								== PackageManager.PERMISSION_GRANTED);
		if(ok)
		{
			this.callSession.acceptSession();
		}
		else
		{
			this.callSession.acceptWithoutMicrophone();
		}
	}

	public SipRequest getSipRequest()
	{
		return this.callSession.getInitialRequest();
	}

	public InviteRequest getInviteRequest()
	{
		// Returns null when there is no session.
		InviteRequest ir = null;
		if(this.callSession != null)
		{
			ir = this.callSession.createTargetContact();
		}
		return ir;
	}

	public boolean isOnHold()
	{
		return this.callSession.isOnHold();
	}

	@Override
	public void onSessionRejected(CallReply ev)
	{
		Logger.info(LOGTAG,"onSessionRejected. caller=[" + callSession.createTargetContact() + "]" + ", ev=[" + ev + "]");
		listener.onSessionTerminated(this, ev.getCode(), ev.getSubCode());
	}

	@Override
	public void onHoldingFailed()
	{
		Logger.info(LOGTAG, "onHoldingFailed");
		// When doCancel takes the failure, the listener is not told.
		if(isTransferAllowed() && transferControl.doCancel(this))
		{
			return;
		}
		listener.onHoldingFailed(this);
	}

	@Override
	public void onPendingCleared()
	{
		listener.onPendingCleared(this);
	}

	@Override
	public void onCreatingSdp()
	{
		if(Logger.isDebugEnabled())
		{
			Logger.debug(LOGTAG, "onCreatingSdp");
		}
		// Looks up a CallServiceResolver in global slot 2 and does nothing when it is absent or
		// the call control has no context.
		CallServiceResolver resolver = (CallServiceResolver)SpitzApplication.getGlobal(2);
		if(resolver != null && callControl != null && callControl.getContext() != null)
		{
			resolver.onCreatingSdp(callControl.getContext(), callControl);
		}
	}

	@Override
	public void onNegotiatingSdp(MediaSession from, MediaSession to)
	{
		if(Logger.isDebugEnabled())
		{
			Logger.debug(LOGTAG, "onNegotiatingSdp");
		}
		CallServiceResolver resolver = (CallServiceResolver)SpitzApplication.getGlobal(2);
		if(resolver != null)
		{
			resolver.onStatusChanged(from, to);
		}
	}

	@Override
	public void onSessionStarted()
	{
		Logger.info(LOGTAG, "onSessionStarted. caller=[" + callSession.createTargetContact() + "]");
		// The call is confirmed before the transfer check, so even when doHold consumes the event
		// the handle counts as active.
		setState(STATE_CONFIRMED);
		if(isTransferAllowed() && transferControl.doHold(this))
		{
			return;
		}
		listener.onSessionStarted(this);
	}

	@Override
	public void onLocalToneStopped()
	{
		listener.onLocalToneStopped(this);
	}

	@Override
	public void onUnheld()
	{
		Logger.info(LOGTAG, "onUnheld");
		int mode = specMode();
		
		// Only when isFmcSpec holds and the spec level is above 4 does the listener hear of the
		// release and the local hold tone stop; otherwise the event is ignored.
		if( ContactsAccessChecker.isFmcSpec(mode) && ContactsAccessChecker.getSpecLevel(mode) > 4)
		{
			Logger.info(LOGTAG, "stop local hold(ncom_fmc_b)");
			listener.onHoldReleased(this);
			callControl.getSoundEngine().stopLocalHold();
		}
	}

	@Override
	public void onSessionStarting(CallReply ev)
	{
		Logger.info(LOGTAG, "onSessionStarting. caller=[" + callSession.createTargetContact() + "]" + ", ev=[" + ev + "]");
		listener.onSessionStarting(this, ev.getCode(), ev.getServiceCode());
	}

	@Override
	public void onUnholdingFailed()
	{
		Logger.info(LOGTAG, "onUnholdingFailed");
		if(isTransferAllowed() && transferControl.doDecline(this))
		{
			return;
		}
		listener.onUnholdingFailed(this);
	}

	@Override
	public void onSessionStopped(CallReply ev)
	{
		Logger.info(LOGTAG, "onSessionStopped. caller=[" + callSession.createTargetContact() + "]" + ", ev=[" + ev + "]");
		// Goes back to idle, not terminated; when doResume takes the event, neither the listener
		// nor cleanup runs and the session stays alive.
		setState(STATE_IDLE);
		if(isTransferAllowed() && transferControl.doResume(this, ev))
		{
			return;
		}
		listener.onSessionTerminated(this, ev.getCode(), ev.getSubCode());
		cleanupSession();
	}

	@Override
	public void onHeld(boolean flag)
	{
		Logger.info(LOGTAG, "onHeld");
		int mode = specMode();
		// The listener and the local hold tone are reached only when flag is true and the same
		// spec test as onUnheld passes, so listener.onHeld always receives true.
		if(ContactsAccessChecker.isFmcSpec(mode) && ContactsAccessChecker.getSpecLevel(mode) > 4 && flag)
		{
			Logger.info(LOGTAG, "play local hold(ncom_fmc_b)");
			listener.onHeld(this, flag);
			callControl.getSoundEngine().playLocalHold();
		}
	}

	@Override
	public void onMediaStarted()
	{
		// The only callback that tolerates a missing listener.
		if(listener != null)
		{
			listener.onMediaStarted(this);
		}
	}

	@Override
	public void onNoHold()
	{
		listener.onNoHold(this);
	}

	@Override
	public void onReorderTone()
	{
		listener.onReorderTone(this);
	}

	@Override
	public void onUnholdingDone()
	{
		Logger.info(LOGTAG, "onUnholdingDone");
		// Unless doComplete takes the event, the local hold tone stops before the listener is told
		// unholding finished.
		if(isTransferAllowed() && transferControl.doComplete(this))
		{
			return;
		}
		callControl.getSoundEngine().stopLocalHold();
		listener.onUnholdingDone(this);
	}

	@Override
	public void onHoldingDone()
	{
		Logger.info(LOGTAG, "onHoldingDone");
		// Unless doTransfer takes the event, the local hold tone starts and the listener learns
		// holding succeeded.
		if(isTransferAllowed() && transferControl.doTransfer(this))
		{
			return;
		}
		callControl.getSoundEngine().playLocalHold();
		listener.onHoldingDone(this);
	}

	@Override
	public void onSessionStartFailed(CallReply ev)
	{
		Logger.info(LOGTAG, "onSessionStartFailed. caller=[" + callSession.createTargetContact() + "]" + ", ev=[" + ev + "]");
		// Unless doAnswer takes the failure, the listener gets the code and service code and the
		// session is cleaned up afterwards.
		setState(STATE_IDLE);
		if(isTransferAllowed() && transferControl.doAnswer(this, ev))
		{
			return;
		}
		listener.onSessionStartFailed(this, ev.getCode(), ev.getServiceCode());
		cleanupSession();
	}
	
}
