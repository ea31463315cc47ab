/*
 * Plays a call's local sounds and carries its audio over RTP. Ring, ringback and other tones share
 * one MediaPlayer and a set of play flags from the base class, and each play method first calls
 * stopLocalTones, so only one tone runs at a time. For a call, prepareSocket opens the RTP and
 * RTCP sockets. startMedia then reads the codec and packet time, starts a thread that records 8
 * kHz microphone audio, encodes it and sends it, and creates a receiver that decodes incoming
 * packets into an AudioTrack. stopMedia tears all three down.
 */
package app.call;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

import app.log2.Logger;

import app.media.AudioEngine;
import app.media.CodecUtil;

import app.codec.ALawDecoder;
import app.codec.ALawEncoder;
import app.codec.MuLawDecoder;
import app.codec.MuLawEncoder;

import app.rtp.RtpEvent;
import app.rtp.RtpPacket;
import app.rtp.RtpSession;

/**
 * Receives packets as the session's listener, which is registered in startMedia and cleared in
 * stopMedia.
 */
public class CallAction extends AbstractSoundManager implements RtpSession.RtpSessionListener 
{
	/**
	 * Owns the recorder for one call. It is built on the caller's thread in startMedia and runs
	 * until it is interrupted by stopMedia or hits a read error, releasing the recorder on the way
	 * out.
	 */
	private class RtpSenderThread extends Thread {
		private final AudioRecord recorder;
		private final short[] sampleBuffer;
		private final RtpPacket outgoingPacket;
		
		RtpSenderThread() {
			// Minimum recorder buffer in bytes for 8 kHz 16-bit mono; the recorder is given twice
			// this size.
			int minBuffsize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			Logger.debug("RtpSender", "minimum audio buff size=["+minBuffsize+"]");

			recorder = 
				new AudioRecord(
						MediaRecorder.AudioSource.MIC,
						8000, 
						AudioFormat.CHANNEL_IN_MONO, 
						AudioFormat.ENCODING_PCM_16BIT, 
						minBuffsize * 2);

			// Stays -1 if codecType matches neither case.
			int payloadType = -1;
			
			// RTP payload type: 0 = PCMU, 8 = PCMA
			switch(codecType) {
			// Value 2 selects mu-law and 1 selects A-law, the same mapping that the send loop and
			// the receiver use.
			case 2:
				MuLawEncoder.reset();
				payloadType = 0;
				break;
			case 1:
				ALawEncoder.reset();
				payloadType = 8;
				break;
			default:
				Logger.error("RtpSender", "unsupported encoder. codec=["+CodecUtil.codecName(codecType)+"]");
				break;
			}
			
			// One packet of samples, e.g. 160 for a 20 ms packet time; packetBufferSize adds 12
			// header bytes, since each G.711 sample encodes to one byte.
			sampleBuffer = new short[samplesPerPacket];
			outgoingPacket = new RtpPacket(new byte[packetBufferSize]);
			outgoingPacket.initHeader(payloadType, nextRandomSsrc());
		}
		
		private long nextRandomSsrc() {
			return new Random(System.currentTimeMillis()).nextLong();
		}
		
		public void run() {
			// Urgent audio priority helps the blocking read-and-send loop keep up with the 8 kHz
			// capture rate.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			Logger.verbose("RtpSender", "start recording");

			int iread = 0;
			int loop = 0;
			try {
				recorder.startRecording();
				// Thread.interrupted checks and clears the flag set by stopMedia; the check runs
				// only between packets, so the loop ends after the current read returns.
				while (!Thread.interrupted()) {
					// Blocks until samplesPerPacket samples are read; a negative result is an
					// error code, and it ends the whole loop, not just this packet.
					iread = recorder.read(sampleBuffer, 0, samplesPerPacket);
					if (iread < 0) {
						switch(iread) {
						case AudioRecord.ERROR_BAD_VALUE:
							Logger.warn("RtpSender", "got read error. AudioRecord.ERROR_BAD_VALUE");
							break;
						case AudioRecord.ERROR_INVALID_OPERATION:
							Logger.warn("RtpSender", "got read error. AudioRecord.ERROR_INVALID_OPERATION");
							break;
						}
						break;
					}

					switch(codecType) {
					case 2:
						// Encoded bytes go straight into the packet buffer after its 12-byte
						// header; sampleBuffer.length equals samplesPerPacket, so at one byte per
						// sample this fills the payload.
						MuLawEncoder.encode(sampleBuffer, 0, outgoingPacket.getBuffer(), 12, sampleBuffer.length);
						break;
					case 1:
						ALawEncoder.encode(sampleBuffer, 0, outgoingPacket.getBuffer(), 12, sampleBuffer.length);
						break;
					}
						
					
					try {
						// A send failure is logged and the loop goes on with the next packet; only
						// a read error or a throwable outside this block stops it.
						long seq = rtpSession.send(outgoingPacket, 1);
						
						// Logs once every 100 packets, e.g. every 2 seconds at 20 ms per packet.
						if (loop % 100 == 0)
							Logger.verbose("RtpSender", "seq=["+seq+"], iread=["+iread+"], loop=["+loop+"]");
					} catch (Exception e) {
						Logger.warn("RtpSender", "failed to send RTP. iread=["+iread+"], loop=["+loop+"]", e);
					}
					
					loop++;
				}
			}
			catch (Throwable t) {
				Logger.error("RtpSender", "got exception while sending audio", t);
			}
			
			Logger.verbose("RtpSender", "stop recording");
			
			// stop is called only while recording, since startRecording may have thrown; release
			// follows in every case, so the microphone is freed.
			if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				recorder.stop();
			}
			recorder.release();
		}
	}
	
	/**
	 * Decodes each payload into 16-bit samples and writes them to a streaming AudioTrack. It is
	 * called under the CallAction lock from onRtpPacketReceived and released under the same lock
	 * by stopMedia.
	 */
	private class RtpReceiver {
		private boolean playing = false;
		private final AudioTrack audioTrack;
		private final short[] sampleBuffer;
		private int packetCount = 0;
		
		RtpReceiver() {
			switch(codecType) {
			case 2:
				MuLawDecoder.reset();
				break;
			case 1:
				ALawDecoder.reset();
				break;
			default:
				Logger.error("RtpReceiver", "unsupported decoder. codec=["+CodecUtil.codecName(codecType)+"]");
				break;
			}

			int minBuffsize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			Logger.debug("RtpReceiver", "minimum audio buff size=["+minBuffsize+"]");

			audioTrack = createAudioTrack(minBuffsize);
			audioTrack.flush();

			// Holds twice as many samples as minBuffsize has bytes; payloads longer than this are
			// cut to fit in writePacket.
			sampleBuffer = new short[minBuffsize * 2];
		}

		/**
		 * Voice-call usage and speech content route playback as a phone call, and the legacy
		 * stream type ties it to call volume.
		 */
		private AudioTrack createAudioTrack(int minBuffsize) {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
					.build();

			AudioFormat audioFormat = new AudioFormat.Builder()
					.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
					.setSampleRate(8000)
					.setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
					.build();

			return new AudioTrack.Builder()
					.setAudioAttributes(audioAttributes)
					.setAudioFormat(audioFormat)
					.setBufferSizeInBytes(minBuffsize)
					.setTransferMode(AudioTrack.MODE_STREAM)
					.build();
		}

		/**
		 * Flushes queued audio, stops only if playing, then releases; the track is unusable after
		 * this, so stopMedia discards the receiver.
		 */
		public void stopPlayback() {
			audioTrack.flush();
			
			if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				audioTrack.stop();
			}
			
			audioTrack.release();
			playing = false;
			
			Logger.debug("RtpReceiver", "playback done");
		}
		
		public void writePacket(RtpPacket packet) {
			byte[] buf = packet.getBuffer();
			// For a 172-byte packet at offset 0 this gives a payload offset of 12 and a length of
			// 160.
			int payloadOffset = packet.getOffset() + 12;
			int payloadLength = packet.getLength() - 12;
			
			// Packets with no payload, or with an offset outside the buffer, are dropped and not
			// counted.
			if (payloadLength <= 0 || payloadOffset < 0 || payloadOffset >= buf.length) {
				Logger.warn("RtpReceiver", "discard packet. offset=["+payloadOffset+"], length=["+payloadLength+"]");
				return;
			}
			// Clamps the length so that both the decode input and the output array stay in bounds,
			// e.g. 160 bytes with only 4 left in buf becomes 4. G.711 yields one sample per byte,
			// so this is also the sample count.
			payloadLength = Math.min(payloadLength, Math.min(sampleBuffer.length, buf.length - payloadOffset));
			
			switch(codecType) {
			case 2:
				MuLawDecoder.decode(buf, payloadOffset, sampleBuffer, 0, payloadLength);
				break;
			case 1:
				ALawDecoder.decode(buf, payloadOffset, sampleBuffer, 0, payloadLength);
				break;
			}
			
			// Playback starts on the first valid packet rather than in the constructor.
			if (!playing) {
				audioTrack.play();
				playing = true;
			}
			
			// In stream mode this write blocks until all samples fit in the track buffer, which
			// paces the receiver to the playback rate.
			int iwrite = audioTrack.write(sampleBuffer, 0, payloadLength);
			
			if(iwrite < 0) {
				switch(iwrite) {
				case AudioTrack.ERROR_BAD_VALUE:
					Logger.warn("RtpReceiver", "write() returned AudioRecord.ERROR_BAD_VALUE");
					break;
				case AudioTrack.ERROR_INVALID_OPERATION:
					Logger.warn("RtpReceiver", "write() returned AudioRecord.ERROR_INVALID_OPERATION");
					break;
				}
				
			} else {
				if (packetCount % 100 == 0)
					Logger.verbose("RtpReceiver", "track.play: iwrite=["+iwrite+"], count=["+packetCount+"]");
			}
			
			packetCount++;
		}
	}

	
	/**
	 * Created by prepareSocket, used by startMedia and the sender thread, and closed and cleared
	 * by stopMedia.
	 */
	private RtpSession rtpSession;
	private RtpSenderThread senderThread;
	private RtpReceiver receiver;
	
	/**
	 * Set by startMedia before the sender and receiver are built; their constructors and loops
	 * switch on it.
	 */
	private int codecType;
	/**
	 * Packet time in milliseconds, taken from the media description.
	 */
	private int packetRate;
	private int samplesPerPacket;
	private int packetBufferSize;
	/**
	 * Mode saved by playRingTone before it switches to ringtone mode; stopRingTone restores it,
	 * and so does a failed ringtone start.
	 */
	private int previousAudioMode;

	public CallAction(Context ctx) {
		super(ctx);
	}

	/**
	 * VibratorManager exists from API 31; older releases get the vibrator from the deprecated
	 * service.
	 */
	private Vibrator createVibrator() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			VibratorManager vibratorManager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
			return vibratorManager.getDefaultVibrator();
		}

		@SuppressWarnings("deprecation")
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		return vibrator;
	}

	private void setRingtoneAttributes(final MediaPlayer mediaPlayer) {
		AudioAttributes attrs = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.setLegacyStreamType(AudioManager.STREAM_RING)
				.build();
		mediaPlayer.setAudioAttributes(attrs);
	}

	private void setToneAttributes(final MediaPlayer mediaPlayer) {
		AudioAttributes attrs = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
				.setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
				.build();
		mediaPlayer.setAudioAttributes(attrs);
	}

	/**
	 * Cancels any running vibration first, so repeated calls never leave two vibrators going.
	 */
	private synchronized void startVibration() {
		stopVibration();
		if(isVibrationEnabled()) {
			Logger.info("ReferenceSoundMgr", "Start Vibration");
			vibrator = createVibrator();
			vibrateWaveForm();
		}
	}

	/**
	 * Releases the ringtone player and restores the saved audio mode only when the ringtone flag
	 * is set; vibration is stopped in every case.
	 */
	private synchronized void stopRingTone() {
		if(flags.isRingTonePlaying()) {
			Logger.info("ReferenceSoundMgr", "stopRingTone");

			if(mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			if(audioManager.getMode() == AudioManager.MODE_RINGTONE) {
				Logger.debug("ReferenceSoundMgr", "revert audiomgr mode. pmode=["+previousAudioMode+"]");
				audioManager.setMode(previousAudioMode);
			} else {
				Logger.warn("ReferenceSoundMgr", "TODO: force to revert audiomgr mode. current=["+audioManager.getMode()+"], ringtone=["+AudioManager.MODE_RINGTONE+"], pmode=["+previousAudioMode+"]");
				audioManager.setMode(previousAudioMode);
			}

			flags.setRingTonePlaying(false);
		}

		stopVibration();
	}

	private synchronized void stopVibration() {
		if(vibrator != null) {
			Logger.info("ReferenceSoundMgr", "Stop Vibration");
			vibrator.cancel();
			vibrator = null;
		}
	}

	/**
	 * MakeWaveForm.
	 */
	private void vibrateWaveForm() {
		// Repeat index 1 loops the pattern from its second entry until stopVibration calls cancel.
		vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, 1));
	}

	@Override
	public synchronized void stopLocalTones() {
		Logger.info("ReferenceSoundMgr", "stopLocalTones");
		
		// A retained ringtone keeps its player and audio mode, but the other tones and vibration
		// are still stopped and every flag is cleared.
		if (!flags.isRingToneRetained()) {
			stopTone();
			stopRingTone();
		}
		stopRingbackTone();
		stopLocalSDT();
		stopLocalHold();
		stopLocalBluetooth();
		// The SST tone has no stop method of its own, so its player is released here.
		if (flags.isSstPlaying() && mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		stopVibration();
		flags.clear();
	}
	
	@Override
	public synchronized boolean playRingTone(String uri) {
		Logger.info("ReferenceSoundMgr", "playRingTone uri=["+uri+"]");

		stopLocalTones();

		Uri bellUri = null;
		try {
			bellUri = Uri.parse(uri);
		} catch (Exception e) {
			// 何もしない
		}
		// If parsing throws or yields null, the default ringtone is used.
		if (bellUri == null) {
			bellUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}

		// At zero ring volume no player is made and the mode is left alone; the method still goes
		// on to startVibration and returns true.
		if(audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0) {
			Logger.info("ReferenceSoundMgr", "play ringtone.");
			// Saved before the mode change so that stopRingTone can put it back.
			previousAudioMode = audioManager.getMode();
			audioManager.setMode(AudioManager.MODE_RINGTONE);

			Logger.debug("ReferenceSoundMgr", "update audiomgr mode. pmode=["+previousAudioMode+"]");

			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(context, bellUri);
                setRingtoneAttributes(mediaPlayer);
				mediaPlayer.setLooping(true);
				// prepare blocks the calling thread until the source is ready.
				mediaPlayer.prepare();
				mediaPlayer.start();

				flags.setRingTonePlaying(true);
			} catch (Exception e) {
				Logger.warn("ReferenceSoundMgr", "play ringtone exception: " + e.toString());
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				audioManager.setMode(previousAudioMode);
				// Returns before vibration starts. The ringtone flag stays unset, so the player and
				// the mode are undone here rather than by stopRingTone.
				return false;
			}
		}

		startVibration();
		return true;
	}

	@Override
	public void playRingbackTone() {
		Logger.info("ReferenceSoundMgr", "playRingbackTone");
		
		SoundResource resource;

		stopLocalTones();

		// Tones play in normal or in-call mode as useNormalModeForTones says; unlike the ringtone
		// path, the previous mode is not saved.
		if(useNormalModeForTones()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}

		// Ringback uses index 0 of SOUND_RESOURCES; the SDT, Bluetooth and SST tones use 2, 3 and
		// 4.
		resource = SOUND_RESOURCES[0];

		try {
			mediaPlayer = new MediaPlayer();
			// The file is closed as soon as setDataSource returns, which MediaPlayer permits for a
			// descriptor source.
			try (RandomAccessFile file = new RandomAccessFile(resource.getFile(), "r")) {
				mediaPlayer.setDataSource(file.getFD());
			}
			mediaPlayer.setLooping(resource.isLooping());
            setToneAttributes(mediaPlayer);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Logger.warn("ReferenceSoundMgr", "MediaPlayer start failed [" + e.getMessage() + "]", e);
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = null;
			return;
		}

		// The flag is set only after start succeeds, so a failed start leaves stopRingbackTone
		// with nothing to do.
		flags.setRingbackTonePlaying(true);
	}
	
	@Override
	public void playLocalHold() {
		Logger.warn("ReferenceSoundMgr", "playLocalHold");
		// TODO: コンテキスト保留通知。ひとまず何もしない。
	}

	@Override
	public void playLocalSDT() {
		Logger.info("ReferenceSoundMgr", "playLocalSDT");
		
		SoundResource resource;

		stopLocalTones();

		if(useNormalModeForTones()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}

		resource = SOUND_RESOURCES[2];
		try {
			mediaPlayer = new MediaPlayer();
			try (RandomAccessFile file = new RandomAccessFile(resource.getFile(), "r")) {
				mediaPlayer.setDataSource(file.getFD());
			}
			mediaPlayer.setLooping(resource.isLooping());
            setToneAttributes(mediaPlayer);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Logger.warn("ReferenceSoundMgr", "MediaPlayer failed [" + e.getMessage() + "]", e);
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			return;
		}
		
		flags.setSdtPlaying(true);
	}

	@Override
	public void playLocalSST() {
		Logger.info("ReferenceSoundMgr", "playLocalSST");

		SoundResource resource;

		stopLocalTones();

		if(useNormalModeForTones()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}

		resource = SOUND_RESOURCES[4];
		try {
			mediaPlayer = new MediaPlayer();
			try (RandomAccessFile file = new RandomAccessFile(resource.getFile(), "r")) {
				mediaPlayer.setDataSource(file.getFD());
			}
			mediaPlayer.setLooping(resource.isLooping());
            setToneAttributes(mediaPlayer);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Logger.warn("ReferenceSoundMgr", "MediaPlayer failed [" + e.getMessage() + "]", e);
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			return;
		}

		flags.setSstPlaying(true);
	}

	@Override
	public void playLocalBluetoothTone() {
		Logger.info("ReferenceSoundMgr", "playLocalBT");

		SoundResource resource;
		
		stopLocalTones();

		if(useNormalModeForTones()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}

		resource = SOUND_RESOURCES[3];
		try {
			mediaPlayer = new MediaPlayer();
			try (RandomAccessFile file = new RandomAccessFile(resource.getFile(), "r")) {
				mediaPlayer.setDataSource(file.getFD());
			}
			mediaPlayer.setLooping(resource.isLooping());
			setToneAttributes(mediaPlayer);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Logger.warn("ReferenceSoundMgr", "MediaPlayer failed [" + e.getMessage() + "]", e);
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			return;
		}

		flags.setBluetoothTonePlaying(true);
	}

	@Override
	public boolean sendTone(char code, int duration) {
		Logger.warn("ReferenceSoundMgr", "sendTone");
		// TODO: 未実装
		return true;
	}

	@Override
	public synchronized void onRtpPacketReceived(RtpPacket pkt) {
		if (receiver != null) {
			receiver.writePacket(pkt);
		}
	}

	@Override
	public void onRtpTimeout(int ssrc) {
	}

	@Override
	public void onRtpError(int err) {
	}

	@Override
	public void onRtpEvent(RtpEvent event) {
	}

	@Override
	public void prepareSocket(AudioEngine.AudioConfig cfg) throws IOException {
		int localPort = cfg.getLocalPort();
		
		Logger.warn("ReferenceSoundMgr", "prepare: port=["+localPort+"]");
		
		DatagramSocket rtpSocket = null;
		DatagramSocket rtcpSocket;
		
		try {
			rtpSocket = new DatagramSocket(localPort);
			rtcpSocket = new DatagramSocket(localPort + 1);
		} catch (Exception e) {
			String msg = "failed to open RTP/RTCP port ["+(localPort++)+"/"+(localPort)+"]";
			Logger.warn("ReferenceSoundMgr", msg, e);
			if (rtpSocket != null) {
				rtpSocket.close();
			}
			throw new IOException(msg);
		}

		rtpSession = new RtpSession(rtpSocket, rtcpSocket);
	}

	@Override
	public void recoverSocket(AudioEngine.AudioConfig cfg) throws IOException {
		Logger.warn("ReferenceSoundMgr", "recoverSocket");
		prepareSocket(cfg);
	}

	@Override
	public boolean acceptRemoteAddress(InetAddress localAddress, int localPort, InetAddress remoteAddress, int remotePort, int rtcpLocalPort, int rtcpRemotePort) {
		return true;
	}

	@Override
	public void startMedia(AudioEngine.MediaDescription desc) {
		Logger.warn("ReferenceSoundMgr", "startMedia");

		// In-call mode is set first, then replaced by normal mode on the two device models listed
		// below.
		audioManager.setMode(AudioManager.MODE_IN_CALL);

		String machineType = Build.MODEL;
		if("SC-02B".equals(machineType) || "Nexus S".equals(machineType)) {
			Logger.warn("ReferenceSoundMgr", "Set normal audio mode: " + machineType);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}

		InetAddress addr = desc.getRemoteAddress();
		int port = desc.getRemotePort();
		
		Logger.debug("ReferenceSoundMgr", "startMedia: remote addr=["+addr+"], port=["+port+"]");
		
		codecType = desc.getCodec();
		packetRate = desc.getPacketTime();			
		// A 20 ms packet time gives 160 samples and a 172-byte buffer; packetRate must be nonzero,
		// or the jitter step below divides by zero.
		samplesPerPacket = ((8000 * packetRate) / 1000);
		packetBufferSize = samplesPerPacket + 12; // 12-byte RTP header
		
		rtpSession.setRemoteAddress(addr, port, port+1);
		rtpSession.setListener(this);
		// Computed as 1000 / packet time + 1, e.g. 51 for 20 ms.
		int jitterMs = (int) (1000L / packetRate) + 1;
		rtpSession.configure(samplesPerPacket, jitterMs);
		(senderThread = new RtpSenderThread()).start();
		receiver = new RtpReceiver();
		rtpSession.start();
	}

	@Override
	public void stopMedia() {
		Logger.warn("ReferenceSoundMgr", "stopMedia");
		
		// interrupt does not wait; the sender ends after its current read and releases the
		// recorder itself.
		if (senderThread != null) {
			senderThread.interrupt();
			senderThread = null;
		}
		synchronized (this) {
			if (receiver != null) {
				receiver.stopPlayback();
				receiver = null;
			}
		}
		if (rtpSession != null) {
			// The listener is cleared before close so that no further packets reach this object.
			rtpSession.setListener(null);
			rtpSession.close();
			rtpSession = null;
		}
	}

	@Override
	public void pauseMedia() {
		Logger.warn("ReferenceSoundMgr", "TODO: pauseMedia is NOT implemented");
	}
	
	@Override
	public void unholdMedia() {
	}

	/**
	 * Suspending tears the session down fully, so a later call needs prepareSocket and then
	 * startMedia again.
	 */
	@Override
	public void suspendMedia() {
		Logger.info("ReferenceSoundMgr", "suspending media");
		stopMedia();
	}

	@Override
	public void resttMedia() {
		// 特に処理なし
	}
	
	@Override
	public void releaseMedia() {
		// 特に処理なし
	}

	@Override
	public void resumeMedia() {
	}

	@Override
	public void holdMedia() {
	}

	@Override
	public void updateMedia(AudioEngine.MediaDescription desc) {
		Logger.warn("ReferenceSoundMgr", "updateMedia");
	}

	@Override
	public void onStreamEvent(AudioEngine.AudioEngineListener event) {
		//何もしない
	}

	/**
	 * Acts only while its flag is set, and clears the shared player field even when stop throws;
	 * stopRingbackTone and stopLocalSDT follow the same pattern.
	 */
	public void stopLocalBluetooth() {
	    if (flags.isBluetoothTonePlaying()) {
			Logger.info("ReferenceSoundMgr", "stopLocalBT");
			// 必要に応じて音声を止める
			if(mediaPlayer != null) {
				try {
					mediaPlayer.stop();
					mediaPlayer.release();
				} catch (Exception e) {
					Logger.warn("ReferenceSoundMgr", "MediaPlayer stop failed [" + e.getMessage() + "]", e);
				}
				mediaPlayer = null;
			}
			flags.setBluetoothTonePlaying(false);
	    }
	}

	public void stopRingbackTone() {
	    if (flags.isRingbackTonePlaying()) {
			Logger.info("ReferenceSoundMgr", "stopRingbackTone");
			// 必要に応じて音声を止める
			if(mediaPlayer != null) {
				try {
					mediaPlayer.stop();
					mediaPlayer.release();
				} catch (Exception e) {
					Logger.warn("ReferenceSoundMgr", "MediaPlayer stop failed [" + e.getMessage() + "]", e);
				}
				mediaPlayer = null;
			}
			flags.setRingbackTonePlaying(false);
	    }
	}

	@Override
	public void stopLocalSDT() {
		if (flags.isSdtPlaying()) {
			Logger.info("ReferenceSoundMgr", "stopLocalSDT");
			// 必要に応じて音声を止める
			if(mediaPlayer != null) {
				try {
					mediaPlayer.stop();
					mediaPlayer.release();
				} catch (Exception e) {
					Logger.warn("ReferenceSoundMgr", "MediaPlayer stop failed [" + e.getMessage() + "]", e);
				}
				mediaPlayer = null;
			}

			flags.setSdtPlaying(false);
		}
	}

	@Override
	public void stopLocalHold() {
		Logger.warn("ReferenceSoundMgr", "stopLocalHold");
		// TODO: コンテキスト保留通知。ひとまず何もしない。
	}

	@Override
	public boolean isSessionRunning() {
		// startMedia opens the session and stopMedia closes it.
		return rtpSession != null && receiver != null;
	}

	@Override
	public int getCodecType() {
		// Always returns 1, the value that the sender and receiver treat as A-law, whatever codec
		// startMedia received.
		return 1;
	}

    @Override
    public void onMediaUpdated(AudioEngine.MediaDescription desc) {

    }

    @Override
    public boolean isSendOnly() {
        return false;
    }
}
