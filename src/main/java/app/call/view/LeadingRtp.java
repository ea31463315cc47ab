/*
 * Starts and stops a leading RTP stream through AudioEngine, using hosts and ports read from
 * settings in the constructor. startLeadingRtp works on a new thread: it skips when disabled or on
 * Wi-Fi, resolves the remote and local addresses, and then starts the engine on a fixed or random
 * local port. stopLeadingRtp and the worker synchronize on this object and share stopCount, so a
 * stop issued while a start is still resolving addresses cancels that start. The port getters
 * return 0 while the device is on Wi-Fi.
 */
package app.call.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import app.calling.SettingsAccessor;

import app.network.CellularNetworkState;
import app.network.NetworkInfo;
import app.network.NetworkInfo2;
import app.network.NetworkUtil;
import app.network.WifiNetworkInfo;
import app.network.MobileNetworkState;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import app.log2.Logger;
import app.log2.AddressParser;

import app.media.AudioEngine;

public class LeadingRtp {
	private static final String LOG_TAG = "LeadingRtp";
	/**
	 * Caps random-port attempts at four calls to the engine per start.
	 */
	private static final int MAX_RETRY_COUNT = 4;
	private static final SecureRandom random = new SecureRandom();
	
	private final Context context;
	private final AudioEngine rtpSender;
	
	// Leading RTP ports
	private int audioPort = 0;
	private int videoPort = 0;
	private int controlPort = 0;
	private int secondaryPort = 0;
	
	private String remoteHost;
	private int remotePort;
	private String localHost;
	/**
	 * True when no local host is configured; the local address then comes from the current network
	 * state.
	 */
	private boolean useLocalHostFromNetwork;
	private int fixedLocalPort;
	private int portMin;
	private int portMax;
	
	private int audioRemotePort;
	private int audioRemotePortAlt;
	private int videoRemotePort;
	private int videoRemotePortAlt;
	
	private boolean enabled;
	private boolean started;
	/**
	 * Incremented by every stop call. A worker compares its snapshot with it to detect a stop that
	 * came after its start.
	 */
	private int stopCount;

	/**
	 * Returns null when there is no network, when no local address is found, or for types other
	 * than mobile, mobile HIPRI, Wi-Fi and WiMAX.
	 */
	private NetworkInfo2 getNetworkState() {
		NetworkInfo networkInfo = NetworkUtil.getNetworkInfo(context);
		if (networkInfo == null) {
			return null;
		}
		String localAddr = NetworkUtil.getLocalAddress(networkInfo.getNetwork(), networkInfo.getType(), remoteHost);
		NetworkInfo2 nstat = null;
		switch (networkInfo.getType()) {
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_HIPRI: {
			TelephonyManager tm = (TelephonyManager)
					context.getSystemService(Context.TELEPHONY_SERVICE);
			if (localAddr != null) {
				nstat = new CellularNetworkState(networkInfo, localAddr, tm);
			}
			break;
		}
		case ConnectivityManager.TYPE_WIFI:
			if (localAddr != null) {
				nstat = new WifiNetworkInfo(networkInfo, localAddr);
			}
			break;
		case ConnectivityManager.TYPE_WIMAX:
			if (localAddr != null) {
				nstat = new MobileNetworkState(networkInfo, localAddr);
			}
			break;
		default: {
			Logger.warn(LOG_TAG, "invalid network info");
			break;
		}
		}
		
		Logger.verbose(LOG_TAG, "getNetworkState: localAddr=[" + localAddr + "], nstat=[" + nstat + "]");
		return nstat;
	}
	
	private int randomLocalPort() {
		// Range is portMin inclusive to portMax exclusive, so 10000 and 10100 give 10000 to 10099.
		// nextInt throws IllegalArgumentException unless portMax is greater than portMin.
		return portMin + random.nextInt(portMax - portMin);
	}
	
	private void loadConfig() {
		SettingsAccessor uim = new SettingsAccessor(context, "spitz.call", 1);
		SettingsAccessor framew = new SettingsAccessor(context, "framework", 1);
		// This flag only chooses which settings key supplies controlPort.
		boolean alt = framew.getBoolean(131098);

		remoteHost = uim.getString(1245186);
		remotePort = uim.getInt(1114119);
		localHost = uim.getString(1245187);
		fixedLocalPort = uim.getInt(1114120);
		
		audioRemotePort = uim.getInt(1114121);
		audioRemotePortAlt = uim.getInt(1114122);
		videoRemotePort = uim.getInt(1114125);
		videoRemotePortAlt = uim.getInt(1114126);
		
		// The range is read only when no fixed port is set; otherwise portMin and portMax stay 0
		// and are never used.
		if (fixedLocalPort <= 0) {
			portMin = uim.getInt(65549);
			portMax = uim.getInt(65550);
		}
		
		audioPort = uim.getInt(1114123);
		// A zero or negative setting is stored as 0, here and for the next three ports.
		if (audioPort <= 0) {
			audioPort = 0;
		}
		videoPort = uim.getInt(1114124);
		if (videoPort <= 0) {
			videoPort = 0;
		}
		controlPort = uim.getInt(alt ? 1114169 : 1114127);
		if (controlPort <= 0) {
			controlPort = 0;
		}
		secondaryPort = uim.getInt(1114128);
		if (secondaryPort <= 0) {
			secondaryPort = 0;
		}

		// Without a remote host the feature is off, and every advertised port reads 0 regardless
		// of settings.
		if (remoteHost == null || remoteHost.length() == 0) {
			enabled = false;
			audioPort = 0;
			videoPort = 0;
			controlPort = 0;
			secondaryPort = 0;
		} else {
			enabled = true;
		}
		
		if (localHost == null || localHost.length() == 0) {
			useLocalHostFromNetwork = true;
		} else {
			useLocalHostFromNetwork = false;
		}
		
	}

	public LeadingRtp(Context appctx, AudioEngine rtpSender) {
		Logger.info(LOG_TAG, "create LeadingRtp");
		this.context = appctx;
		this.rtpSender = rtpSender;
		
		loadConfig();
		started = false;
	}

	private void startOnWorkerThread(final boolean audioCall, final InetAddress remoteAddress) {
		// The stop count is taken before the thread starts, so a stop made while addresses resolve
		// makes the worker quit.
		final int startStopCount;
		synchronized (this) {
			startStopCount = stopCount;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.info(LOG_TAG, "startLeadingRtpOnWorkerThread: caller=[" + audioCall + "]");

				if (!enabled) {
					Logger.info(LOG_TAG, "Disabled leading RTP");
					return;
				}

				NetworkInfo2 nstat = getNetworkState();
				// A null network state does not block the start here; it only blocks later when
				// the local address must come from the network.
				if (nstat != null && nstat.getType() == ConnectivityManager.TYPE_WIFI) {
					Logger.info(LOG_TAG, "Cancel start leading RTP because connecting wifi");
					return;
				}
				
				InetAddress remote;
				// A caller-supplied address overrides the configured remote host.
				if (remoteAddress == null) {
					try {
						remote = AddressParser.parse(remoteHost);
					} catch (UnknownHostException e) {
						Logger.warn(LOG_TAG, "UnknownHostException: remote host=" + remoteHost);
						return;
					}
				} else {
					remote = remoteAddress;
				}

				InetAddress local;
				if (useLocalHostFromNetwork) {
					if (nstat == null) {
						Logger.warn(LOG_TAG, "NetworkState is null");
						return;
					}

					String stringAddr = nstat.getLocalAddress();
					try {
						local = AddressParser.parse(stringAddr);
					} catch (UnknownHostException e) {
						Logger.warn(LOG_TAG, "UnknownHostException: local addr=" + stringAddr);
						return;
					}
				} else {
					try {
						local = AddressParser.parse(localHost);
					} catch (UnknownHostException e) {
						Logger.warn(LOG_TAG, "UnknownHostException: local host=" + localHost);
						return;
					}
				}
				
				// The engine start runs under the lock, so a concurrent stop waits until started
				// reflects the result.
				synchronized (LeadingRtp.this) {
					if (startStopCount != stopCount) {
						Logger.info(LOG_TAG, "Cancel start leading RTP because stopped");
						return;
					}

					if (started) {
						Logger.info(LOG_TAG, "already started");
						// Synchronized methods are reentrant, so this nested stop can run while
						// the lock is held. Its stopCount increment does not cancel this start,
						// because the check above has already passed.
						stopLeadingRtp();
					}
					
					int targetRemotePort;
					int targetRemotePortAlt;
					// Audio and video calls use different remote port pairs, while remotePort is
					// shared.
					if (audioCall) {
						targetRemotePort = audioRemotePort;
						targetRemotePortAlt = audioRemotePortAlt;
					} else {
						targetRemotePort = videoRemotePort;
						targetRemotePortAlt = videoRemotePortAlt;
					}

					boolean successful = false;
					if (fixedLocalPort <= 0) {
						// Select random RTP base port between portMin and portMax.
						int retryCount = 0;
						// For example, three failures and then a success start on the fourth port.
						// Four failures leave started false, with no error sent to the caller.
						do {
							int localPort = randomLocalPort();
							Logger.verbose(LOG_TAG, "random local port=[" + localPort + "]");
							successful = rtpSender.startLeadingRtp(local, localPort, remote, remotePort, targetRemotePort, targetRemotePortAlt);
							if (successful) {
								break;
							} else {
								retryCount++;
								Logger.info(LOG_TAG, "retry leading RTP with another port. retry=["+ retryCount + "]");
							}
						} while (retryCount < MAX_RETRY_COUNT);
					} else {
						successful = rtpSender.startLeadingRtp(local, fixedLocalPort, remote, remotePort, targetRemotePort, targetRemotePortAlt);
					}

					started = successful;
				}
			}
		}).start();
	}
	
	/**
	 * On Wi-Fi this reports 0; a null network state falls through to the configured port, as in
	 * the three getters below.
	 */
	public int getAudioPort() {
		NetworkInfo2 nstat = getNetworkState();
		if (nstat != null && nstat.getType() == ConnectivityManager.TYPE_WIFI) {
			return 0;
		}
		
		return audioPort;
	}
	
	public int getVideoPort() {
		NetworkInfo2 nstat = getNetworkState();
		if (nstat != null && nstat.getType() == ConnectivityManager.TYPE_WIFI) {
			return 0;
		}
		
		return videoPort;
	}
	
	public int getControlPort() {
		NetworkInfo2 nstat = getNetworkState();
		if (nstat != null && nstat.getType() == ConnectivityManager.TYPE_WIFI) {
			return 0;
		}
		
		return controlPort;
	}
	
	public int getSecondaryPort() {
		NetworkInfo2 nstat = getNetworkState();
		if (nstat != null && nstat.getType() == ConnectivityManager.TYPE_WIFI) {
			return 0;
		}
		
		return secondaryPort;
	}
	
	/**
	 * Returns at once; success is only reflected later in the started flag.
	 */
	public void startLeadingRtp(boolean audioCall, InetAddress remoteAddress) {
		Logger.debug(LOG_TAG, "startLeadingRtp: caller=[" + audioCall + "]");
		startOnWorkerThread(audioCall, remoteAddress);
	}
	
	public synchronized void stopLeadingRtp() {
		Logger.debug(LOG_TAG, "stopLeadingRtp");
		// The increment comes before the enabled and started checks, so a stop still cancels a
		// pending start even when the stream is not running.
		stopCount++;

		if (!enabled) {
			Logger.info(LOG_TAG, "Disabled leading RTP");
			return;
		}

		if (!started) {
			Logger.info(LOG_TAG, "already stopped");
			return;
		}

		rtpSender.stopLeadingRtp();
		
		started = false;
	}
}
