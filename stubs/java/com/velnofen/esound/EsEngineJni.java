// Stand-in for the native eSound voice engine (JNI library, not available here): keeps the
// engine's state and answers its calls; G.711 sessions, leading RTP and RFC 2833 DTMF go over the
// pure-Java RTP path (app.rtp, app.codec). Echo/noise/gain, SRTP, routing hardware and network
// monitoring are not measured: those calls return ES_OK and monitoring reports UNKNOWN.
package com.velnofen.esound;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.codec.ALawEncoder;
import app.codec.MuLawEncoder;
import app.rtp.RtpPacket;
import app.rtp.RtpSession;

/**
 * Keeps engine settings in static fields and per-engine state in instance fields. createSession
 * hands out an id and records the local ports, sessionStart binds a Stream to those ports and
 * starts sending, and sessionStop, deleteSession or shutdown close it. Routing and playback calls
 * queue events, which getEvent drains in order.
 */
public class EsEngineJni {

    private static final int ES_OK = 0;
    private static final int ES_ILLEGAL_PARAM = -1001;
    private static final int ES_ALREADY_ACTIVATED = -2009;
    private static final int ES_NOT_ACTIVATED = -2010;

    private static int logLevel;
    private static int audioMode;
    private static int bluetoothMode;
    private static int ringtoneMode;
    private static int echoModule;
    private static int noiseModule;
    private static int agcModule;
    private static int monitoringAlarm;
    private static int monitoringPrecedence;
    private static NwMonitoringInfo monitoring;

    private boolean initialized;
    private boolean activated;
    private int route = 1;
    private int nextSessionId = 1;
    private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    private final ArrayDeque<int[]> events = new ArrayDeque<int[]>();
    private Stream leadingRtp;

    // ---- structures -----------------------------------------------------------------------

    public class SocketInfo {
        public byte[] ipAddr;
        public int rtpPort;
        public int rtcpPort;
    }

    public class EventInfo {
        public int sessionId;
        public int eventCode;
    }

    public class AudioParamInfo {
        public int sampleRate;
        public int ch;
    }

    public class ConfigPathInfo {
        public byte[] path;
    }

    public class CallMonitorInfo {
        public int attentionThreshold;
        public int cautionThreshold;
        public int errorCountLength;
        public int goodSequenceCoefficient;
        public int lossSequenceCoefficient;
        public int reportHangover;
    }

    public class SrtpInfo {
        public int cipherType;
        public int cipherKeyLen;
        public int authType;
        public int authKeyLen;
        public int authTagLen;
        public int secServices;
        public byte[] key;
    }

    public class CodecInfo {
        public int id;
        public int payloadType;
        public Object option;
    }

    public class AmrNbOption {
        public int dtxMode;
        public int encBitrate;
        public int cmr;
        public int format;
        public int mode;
        public int channel;
        public int interleaving;
        public int crc;
        public int robustSorting;
    }

    public class GsmFrOption {
        public int payloadFormat;
        public int testMode;
        public int delayLength;
    }

    public class SilkNbOption {
        public int bitRate;
        public int packetlossperc;
        public int usedtx;
        public int useinbandFEC;
    }

    public class SilkWbOption {
        public int bitRate;
        public int packetlossperc;
        public int usedtx;
        public int useinbandFEC;
    }

    public class JitterInfo {
        public int bufferSize;
        public int delayRecoveryStart;
        public int delayRecoveryStop;
    }

    public class JitterReport {
        public int delayRecoveryCnt;
        public int maxBufferedCnt;
        public int overflowCnt;
        public int underflowCnt;
    }

    public class SessionReport {
        public JitterReport jitter = new JitterReport();
        public int sentPackets;
        public int receivedPackets;
    }

    public static class NwMonitoringInfo {
        public int timer;
        public int deleteTimer;
    }

    public static class NwMonitoringResult {
        public int result;
    }

    // ---- process-wide settings -------------------------------------------------------------

    public static int setLogLevel(int level) {
        logLevel = level;
        return ES_OK;
    }

    public static int setAudioMode(int device, int bluetooth, int ringtone) {
        audioMode = device;
        bluetoothMode = bluetooth;
        ringtoneMode = ringtone;
        return ES_OK;
    }

    public static int setEchoReductModule(int module) {
        echoModule = module;
        return ES_OK;
    }

    public static int setNoiseReductModule(int module) {
        noiseModule = module;
        return ES_OK;
    }

    public static int setAgcModule(int module) {
        agcModule = module;
        return ES_OK;
    }

    public static int setAudioParam(AudioParamInfo mic, AudioParamInfo spk) {
        return mic == null || spk == null ? ES_ILLEGAL_PARAM : ES_OK;
    }

    public static int sessionSetPingSocket(int sessionId, int protoId, SocketInfo local, SocketInfo remote) {
        return ES_OK;
    }

    public static int setNwMonitoringAlarm(int on) {
        monitoringAlarm = on;
        return ES_OK;
    }

    public static int setNwMonitoringIpPrecedence(int precedence) {
        monitoringPrecedence = precedence;
        return ES_OK;
    }

    public static int setNwMonitoringSocket(int protoId, SocketInfo rec, SocketInfo rep) {
        return ES_OK;
    }

    public static synchronized int startNwMonitoring(NwMonitoringInfo info) {
        monitoring = info;
        return ES_OK;
    }

    public static synchronized int restartNwMonitoring(NwMonitoringInfo info) {
        monitoring = info;
        return ES_OK;
    }

    public static synchronized int stopNwMonitoring() {
        monitoring = null;
        return ES_OK;
    }

    /** Nothing is measured here: the result is always 0, UNKNOWN. */
    public static int getNwMonitoringResult(NwMonitoringResult result) {
        result.result = 0;
        return ES_OK;
    }

    public static int sessionGetNwMonitoringResult(int sessionId, NwMonitoringResult result) {
        return getNwMonitoringResult(result);
    }

    // ---- engine life cycle -----------------------------------------------------------------

    public int initialize(ConfigPathInfo info, Context context) {
        initialized = true;
        return ES_OK;
    }

    public synchronized int activateEngine(int eventMode, int micRate, int spkRate, boolean useBluetooth) {
        if (activated) {
            return ES_ALREADY_ACTIVATED;
        }
        activated = true;
        return ES_OK;
    }

    public synchronized int inactivateEngine() {
        if (!activated) {
            return ES_NOT_ACTIVATED;
        }
        activated = false;
        return ES_OK;
    }

    public synchronized int shutdown() {
        for (Session s : sessions.values()) {
            s.stop();
        }
        sessions.clear();
        stopRTPSend();
        activated = false;
        initialized = false;
        return ES_OK;
    }

    public int message(int code) {
        return ES_OK;
    }

    /** Fills the next queued event; returns 1 while more are queued, else 0. */
    public synchronized int getEvent(EventInfo info) {
        int[] ev = events.poll();
        // With two events queued, the first call returns 1 and the second returns 0. On an empty
        // queue the fields are set to 0 and 0 is returned.
        info.sessionId = ev == null ? 0 : ev[0];
        info.eventCode = ev == null ? 0 : ev[1];
        return events.isEmpty() ? 0 : 1;
    }

    private synchronized void postEvent(int sessionId, int code) {
        events.add(new int[]{sessionId, code});
    }

    // ---- audio settings --------------------------------------------------------------------

    public int setBluetoothConnection(int mode) {
        return ES_OK;
    }

    public int setLocalPlaybackProcessing(int mode) {
        return ES_OK;
    }

    public int controlMicGain(int mode, int gain, int adpTime) {
        return ES_OK;
    }

    public int controlSpkGain(int mode, int gain, int adpTime) {
        return ES_OK;
    }

    public int earEchoReduct(int mode) {
        return ES_OK;
    }

    public int spkEchoReduct(int mode) {
        return ES_OK;
    }

    public int setMicAgc(int mode, int targetLevel) {
        return ES_OK;
    }

    public int setForceCompression(int mode) {
        return ES_OK;
    }

    public int setForceDelayRecoveryControl(int mode) {
        return ES_OK;
    }

    public int setDefaultForceCompression(int mode) {
        return ES_OK;
    }

    public int setIpPrecedence(int precedence) {
        return ES_OK;
    }

    public int noiseReduct(int mode) {
        return ES_OK;
    }

    /** Routes 1 earpiece, 2 speaker, 3 Bluetooth; the change is reported as a route event. */
    public int setRouting(int newRoute) {
        if (newRoute < 1 || newRoute > 3) {
            return ES_ILLEGAL_PARAM;
        }
        route = newRoute;
        // setRouting(2) queues the event (0, 6146).
        postEvent(0, 6144 + newRoute);
        return ES_OK;
    }

    public int setRoutingAsync(int newRoute) {
        return setRouting(newRoute);
    }

    public int startBluetooth() {
        return ES_OK;
    }

    public int stopBluetooth() {
        return ES_OK;
    }

    // ---- local playback and vibration ------------------------------------------------------

    /** Nothing is played; a single playback is reported started and finished. */
    public int startLocalPlayback(byte[] fileName, int fileType, int gain, int repeat, int mixing) {
        if (fileName == null) {
            return ES_ILLEGAL_PARAM;
        }
        // Any repeat other than 0 queues nothing.
        if (repeat == 0) {
            postEvent(0, 5137);
            postEvent(0, 5154);
        }
        return ES_OK;
    }

    public int stopLocalPlayback() {
        return ES_OK;
    }

    public int startVibrator() {
        return ES_OK;
    }

    public int startVibrator(int mode) {
        return ES_OK;
    }

    public int startVibratorPlayback(Uri uri, int fileType, int gain, int repeat, int vibration) {
        return uri == null ? ES_ILLEGAL_PARAM : ES_OK;
    }

    public int stopVibrator() {
        return ES_OK;
    }

    public int stopVibratorPlayback() {
        return ES_OK;
    }

    // ---- leading RTP -----------------------------------------------------------------------

    public synchronized int startRTPSend(int protoId, SocketInfo local, SocketInfo remote, int payloadType, int payloadSize) {
        stopRTPSend();
        try {
            leadingRtp = new Stream(local.rtpPort, 0);
            leadingRtp.start(InetAddress.getByName(new String(remote.ipAddr)), remote.rtpPort, 0, payloadType,
                    payloadSize > 0 ? payloadSize : 160, 1);
            return ES_OK;
        } catch (IOException e) {
            leadingRtp = null;
            // Both a failed remote address lookup and a failed bind end here, leaving no leading
            // stream.
            return -11;
        }
    }

    public synchronized int stopRTPSend() {
        if (leadingRtp != null) {
            leadingRtp.stop();
            leadingRtp = null;
        }
        return ES_OK;
    }

    // ---- sessions --------------------------------------------------------------------------

    /** @return the new session id, or an error code. */
    public synchronized int createSession(int protoId, SocketInfo local) {
        if (local == null || local.rtpPort <= 0) {
            return ES_ILLEGAL_PARAM;
        }
        // Ids start at 1, grow by one and are not reused after deleteSession.
        int id = nextSessionId++;
        sessions.put(id, new Session(local.rtpPort, local.rtcpPort));
        return id;
    }

    public synchronized int deleteSession(int sessionId) {
        Session s = sessions.remove(sessionId);
        if (s == null) {
            return ES_ILLEGAL_PARAM;
        }
        s.stop();
        return ES_OK;
    }

    public int sessionSetEnhancer(int sessionId, int mode) {
        return session(sessionId) == null ? ES_ILLEGAL_PARAM : ES_OK;
    }

    public int sessionCallMonitor(int sessionId, int mode, CallMonitorInfo info) {
        return session(sessionId) == null ? ES_ILLEGAL_PARAM : ES_OK;
    }

    public int sessionSetSrtpOption(int sessionId, SrtpInfo send, SrtpInfo recv) {
        return session(sessionId) == null ? ES_ILLEGAL_PARAM : ES_OK;
    }

    public int sessionControlRTPSend(int sessionId, int mode) {
        Session s = session(sessionId);
        if (s == null) {
            return ES_ILLEGAL_PARAM;
        }
        s.sendMode = mode;
        if (s.stream != null) {
            s.stream.mode = mode;
        }
        return ES_OK;
    }

    /** G.711 (codec ids 1 and 2) streams go over RTP; other codecs are accepted without media. */
    public int sessionStart(int sessionId, SocketInfo remote, int sendMode, int receiveMode, CodecInfo codec,
            int payloadSize, JitterInfo jitter) {
        Session s = session(sessionId);
        if (s == null || remote == null || codec == null) {
            return ES_ILLEGAL_PARAM;
        }
        // Any running stream is closed first, so a second start rebinds the same local ports.
        s.stop();
        s.sendMode = sendMode;
        if (codec.id != 1 && codec.id != 2) {
            // These sessions keep a null stream, so sessionStop fills no counts and DTMF is
            // dropped, though both calls return ES_OK.
            return ES_OK;
        }
        try {
            Stream stream = new Stream(s.rtpPort, s.rtcpPort);
            stream.start(InetAddress.getByName(new String(remote.ipAddr)), remote.rtpPort, remote.rtcpPort,
                    codec.payloadType, payloadSize > 0 ? payloadSize : 160, sendMode);
            s.stream = stream;
            return ES_OK;
        } catch (IOException e) {
            return -11;
        }
    }

    public int sessionStop(int sessionId, SessionReport report) {
        Session s = session(sessionId);
        if (s == null) {
            return ES_ILLEGAL_PARAM;
        }
        // The counts are read before stop, because stop drops the stream.
        if (s.stream != null && report != null) {
            report.sentPackets = s.stream.sent;
            report.receivedPackets = s.stream.received;
        }
        s.stop();
        return ES_OK;
    }

    public int sessionSendOutbandDtmfRfc2833(int sessionId, int code, int duration, int volume, int payloadType, int endCount) {
        Session s = session(sessionId);
        if (s == null || code < 0 || code > 15) {
            return ES_ILLEGAL_PARAM;
        }
        if (s.stream != null) {
            // The volume is passed on negated, so 10 becomes -10.
            s.stream.sendEvent(code, duration, -volume, payloadType, endCount);
        }
        return ES_OK;
    }

    public int sessionSendOutbandDtmf(int sessionId, int code, int duration, int volume, int payloadType, int endCount) {
        return sessionSendOutbandDtmfRfc2833(sessionId, code, duration, volume, payloadType, endCount);
    }

    private synchronized Session session(int id) {
        return sessions.get(id);
    }

    private static class Session {
        final int rtpPort;
        final int rtcpPort;
        int sendMode = 1;
        Stream stream;

        Session(int rtpPort, int rtcpPort) {
            this.rtpPort = rtpPort;
            this.rtcpPort = rtcpPort;
        }

        void stop() {
            if (stream != null) {
                stream.stop();
                stream = null;
            }
        }
    }

    /**
     * One RTP stream: sends a G.711 frame of silence every packet time (mode 1 normal and 2 silent;
     * 3 stops sending) and counts what it receives.
     */
    private static class Stream implements RtpSession.RtpSessionListener {
        private final RtpSession rtp;
        private final long ssrc = new Random().nextInt() & 0xffffffffL;
        private Thread sender;
        volatile int mode = 1;
        volatile int sent;
        volatile int received;

        Stream(int rtpPort, int rtcpPort) throws IOException {
            DatagramSocket rtpSocket = new DatagramSocket(null);
            rtpSocket.setReuseAddress(true);
            rtpSocket.bind(new InetSocketAddress(rtpPort));
            DatagramSocket rtcpSocket = null;
            if (rtcpPort > 0) {
                rtcpSocket = new DatagramSocket(null);
                rtcpSocket.setReuseAddress(true);
                rtcpSocket.bind(new InetSocketAddress(rtcpPort));
            }
            rtp = new RtpSession(rtpSocket, rtcpSocket);
        }

        void start(InetAddress address, int port, int rtcpPort, final int payloadType, final int size, int sendMode) {
            mode = sendMode;
            rtp.setRemoteAddress(address, port, rtcpPort);
            rtp.configure(size, 0);
            rtp.setListener(this);
            rtp.start();
            // The buffer is 12 header bytes followed by one G.711 byte per sample, so size is both
            // a byte count and a sample count. The same packet is sent every period.
            final byte[] buf = new byte[12 + size];
            final RtpPacket packet = new RtpPacket(buf);
            packet.initHeader(payloadType, ssrc);
            short[] silence = new short[size];
            // Payload type 8 gets A-law silence; any other type gets mu-law.
            if (payloadType == 8) {
                ALawEncoder.encode(silence, 0, buf, 12, size);
            } else {
                MuLawEncoder.encode(silence, 0, buf, 12, size);
            }
            // G.711 runs at 8 samples per millisecond, so 160 bytes give 20 ms and sizes under 8
            // give 1 ms.
            final long periodMs = Math.max(1, size / 8);
            sender = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        // Mode 3 keeps the thread alive but sends nothing, so a later mode change
                        // through sessionControlRTPSend resumes sending.
                        if (mode != 3) {
                            try {
                                rtp.send(packet, 1);
                                sent++;
                            } catch (IOException e) {
                                // One failed send ends the thread for good.
                                break;
                            }
                        }
                        try {
                            Thread.sleep(periodMs);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }, "EsRtpSender-" + port);
            sender.start();
        }

        void sendEvent(final int code, final int durationMs, final int volume, final int payloadType, final int endCount) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        rtp.setEventPayloadType(payloadType);
                        rtp.sendEvent(code, durationMs, volume, ssrc, endCount);
                    } catch (IOException e) {
                        // the stream was closed meanwhile
                    }
                }
            }, "EsRtpDtmf").start();
        }

        void stop() {
            if (sender != null) {
                sender.interrupt();
                sender = null;
            }
            rtp.setListener(null);
            rtp.close();
        }

        @Override
        public void onRtpPacketReceived(RtpPacket packet) {
            received++;
        }

        @Override
        public void onRtpTimeout(int ssrc) {
        }

        @Override
        public void onRtpError(int err) {
        }

        @Override
        public void onRtpEvent(app.rtp.RtpEvent event) {
            received++;
        }
    }
}
