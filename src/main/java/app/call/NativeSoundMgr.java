/*
 * Drives a native audio engine for calls: it owns the engine created in the constructor and one
 * media session, which prepareSocket or recoverSocket create, startMedia or updateMedia start, and
 * stopMedia, suspendMedia or release delete. Local tones go through the engine's local playback,
 * and toneActive with toneType record which tone last started, so a stop request for another type
 * is ignored. Ringing uses the engine's vibrator and vibrator playback, chosen by ringer mode or
 * vibration setting. The monitor, R-factor and ping settings are read again from settings every
 * time a session is created.
 */
package app.call;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import app.calling.CallConfig;
import app.calling.SettingsAccessor;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.media.AudioEngine;
import app.contacts.ContactsAccessChecker;
import com.velnofen.esound.EsEngineJni;
import com.altaria.android.ims.settings.SettingsStore;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Wraps one CallData with at most one media session. Only one local tone is tracked at a
 * time: toneType 0 is ringback, 1 hold, 2 SDT, 3 BT and 4 SST. Each stop method stops only its own
 * type.
 */
public class NativeSoundMgr extends AbstractSoundManager
{

	/**
	 * Created with the spec mode from the framework setting and initialized in the constructor;
	 * release shuts it down.
	 */
	private final CallData soundEngine;

	/**
	 * Null before prepareSocket or recoverSocket and after stopMedia, suspendMedia or release.
	 */
	private CallData.Session session;

	/**
	 * Set when a local tone starts and cleared by the matching stop, by stopLocalTones or by
	 * stopMedia; toneType is meaningful only while this is true.
	 */
	private boolean toneActive;

	private int toneType;

	/**
	 * Starts true; selects between resource 1 and resource 5 in playLocalHold.
	 */
	private boolean holdToneEnabled;

	/**
	 * The description last started or updated successfully; cleared when the session is stopped or
	 * suspended.
	 */
	private AudioEngine.MediaDescription mediaDescription;

	// Maps the application log level to the native engine's log level.
	public static void applyLogLevel(int param)
	{
		int loglevel = 0;
		
		// For example, param 4 gives level 4, 5 gives 3, 6 or 7 give 2, and 0, 2 or 3 give 6; any
		// other value, including 1, gives 0.
		switch (param)
		{
			case 0:
			case 2:
			case 3:
				loglevel = 6;
				break;
			case 4:
				loglevel = 4;
				break;
			case 5:
				loglevel = 3;
				break;
			case 6:
			case 7:
				loglevel = 2;
				break;
			default:
				loglevel = 0;
				break;
		}

		CallData.setLogLevel(loglevel);
	}

	private void releaseSession()
	{
		// Stops and deletes the session, then drops the reference, so a second call does nothing.
		if (session != null)
		{
			session.stop();
			session.deleteSession();
			session = null;
		}
	}

	private AudioEngine.CallMonitorConfig getCallMonitorConfig()
	{
		SettingsAccessor s = new SettingsAccessor(this.context, "spitz.call", 1);
		AudioEngine.CallMonitorConfig conf = null;
		try
		{
			// Builds the monitor config from seven settings; if any read throws, the error is
			// logged and null is returned.
			conf = new AudioEngine.CallMonitorConfig(s.getInt(65587), 
														s.getInt(65588), 
														s.getInt(65589), 
														s.getInt(65592), 
														s.getInt(65591),
														s.getInt(65590), 
														s.getInt(65593));
		}
		catch (Exception e)
		{
			Logger.error("NativeSoundMgr", "failed to load call monitor params", e);
		}
		return conf;
	}

	private int getCallMonitorFlags()
	{
		return new SettingsAccessor(this.context, "spitz.call", 1).getInt(65598);
	}

	private AudioEngine.PingConfig getPingConfig()
	{
		return new CallConfig(this.context).toServerConfig();
	}

	private AudioEngine.RFactorConfig getRFactorConfig()
	{
		AudioEngine.RFactorConfig conf;
		// Null either when the framework spec mode does not enable R-factor or when any of the
		// four setting reads throws.
		if (ContactsAccessChecker.isRFactorEnabled(getFrameworkValue()))
		{
			SettingsAccessor s = new SettingsAccessor(this.context, "spitz.call", 1);
			conf = null;
			try
			{
				conf = new AudioEngine.RFactorConfig(s.getInt(65594), 
														s.getInt(65595), 
														s.getInt(65596),
														s.getInt(65597));
			}
			catch (Exception e)
			{
				Logger.error("NativeSoundMgr", "failed to load R-factor params", e);
			}
		}
		else
		{
			Logger.debug("NativeSoundMgr", "disables R-factor feature");
			conf = null;
		}
		return conf;
	}

	private int getFrameworkValue()
	{
		return ContactsAccessChecker.toSpecMode(SettingsStore.getItem(context, "framework", 65537).getStringValue());
	}

	public NativeSoundMgr(Context context, Handler handler) throws IOException
	{
		super(context);
		this.toneActive = false;
		this.holdToneEnabled =true;
		this.soundEngine = new CallData(getFrameworkValue());
		this.soundEngine.initialize(context, handler);
	}

	public NativeSoundMgr(Context context, Handler handler, AudioEngine.AudioConfig config) throws IOException
	{
		this(context, handler);
		// Every device that is not a special device profile gets compat mode forced on before
		// activation; prepareSocket applies the same rule.
		if (!DeviceProfile.isSpecialDevice())
		{
			config.setCompatMode(true);
		}
		this.soundEngine.activateEngine(config);
	}

	@Override
	public int getRouting()
	{
		return this.soundEngine.getRouting();
	}

	@Override
	public void sendForegroundMessage()
	{
		boolean running = isSessionRunning();
		// The foreground message goes out only while a session has started, whereas the background
		// message below needs only the engine.
		if ((this.soundEngine != null)
				&& (running))
		{
			this.soundEngine.sendForegroundMessage();
		}
	}

	@Override
	public void sendBackgroundMessage()
	{
		if (this.soundEngine != null)
		{
			this.soundEngine.sendBackgroundMessage();
		}
	}

	@Override
	public boolean isSessionRunning()
	{
		boolean running = false;
		if (this.session != null)
		{
			running = this.session.isStarted();
		}
		Logger.verbose("NativeSoundMgr", "isSessionRunning: " + running);
		return running;
	}

	@Override
	public void setSrtpOptions(AudioEngine.MediaDescription d)
	{
		Logger.info("NativeSoundMgr", "setSrtpOptions");
		
		// Without a session the options are dropped; an engine error is logged, not thrown.
		if(session != null)
		{
			try
			{
				session.applySrtpOption(d);
			}
			catch (IOException e)
			{
				Logger.warnWithCause("NativeSoundMgr", "setSrtpOptions: failed to update srtp options", e);
			}
		}
	}

	@Override
	public void setRoutingAsync(int routing)
	{
		this.soundEngine.setRoutingAsync(routing);
	}

	private void stopAllVibration()
	{
		this.soundEngine.stopVibratorPlayback();
		this.soundEngine.stopVibrator();
	}

	@Override
	public synchronized void pauseMedia()
	{
		Logger.info("NativeSoundMgr", "pauseMedia");
		
		// Stops the session but keeps it, so updateMedia can start it again with a new
		// description.
		if(session != null)
		{
			session.stop();
		}
	}

	public EsEngineJni.SessionReport getSessionReport()
	{
		if (this.soundEngine != null)
		{
			return this.soundEngine.getSessionReport();
		}
		return null;
	}

	@Override
	public void setSendMode(int mode)
	{
		Logger.info("NativeSoundMgr", "setSendMode. mode=[" + AudioEngine.SendMode.toName(mode) + "]");
		if (session != null)
		{
			// Calls into the session only when the mode actually changes.
			if(mode != session.getRtpMode())
			{
				session.setRtpMode(mode);
			}
		}
	}

	@Override
	public void sendModeMessage(boolean mode)
	{
		this.soundEngine.sendModeMessage(mode);
	}

	@Override
	public void setRouteListener(AudioEngine.AudioEngineListener listener)
	{
		this.soundEngine.setRouteListener(listener);
	}

	@Override
	public void release()
	{
		Logger.verbose("NativeSoundMgr", "release");
		// Tones and the session are released before the engine stops Bluetooth, shuts down and is
		// deactivated.
		releaseTone();
		releaseSession();
		if(soundEngine != null)
		{
			soundEngine.stopBluetooth();
			soundEngine.shutdown();
			soundEngine.inactivateEngine();
		}
	}

	@Override
	public boolean sendTone(char pos, int ptnum)
	{
		Logger.info("NativeSoundMgr", "sendTone. key=[" + pos + "], ptnum=["
				+ ptnum + "]");
		boolean res = false;
		// Returns false when there is no session, so DTMF can only be sent while media exists.
		if (this.session != null)
		{
			res = this.session.sendDtmf(AudioEngine.DtmfKey.fromChar(pos), ptnum);
		}
		return res;
	}

	public void startLocalPlaybackWithCallback(File file, boolean looping, 
											boolean force, CallData.PlayCallback callback)
	{
		this.soundEngine.startLocalPlaybackWithCallback(file, looping, force, callback);
	}

	@Override
	public boolean startRtpSend(InetAddress localAddr, int localPort,
			InetAddress remoteAddr, int remotePort, int ssrc, int payloadType)
	{
		return this.soundEngine.startRtpSend(localAddr, localPort, remoteAddr, remotePort, ssrc,
						payloadType);
	}

	@Override
	public void startBluetooth()
	{
		this.soundEngine.startBluetooth();
	}

	@Override
	public void stopRtpSend()
	{
		this.soundEngine.stopRtpSend();
	}

	@Override
	public void stopBluetooth()
	{
		this.soundEngine.stopBluetooth();
	}

	@Override
	public void setHoldToneEnabled(boolean flag)
	{
		this.holdToneEnabled = flag;
	}

	@Override
	public boolean playRingtone(String path)
	{
		this.soundEngine.setRinging(true);
		// From API level 33 the ringer mode decides: normal (2) starts the vibrator in mode 1,
		// vibrate (1) starts the plain vibrator, and silent starts none; older levels vibrate only
		// when vibration is enabled.
		if (Build.VERSION.SDK_INT >= 33)
		{
			int ringerMode = this.audioManager.getRingerMode();
			Logger.debug("NativeSoundMgr", "    rmode = [" + ringerMode + "]");
			if (2 == ringerMode)
			{
				this.soundEngine.startVibratorWithMode(1);
			}
			else if (1 == ringerMode)
			{
				this.soundEngine.startVibrator();
			}
		}
		else if (isVibrationEnabled())
		{
			this.soundEngine.startVibrator();
		}
		boolean loop = true;
		boolean check = false;
		// Plays the ringtone URI looping with the check flag off; the engine's result is returned.
		boolean res = this.soundEngine.startVibratorPlayback(Uri.parse(path), loop, check);
		return res;
	}

	@Override
	public synchronized void playRingbackTone()
	{
		Logger.info("NativeSoundMgr", "playRingbackTone");
		// A tone already playing is stopped first, so one local tone plays at a time; when the
		// resource has no file nothing changes and any earlier tone keeps playing.
		AbstractSoundManager.SoundResource res = SOUND_RESOURCES[0];
		if (res.hasFile())
		{
			if (this.toneActive)
			{
				Logger.info("NativeSoundMgr","playRingbackTone: stop playing tone.");
				this.soundEngine.stopLocalPlayback();
			}
			this.soundEngine.startLocalPlayback(res.getFile(), res.isLooping(), res.isInterruptible());
			this.toneActive = true;
			this.toneType = 0;
		}
		else
		{
			Logger.info("NativeSoundMgr","playRingbackTone: local sound file not found");
		}
	}

	@Override
	public synchronized void playLocalHold()
	{
		Logger.info("NativeSoundMgr", "playLocalHold");
		AbstractSoundManager.SoundResource res;
		// With hold tone disabled, resource 5 plays instead, yet toneType is still 1, so
		// stopLocalHold stops it too.
		if(this.holdToneEnabled)
		{
			res = SOUND_RESOURCES[1];
		}
		else
		{
			res = SOUND_RESOURCES[5];
		}
		
		if(res.hasFile())
		{
			if(this.toneActive)
			{
				Logger.info("NativeSoundMgr", "playLocalHold: stop playing tone.");
				this.soundEngine.stopLocalPlayback();
			}
			this.soundEngine.startLocalPlayback(res.getFile(), res.isLooping(), res.isInterruptible());
			this.toneActive = true;
			this.toneType = 1;
		}
		else
		{
			Logger.info("NativeSoundMgr", "playLocalHold: local sound file not found");
		}
	}

	@Override
	public synchronized void playLocalSDT()
	{
		Logger.info("NativeSoundMgr", "playLocalSDT");
		AbstractSoundManager.SoundResource res = SOUND_RESOURCES[2];
		if (res.hasFile())
		{
			if (this.toneActive)
			{
				Logger.info("NativeSoundMgr", "playRingbackTone: stop playing tone.");
				this.soundEngine.stopLocalPlayback();
			}
			this.soundEngine.startLocalPlayback(res.getFile(), res.isLooping(), res.isInterruptible());
			this.toneActive = true;
			this.toneType = 2;
		}
		else
		{
			Logger.info("NativeSoundMgr", "playLocalSDT: local sound file not found");
		}
	}

	@Override
	public synchronized void playLocalBT()
	{
		Logger.info("NativeSoundMgr", "playLocalBT");
		AbstractSoundManager.SoundResource res = SOUND_RESOURCES[3];
		if(res.hasFile())
		{
			if(this.toneActive)
			{
				Logger.info("NativeSoundMgr", "playRingbackTone: stop playing tone.");
				this.soundEngine.stopLocalPlayback();
			}
			this.soundEngine.startLocalPlayback(res.getFile(), res.isLooping(), res.isInterruptible());
			this.toneActive = true;
			this.toneType = 3;
		}
		else
		{
			Logger.info("NativeSoundMgr", "playLocalBT: local sound file not found");
		}
	}

	@Override
	public synchronized void playLocalSST()
	{
		Logger.info("NativeSoundMgr", "playLocalSST");
		AbstractSoundManager.SoundResource res = SOUND_RESOURCES[4];
		if(res.hasFile())
		{
			if(this.toneActive)
			{
				Logger.info("NativeSoundMgr", "playLocalSST: stop playing tone.");
				this.soundEngine.stopLocalPlayback();
			}
			this.soundEngine.startLocalPlayback(res.getFile(), res.isLooping(), res.isInterruptible());
			this.toneActive = true;
			this.toneType = 4;
		}
		else
		{
			Logger.info("NativeSoundMgr", "playLocalSST: local sound file not found");
		}
	}

	public synchronized void stopRingbackTone()
	{
		// Acts only when the active tone is ringback; with another tone active it logs and leaves
		// it playing, and with none active it does nothing.
		if (this.toneActive)
		{
			if (this.toneType == 0)
			{
				Logger.info("NativeSoundMgr", "stopRingbackTone");
				this.soundEngine.stopLocalPlayback();
				this.toneActive = false;
			}
			else
			{
				Logger.warn("NativeSoundMgr", "ignore stopRingbackTone");
			}
		}
	}

	@Override
	public synchronized void stopLocalHold()
	{
		if (this.toneActive)
		{
			if (this.toneType == 1)
			{
				Logger.info("NativeSoundMgr", "stopLocalHold");
				this.soundEngine.stopLocalPlayback();
				this.toneActive = false;
			}
			else
			{
				Logger.warn("NativeSoundMgr", "ignore stopLocalHold");
			}
		}
	}

	@Override
	public synchronized void stopLocalSDT()
	{
		if (this.toneActive)
		{
			if (this.toneType == 2)
			{
				Logger.info("NativeSoundMgr", "stopLocalSDT");
				this.soundEngine.stopLocalPlayback();
				this.toneActive = false;
			}
			else
			{
				Logger.warn("NativeSoundMgr", "ignore stopLocalSDT");
			}
		}
	}

	public synchronized void stopLocalBT()
	{
		if (this.toneActive)
		{
			if (this.toneType == 3)
			{
				Logger.info("NativeSoundMgr", "stopLocalBT");
				this.soundEngine.stopLocalPlayback();
				this.toneActive = false;
			}
			else
			{
				Logger.warn("NativeSoundMgr", "ignore stopLocalBT");
			}
		}
	}

	@Override
	public void stopLocalTones()
	{
		Logger.info("NativeSoundMgr", "stopLocalTones");
		// Each stop call acts only on its own type. Any tone still active after them (SST) is
		// then stopped and toneActive is cleared.
		stopRingbackTone();
		stopLocalSDT();
		stopLocalHold();
		stopLocalBT();
		stopAllVibration();
		stopTone();
		if (this.toneActive)
		{
			this.soundEngine.stopLocalPlayback();
		}
		this.toneActive = false;
	}

	@Override
	public void prepareSocket(AudioEngine.AudioConfig config) throws IOException
	{
		Logger.info("NativeSoundMgr",
				"prepareSocket: addr=[" + config.getAddress() + "], port=["
						+ config.getPort() + "], useRtcp=[" + config.useRtcp() + "]");
		// Activates the engine under the same compat rule as the constructor, then creates a
		// session on the configured address and port with freshly read monitor, R-factor and ping
		// settings.
		if (!DeviceProfile.isSpecialDevice())
		{
			config.setCompatMode(true);
		}
		this.soundEngine.activateEngine(config);
		this.session = this.soundEngine.createSession(config.getAddress(), 
										config.getPort(), config.useRtcp(), 
										getCallMonitorConfig(), 
										getCallMonitorFlags(),
										getRFactorConfig(), 
										config.getOptions(), 
										getPingConfig());
	}

	@Override
	public void recoverSocket(AudioEngine.AudioConfig config) throws IOException
	{
		Logger.info("NativeSoundMgr", "recoverSocket: addr=[" + config.getAddress() + "], port=["
						+ config.getPort() + "], useRtcp=[" + config.useRtcp() + "]");
		// Unlike prepareSocket, the engine is not activated again; only a new session is created,
		// with the same settings.
		this.session = this.soundEngine.createSession(config.getAddress(), 
				config.getPort(), config.useRtcp(), 
				getCallMonitorConfig(), 
				getCallMonitorFlags(),
				getRFactorConfig(), 
				config.getOptions(),
				getPingConfig());
	}

	@Override
	public synchronized void startMedia(AudioEngine.MediaDescription d)
	{
		Logger.info("NativeSoundMgr", "startMedia");
		InetAddress addr = d.getRemoteAddress();
		int port = d.getRemotePort();
		Logger.debug("NativeSoundMgr", "startMedia: remote addr=[" + addr + "], port=[" + port + "]");
		
		try
		{
			// The description is stored only when start succeeds; a failure is logged and the
			// previous description stays.
			session.start(d);
			mediaDescription = d;
		}
		catch (IOException e)
		{
			Logger.warnWithCause("NativeSoundMgr", "startMedia: failed to start session", e);
		}
	}

	@Override
	public synchronized void stopMedia()
	{
		Logger.info("NativeSoundMgr","stopMedia");
		// Any local tone stops before the session is released, and the stored description is
		// cleared.
		if (toneActive)
		{
			soundEngine.stopLocalPlayback();
			toneActive = false;
		}
		releaseSession();
		mediaDescription = null;
	}

	@Override
	public synchronized void updateMedia(AudioEngine.MediaDescription d)
	{
		Logger.info("NativeSoundMgr", "updateMedia");
		try
		{
			// A started session is stopped before it restarts with the new description; a failure
			// is logged and the old description stays stored.
			if (session.isStarted())
			{
				session.stop();
			}
			session.start(d);
			mediaDescription = d;
		}
		catch (IOException e)
		{
			Logger.warnWithCause("NativeSoundMgr", "updateMedia: failed to update session", e);
		}
	}

	@Override
	public synchronized void suspendMedia()
	{
		Logger.info("NativeSoundMgr", "suspending media");
		
		// Same teardown as releaseSession, but local tones keep playing, unlike stopMedia.
		if(session != null)
		{
			session.stop();
			session.deleteSession();
			session = null;
		}
		mediaDescription = null;
	}

}
