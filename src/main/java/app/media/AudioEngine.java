/*
 * Defines the abstract sound engine that call code drives, keeping routing, RTP send mode, mute,
 * echo-cancel and hold-tone state in this base class and leaving tones, sockets and the media
 * stream to subclasses. Route changes go to the AudioEngineListener given to setListener, which is
 * also passed to setRouteListener for engines that report routes themselves. Many methods are thin
 * aliases: setMode and setCodecStatus forward to setSendMode, setRouting to setRoutingAsync, the
 * leading-RTP pair to the RTP-send pair, and setSessionState and updateStream wrap startMedia and
 * updateMedia, logging any SocketException instead of throwing it. The nested classes carry the
 * port settings and negotiated media passed to prepareSocket, recoverSocket, startMedia and
 * updateMedia, plus lookup tables that turn route, AGC, send-mode and tone numbers into log names.
 */
package app.media;

import app.log2.Logger;

import java.io.IOException;
import java.net.SocketException;
import java.net.InetAddress;

/**
 * The sound engine of the call process: local tones and ringtone, the RTP media stream of the
 * current call, routing and mute. NativeSoundMgr (eSound) and CallAction (pure Java) are the two
 * engines; CallControl picks one by platform type.
 */
public abstract class AudioEngine {

    /**
     * Null until setListener is called; while it is null, route changes are stored but nobody is
     * told.
     */
    private AudioEngineListener listener;
    /**
     * Starts on 1, the earpiece value; it changes only through setRoutingAsync, unless a subclass
     * overrides that.
     */
    private int routing = 1;
    /**
     * Starts on SendMode.NORMAL (1); setMuted, setMode and setCodecStatus all write it through
     * setSendMode.
     */
    private int sendMode = 1;
    /**
     * Kept apart from sendMode: a later direct setSendMode(NORMAL) leaves this flag true, so
     * isMuted and isSendOnly can then disagree.
     */
    private boolean muted;
    private boolean echoCancel;
    /**
     * Hold tone is on by default; this base class only stores the flag.
     */
    private boolean holdToneEnabled = true;

    /**
     * Audio state and route changes of an engine.
     */
    public interface AudioEngineListener {
        void onAudioStateChanged(boolean active);

        /**
         * Called by setRoutingAsync on the caller's thread with the new route value, after the
         * field has been updated.
         */
        void onRouteChanged(int route);
    }

    public AudioEngine() {
    }

    // ---- listener, routing, send mode -------------------------------------------------------

    public void setListener(AudioEngineListener listener) {
        this.listener = listener;
        // The same listener, or null to clear it, also goes to engines that raise their own route
        // events, so both paths report to one place.
        setRouteListener(listener);
    }

    public AudioEngineListener getListener() {
        return listener;
    }

    /** Engines with their own route events take the listener here. */
    public void setRouteListener(AudioEngineListener listener) {
    }

    /** 1 earpiece, 2 speaker, 3 Bluetooth. */
    public int getRouting() {
        return routing;
    }

    public void setRouting(int route) {
        // Forwards to setRoutingAsync; in this base class the field update and the listener call
        // both happen at once on the calling thread.
        setRoutingAsync(route);
    }

    public void setRoutingAsync(int route) {
        // Stored before the listener runs, so a listener that calls getRouting already sees the
        // new route.
        this.routing = route;
        if (listener != null) {
            listener.onRouteChanged(route);
        }
    }

    /** RTP send mode: 1 normal, 2 silent, 3 stopped (see SendMode). */
    public void setSendMode(int mode) {
        // Takes any int without a range check; isSendOnly treats every value other than NORMAL,
        // unknown ones included, as not sending the microphone.
        this.sendMode = mode;
    }

    public int getSendMode() {
        return sendMode;
    }

    public void setMode(int mode) {
        // Alias of setSendMode; the argument uses the SendMode numbers.
        setSendMode(mode);
    }

    public void setCodecStatus(int mode) {
        // Another alias of setSendMode, using the same SendMode numbers.
        setSendMode(mode);
    }

    /** Muting sends silence instead of the microphone. */
    public void setMuted(boolean muted) {
        this.muted = muted;
        // True gives SILENT (2) and false gives NORMAL (1); for example, after setSendMode(STOP)
        // then setMuted(true) then setMuted(false), the mode ends up NORMAL, not STOP.
        setSendMode(muted ? SendMode.SILENT : SendMode.NORMAL);
    }

    public boolean isMuted() {
        return muted;
    }

    public void setEchoCancel(boolean enabled) {
        this.echoCancel = enabled;
    }

    public boolean isEchoCancel() {
        return echoCancel;
    }

    public void setHoldToneEnabled(boolean enabled) {
        this.holdToneEnabled = enabled;
    }

    public boolean isHoldToneEnabled() {
        return holdToneEnabled;
    }

    // ---- life cycle ------------------------------------------------------------------------

    /** Stops every local tone, as between two calls. */
    public void reset() {
        // Leaves media, sockets and routing untouched; only the local tones stop.
        stopLocalTones();
    }

    public void destroy() {
        // Tones first, then the RTP stream, then the subclass's own resources, so release runs
        // only after everything that uses them has been stopped.
        stopLocalTones();
        stopMedia();
        release();
    }

    public abstract void release();

    /** The app went to the foreground; only engines with a foreground state are told. */
    public void sendForegroundMessage() {
    }

    /** The app went to the background; only engines with a foreground state are told. */
    public void sendBackgroundMessage() {
    }

    /**
     * A no-op here; only engines that override it react to the speaker flag.
     */
    public void sendModeMessage(boolean speaker) {
    }

    // ---- tones -----------------------------------------------------------------------------

    public abstract void playTone(int tone);

    /**
     * Sends a DTMF key on the running call with the given payload type; the boolean is whatever
     * the subclass reports.
     */
    public abstract boolean sendTone(char key, int payloadType);

    /** Engines implement one of playRingtone and playRingTone; each calls the other. */
    public boolean playRingtone(String uri) {
        // A subclass must override at least one of the pair; if it overrides neither, the two
        // calls keep calling each other until the stack overflows.
        return playRingTone(uri);
    }

    public boolean playRingTone(String uri) {
        return playRingtone(uri);
    }

    public abstract void playRingbackTone();

    public abstract void playLocalHold();

    public abstract void playLocalSDT();

    public abstract void playLocalSST();

    /** Engines implement one of playLocalBT and playLocalBluetoothTone; each calls the other. */
    public void playLocalBT() {
        playLocalBluetoothTone();
    }

    public void playLocalBluetoothTone() {
        playLocalBT();
    }

    public abstract void stopLocalHold();

    public abstract void stopLocalSDT();

    public abstract void stopLocalTones();

    public abstract void startPlayback();

    public abstract void stopPlayback();

    public abstract boolean playFile(String path);

    // ---- media -----------------------------------------------------------------------------

    /** Opens the RTP/RTCP ports of a new call. */
    public abstract void prepareSocket(AudioConfig config) throws IOException;

    /** Opens new ports for a running call, e.g. after a network change. */
    public abstract void recoverSocket(AudioConfig config) throws IOException;

    public abstract void startMedia(MediaDescription description) throws SocketException;

    public void setSessionState(MediaDescription description) {
        try {
            // A SocketException from startMedia is logged and swallowed, so the caller gets no
            // failure signal and has to check isSessionRunning; runtime exceptions still pass
            // through.
            startMedia(description);
        } catch (SocketException e) {
            Logger.warnException("AudioEngine", "setSessionState", e);
        }
    }

    public abstract void updateMedia(MediaDescription description) throws SocketException;

    /** Pushes new stream parameters (such as SRTP keys) to the running call. */
    public void updateStream(MediaDescription description) {
        try {
            // As with setSessionState, a SocketException from updateMedia is only logged and the
            // running stream keeps its old parameters as far as this method can tell.
            updateMedia(description);
        } catch (SocketException e) {
            Logger.warnException("AudioEngine", "updateStream", e);
        }
    }

    public abstract void stopMedia();

    public abstract void pauseMedia();

    public abstract void suspendMedia();

    public abstract boolean isSessionRunning();

    public void holdMedia() {
    }

    public void unholdMedia() {
    }

    public void resumeMedia() {
    }

    public void releaseMedia() {
    }

    public void resttMedia() {
    }

    public void onMediaUpdated(MediaDescription description) {
    }

    public void onStreamEvent(AudioEngineListener event) {
    }

    public boolean isSendOnly() {
        // True for SILENT, STOP and any unknown mode; for example, it becomes true right after
        // setMuted(true).
        return sendMode != SendMode.NORMAL;
    }

    /** The codec of the running media, -1 when none. */
    public int getCodecType() {
        // The base engine never reports a codec, so it always returns -1.
        return -1;
    }

    public boolean acceptRemoteAddress(InetAddress localAddress, int localPort, InetAddress remoteAddress, int remotePort,
            int rtcpLocalPort, int rtcpRemotePort) {
        // The base engine accepts every remote address and port pair; only engines that override
        // this method can refuse one.
        return true;
    }

    /** SRTP needs the native engine; other engines send plain RTP. */
    public void setSrtpOptions(MediaDescription description) {
    }

    /** Leading RTP needs the native engine; other engines do not send it. */
    public boolean startRtpSend(InetAddress localAddress, int localPort, InetAddress remoteAddress, int remotePort, int param1, int param2) {
        // Always false in this base class, so callers must treat leading RTP as not started.
        return false;
    }

    public void stopRtpSend() {
    }

    public boolean startLeadingRtp(InetAddress localAddress, int localPort, InetAddress remoteAddress, int remotePort, int param1, int param2) {
        // The leading-RTP calls forward to the RTP-send pair, so an engine that overrides
        // startRtpSend and stopRtpSend handles both names.
        return startRtpSend(localAddress, localPort, remoteAddress, remotePort, param1, param2);
    }

    public void stopLeadingRtp() {
        stopRtpSend();
    }

    public void startBluetooth() {
    }

    public void stopBluetooth() {
    }

    // ---- names -----------------------------------------------------------------------------

    public static final class AudioRouteNames {
        public static String getName(int route) {
            // Uses the same 1, 2 and 3 route numbers as getRouting; any other value, such as 5,
            // gives "<UNKNOWN(5)>".
            switch (route) {
            case 1:
                return "EARPIECE";
            case 2:
                return "SPEAKER";
            case 3:
                return "BLUETOOTH";
            default:
                return "<UNKNOWN(" + route + ")>";
            }
        }
    }

    public static final class AgcModeNames {
        public static String name(int mode) {
            // Maps the AGC mode numbers 0, 1 and 2 to names for logs; any other value gives the
            // UNKNOWN form.
            switch (mode) {
            case 0:
                return "OFF";
            case 1:
                return "ON";
            case 2:
                return "ADAPTIVE";
            default:
                return "<UNKNOWN(" + mode + ")>";
            }
        }
    }

    public static final class SendMode {
        /**
         * The values of sendMode; NORMAL is the only one for which isSendOnly returns false.
         */
        public static final int NORMAL = 1;
        public static final int SILENT = 2;
        public static final int STOP = 3;

        public static String toName(int mode) {
            switch (mode) {
            case NORMAL:
                return "NORMAL";
            case SILENT:
                return "SILENT";
            case STOP:
                return "STOP";
            default:
                return "<UNKNOWN(" + mode + ")>";
            }
        }
    }

    /**
     * DTMF keys as engine codes: 0-9, A-D as 10-13, '#' 14, '*' 15.
     */
    public static final class DtmfKey {
        public static int fromChar(char key) {
            if (key >= '0' && key <= '9') {
                // Character arithmetic turns a digit into its value; for example, '7' - '0' gives
                // 7.
                return key - '0';
            }
            // Upper-casing makes 'a' and 'A' both give 10, while '#' and '*' are unchanged; any
            // other character, such as 'E' or a space, gives -1.
            switch (Character.toUpperCase(key)) {
            case 'A':
                return 10;
            case 'B':
                return 11;
            case 'C':
                return 12;
            case 'D':
                return 13;
            case '#':
                return 14;
            case '*':
                return 15;
            default:
                return -1;
            }
        }
    }

    /**
     * Tone ids of playTone: 0-9 DTMF digits, 10-13 A-D, 14 '#', 15 '*', then the
     * supervisory and proprietary tones.
     */
    public static final class Tone {
        /**
         * The index of each name is its tone id, so the order must not change: 29 entries cover
         * ids 0-28, with the DTMF keys at 0-15 matching the DtmfKey codes.
         */
        private static final String[] NAMES = {
                "DTMF_0", "DTMF_1", "DTMF_2", "DTMF_3", "DTMF_4", "DTMF_5", "DTMF_6", "DTMF_7", "DTMF_8", "DTMF_9",
                "DTMF_A", "DTMF_B", "DTMF_C", "DTMF_D", "DTMF_P", "DTMF_S", "PROP_ACK", "PROP_BEEP", "PROP_BEEP2",
                "PROP_NACK", "PROP_PROMPT", "SUP_BUSY", "SUP_CALL_WAITING", "SUP_CONGESTION", "SUP_DIAL", "SUP_ERROR",
                "SUP_RADIO_ACK", "SUP_RADIO_NOTAVAIL", "SUP_RINGTONE"};

        /**
         * Index 21 of NAMES is "SUP_BUSY".
         */
        public static final int BUSY = 21;

        public static String nameOf(int tone) {
            // Negative ids and ids of 29 or more give the UNKNOWN form instead of an array index
            // error.
            return tone >= 0 && tone < NAMES.length ? NAMES[tone] : "<UNKNOWN(" + tone + ")>";
        }
    }

    // ---- configuration and media parameters ------------------------------------------------

    /**
     * Settings of the engine and of the RTP ports of a call.
     */
    public static class AudioConfig {
        /**
         * A single address and port pair; getPort and getLocalPort both read this same port field.
         */
        private InetAddress address;
        private int port;
        /**
         * Every field below starts at Java's default of false or 0 until its setter is called;
         * this class sets no defaults of its own.
         */
        private boolean useRtcp;
        private boolean enabled;
        private boolean compatMode;
        private int micGain;
        private int spkGain;
        private boolean earEchoReduction;
        private boolean spkEchoReduction;
        private boolean useBluetooth;
        private int micAgcMode;
        private int micAgcTargetLevel;
        private boolean forceCompression;
        private boolean forceDelayRecoveryControl;
        private boolean defaultForceCompression;
        private int ipPrecedence;
        private int sampleRate;
        private int spkChannels;
        private int micChannels;
        private int dtmfDuration;
        private int noiseReduct;
        private int modeDevice;
        private int modeBluetooth;
        private int modeRingtone;
        private int bluetoothMode;
        private int localPlaybackMode;
        private int echoReductModule;
        private int noiseReductModule;
        private int agcModule;

        public InetAddress getAddress() {
            return address;
        }

        public void setAddress(InetAddress address) {
            this.address = address;
        }

        public int getPort() {
            return port;
        }

        public int getLocalPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public boolean useRtcp() {
            return useRtcp;
        }

        public void setUseRtcp(boolean useRtcp) {
            this.useRtcp = useRtcp;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isCompatMode() {
            return compatMode;
        }

        public void setCompatMode(boolean compatMode) {
            this.compatMode = compatMode;
        }

        public int getMicGain() {
            return micGain;
        }

        public void setMicGain(int micGain) {
            this.micGain = micGain;
        }

        public int getSpkGain() {
            return spkGain;
        }

        public void setSpkGain(int spkGain) {
            this.spkGain = spkGain;
        }

        public boolean isEarEchoReduction() {
            return earEchoReduction;
        }

        public void setEarEchoReduction(boolean on) {
            this.earEchoReduction = on;
        }

        public boolean isSpkEchoReduction() {
            return spkEchoReduction;
        }

        public void setSpkEchoReduction(boolean on) {
            this.spkEchoReduction = on;
        }

        public boolean isUseBluetooth() {
            return useBluetooth;
        }

        public void setUseBluetooth(boolean useBluetooth) {
            this.useBluetooth = useBluetooth;
        }

        public int getMicAgcMode() {
            return micAgcMode;
        }

        public void setMicAgcMode(int mode) {
            this.micAgcMode = mode;
        }

        public int getMicAgcTargetLevel() {
            return micAgcTargetLevel;
        }

        public void setMicAgcTargetLevel(int level) {
            this.micAgcTargetLevel = level;
        }

        public boolean isForceCompression() {
            return forceCompression;
        }

        public void setForceCompression(boolean on) {
            this.forceCompression = on;
        }

        public boolean isForceDelayRecoveryControl() {
            return forceDelayRecoveryControl;
        }

        public void setForceDelayRecoveryControl(boolean on) {
            this.forceDelayRecoveryControl = on;
        }

        public boolean isDefaultForceCompression() {
            return defaultForceCompression;
        }

        public void setDefaultForceCompression(boolean on) {
            this.defaultForceCompression = on;
        }

        public int getIpPrecedence() {
            return ipPrecedence;
        }

        public void setIpPrecedence(int precedence) {
            this.ipPrecedence = precedence;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        public int getSpkChannels() {
            return spkChannels;
        }

        public void setSpkChannels(int channels) {
            this.spkChannels = channels;
        }

        public int getMicChannels() {
            return micChannels;
        }

        public void setMicChannels(int channels) {
            this.micChannels = channels;
        }

        /** The out-of-band DTMF duration in ms, handed to each session. */
        public int getOptions() {
            // Returns the DTMF duration, so it is the same value as getDtmfDuration.
            return dtmfDuration;
        }

        public int getDtmfDuration() {
            return dtmfDuration;
        }

        public void setDtmfDuration(int duration) {
            this.dtmfDuration = duration;
        }

        public int getNoiseReduct() {
            return noiseReduct;
        }

        public void setNoiseReduct(int mode) {
            this.noiseReduct = mode;
        }

        public int getModeDevice() {
            return modeDevice;
        }

        public void setModeDevice(int mode) {
            this.modeDevice = mode;
        }

        public int getModeBluetooth() {
            return modeBluetooth;
        }

        public void setModeBluetooth(int mode) {
            this.modeBluetooth = mode;
        }

        public int getModeRingtone() {
            return modeRingtone;
        }

        public void setModeRingtone(int mode) {
            this.modeRingtone = mode;
        }

        public int getBluetoothMode() {
            return bluetoothMode;
        }

        public void setBluetoothMode(int mode) {
            this.bluetoothMode = mode;
        }

        public int getLocalPlaybackMode() {
            return localPlaybackMode;
        }

        public void setLocalPlaybackMode(int mode) {
            this.localPlaybackMode = mode;
        }

        public int getEchoReductModule() {
            return echoReductModule;
        }

        public void setEchoReductModule(int module) {
            this.echoReductModule = module;
        }

        public int getNoiseReductModule() {
            return noiseReductModule;
        }

        public void setNoiseReductModule(int module) {
            this.noiseReductModule = module;
        }

        public int getAgcModule() {
            return agcModule;
        }

        public void setAgcModule(int module) {
            this.agcModule = module;
        }
    }

    /**
     * The negotiated media of a call as the engine needs it. Codec types: 0 AMR-NB, 1 G.711 A-law,
     * 2 G.711 mu-law, 3 G.722, 4 G.729, 5 GSM-FR, 6 SILK NB, 8 SILK WB.
     */
    public static class MediaDescription {
        private InetAddress remoteAddress;
        private int remotePort;
        private int payloadType;
        private int codec;
        /**
         * Starts at 20 ms, which makes getPayloadSize 160 until setPacketTime changes it.
         */
        private int packetTime = 20;
        /**
         * Starts at -1 and stays -1 until setDtmfPayloadType is called.
         */
        private int dtmfPayloadType = -1;
        /**
         * Read back through isSrtpEnabled; this class does not check it against the two crypto
         * fields.
         */
        private boolean secure;
        private AudioEndpoint localCrypto;
        private AudioEndpoint remoteCrypto;
        /**
         * The three delays are stored here but read only under jitter-buffer names: getBufferSize
         * returns maxDelay, getDelayRecoveryStart returns initialDelay and getDelayRecoveryStop
         * returns minDelay.
         */
        private int minDelay;
        private int maxDelay;
        private int initialDelay;
        private int codecMode;
        private SilkConfig silkConfig;

        public InetAddress getRemoteAddress() {
            return remoteAddress;
        }

        public void setRemoteAddress(InetAddress remoteAddress) {
            this.remoteAddress = remoteAddress;
        }

        public int getRemotePort() {
            return remotePort;
        }

        public void setRemotePort(int remotePort) {
            this.remotePort = remotePort;
        }

        public int getPayloadType() {
            return payloadType;
        }

        public void setPayloadType(int payloadType) {
            this.payloadType = payloadType;
        }

        public int getCodec() {
            return codec;
        }

        public void setCodec(int codec) {
            this.codec = codec;
        }

        /** Packet time in ms. */
        public int getPacketTime() {
            return packetTime;
        }

        public void setPacketTime(int packetTime) {
            this.packetTime = packetTime;
        }

        /** Bytes of G.711 payload (8 kHz samples) in one packet. */
        public int getPayloadSize() {
            // One byte per sample at 8000 samples per second is 8 bytes per ms; for example, 20 ms
            // gives 160 and 30 ms gives 240. The same formula is used whatever the codec field
            // holds.
            return packetTime * 8;
        }

        public int getDtmfPayloadType() {
            return dtmfPayloadType;
        }

        public void setDtmfPayloadType(int payloadType) {
            this.dtmfPayloadType = payloadType;
        }

        public boolean isSrtpEnabled() {
            return secure;
        }

        public void setSecure(boolean secure) {
            this.secure = secure;
        }

        public AudioEndpoint getSendCrypto() {
            // The send side uses the local crypto, and getRecvCrypto returns the remote one.
            return localCrypto;
        }

        public void setLocalCrypto(AudioEndpoint crypto) {
            this.localCrypto = crypto;
        }

        public AudioEndpoint getRecvCrypto() {
            return remoteCrypto;
        }

        public void setRemoteCrypto(AudioEndpoint crypto) {
            this.remoteCrypto = crypto;
        }

        public void setMinDelay(int minDelay) {
            this.minDelay = minDelay;
        }

        public void setMaxDelay(int maxDelay) {
            this.maxDelay = maxDelay;
        }

        public void setInitialDelay(int initialDelay) {
            this.initialDelay = initialDelay;
        }

        /** Jitter buffer size: the maximum delay. */
        public int getBufferSize() {
            return maxDelay;
        }

        /** Delay at which recovery starts: the initial delay. */
        public int getDelayRecoveryStart() {
            return initialDelay;
        }

        /** Delay at which recovery stops: the minimum delay. */
        public int getDelayRecoveryStop() {
            return minDelay;
        }

        /** AMR bitrate index, or the GSM-FR test delay. */
        public int getCodecParam() {
            // The same field serves as the AMR bitrate index or the GSM-FR test delay; the codec
            // field tells which meaning applies.
            return codecMode;
        }

        public void setCodecMode(int mode) {
            this.codecMode = mode;
        }

        public SilkConfig getSilkConfig() {
            return silkConfig;
        }

        public void setSilkConfig(SilkConfig silkConfig) {
            this.silkConfig = silkConfig;
        }

        @Override
        public String toString() {
            // Names the codec through CodecUtil.codecName and leaves both crypto endpoints, and so
            // their keys, out of the log text.
            return "MediaDescription[remote=" + remoteAddress + ":" + remotePort + ", codec=" + CodecUtil.codecName(codec)
                    + ", pt=" + payloadType + ", ptime=" + packetTime + ", dtmf=" + dtmfPayloadType + ", srtp=" + secure + "]";
        }
    }

    /**
     * SRTP keying of one direction (RFC 4568): the crypto suite and the master key.
     */
    public static class AudioEndpoint {
        private final int suite;
        private final byte[] key;

        public AudioEndpoint(MediaSession.Crypto crypto) {
            // A null crypto gives suite 0 and a null key instead of throwing, so callers must
            // handle a null getKey.
            this.suite = crypto == null ? 0 : crypto.getSuite();
            this.key = crypto == null ? null : crypto.getKey();
        }

        public int getSuite() {
            return suite;
        }

        public byte[] getKey() {
            return key;
        }
    }

    public static class SilkConfig {
        /**
         * All values are final and set once in the constructor, so a SilkConfig cannot be changed
         * after it is built.
         */
        private final int maxAverageBitRate;
        private final boolean useDtx;
        private final boolean useInbandFec;
        private final int packetLossRate;
        private final int complexity;

        public SilkConfig(int maxAverageBitRate, boolean useDtx, boolean useInbandFec, int packetLossRate, int complexity) {
            this.maxAverageBitRate = maxAverageBitRate;
            this.useDtx = useDtx;
            this.useInbandFec = useInbandFec;
            this.packetLossRate = packetLossRate;
            this.complexity = complexity;
        }

        public int getMaxAverageBitRate() {
            return maxAverageBitRate;
        }

        public boolean isUseDtx() {
            return useDtx;
        }

        public boolean isUseInbandFec() {
            return useInbandFec;
        }

        public int getPacketLossRate() {
            return packetLossRate;
        }

        public int getComplexity() {
            return complexity;
        }
    }

    /**
     * Call quality monitoring of a session (settings 65587-65593).
     */
    public static class CallMonitorConfig {
        /**
         * The seven monitoring values are final, so a new CallMonitorConfig must be built to
         * change any one of them.
         */
        private final int monitorMode;
        private final int attentionThreshold;
        private final int cautionThreshold;
        private final int lossSequenceCoefficient;
        private final int goodSequenceCoefficient;
        private final int errorCountLength;
        private final int reportHangover;

        public CallMonitorConfig(int monitorMode, int attentionThreshold, int cautionThreshold, int lossSequenceCoefficient,
                int goodSequenceCoefficient, int errorCountLength, int reportHangover) {
            this.monitorMode = monitorMode;
            this.attentionThreshold = attentionThreshold;
            this.cautionThreshold = cautionThreshold;
            this.lossSequenceCoefficient = lossSequenceCoefficient;
            this.goodSequenceCoefficient = goodSequenceCoefficient;
            this.errorCountLength = errorCountLength;
            this.reportHangover = reportHangover;
        }

        public int getMonitorMode() {
            return monitorMode;
        }

        public int getAttentionThreshold() {
            return attentionThreshold;
        }

        public int getCautionThreshold() {
            return cautionThreshold;
        }

        public int getLossSequenceCoefficient() {
            return lossSequenceCoefficient;
        }

        public int getGoodSequenceCoefficient() {
            return goodSequenceCoefficient;
        }

        public int getErrorCountLength() {
            return errorCountLength;
        }

        public int getReportHangover() {
            return reportHangover;
        }
    }

    /**
     * R-factor estimation of a session (settings 65594-65597).
     */
    public static class RFactorConfig {
        /**
         * Final fields set in one constructor call; the order of the constructor arguments follows
         * the field order.
         */
        private final int mode;
        private final int assumedEchoLevel;
        private final int assumedNetDelay;
        private final int calcPeriod;

        public RFactorConfig(int mode, int assumedEchoLevel, int assumedNetDelay, int calcPeriod) {
            this.mode = mode;
            this.assumedEchoLevel = assumedEchoLevel;
            this.assumedNetDelay = assumedNetDelay;
            this.calcPeriod = calcPeriod;
        }

        public int getMode() {
            return mode;
        }

        public int getAssumedEchoLevel() {
            return assumedEchoLevel;
        }

        public int getAssumedNetDelay() {
            return assumedNetDelay;
        }

        public int getCalcPeriod() {
            return calcPeriod;
        }
    }

    /**
     * Ping socket of a session: the remote (ping host) and local ends.
     */
    public static class PingConfig {
        /**
         * Both addresses stay as strings, with separate RTP and RTCP ports for each end.
         */
        private final String remoteAddress;
        private final int remoteRtpPort;
        private final int remoteRtcpPort;
        private final String localAddress;
        private final int localRtpPort;
        private final int localRtcpPort;

        public PingConfig(String remoteAddress, int remoteRtpPort, int remoteRtcpPort, String localAddress, int localRtpPort,
                int localRtcpPort) {
            this.remoteAddress = remoteAddress;
            this.remoteRtpPort = remoteRtpPort;
            this.remoteRtcpPort = remoteRtcpPort;
            this.localAddress = localAddress;
            this.localRtpPort = localRtpPort;
            this.localRtcpPort = localRtcpPort;
        }

        public String getRemoteAddress() {
            return remoteAddress;
        }

        public int getRemoteRtpPort() {
            return remoteRtpPort;
        }

        public int getRemoteRtcpPort() {
            return remoteRtcpPort;
        }

        public String getLocalAddress() {
            return localAddress;
        }

        public int getLocalRtpPort() {
            return localRtpPort;
        }

        public int getLocalRtcpPort() {
            return localRtcpPort;
        }
    }
}
