/*
 * Drives a native voice engine through its JNI binding. initialize stores the Android context and
 * handler and sets up the engine; activateEngine starts event polling and pushes an audio
 * configuration; createSession opens an RTP session that Session.start and Session.stop run;
 * inactivateEngine and shutdown tear it down. Most wrappers call one engine method, log the
 * integer status through errorName and only warn on failure, while initialize, activateEngine,
 * createSession, applySrtpOption and Session.start turn failures into IOException. An EventChecker
 * posted on the handler every 200 ms drains engine events into at most five registered listeners,
 * which is how playback completion and route changes reach callers. Shared mutable state is the
 * current route, the ringing flag, the last session report and one performance trace spanning
 * started sessions.
 */
package app.call;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.velnofen.esound.EsEngineJni;
import com.altaria.android.ims.call.CallbackBridge;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

import app.crypto.CryptoSuites;
import app.contacts.ContactsAccessChecker;
import app.log2.Logger;
import app.media.AudioEngine;

/**
 * Wrapper for the native eSound voice engine.
 */
public class CallData {
    private static final String TAG = "ESoundMgr";
    /**
     * One JNI binding instance per wrapper. Every native parameter object (SocketInfo, EventInfo,
     * CodecInfo and the rest) is created through it with engine.new, so those objects belong to
     * this instance.
     */
    private final EsEngineJni engine;
    /**
     * Passed to ContactsAccessChecker.isRfc2833Supported on every DTMF send to choose between the
     * two outband DTMF engine calls.
     */
    private final int apiLevel;
    /**
     * Set by initialize. Session.start uses it to fetch and show the system-error toast, so
     * initialize has to run before a session can report that error.
     */
    private Context context;
    /**
     * Set by initialize. It runs the EventChecker polling chain and the system-error toast.
     * activateEngine posts to it without a null check, so activateEngine called before initialize
     * dereferences null.
     */
    private Handler handler;
    /**
     * Last known output route: 1 earpiece, 2 speaker, 3 Bluetooth, matching the labels routeName
     * gives. Written by setRouting and by RouteEventListener on engine route events, and read by
     * getRouting. setRoutingAsync leaves it to the event.
     */
    private int routing;
    /**
     * Performance trace covering started sessions. It is created by a Session.start that succeeds
     * while the field is null and ended by Session.stop, so with two started sessions the first
     * stop ends the shared trace.
     */
    private Trace callTrace;
    /**
     * Report filled by the most recent Session.stop, whether or not that stop succeeded; null
     * until some session has been stopped.
     */
    private EsEngineJni.SessionReport sessionReport;
    /**
     * Created only when activateEngine succeeds and cleared by inactivateEngine. Every register
     * call on it (playback callbacks, route listener) therefore needs an active engine, or it
     * dereferences null.
     */
    private EventChecker eventChecker;
    /**
     * Latest route listener wrapper. The entry stored in eventChecker, not this field, is what
     * keeps a listener receiving events.
     */
    private RouteEventListener routeListener;
    /**
     * Set by setRinging and cleared by stopVibratorPlayback. Within this class only isRinging
     * reads it.
     */
    private boolean ringing;

    static {
        // Runs once when the class loads, so the native log level is 0 before any instance exists.
        // The public setLogLevel can raise it later for the whole engine.
        EsEngineJni.setLogLevel(0);
    }

    /**
     * Creates the binding and sets defaults only. The engine is not initialized here; initialize
     * is the step that calls engine.initialize and stores the context and handler.
     */
    public CallData(final int apiLevel) {
        this.routing = 1; // earpiece
        this.apiLevel = apiLevel;
        this.engine = new EsEngineJni();
    }

    /**
     * Event codes delivered to the playback listener.
     */
    private static final int[] playEventCodes = new int[]{
            -268430287, // ES_EVT_PLAY_ERROR
            5154, // ES_EVT_PLAY_FINISH
            5145, // ES_EVT_PLAY_START_CANCEL
            -268430319, // ES_EVT_PLAY_START_FAILURE
            -268430318, // ES_EVT_PLAY_START_FILE_NOTFOUND
            5137, // ES_EVT_PLAY_START_OK
            -268430317, // ES_EVT_PLAY_START_UNSUPPORTED_FORMAT
            5153, // ES_EVT_PLAY_STOP_DONE
    };

    /**
     * Callback for the end of a non-looping local playback.
     */
    public interface PlayCallback {
        /**
         * Called on the handler's thread when ES_EVT_PLAY_FINISH arrives, after which the
         * listener's slot is freed.
         */
        void onPlayFinished();
        /**
         * Called for every other registered play code except ES_EVT_PLAY_START_OK, including
         * ES_EVT_PLAY_STOP_DONE, so a playback stopped early is reported here too.
         */
        void onPlayFailed();
    }

    /**
     * Listens to playback events and forwards terminal states to callback.
     */
    private class PlayEventListener implements EventListener {
        private final PlayCallback listener;

        PlayEventListener(final PlayCallback listener) {
            this.listener = listener;
        }

        @Override
        public boolean onEvent(final EsEngineJni.EventInfo info) {
            // Returning true frees this listener's EventChecker slot, so every path except
            // ES_EVT_PLAY_START_OK ends the registration after exactly one callback. START_OK
            // returns false so the listener keeps waiting for a terminal event.
            switch (info.eventCode) {
                case 5154: // ES_EVT_PLAY_FINISH
                    listener.onPlayFinished();
                    return true;
                case 5137: // ES_EVT_PLAY_START_OK
                    return false;
                case 5145: // ES_EVT_PLAY_START_CANCEL
                case -268430319: // ES_EVT_PLAY_START_FAILURE
                case -268430318: // ES_EVT_PLAY_START_FILE_NOTFOUND
                case -268430317: // ES_EVT_PLAY_START_UNSUPPORTED_FORMAT
                case -268430287: // ES_EVT_PLAY_ERROR
                case 5153: // ES_EVT_PLAY_STOP_DONE
                // The default joins the failure group, so any code other than FINISH and START_OK
                // that reaches this listener also ends it with onPlayFailed.
                default:
                    listener.onPlayFailed();
                    return true;
            }
        }
    }

    /**
     * Event codes delivered to the route listener.
     */
    private static final int[] routeEventCodes = new int[]{
            6145, // ES_EVT_ROUTE_CHANGED_EARPIECE
            6146, // ES_EVT_ROUTE_CHANGED_SPEAKER
            6147, // ES_EVT_ROUTE_CHANGED_BLUETOOTH
            6401, // ES_EVT_BLUETOOTH_CONNECTED
            6402, // ES_EVT_BLUETOOTH_DISCONNECTED
    };

    /**
     * Converts route/audio-state events into app callback state changes.
     */
    private class RouteEventListener implements EventListener {
        private final AudioEngine.AudioEngineListener listener;

        RouteEventListener(final AudioEngine.AudioEngineListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onEvent(final EsEngineJni.EventInfo info) {
            // Route events store the new route in the outer routing field before notifying, so a
            // listener calling getRouting from onRouteChanged sees the new value. Bluetooth
            // connect and disconnect events only report audio state and leave routing as it was.
            switch (info.eventCode) {
                case 6147: // ES_EVT_ROUTE_CHANGED_BLUETOOTH
                    CallData.this.routing = 3;
                    listener.onRouteChanged(CallData.this.routing);
                    break;
                case 6146: // ES_EVT_ROUTE_CHANGED_SPEAKER
                    CallData.this.routing = 2;
                    listener.onRouteChanged(CallData.this.routing);
                    break;
                case 6145: // ES_EVT_ROUTE_CHANGED_EARPIECE
                    CallData.this.routing = 1;
                    listener.onRouteChanged(CallData.this.routing);
                    break;
                case 6401: // ES_EVT_BLUETOOTH_CONNECTED
                    listener.onAudioStateChanged(true);
                    break;
                case 6402: // ES_EVT_BLUETOOTH_DISCONNECTED
                    listener.onAudioStateChanged(false);
                    break;
            }
            // Always false, so this listener stays registered, occupying one of the five
            // EventChecker slots until inactivateEngine discards the checker.
            return false;
        }
    } // end of class RouteEventListener

    /**
     * Passes 0, 1 and 2 through and maps any other AGC mode to -1. applyAudioConfig hands that
     * value to setMicAgc unchanged.
     */
    private static final int toSdkAgcMode(final int mode) {
        if (mode == 0) {
            return 0;
        }
        if (mode == 1) {
            return 1;
        }
        if (mode == 2) {
            return 2;
        }
        return -1;
    }

    /**
     * Identity for 0 through 6; every other value, negative ones included, becomes 7, which
     * bitrateName labels ES_BITRATE_12_2. For example, a codec parameter of 9 makes Session.start
     * set both encBitrate and cmr to index 7.
     */
    private static final int toAmrBitrateIndex(final int bitrate) {
        switch (bitrate) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            default:
                return 7;
        }
    }

    /**
     * Returns every channel value unchanged; the cases only restate the default.
     */
    private static final int normalizeChannel(final int channel) {
        switch (channel) {
        case 0:
            return 0;
        case 1:
            return 1;
        case 2:
            return 2;
        default:
            return channel;
        }
    }

    /**
     * Digits 0 to 9 keep their value, while 10 to 15 are reordered to the engine's codes. Traced
     * through dtmfCodeName, app code 14 becomes 11 (ES_DTMF_CODE_SHARP), 15 becomes 10
     * (ES_DTMF_CODE_ASTERISK) and 10 becomes 12 (ES_DTMF_CODE_A). Anything outside 0 to 15 becomes
     * -1 and sendDtmf still sends it.
     */
    private static final int toDtmfCode(final int code) {
        switch (code) {
        case 0:
            return 0;
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;
        case 4:
            return 4;
        case 5:
            return 5;
        case 6:
            return 6;
        case 7:
            return 7;
        case 8:
            return 8;
        case 9:
            return 9;
        case 10:
            return 12;
        case 11:
            return 13;
        case 12:
            return 14;
        case 13:
            return 15;
        case 14:
            return 11;
        case 15:
            return 10;
        default:
            return -1;
        }
    }

    /**
     * Identity for 0 through 8 and -1 otherwise. noiseReductName has no case for -1, so such a
     * value is logged with the ES_NOISE_REDUCT_ON default label.
     */
    private static final int toNoiseReductMode(final int mode) {
        switch (mode) {
        case 0:
            return 0;
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;
        case 4:
            return 4;
        case 5:
            return 5;
        case 6:
            return 6;
        case 7:
            return 7;
        case 8:
            return 8;
        default:
            return -1;
        }
    }

    /**
     * Converts app-level IP precedence values to native values.
     */
    public static final int toIpPrecedence(final int pri) {
        // Every input comes back unchanged: 0 to 7 through their cases and any other value through
        // the default.
        switch (pri) {
        case 0:
            return 0;
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;
        case 4:
            return 4;
        case 5:
            return 5;
        case 6:
            return 6;
        case 7:
            return 7;
        default:
            return pri;
        }
    }

    /**
     * Returns its argument unchanged for every value, 0 included.
     */
    private static final int normalizeSampleRate(final int rate) {
        switch (rate) {
        case 0:
            return 0;
        default:
            return rate;
        }
    }

    /**
     * Keeps 1 to 3 and turns everything else into -1. Session.start sends this converted value,
     * while setRtpMode sends its raw argument and uses the result only for the log label.
     */
    private static final int toRtpSendMode(final int mode) {
        switch (mode) {
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;
        default:
            return -1;
        }
    }

    /**
     * Only Session.stop calls this, and it stores the report before checking the stop status.
     */
    private void setSessionReport(final EsEngineJni.SessionReport sessionReport) {
        this.sessionReport = sessionReport;
    }

    /**
     * Global eSound log level controller for this module.
     */
    public static void setLogLevel(final int level) {
        // Static, so it changes the native log level for the engine as a whole, not for one
        // CallData instance.
        EsEngineJni.setLogLevel(level);
        Logger.info(TAG, "EsEngineJni.setLogLevel(" + level + ")");
    }

    private void startCallTrace() {
        // Does nothing while a trace is running, so a second started session keeps the first trace
        // instead of opening its own.
        if (callTrace == null) {
            callTrace = FirebasePerformance.getInstance().newTrace("callSession_trace");
            callTrace.start();
            Logger.info(TAG, "startTraceOfCallSession");
        }
    }

    private void stopCallTrace() {
        // Clearing the field lets the next successful Session.start create a fresh trace. A call
        // with no running trace does nothing.
        if (callTrace != null) {
            callTrace.stop();
            callTrace = null;
            Logger.info(TAG, "stopTraceOfCallSession");
        }
    }

    private static final String bitrateName(final int bitrate) {
        // Log label for the AMR-NB index from toAmrBitrateIndex. That index is always 0 to 7 when
        // it is logged, so Session.start never reaches the unknown label.
        switch (bitrate) {
        case 0:
            return "ES_BITRATE_4_75";
        case 1:
            return "ES_BITRATE_5_15";
        case 2:
            return "ES_BITRATE_5_90";
        case 3:
            return "ES_BITRATE_6_70";
        case 4:
            return "ES_BITRATE_7_40";
        case 5:
            return "ES_BITRATE_7_95";
        case 6:
            return "ES_BITRATE_10_2";
        case 7:
            return "ES_BITRATE_12_2";
        default:
            return "ES_BITRATE_<UNKNOWN>";
        }
    }

    private static final String audioModeName(final int mode) {
        // applyAudioConfig uses this one label set for the device, Bluetooth and ringtone modes
        // alike.
        switch (mode) {
        case 0:
            return "DEFAULT";
        case 1:
            return "NORMAL";
        case 2:
            return "RINGTONE";
        case 3:
            return "IN_COMMUNICATION";
        default:
            return "UNKNOWN<" + mode + ">";
        }
    }

    private static final String bluetoothModeName(final int mode) {
        // Label for the mode passed to setBluetoothConnection in applyAudioConfig.
        switch (mode) {
        case 0:
            return "DEFAULT";
        case 1:
            return "AT_API_CALL";
        case 2:
            return "AT_USE";
        default:
            return "UNKNOWN<" + mode + ">";
        }
    }

    private static final String callMonitorName(final int mode) {
        // Label for the monitor mode that applyCallMonitor sends with the thresholds.
        switch (mode) {
        case 0:
            return "ES_CALL_MONITOR_OFF";
        case 1:
            return "ES_CALL_MONITOR_ALARM";
        case 2:
            return "ES_CALL_MONITOR_EVENT";
        case 3:
            return "ES_CALL_MONITOR_ALARM_EVENT";
        default:
            return "ES_CALL_MONITOR_<UNKNOWN(" + mode + ")>";
        }
    }

    private static final String channelName(final int ch) {
        // Label for the channel values that normalizeChannel leaves untouched; values outside 0 to
        // 2 print with their number.
        switch (ch) {
        case 0:
            return "ES_CH_DEFAULT";
        case 1:
            return "ES_CH_1";
        case 2:
            return "ES_CH_2";
        default:
            return "ES_CH_<UNKNOWN(" + ch + ")>";
        }
    }

    private static final String codecName(final int codec) {
        // Covers ids 1 to 6 only, so the SILK ids 9 and 10 set in Session.start are logged as
        // ES_CODEC_<UNKNOWN(9)> and ES_CODEC_<UNKNOWN(10)>.
        switch (codec) {
        case 1:
            return "ES_CODEC_G711U";
        case 2:
            return "ES_CODEC_G711A";
        case 3:
            return "ES_CODEC_G729";
        case 4:
            return "ES_CODEC_G722";
        case 5:
            return "ES_CODEC_AMRNB";
        case 6:
            return "ES_CODEC_GSMFR";
        default:
            return "ES_CODEC_<UNKNOWN(" + codec + ")>";
        }
    }

    private static final String dtmfCodeName(final int code) {
        // Names the engine-side digit after toDtmfCode has reordered it, not the app-level code
        // passed to sendDtmf.
        switch (code) {
        case 0:
            return "ES_DTMF_CODE_0";
        case 1:
            return "ES_DTMF_CODE_1";
        case 2:
            return "ES_DTMF_CODE_2";
        case 3:
            return "ES_DTMF_CODE_3";
        case 4:
            return "ES_DTMF_CODE_4";
        case 5:
            return "ES_DTMF_CODE_5";
        case 6:
            return "ES_DTMF_CODE_6";
        case 7:
            return "ES_DTMF_CODE_7";
        case 8:
            return "ES_DTMF_CODE_8";
        case 9:
            return "ES_DTMF_CODE_9";
        case 10:
            return "ES_DTMF_CODE_ASTERISK";
        case 11:
            return "ES_DTMF_CODE_SHARP";
        case 12:
            return "ES_DTMF_CODE_A";
        case 13:
            return "ES_DTMF_CODE_B";
        case 14:
            return "ES_DTMF_CODE_C";
        case 15:
            return "ES_DTMF_CODE_D";
        default:
            return "ES_DTMF_CODE_<UNKNOWN(" + code + ")>";
        }
    }

    private static final String enhancerName(final int enhancer) {
        // Label for the enhancer mode that createSession passes to setEnhancer unchanged.
        switch (enhancer) {
        case 0:
            return "ES_ENHANCE_OFF";
        case 1:
            return "ES_ENHANCE_ON1";
        case 2:
            return "ES_ENHANCE_ON2";
        case 3:
            return "ES_ENHANCE_ON3";
        default:
            return "ES_ENHANCE_<UNKNOWN(" + enhancer + ")>";
        }
    }

    private static final String errorName(final int ecode) {
        // Turns every engine status into a log label. Codes without a case print with their
        // number; for example, -5 gives ES_<UNKNOWN_ERROR(-5)>.
        switch (ecode) {
        case 0:
            return "ES_OK";
        case -1:
            return "ES_ENGINE_FAULTY";
        case -1001:
            return "ES_ILLEGAL_PARAM";
        case -1002:
            return "ES_UNMATCHED_SITUATION_PARAM";
        case -1003:
            return "ES_ILLEGAL_SOCKET_INFO";
        case -1004:
            return "ES_ILLEGAL_CODEC_ID";
        case -1005:
            return "ES_ILLEGAL_CODEC_OPTION";
        case -1006:
            return "ES_ILLEGAL_PAYLOAD_SIZE";
        case -2005:
            return "ES_SOCKET_MULTI_DEFINE";
        case -2006:
            return "ES_NOT_INITIALIZED";
        case -2007:
            return "ES_ALREADY_INITIALIZED";
        case -2008:
            return "ES_NOT_ACTIVATED";
        case -2009:
            return "ES_ALREADY_ACTIVATED";
        case -2010:
            return "ES_SESSION_STS_IDLE";
        case -2011:
            return "ES_SESSION_STS_EXECUTE";
        case -2012:
            return "ES_PLAYBACK_STS_IDLE";
        case -3003:
            return "ES_SESSION_STS_START_REQ";
        case -3004:
            return "ES_SESSION_STS_STOP_REQ";
        case -3005:
            return "ES_PLAYBACK_STS_START_REQ";
        case -3006:
            return "ES_PLAYBACK_STS_CHANGE_REQ";
        case -3007:
            return "ES_PLAYBACK_STS_STOP_REQ";
        case -201:
            return "ES_PORT_OPEN_FAILED";
        case -1008:
            return "ES_SESSION_NOT_CREATED";
        case -2003:
            return "ES_SESSION_MAX_OVER_ALL";
        case -3001:
            return "ES_INACTIVATING";
        case -11:
            return "ES_SYSTEM_ERROR";
        case -3010:
            return "ES_DTMF_SEND_STS_EXECUTE";
        case -6000:
            return "ES_SRTP_USER_ERROR";
        case -6001:
            return "ES_SRTP_FATAL_ERROR";
        case -4001:
            return "ES_PLAYBACK_START_FAILURE";
        case -4002:
            return "ES_PLAYBACK_START_FILE_NOTFOUND";
        case -4003:
            return "ES_PLAYBACK_START_UNSUPPORTED_FORMAT";
        case -4004:
            return "ES_PLAYBACK_START_CANCEL";
        default:
            return "ES_<UNKNOWN_ERROR(" + ecode + ")>";
        }
    }

    private static final String eventName(final int event) {
        // Labels polled event codes for the EventChecker logs. The route and play codes here are
        // the same values given to register through routeEventCodes and playEventCodes.
        switch (event) {
        case 4369:
            return "ES_EVT_START_OK";
        case -268431087:
            return "ES_EVT_START_FAILURE";
        case 4377:
            return "ES_EVT_START_CANCEL";
        case 4385:
            return "ES_EVT_STOP_DONE";
        case 4657:
            return "ES_EVT_RTP_RECV_RECOVERY";
        case 4658:
            return "ES_EVT_RTP_SEND_RECOVERY";
        case -268430799:
            return "ES_EVT_RTP_RECV_ERROR";
        case -268430798:
            return "ES_EVT_RTP_SEND_ERROR";
        case 4913:
            return "ES_EVT_RTCP_RECV_RECOVERY";
        case 4914:
            return "ES_EVT_RTCP_SEND_RECOVERY";
        case -268430543:
            return "ES_EVT_RTCP_RECV_ERROR";
        case -268430542:
            return "ES_EVT_RTCP_SEND_ERROR";
        case 6145:
            return "ES_EVT_ROUTE_CHANGED_EARPIECE";
        case 6146:
            return "ES_EVT_ROUTE_CHANGED_SPEAKER";
        case 6147:
            return "ES_EVT_ROUTE_CHANGED_BLUETOOTH";
        case 5665:
            return "ES_EVT_DTMF_SEND_DONE";
        case 5666:
            return "ES_EVT_DTMF_SEND_UNFINISHED";
        case -268429775:
            return "ES_EVT_DTMF_SEND_ERROR";
        case 6401:
            return "ES_EVT_BLUETOOTH_CONNECTED";
        case 6402:
            return "ES_EVT_BLUETOOTH_DISCONNECTED";
        case 5937:
            return "ES_EVT_CALL_MONITOR_RECOVERY";
        case -268429518:
            return "ES_EVT_CALL_MONITOR_ATTENTION";
        case -268429517:
            return "ES_EVT_CALL_MONITOR_CAUTION";
        case 5137:
            return "ES_EVT_PLAY_START_OK";
        case -268430319:
            return "ES_EVT_PLAY_START_FAILURE";
        case 5145:
            return "ES_EVT_PLAY_START_CANCEL";
        case 5153:
            return "ES_EVT_PLAY_STOP_DONE";
        case 5154:
            return "ES_EVT_PLAY_FINISH";
        case -268430318:
            return "ES_EVT_PLAY_START_FILE_NOTFOUND";
        case -268430317:
            return "ES_EVT_PLAY_START_UNSUPPORTED_FORMAT";
        case -268430287:
            return "ES_EVT_PLAY_ERROR";
        default:
            return "ES_EVT_<UNKNOWN(" + event + ")>";
        }
    }

    private static final String localPlaybackModeName(final int mode) {
        // Label for the mode applyAudioConfig passes to setLocalPlaybackProcessing.
        switch (mode) {
        case 0:
            return "DEFAULT";
        case 1:
            return "STANDARD";
        case 2:
            return "USE_STREAM";
        default:
            return "UNKNOWN<" + mode + ">";
        }
    }

    private static final String moduleName(final int module) {
        // Label shared by the echo, noise and AGC module selections in applyAudioConfig.
        switch (module) {
        case 0:
            return "ENGINE_DEFAULT";
        case 1:
            return "OKI";
        case 2:
            return "BUNDLE";
        case 3:
            return "OS_DEFAULT";
        default:
            return "UNKNOWN<" + module + ">";
        }
    }

    private static final String noiseReductName(final int mode) {
        // Any value without a case, including the -1 from toNoiseReductMode, prints as
        // ES_NOISE_REDUCT_ON.
        switch (mode) {
        case 0:
            return "ES_NOISE_REDUCT_OFF";
        case 1:
            return "ES_NOISE_REDUCT_ON1";
        case 2:
            return "ES_NOISE_REDUCT_ON2";
        case 3:
            return "ES_NOISE_REDUCT_ON3";
        case 4:
            return "ES_NOISE_REDUCT_ON4";
        case 5:
            return "ES_NOISE_REDUCT_ON5";
        case 6:
            return "ES_NOISE_REDUCT_ON6";
        case 7:
            return "ES_NOISE_REDUCT_ON7";
        case 8:
            return "ES_NOISE_REDUCT_ON8";
        default:
            return "ES_NOISE_REDUCT_ON";
        }
    }

    /**
     * Returns native IP precedence label for logs.
     */
    public static final String ipPrecedenceName(final int pri) {
        switch (pri) {
        case 0:
            return "ES_IP_PRECEDENCE_ROUTINE";
        case 1:
            return "ES_IP_PRECEDENCE_PRIORITY";
        case 2:
            return "ES_IP_PRECEDENCE_IMMEDIATE";
        case 3:
            return "ES_IP_PRECEDENCE_FLASH";
        case 4:
            return "ES_IP_PRECEDENCE_FLASH_OVERRIDE";
        case 5:
            return "ES_IP_PRECEDENCE_CRITICAL";
        case 6:
            return "ES_IP_PRECEDENCE_INTERNET";
        case 7:
            return "ES_IP_PRECEDENCE_NETWORK";
        default:
            return "ES_IP_PRECEDENCE_<UNKNOWN(" + pri + ")>";
        }
    }

    private static final String routeName(final int route) {
        // Labels the route values 1 to 3 that setRouting and setRoutingAsync send; other values
        // print with their number.
        switch (route) {
        case 1:
            return "ES_ROUTE_EARPIECE";
        case 2:
            return "ES_ROUTE_SPEAKER";
        case 3:
            return "ES_ROUTE_BLUETOOTH";
        default:
            return "ES_ROUTE_<UNKNOWN(" + route + ")>";
        }
    }

    /**
     * Applies the audio configuration to the engine.
     */
    private void applyAudioConfig(final AudioEngine.AudioConfig config) {
        // Each engine call runs regardless of earlier failures: a nonzero status is only logged,
        // so a bad setting leaves the rest applied and activateEngine still returns normally. The
        // locals are reused across steps; for example, nativeBluetooth carries each 0/1 flag and
        // nativeMicGain also holds the speaker gain.
        int status;
        String label;
        String field;
        int nativeMode;
        int nativeBluetooth;
        int nativeRingtone;
        int nativeModule;
        int nativeMicGain;
        int nativeChannel;
        int nativeSampleRate;
        EsEngineJni.AudioParamInfo micParamInfo;
        EsEngineJni.AudioParamInfo speakerParamInfo;
        int nativeNoiseMode;

        // Device, Bluetooth and ringtone modes go to one static engine call and are all labelled
        // through audioModeName.
        nativeMode = config.getModeDevice();
        nativeBluetooth = config.getModeBluetooth();
        nativeRingtone = config.getModeRingtone();
        status = EsEngineJni.setAudioMode(nativeMode, nativeBluetooth, nativeRingtone);
        Logger.info(TAG, "EsEngineJni.setAudioMode" + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     modeDevice" + "    = [" + audioModeName(nativeMode) + "]");
        Logger.info(TAG, "     modeBluetooth" + " = [" + audioModeName(nativeBluetooth) + "]");
        Logger.info(TAG, "     modeRingtone" + "  = [" + audioModeName(nativeRingtone) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call setAudioMode. [" + errorName(status) + "]");
        }

        // Echo, noise and AGC module selections are static engine calls, unlike the per-instance
        // settings that follow. Each module value is logged through moduleName.
        nativeModule = config.getEchoReductModule();
        status = EsEngineJni.setEchoReductModule(nativeModule);
        Logger.info(TAG, "EsEngineJni.setEchoReductModule" + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     module" + " = [" + moduleName(nativeModule) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call setEchoReductModule. [" + errorName(status) + "]");
        }
        nativeModule = config.getNoiseReductModule();
        status = EsEngineJni.setNoiseReductModule(nativeModule);
        Logger.info(TAG, "EsEngineJni.setNoiseReductModule" + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     module" + " = [" + moduleName(nativeModule) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call setNoiseReductModule. [" + errorName(status) + "]");
        }
        nativeModule = config.getAgcModule();
        status = EsEngineJni.setAgcModule(nativeModule);
        Logger.info(TAG, "EsEngineJni.setAgcModule" + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     module" + " = [" + moduleName(nativeModule) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call setAgcModule. [" + errorName(status) + "]");
        }

        // Bluetooth connection and local playback processing modes go to instance methods, and
        // their status is handled the same way as the module calls.
        nativeMode = config.getBluetoothMode();
        label = EsEngineJni.class.getSimpleName() + ".setBluetoothConnection";
        status = engine.setBluetoothConnection(nativeMode);
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     mode" + " = [" + bluetoothModeName(nativeMode) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call setBluetoothConnection. [" + errorName(status) + "]");
        }

        nativeMode = config.getLocalPlaybackMode();
        label = EsEngineJni.class.getSimpleName() + ".setLocalPlaybackProcessing";
        status = engine.setLocalPlaybackProcessing(nativeMode);
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     mode" + " = [" + localPlaybackModeName(nativeMode) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call setLocalPlaybackProcessing. [" + errorName(status) + "]");
        }

        // gain control mode 2 = ES_GAIN_MODE_FIX
        label = EsEngineJni.class.getSimpleName() + ".controlMicGain";
        nativeMicGain = config.getMicGain();
        // Both gains use control mode 2 (fixed gain) with an adaptation time of 0, so the
        // configured value is applied as is.
        status = engine.controlMicGain(2, nativeMicGain, 0);
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     controlMode" + " = [ES_GAIN_MODE_FIX]");
        Logger.info(TAG, "     gain" + " = [" + nativeMicGain + "]");
        Logger.info(TAG, "     adpTime" + " = [0]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call controlMicGain. [" + errorName(status) + "]");
        }

        label = EsEngineJni.class.getSimpleName() + ".controlSpkGain";
        nativeMicGain = config.getSpkGain();
        status = engine.controlSpkGain(2, nativeMicGain, 0);
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     controlMode" + " = [ES_GAIN_MODE_FIX]");
        Logger.info(TAG, "     gain" + " = [" + nativeMicGain + "]");
        Logger.info(TAG, "     adpTime" + " = [0]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call controlSpkGain. [" + errorName(status) + "]");
        }

        label = EsEngineJni.class.getSimpleName() + ".earEchoReduct";
        // Each boolean option becomes 1 or 0 before its engine call, here and in the four on/off
        // settings below.
        nativeBluetooth = config.isEarEchoReduction() ? 1 : 0;
        status = engine.earEchoReduct(nativeBluetooth);
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     mode" + " = [" + nativeBluetooth + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call earEchoReduct. [" + errorName(status) + "]");
        }

        label = EsEngineJni.class.getSimpleName() + ".spkEchoReduct";
        nativeBluetooth = config.isSpkEchoReduction() ? 1 : 0;
        status = engine.spkEchoReduct(nativeBluetooth);
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     mode" + " = [" + nativeBluetooth + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call spkEchoReduct. [" + errorName(status) + "]");
        }

        label = EsEngineJni.class.getSimpleName() + ".setMicAgc";
        // The AGC mode goes through toSdkAgcMode, so an unknown mode reaches the engine as -1,
        // while the log shows the app-level name from AgcModeNames.
        nativeRingtone = toSdkAgcMode(config.getMicAgcMode());
        status = engine.setMicAgc(nativeRingtone, config.getMicAgcTargetLevel());
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     " + "useAgc" + " = [" + AudioEngine.AgcModeNames.name(config.getMicAgcMode()) + "]");
        Logger.info(TAG, "     " + "targetLevel" + " = [" + config.getMicAgcTargetLevel() + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call setMicAgc. [" + errorName(status) + "]");
        }

        label = EsEngineJni.class.getSimpleName() + ".setForceCompression";
        nativeBluetooth = config.isForceCompression() ? 1 : 0;
        status = engine.setForceCompression(nativeBluetooth);
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     mode" + " = [" + nativeBluetooth + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call setForceCompression. [" + errorName(status) + "]");
        }

        label = EsEngineJni.class.getSimpleName() + ".setForceDelayRecoveryControl";
        nativeBluetooth = config.isForceDelayRecoveryControl() ? 1 : 0;
        status = engine.setForceDelayRecoveryControl(nativeBluetooth);
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     mode" + " = [" + nativeBluetooth + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call setForceDelayRecoveryControl. [" + errorName(status) + "]");
        }

        label = EsEngineJni.class.getSimpleName() + ".setDefaultForceCompression";
        nativeBluetooth = config.isDefaultForceCompression() ? 1 : 0;
        status = engine.setDefaultForceCompression(nativeBluetooth);
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     mode" + " = [" + nativeBluetooth + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call setDefaultForceCompression. [" + errorName(status) + "]");
        }

        label = EsEngineJni.class.getSimpleName() + ".setIpPrecedence";
        // toIpPrecedence returns its input unchanged, so the configured precedence is sent exactly
        // as given.
        nativeMode = toIpPrecedence(config.getIpPrecedence());
        status = engine.setIpPrecedence(nativeMode);
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     precedence" + " = [" + ipPrecedenceName(toIpPrecedence(config.getIpPrecedence())) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call setIpPrecedence. [" + errorName(status) + "]");
        }

        field = EsEngineJni.class.getSimpleName() + ".setAudioParam";
        // Microphone and speaker parameters share one configured sample rate but take separate
        // channel counts. Both converters return their input unchanged.
        micParamInfo = engine.new AudioParamInfo();
        speakerParamInfo = engine.new AudioParamInfo();
        nativeSampleRate = normalizeSampleRate(config.getSampleRate());
        micParamInfo.sampleRate = nativeSampleRate;
        nativeSampleRate = normalizeSampleRate(config.getSampleRate());
        speakerParamInfo.sampleRate = nativeSampleRate;
        nativeChannel = normalizeChannel(config.getMicChannels());
        micParamInfo.ch = nativeChannel;
        nativeChannel = normalizeChannel(config.getSpkChannels());
        speakerParamInfo.ch = nativeChannel;
        status = EsEngineJni.setAudioParam(micParamInfo, speakerParamInfo);
        Logger.info(TAG, field + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     micAudioParam.sampleRate = [" + micParamInfo.sampleRate + "]");
        Logger.info(TAG, "     spkAudioParam.sampleRate = [" + speakerParamInfo.sampleRate + "]");
        Logger.info(TAG, "     micAudioParam.ch = [" + channelName(micParamInfo.ch) + "]");
        Logger.info(TAG, "     spkAudioParam.ch = [" + channelName(speakerParamInfo.ch) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call setAudioParam. [" + errorName(status) + "]");
        }

        label = EsEngineJni.class.getSimpleName() + ".noiseReduct";
        // Noise reduction is set last. Values outside 0 to 8 reach the engine as -1.
        nativeNoiseMode = toNoiseReductMode(config.getNoiseReduct());
        status = engine.noiseReduct(nativeNoiseMode);
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     noiseReduction" + " = [" + noiseReductName(toNoiseReductMode(config.getNoiseReduct())) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to call noiseReduction. [" + errorName(status) + "]");
        }
    }

    private static final String rtpModeName(final int mode) {
        // Labels send and receive modes 1 to 3. The -1 from toRtpSendMode shows as
        // ES_RTP_MODE_<UNKNOWN(-1)>.
        switch (mode) {
        case 1:
            return "ES_RTP_MODE_NORMAL";
        case 2:
            return "ES_RTP_MODE_SILENT";
        case 3:
            return "ES_RTP_MODE_STOP";
        default:
            return "ES_RTP_MODE_<UNKNOWN(" + mode + ")>";
        }
    }

    /**
     * 背景メッセージを送る
     */
    public void sendBackgroundMessage() {
        final String label = EsEngineJni.class.getSimpleName() + ".message(ES_MESSAGE_BACKGROUND)";
        // Sends engine message 2, labelled ES_MESSAGE_BACKGROUND. The status is logged but never
        // reported to the caller.
        final int status = engine.message(2);
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
    }

    /**
     * 前景メッセージを送る
     */
    public void sendForegroundMessage() {
        final String label = EsEngineJni.class.getSimpleName() + ".message(ES_MESSAGE_FOREGROUND)";
        // Sends engine message 1, labelled ES_MESSAGE_FOREGROUND. As with the background message,
        // the status is only logged.
        final int status = engine.message(1);
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
    }

    /**
     * Wavファイルを ESound を使って再生します。ループしない場合は再生終了時にコールバックを呼び出します。
     *
     * @param wavFile 再生するWavファイル
     */
    public void startLocalPlaybackWithCallback(final File wavFile, final boolean loop, final boolean gainFix, final PlayCallback callback) {
        // Same native call as startLocalPlayback: file type and gain are fixed at 0, and the path
        // is encoded with the platform default charset.
        final String label = EsEngineJni.class.getSimpleName() + ".startLocalPlayback";
        final String fileName = wavFile.getAbsolutePath();
        final int fileType = 0;
        final int gain = 0;
        final boolean repeat = loop;
        final boolean mixing = gainFix;

        // ESound へ指示
        final int status = engine.startLocalPlayback(fileName.getBytes(), //
                fileType, //
                gain, //
                repeat ? 1 : 0, //
                mixing ? 1 : 0 //
        );

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     fileName" + " = [" + fileName + "]");
        Logger.info(TAG, "     fileType" + " = [" + fileType + "]");
        Logger.info(TAG, "     gain" + " = [" + gain + "]");
        Logger.info(TAG, "     repeat" + " = [" + repeat + "]");
        Logger.info(TAG, "     mixing" + " = [" + mixing + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to start local playback. ecode=[" + errorName(status) + "]");
        }

        // Only a non-looping playback registers the listener, so a looping one never calls the
        // callback. Registration happens even when the start status was nonzero, and it needs
        // eventChecker, which exists only after a successful activateEngine.
        if (!loop) {
            final EventListener listener = new PlayEventListener(callback);

            // If all five slots are taken, register logs an error and drops the listener, and the
            // callback is never called.
            eventChecker.register(listener, playEventCodes);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // ESound Event Processing
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * ESound からのイベントを監視します。
     */
    private interface EventListener {
        /**
         * イベント受信時の処理
         *
         * @param event イベントの情報
         * @return event を処理し終わったら true 、event イベントを次も処理する場合は false
         */
        boolean onEvent(EsEngineJni.EventInfo event);
    }

    /**
     * レシーバーと対象イベントコードの組。
     */
    private static class ListenerEntry {
        final EventListener listener;
        /**
         * A null array makes the entry match every event code, as containsEventCode shows.
         */
        final int[] eventCodes;

        ListenerEntry(final EventListener listener, final int[] eventCodes) {
            this.listener = listener;
            this.eventCodes = eventCodes;
        }
    }

    /**
     * 出力経路変更リスナーを登録します。
     */
    public void setRouteListener(final AudioEngine.AudioEngineListener listener) {
        // A null listener is ignored. Each non-null call adds another permanent entry without
        // removing the earlier one, so repeated calls leave several route receivers active, each
        // using a slot. eventChecker must exist, so activateEngine has to have succeeded first.
        if (listener != null) {
            Logger.info(TAG, "add route changed listener");

            routeListener = new RouteEventListener(listener);
            eventChecker.register(routeListener, routeEventCodes);
        }
    }

    /**
     * 出力経路を非同期に設定します。
     *
     * @param routing 2 ならばスピーカー、3 ならば Bluetooth 、それ以外は受話口
     */
    public void setRoutingAsync(final int routing) {
        final String label = EsEngineJni.class.getSimpleName() + ".setRoutingAsync";
        int nativeRoute;

        // Any route other than 2 or 3 is sent as earpiece; for example, 0 and 5 both become 1. The
        // routing field is not written here; it changes when RouteEventListener receives the
        // engine's route-changed event.
        switch (routing) {
        case 2:
            nativeRoute = 2; // ES_ROUTE_SPEAKER
            break;
        case 3:
            nativeRoute = 3; // ES_ROUTE_BLUETOOTH
            break;
        default:
            nativeRoute = 1; // ES_ROUTE_EARPIECE
            break;
        }

        final int status = engine.setRoutingAsync(nativeRoute);

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     route" + " = [" + routeName(nativeRoute) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to set async routing. ecode=[" + errorName(status) + "]");
        }
    }

    /**
     * 出力経路を設定します。
     *
     * @param speaker スピーカーならば true 、受話口ならば false
     */
    public void setRouting(final boolean speaker) {
        final String label = EsEngineJni.class.getSimpleName() + ".setRouting";
        // true selects 2 (speaker) and false selects 1 (earpiece). Bluetooth cannot be chosen
        // through this method.
        final int route = speaker ? 2 : 1;
        final int status = engine.setRouting(route);

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     route" + " = [" + routeName(route) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to set routing. ecode=[" + errorName(status) + "]");
        }

        // Stored after the call whatever the status, so getRouting reports the requested route
        // even if the engine refused it.
        this.routing = route;
    }

    /**
     * フラグに応じたモードメッセージをエンジンへ送ります。
     */
    public void sendModeMessage(final boolean speaker) {
        // Picks one of two engine message codes from the flag. Unlike the other message senders,
        // the status is neither logged nor checked.
        final int code = speaker ? 327681 : 327682;

        engine.message(code);
    }

    /**
     * eSound のイベントをポーリングし、登録されたレシーバーへ配信します。
     */
    private class EventChecker implements Runnable {
        /**
         * A single EventInfo is refilled on every poll, so a listener must copy any field it still
         * needs after its onEvent call returns.
         */
        private final EsEngineJni.EventInfo eventInfo;
        /**
         * Fixed five slots, with null marking a free one. register and the dispatch loop both lock
         * this array, so a registration from another thread waits while a dispatch pass runs.
         */
        private final ListenerEntry receivers[];

        EventChecker() {
            eventInfo = engine.new EventInfo();
            receivers = new ListenerEntry[5];
            clearReceivers();
        }

        private boolean containsEventCode(final int eventCode, final int[] eventCodes) {
            // A null code list means the entry wants every event; otherwise the registered codes
            // are searched one by one.
            if (eventCodes == null) {
                return true;
            }

            for (int code : eventCodes) {
                if (code == eventCode) {
                    return true;
                }
            }

            return false;
        }

        void register(final EventListener receiver, final int[] eventCodes) {
            // When no slot is free, the listener is dropped after findFreeSlot logs an error, and
            // the caller is not told.
            synchronized (receivers) {
                final int index = findFreeSlot();

                if (index >= 0) {
                    receivers[index] = new ListenerEntry(receiver, eventCodes);
                }
            }
        }

        void clearReceivers() {
            // Not synchronized itself; the constructor calls it before the checker is shared with
            // any other thread.
            for (int i = 0; i < 5; i++) {
                receivers[i] = null;
            }
        }

        int findFreeSlot() {
            // Returns the lowest free index, so a freed slot is reused first. Callers hold the
            // receivers lock.
            for (int i = 0; i < 5; i++) {
                if (receivers[i] == null) {
                    return i;
                }
            }

            Logger.error(TAG, "EventChecker: too many event receivers");
            return -1;
        }

        @Override
        public void run() {
            int status;
            // Drains events until getEvent returns 0. A negative status logs a warning and leaves
            // the loop without reposting, so polling stops until a new activateEngine. A zero
            // event code is skipped through continue, which still re-checks the status condition.
            do {
                status = engine.getEvent(eventInfo);
                if (status < 0) {
                    Logger.warn(TAG, "failed to get event");
                    break;
                }
                if (eventInfo.eventCode == 0) {
                    continue;
                }

                Logger.debug(TAG, "EsEngineJni.getEvent: sessionId=[" + eventInfo.sessionId + "], event=[" + eventName(eventInfo.eventCode) + "]");
                // Each matching entry sees the same event in slot order. A true return or a thrown
                // exception frees the slot, so a listener that throws is removed after its first
                // failure.
                synchronized (receivers) {
                    for (int i = 0; i < 5; i++) {
                        final ListenerEntry entry = receivers[i];

                        if (entry != null) {
                            if (containsEventCode(eventInfo.eventCode, entry.eventCodes)) {
                                Logger.info(TAG, "EsEngineJni.getEvent: sessionId=[" + eventInfo.sessionId + "], event=[" + eventName(eventInfo.eventCode)
                                        + "]");
                                try {
                                    if (entry.listener.onEvent(eventInfo)) {
                                        receivers[i] = null;
                                    }
                                } catch (Exception ex) {
                                    Logger.error(TAG, "EsEngineJni.getEvent: got error onEvent", ex);

                                    receivers[i] = null;
                                }
                            }
                        }
                    }
                }
            } while (status != 0);

            // Only a drain that ended on status 0 schedules the next poll, 200 ms later on the
            // handler. inactivateEngine ends the chain with removeCallbacks.
            if (status == 0) {
                handler.postDelayed(this, 200); // 次を登録
            }
        }
    } // end of class EventChecker

    /**
     * eSound を破棄します。
     */
    public void shutdown() {
        final String label = EsEngineJni.class.getSimpleName() + ".shutdown";
        // Does not touch the event poller; inactivateEngine is the call that removes it from the
        // handler.
        final int status = engine.shutdown();
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to shutdown eSound. ecode=[" + status + "]");
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Business Logic
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Bluetooth を開始します。
     */
    public void startBluetooth() {
        final String label = EsEngineJni.class.getSimpleName() + ".startBluetooth";
        // The result is only logged, so the caller cannot tell whether Bluetooth started.
        final int status = engine.startBluetooth();
        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to start bluetooth. ecode=[" + errorName(status) + "]");
        }
    }

    /**
     * RTPを送信開始します。
     *
     * @param localAddress  ローカルIPアドレス
     * @param localRtpPort  ローカルRTPポート番号
     * @param remoteAddress リモートIPアドレス
     * @param remoteRtpPort リモートRTPポート番号
     * @param payloadType   ペイロード長
     * @param payloadSize   ペイロードサイズ
     * @return 送信開始要求完了ならば true 、失敗ならば false
     */
    public boolean startRtpSend(final InetAddress localAddress, final int localRtpPort, final InetAddress remoteAddress, final int remoteRtpPort,
                                final int payloadType, final int payloadSize) {
        final String label = EsEngineJni.class.getSimpleName() + ".startRTPSend";
        // Addresses are sent as the bytes of their getHostAddress text, with the IPv4 protocol id
        // and RTCP port 0 on both sides. The method returns true only for status 0.
        final int protoId = 1; // ES_PROTO_IPV4
        final EsEngineJni.SocketInfo localSocket = engine.new SocketInfo();

        localSocket.ipAddr = localAddress.getHostAddress().getBytes();
        localSocket.rtpPort = localRtpPort;
        localSocket.rtcpPort = 0;

        final EsEngineJni.SocketInfo remoteSocket = engine.new SocketInfo();

        remoteSocket.ipAddr = remoteAddress.getHostAddress().getBytes();
        remoteSocket.rtpPort = remoteRtpPort;
        remoteSocket.rtcpPort = 0;

        final int status = engine.startRTPSend(protoId, localSocket, remoteSocket, payloadType, payloadSize);

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     protocolId" + " = [" + "ES_PROTO_IPV4" + "]");
        Logger.info(TAG, "     localSocketInfo.ipAddr" + "   = [" + new String(localSocket.ipAddr) + "]");
        Logger.info(TAG, "     localSocketInfo.rtpPort" + "  = [" + localSocket.rtpPort + "]");
        Logger.info(TAG, "     remoteSocketInfo.ipAddr" + "   = [" + new String(remoteSocket.ipAddr) + "]");
        Logger.info(TAG, "     remoteSocketInfo.rtpPort" + "  = [" + remoteSocket.rtpPort + "]");
        Logger.info(TAG, "     payloadLength" + "  = [" + payloadType + "]");
        Logger.info(TAG, "     payloadSize" + "  = [" + payloadSize + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to start sending lead RTP. ecode=[" + errorName(status) + "]");
        }

        return status == 0;
    }

    /**
     * Wavファイルを ESound を使って再生します。
     *
     * @param wavFile 音声ファイル
     * @param loop    ループにする場合は true
     * @param gainFix ミキシングする場合は true
     */
    public void startLocalPlayback(final File wavFile, final boolean loop, final boolean gainFix) {
        // Plays without registering any listener, so the caller learns nothing of playback end or
        // failure events. Use startLocalPlaybackWithCallback to get them.
        final String label = EsEngineJni.class.getSimpleName() + ".startLocalPlayback";
        final String fileName = wavFile.getAbsolutePath();
        final int fileType = 0;
        final int gain = 0;
        final boolean repeat = loop;
        final boolean mixing = gainFix;

        // ESound へ指示
        final int status = engine.startLocalPlayback(fileName.getBytes(), //
                fileType, //
                gain, //
                repeat ? 1 : 0, //
                mixing ? 1 : 0 //
        );

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     fileName" + " = [" + fileName + "]");
        Logger.info(TAG, "     fileType" + " = [" + fileType + "]");
        Logger.info(TAG, "     gain" + " = [" + gain + "]");
        Logger.info(TAG, "     repeat" + " = [" + repeat + "]");
        Logger.info(TAG, "     mixing" + " = [" + mixing + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to start local playback. ecode=[" + errorName(status) + "]");
        }
    }

    /**
     * バイブレーションを起動します。
     */
    public void startVibrator() {
        final String label = EsEngineJni.class.getSimpleName() + ".startVibrator";

        // Starts the vibrator with whatever default the engine's no-argument overload applies;
        // failure is only logged.
        final int status = engine.startVibrator();

        Logger.info(TAG, label + " => [" + errorName(status) + "]");

        if (status != 0) {
            Logger.warn(TAG, "failed to start local vibrator. ecode=[" + errorName(status) + "]");
        }
    }

    /**
     * バイブレーションを起動します。
     *
     * @param vibratorMode 再生モード
     */
    public void startVibratorWithMode(final int vibratorMode) {
        final String label = EsEngineJni.class.getSimpleName() + ".startVibrator";

        // Calls the engine overload that takes a mode; the mode is passed and logged unchanged.
        final int status = engine.startVibrator(vibratorMode);

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     mode" + " = [" + vibratorMode + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to start local vibrator. ecode=[" + errorName(status) + "]");
        }
    }

    /**
     * uri のデータを再生し、フラグによりバイブレーションを起動します。
     *
     * @param uri    ファイル参照のuri
     * @param loop   ループにする場合は true
     * @param vibMod バイブレーションを起動する場合は true
     * @return 再生開始に失敗した場合は false 、それ以外は true
     */
    public boolean startVibratorPlayback(final Uri uri, final boolean loop, final boolean vibMod) {
        final String label = EsEngineJni.class.getSimpleName() + ".startVibratorPlayback";
        // File type and gain are fixed at 0, and the uri is handed to the engine as is, with loop
        // and vibration turned into 1 or 0.
        final int fileType = 0;
        final int gain = 0;
        final boolean repeat = loop;
        final boolean vibration = vibMod;
        boolean startResult = false;

        final int status = engine.startVibratorPlayback(uri, //
                fileType, //
                gain, //
                repeat ? 1 : 0, //
                vibration ? 1 : 0 //
        );

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     uri" + " = [" + uri + "]");
        Logger.info(TAG, "     fileType" + " = [" + fileType + "]");
        Logger.info(TAG, "     gain" + " = [" + gain + "]");
        Logger.info(TAG, "     repeat" + " = [" + repeat + "]");
        Logger.info(TAG, "     vibration" + " = [" + vibration + "]");

        // Only the four playback-start error codes give false. 0 gives true, and every other
        // nonzero status also gives true, with a warning. For example, -2006 (ES_NOT_INITIALIZED)
        // still returns true.
        switch (status) {
        case 0:
            startResult = true;
            break;
        case -4002: // ES_PLAYBACK_START_FILE_NOTFOUND
        case -4001: // ES_PLAYBACK_START_FAILURE
        case -4004: // ES_PLAYBACK_START_CANCEL
        case -4003: // ES_PLAYBACK_START_UNSUPPORTED_FORMAT
            startResult = false;
            Logger.warn(TAG, "failed to start local vibrator playback. ecode=[" + errorName(status) + "]");
            break;
        default:
            startResult = true;
            Logger.warn(TAG, "failed to start local vibrator playback. ecode=[" + errorName(status) + "]");
            break;
        }

        return startResult;
    } // end of method startVibratorPlayback(Uri, boolean, boolean)

    public void stopBluetooth() {
        // Counterpart of startBluetooth; failure is only logged.
        final String label = EsEngineJni.class.getSimpleName() + ".stopBluetooth";
        final int status = engine.stopBluetooth();

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to stop bluetooth. ecode=[" + errorName(status) + "]");
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Implementation
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * RTP送信を終了します。
     */
    public void stopRtpSend() {
        final String label = EsEngineJni.class.getSimpleName() + ".stopRTPSend";
        // Counterpart of startRtpSend. Unlike the start, it reports no result to the caller.
        final int status = engine.stopRTPSend();

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to stop sending lead RTP. ecode=[" + errorName(status) + "]");
        }
    }

    /**
     * ローカル再生を停止します。
     */
    public void stopLocalPlayback() {
        // If the engine reports ES_EVT_PLAY_STOP_DONE for this stop, a pending PlayEventListener
        // treats it as a failure and calls onPlayFailed.
        final String label = EsEngineJni.class.getSimpleName() + ".stopLocalPlayback";

        // ESound へ指示
        final int status = engine.stopLocalPlayback();

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to stop local playback. ecode=[" + errorName(status) + "]");
        }
    }

    /**
     * バイブレーションを停止します。
     */
    public void stopVibrator() {
        final String label = EsEngineJni.class.getSimpleName() + ".stopVibrator";

        // Counterpart of both startVibrator variants; failure is only logged.
        final int status = engine.stopVibrator();

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to stop local vibrator. ecode=[" + errorName(status) + "]");
        }
    }

    /**
     * バイブレーション付き再生を停止します。
     */
    public void stopVibratorPlayback() {
        final String label = EsEngineJni.class.getSimpleName() + ".stopVibratorPlayback";

        // ESound へ指示
        final int status = engine.stopVibratorPlayback();
        // ringing is cleared before the status is checked, so it drops even when the engine call
        // fails.
        ringing = false;

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to stop local vibrator playback. ecode=[" + errorName(status) + "]");
        }
    }

    /**
     * Marks that a ringtone is about to play; stopVibratorPlayback clears the mark.
     */
    public void setRinging(final boolean ringing) {
        Logger.info(TAG, "setRinging: " + ringing);
        this.ringing = ringing;
    }

    public boolean isRinging() {
        return ringing;
    }

    /**
     * ESound を有効化します。
     *
     * @throws IOException ESound 内の API が失敗した場合
     */
    public void activateEngine(final AudioEngine.AudioConfig config) {
        // Event mode is polling and both sampling rates are fixed at the labelled 16 kHz constant;
        // only the Bluetooth flag comes from the config.
        final String label = EsEngineJni.class.getSimpleName() + ".activateEngine";
        final int eventMode = 2; // ES_EVENT_POLLING
        final int micSamplingRate = 3; // ES_SAMPLE_RATE_16K
        final int spkSamplingRate = 3; // ES_SAMPLE_RATE_16K
        final boolean useBluetoothLink = config.isUseBluetooth();

        final int status = engine.activateEngine(eventMode, //
                micSamplingRate, //
                spkSamplingRate, //
                useBluetoothLink //
        );

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        Logger.info(TAG, "     eventMode" + " = [" + "ES_EVENT_POLLING" + "]");
        Logger.info(TAG, "     micSamplingRate" + " = [" + "ES_SAMPLE_RATE_16K" + "]");
        Logger.info(TAG, "     spkSamplingRate" + " = [" + "ES_SAMPLE_RATE_16K" + "]");
        Logger.info(TAG, "     useBluetooth" + " = [" + config.isUseBluetooth() + "]");
        if (status != 0) {
            final String message = "failed to activate eSound. [" + errorName(status) + "]";

            Logger.warn(TAG, message);

            // ES_ALREADY_ACTIVATED is tolerated, but it returns before the event checker and audio
            // config steps, so the engine keeps its earlier settings and eventChecker keeps its
            // current value. Any other failure escapes as an undeclared IOException through
            // sneakyThrow.
            if (status != -2009) { // ES_ALREADY_ACTIVATED
                throw sneakyThrow(new IOException(message));
            }

            Logger.warn(TAG, "don't throw.");
            return;
        }

        Logger.info(TAG, "start EventChecker");
        // The poller is created and posted before applyAudioConfig runs. handler must already be
        // set by initialize, otherwise this dereferences null.
        eventChecker = new EventChecker();
        handler.postDelayed(eventChecker, 200);

        applyAudioConfig(config);
    }

    /**
     * RTPセッションを作成します。
     *
     * @param localAddress          ローカルIPアドレス
     * @param localRtpPort          ローカルポート番号
     * @param useRtcp               RTCPを使うならば true
     * @param monitorInfo           通話監視情報
     * @param enhancer              エンハンサーのモード
     * @param rFactorInfo           R値モード情報
     * @param sendOutbandDtmfInfo   DTMF の送出時間
     * @param pingInfo              ピング情報
     * @return セッション
     * @throws IOException セッションの作成に失敗した場合
     */
    public Session createSession(final InetAddress localAddress, //
            final int localRtpPort, //
            final boolean useRtcp, //
            final AudioEngine.CallMonitorConfig monitorInfo, //
            final int enhancer, //
            final AudioEngine.RFactorConfig rFactorInfo, //
            final int sendOutbandDtmfInfo, //
            final AudioEngine.PingConfig pingInfo) throws IOException {
        final String label = EsEngineJni.class.getSimpleName() + ".createSession";

        // update local socket info
        final EsEngineJni.SocketInfo localSocket = engine.new SocketInfo();

        localSocket.ipAddr = "0.0.0.0".getBytes();
        localSocket.rtpPort = localRtpPort;
        if (useRtcp) {
            localSocket.rtcpPort = localRtpPort + 1;
        }
        else {
            localSocket.rtcpPort = 0;
        }

        // ESound へ指示
        final int protoId = 1; // ES_PROTO_IPV4
        // A positive status is the new session id. Zero or a negative error code throws, and the
        // log shows either the id or the error label.
        final int status = engine.createSession(protoId, localSocket);

        Logger.info(TAG, label + " => [" + ((status > 0) ? status : errorName(status)) + "]");
        Logger.info(TAG, "     protocolId" + " = [" + "ES_PROTO_IPV4" + "]");
        Logger.info(TAG, "     localSocketInfo.ipAddr" + "   = [" + new String(localSocket.ipAddr) + "]");
        Logger.info(TAG, "     localSocketInfo.rtpPort" + "  = [" + localSocket.rtpPort + "]");
        Logger.info(TAG, "     localSocketInfo.rtcpPort" + " = [" + localSocket.rtcpPort + "]");
        if (status <= 0) {
            throw new IOException("failed to create eSound session");
        }

        final Session session = new Session(status, useRtcp);

        // Call monitoring is the only step whose failure undoes the session: deleteSession runs
        // before the IOException propagates. Failures in the later steps are only logged.
        if (monitorInfo != null) {
            try {
                session.applyCallMonitor(monitorInfo);
            } catch (IOException e) {
                session.deleteSession();
                throw e;
            }
        }
        // R-factor settings are only logged; nothing is sent to the engine.
        if (rFactorInfo != null) {
            session.logRFactorParams(rFactorInfo);
        }
        // The enhancer and DTMF duration are always applied. pingInfo is dereferenced without a
        // null check, so callers must pass a non-null one.
        session.setEnhancer(enhancer);
        session.setDtmfDuration(sendOutbandDtmfInfo);
        session.applyPingParams(pingInfo);

        return session;
    }

    public EsEngineJni.SessionReport getSessionReport() {
        return sessionReport;
    }

    /**
     * 現在の出力経路を返します。
     *
     * @return 2 ならばスピーカー、3 ならば Bluetooth 、それ以外は 1 (受話口)
     */
    public int getRouting() {
        // Any stored value other than 2 or 3 is reported as 1.
        Logger.info(TAG, "getRouting: route=[" + routing + "]");
        final int current = routing;

        switch (current) {
        case 2:
            return 2;
        case 3:
            return 3;
        default:
            return 1;
        }
    }

    /**
     * イベント監視を止め、ESound を無効化します。
     */
    public void inactivateEngine() {
        // Discarding the checker drops every registered listener with it, so route listeners and
        // playback callbacks have to be registered again after the next activateEngine.
        if (eventChecker != null) {
            Logger.info(TAG, "stop EventChecker");
            handler.removeCallbacks(eventChecker);
            eventChecker = null;
        }

        final String label = EsEngineJni.class.getSimpleName() + ".inactivateEngine";
        // Runs even when no checker existed, for example after an activation that returned
        // ES_ALREADY_ACTIVATED.
        final int status = engine.inactivateEngine();

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        if (status != 0) {
            Logger.warn(TAG, "failed to inactivate eSound. [" + errorName(status) + "]");
        }
    }

    /**
     * ESound を初期化します。
     *
     * @throws IOException 初期化に失敗した場合
     */
    public void initialize(final Context context, final Handler handler) {
        // context and handler are stored before the engine call, so they are set even when
        // initialization throws. activateEngine and Session.start read them later.
        this.context = context;
        this.handler = handler;

        final String label = EsEngineJni.class.getSimpleName() + ".initialize";
        // A freshly created ConfigPathInfo is passed without setting any of its fields.
        final EsEngineJni.ConfigPathInfo configPathInfo = engine.new ConfigPathInfo();
        final int status = engine.initialize(configPathInfo, context);

        Logger.info(TAG, label + " => [" + errorName(status) + "]");
        if (status != 0) {
            final String message = "failed to initialize eSound. [" + errorName(status) + "]";

            Logger.warn(TAG, message);
            // ES_ALREADY_INITIALIZED gets an extra log line but still throws, unlike
            // ES_ALREADY_ACTIVATED in activateEngine.
            if (status == -2007) { // ES_ALREADY_INITIALIZED
                Logger.warn(TAG, "ES_ALREADY_INITIALIZED exception throw.");
            }
            throw sneakyThrow(new IOException(message));
        }
    }

    /**
     * Throws a checked exception from a method that does not declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at runtime, and T is inferred as RuntimeException at each call,
        // so a checked IOException escapes methods that do not declare it. The RuntimeException
        // return type lets callers write throw sneakyThrow(...) so the compiler treats that path
        // as ending.
        throw (T) thrown;
    }

    /**
     * セッションを表す内部クラスです。 ESound の SessionId を含みます。
     */
    public class Session {
        /**
         * Holds one engine session id from createSession. start, stop and setRtpMode synchronize
         * on this instance, so those calls do not interleave for one session.
         */
        private final int sessionId;
        /**
         * Fixed at creation from useRtcp. It makes start send the remote port plus one as the RTCP
         * port, or 0 when false.
         */
        private final boolean rtcpEnabled;
        /**
         * Set only after a successful sessionStart, and cleared by stop even when sessionStop
         * fails.
         */
        private boolean started;
        /**
         * Send mode stored by setRtpMode and read by start; it defaults to normal (1).
         */
        private int rtpMode;
        /**
         * Tone duration passed to both outband DTMF calls. createSession overwrites the default
         * 100 with its sendOutbandDtmfInfo argument.
         */
        private int dtmfDuration = 100;

        private Session(final int sessionId, final boolean rtcpEnabled) {
            this.started = false;
            this.sessionId = sessionId;
            this.rtcpEnabled = rtcpEnabled;
            this.rtpMode = 1; // ES_RTP_MODE_NORMAL
        }

        private int authTagLength(final int cryptoSuite) {
            // Suites 1 and 4 give 4, suites 2, 3 and 5 give 10, and suite 0 gives 0. Any other
            // suite logs a warning and returns -1, which applySrtpOption still sends.
            switch (cryptoSuite) {
            case 0:
                return 0;
            case 1:
                return 4;
            case 2:
            case 3:
                return 10;
            case 4:
                return 4;
            case 5:
                return 10;
            default:
                Logger.warn(TAG, "unsupported auth tag len. suite=[" + CryptoSuites.CryptoSuiteNames.name(cryptoSuite) + "]");
                return -1;
            }
        }

        private int authTypeFor(final int cryptoSuite) {
            // Suite 0 gives 0 and suites 1 to 5 give 3. Any other suite logs a warning and returns
            // -1.
            switch (cryptoSuite) {
            case 0:
                return 0;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return 3;
            default:
                Logger.warn(TAG, "unsupported auth type. suite=[" + CryptoSuites.CryptoSuiteNames.name(cryptoSuite) + "]");
                return -1;
            }
        }

        private int cipherKeyLength(final int cryptoSuite) {
            // Suites 4 and 5 give 46. Every other suite, including 0 and unknown ones, gives 30
            // with no warning.
            switch (cryptoSuite) {
            case 4:
            case 5:
                return 46;
            default:
                return 30;
            }
        }

        private int cipherTypeFor(final int cryptoSuite) {
            // Suite 0 gives 0 and suites 1, 3, 4 and 5 give 1. Suite 2 and any unknown suite take
            // the default, which logs a warning and returns -1.
            switch (cryptoSuite) {
            case 0:
                return 0;
            case 1:
            case 3:
            case 4:
            case 5:
                return 1;
            default:
                Logger.warn(TAG, "unsupported cipher type. suite=[" + CryptoSuites.CryptoSuiteNames.name(cryptoSuite) + "]");
                return -1;
            }
        }

        private void setEnhancer(final int enhancerInfo) {
            final String label = EsEngineJni.class.getSimpleName() + ".sessionSetEnhancer";
            // The status is logged but never checked, so an enhancer failure does not stop
            // createSession.
            final int status = engine.sessionSetEnhancer(sessionId, enhancerInfo);

            Logger.info(TAG, label + " => [" + errorName(status) + "]");
            Logger.info(TAG, "     sessionId" + " = [" + sessionId + "]");
            Logger.info(TAG, "     mode" + " = [" + enhancerName(enhancerInfo) + "]");
        } // end of method setEnhancer(int)

        private void applyCallMonitor(final AudioEngine.CallMonitorConfig monitorInfo) throws IOException {
            final String label = EsEngineJni.class.getSimpleName() + ".sessionCallMonitor";
            final EsEngineJni.CallMonitorInfo info = engine.new CallMonitorInfo();

            // Thresholds, coefficients and hangover are copied field by field from the config. A
            // nonzero status throws, and createSession then deletes the session.
            info.attentionThreshold = monitorInfo.getAttentionThreshold();
            info.cautionThreshold = monitorInfo.getCautionThreshold();
            info.errorCountLength = monitorInfo.getErrorCountLength();
            info.goodSequenceCoefficient = monitorInfo.getGoodSequenceCoefficient();
            info.lossSequenceCoefficient = monitorInfo.getLossSequenceCoefficient();
            info.reportHangover = monitorInfo.getReportHangover();
            final int status = engine.sessionCallMonitor(sessionId, monitorInfo.getMonitorMode(), info);

            Logger.info(TAG, label + " => [" + errorName(status) + "]");
            Logger.info(TAG, "     sessionId" + " = [" + sessionId + "]");
            Logger.info(TAG, "     mode" + " = [" + callMonitorName(monitorInfo.getMonitorMode()) + "]");
            Logger.info(TAG, "     monitorInfo.attentionThreshold" + " = [" + info.attentionThreshold + "]");
            Logger.info(TAG, "     monitorInfo.cautionThreshold" + " = [" + info.cautionThreshold + "]");
            Logger.info(TAG, "     monitorInfo.errorCountLength" + " = [" + info.errorCountLength + "]");
            Logger.info(TAG, "     monitorInfo.goodSequenceCoefficient" + " = [" + info.goodSequenceCoefficient + "]");
            Logger.info(TAG, "     monitorInfo.lossSequenceCoefficient" + " = [" + info.lossSequenceCoefficient + "]");
            Logger.info(TAG, "     monitorInfo.reportHangover" + " = [" + info.reportHangover + "]");
            if (status != 0) {
                final String message = "failed to set call monitor parameters. ecode=[" + errorName(status) + "]";

                Logger.warn(TAG, message);
                throw new IOException(message);
            }
        } // end of method applyCallMonitor(CallMonitorConfig)

        private void applyPingParams(final AudioEngine.PingConfig pingInfo) {
            Logger.info(TAG, "setPingParams");
            Logger.info(TAG, "     remoteAddress" + " = [" + pingInfo.getRemoteAddress() + "]");
            Logger.info(TAG, "     remoteRtpPort" + " = [" + pingInfo.getRemoteRtpPort() + "]");
            Logger.info(TAG, "     remoteRtcpPort" + " = [" + pingInfo.getRemoteRtcpPort() + "]");
            Logger.info(TAG, "     localAddress" + " = [" + pingInfo.getLocalAddress() + "]");
            Logger.info(TAG, "     localRtpPort" + " = [" + pingInfo.getLocalRtpPort() + "]");
            Logger.info(TAG, "     localRtcpPort" + " = [" + pingInfo.getLocalRtcpPort() + "]");

            final EsEngineJni.SocketInfo localSocket = engine.new SocketInfo();

            // Each address text becomes a byte array, and a null address stays null.
            localSocket.ipAddr = ((pingInfo.getLocalAddress() == null) ? null : pingInfo.getLocalAddress().getBytes());
            localSocket.rtpPort = pingInfo.getLocalRtpPort();
            localSocket.rtcpPort = pingInfo.getLocalRtcpPort();

            final EsEngineJni.SocketInfo remoteSocket = engine.new SocketInfo();

            remoteSocket.ipAddr = ((pingInfo.getRemoteAddress() == null) ? null : pingInfo.getRemoteAddress().getBytes());
            remoteSocket.rtpPort = pingInfo.getRemoteRtpPort();
            remoteSocket.rtcpPort = pingInfo.getRemoteRtcpPort();

            // The ping socket is configured only when both addresses are present; otherwise the
            // method only logs. Its failure is a warning and never reaches createSession.
            if (localSocket.ipAddr != null && remoteSocket.ipAddr != null) {
                final int protoId = 1; // ES_PROTO_IPV4
                final int status = EsEngineJni.sessionSetPingSocket(sessionId, protoId, localSocket, remoteSocket);

                if (status != 0) {
                    Logger.warn(TAG, "failed to set ping parameters. ecode=[" + errorName(status) + "]");
                }
            }
        } // end of method applyPingParams(PingConfig)

        private void logRFactorParams(final AudioEngine.RFactorConfig rfactorInfo) {
            // Logs the values only; no engine call is made.
            Logger.info(TAG, "setRFactorParams");
            Logger.info(TAG, "     mode" + " = [" + rfactorInfo.getMode() + "]");
            Logger.info(TAG, "     assumedEchoLevel" + " = [" + rfactorInfo.getAssumedEchoLevel() + "]");
            Logger.info(TAG, "     assumedNetDelay" + " = [" + rfactorInfo.getAssumedNetDelay() + "]");
            Logger.info(TAG, "     calcPeriod" + " = [" + rfactorInfo.getCalcPeriod() + "]");
        } // end of method logRFactorParams(RFactorConfig)

        protected void deleteSession() {
            // createSession calls this when call monitoring fails, before rethrowing. The status
            // is only logged.
            final String label = EsEngineJni.class.getSimpleName() + ".deleteSession";
            final int status = engine.deleteSession(sessionId);

            Logger.info(TAG, label + " => [" + errorName(status) + "]");
            Logger.info(TAG, "     sessionId" + " = [" + sessionId + "]");
            if (status != 0) {
                Logger.warn(TAG, "failed to delete eSound session. ecode=[" + errorName(status) + "]");
            }
        }

        /**
         * RTPの送信モードを返します。
         *
         * @return RTPの送信モード
         */
        public int getRtpMode() {
            return rtpMode;
        }

        /**
         * セッションが開始済みかどうか調べます。
         *
         * @return セッション開始済みならば true 、セッション停止中ならば false
         */
        public boolean isStarted() {
            return started;
        }

        public boolean sendDtmf(final int code, final int payloadType) {
            // Not synchronized, so it can run alongside start or stop on another thread. Volume
            // -10 and an end count of 3 are fixed. The digit goes through toDtmfCode first, so an
            // out-of-range code is sent as -1.
            final int dtmfCode = toDtmfCode(code);
            final int volume = -10;
            final int endCount = 3;
            final String label;
            final int status;

            // The RFC 2833 variant is chosen from the API level given to the constructor; both
            // variants take the same arguments.
            if (ContactsAccessChecker.isRfc2833Supported(apiLevel)) {

                label = EsEngineJni.class.getSimpleName() + ".sessionSendOutbandDtmfRfc2833";

                status = engine.sessionSendOutbandDtmfRfc2833(sessionId, dtmfCode, dtmfDuration, volume, payloadType, endCount);

            } else {

                label = EsEngineJni.class.getSimpleName() + ".sessionSendOutbandDtmf";

                status = engine.sessionSendOutbandDtmf(sessionId, dtmfCode, dtmfDuration, volume, payloadType, endCount);
            }

            Logger.info(TAG, label + " => [" + errorName(status) + "]");
            Logger.info(TAG, "     sessionId" + " = [" + sessionId + "]");
            Logger.info(TAG, "     digit" + " = [" + dtmfCodeName(dtmfCode) + "]");
            Logger.info(TAG, "     duration" + " = [" + dtmfDuration + "]");
            Logger.info(TAG, "     volume" + " = [" + volume + "]");
            Logger.info(TAG, "     payloadType" + " = [" + payloadType + "]");
            Logger.info(TAG, "     endCount" + " = [" + endCount + "]");
            // Any nonzero status gives false; the caller never sees the error code itself.
            if (status != 0) {
                Logger.warn(TAG, "failed to send DTMF tone. ecode=[" + errorName(status) + "]");

                return false;
            }

            return true;
        }

        public void setDtmfDuration(final int duration) {
            // Only later sendDtmf calls use the new duration.
            dtmfDuration = duration;
        }

        /**
         * RTP送信モードを設定します。
         *
         * @param rtpMode 設定したいRTPモード
         */
        public synchronized void setRtpMode(final int rtpMode) {
            // rtpMode is stored before the engine call, so a later start uses it even if this
            // call fails. The engine receives rtpMode as passed in. toRtpSendMode only picks the
            // log label.
            this.rtpMode = rtpMode;

            final String label = EsEngineJni.class.getSimpleName() + ".sessionControlRTPSend";
            final int sendCode = toRtpSendMode(rtpMode);
            final int status = engine.sessionControlRTPSend(sessionId, rtpMode);
            Logger.info(TAG, label + " => [" + errorName(status) + "]");
            Logger.info(TAG, "     sessionId" + " = [" + sessionId + "]");
            Logger.info(TAG, "     rtpSendMode    = [" + rtpModeName(sendCode) + "]");

            if (status != 0) {
                Logger.warn(TAG, "failed to update RTP send mode. ecode=[" + errorName(status) + "]");
            }
        } // end of method setRtpMode(int)

        /**
         * SRTPの暗号設定を行います。
         *
         * @param description メディア情報
         */
        public void applySrtpOption(final AudioEngine.MediaDescription description) throws IOException {
            final String label = EsEngineJni.class.getSimpleName() + ".sessionSetSrtpOption";
            // Send and receive suites are mapped separately, so a mismatch only logs a warning and
            // each direction gets its own parameters. description must supply both send and
            // receive crypto.
            final int sendCipherSuite = description.getSendCrypto().getSuite();
            final int recvCipherSuite = description.getRecvCrypto().getSuite();

            if (sendCipherSuite != recvCipherSuite) {
                Logger.warn(TAG, "unmatched crypto suite." + " send=[" + CryptoSuites.CryptoSuiteNames.name(sendCipherSuite) + "]" //
                        + ", recv=[" + CryptoSuites.CryptoSuiteNames.name(recvCipherSuite) + "]");
            }

            final EsEngineJni.SrtpInfo sendSrtpInfo = engine.new SrtpInfo();

            sendSrtpInfo.cipherType = cipherTypeFor(sendCipherSuite);
            sendSrtpInfo.cipherKeyLen = cipherKeyLength(sendCipherSuite);
            sendSrtpInfo.authType = authTypeFor(sendCipherSuite);
            // Auth key length 20 and security services 3 are fixed for both directions; only the
            // suite-dependent fields and the keys differ.
            sendSrtpInfo.authKeyLen = 20;
            sendSrtpInfo.authTagLen = authTagLength(sendCipherSuite);
            sendSrtpInfo.secServices = 3;
            sendSrtpInfo.key = description.getSendCrypto().getKey();

            final EsEngineJni.SrtpInfo recvSrtpInfo = engine.new SrtpInfo();

            recvSrtpInfo.cipherType = cipherTypeFor(recvCipherSuite);
            recvSrtpInfo.cipherKeyLen = cipherKeyLength(recvCipherSuite);
            recvSrtpInfo.authType = authTypeFor(recvCipherSuite);
            recvSrtpInfo.authKeyLen = 20;
            recvSrtpInfo.authTagLen = authTagLength(recvCipherSuite);
            recvSrtpInfo.secServices = 3;
            recvSrtpInfo.key = description.getRecvCrypto().getKey();

            // Unsupported suites reach the engine as -1 fields, and only the engine status decides
            // failure. A failure escapes as an undeclared IOException.
            final int status = engine.sessionSetSrtpOption(sessionId, sendSrtpInfo, recvSrtpInfo);

            Logger.info(TAG, label + " => [" + errorName(status) + "]");
            Logger.info(TAG, "     sessionId" + " = [" + sessionId + "]");
            Logger.info(TAG, "     sendInfo.key = [<redacted>]");
            Logger.info(TAG, "     recvInfo.key = [<redacted>]");
            if (status != 0) {
                final String message = "failed to set SRTP option. ecode=[" + errorName(status) + "]";

                Logger.warn(TAG, message);
                throw sneakyThrow(new IOException(message));
            }
        }

        /**
         * メディア情報を指定してセッションを開始します。
         *
         * @param description メディア情報
         * @throws IOException セッションが開始できなかった場合や、その他エラーが発生した場合
         */
        public synchronized void start(final AudioEngine.MediaDescription description) throws IOException {
            // Every failure path below stops sessionStartTrace before throwing, and the success
            // path stops it after the call trace has begun.
            final Trace sessionStartTrace = FirebasePerformance.startTrace("sessionStartTrace");

            // SRTP関連の設定
            if (description.isSrtpEnabled()) {
                try {
                    // SRTP options are set before sessionStart. Their IOException is rethrown
                    // after the trace stops, and started stays false.
                    applySrtpOption(description);
                } catch (IOException e) {
                    sessionStartTrace.stop();
                    throw e;
                }
            }

            final EsEngineJni.SocketInfo remoteSocket = engine.new SocketInfo();

            remoteSocket.ipAddr = description.getRemoteAddress().getHostAddress().getBytes();
            remoteSocket.rtpPort = description.getRemotePort();

            // The stored rtpMode is converted here, so a value outside 1 to 3 left by setRtpMode
            // starts the session with -1. The receive mode is always normal.
            final int rtpSendMode = toRtpSendMode(rtpMode);
            final int rtpReceiveMode = 1; // ES_RTP_MODE_NORMAL

            // RTCP uses the remote RTP port plus one (40000 gives 40001), and 0 disables it.
            if (rtcpEnabled) {
                remoteSocket.rtcpPort = description.getRemotePort() + 1;
            }
            else {
                remoteSocket.rtcpPort = 0; // 0 means no RTCP
            }

            final EsEngineJni.CodecInfo codecInfo = engine.new CodecInfo();

            codecInfo.option = null;
            int amrNbMode = -1;
            // Maps the app codec number to an engine codec id: 0 AMR-NB, 1 G.711 A-law, 2 G.711
            // µ-law, 3 G.722, 4 G.729, 5 GSM-FR, 6 and 8 SILK. Value 7 and any other value throw.
            // AMR-NB and SILK take the negotiated payload type; the others use a fixed one.
            switch (description.getCodec()) {
            case 0:
                codecInfo.id = 5; // ES_CODEC_AMRNB
                codecInfo.payloadType = description.getPayloadType();

                final EsEngineJni.AmrNbOption amrNbOption = engine.new AmrNbOption();

                // One bitrate index drives both the encoder rate and the CMR. For example, codec
                // parameter 5 gives index 5 (ES_BITRATE_7_95) for both fields.
                amrNbMode = toAmrBitrateIndex(description.getCodecParam());
                // The remaining AMR options are fixed: dtxMode, format, channel, interleaving, crc
                // and robustSorting at 0, and mode at 1.
                amrNbOption.dtxMode = 0;
                amrNbOption.encBitrate = amrNbMode;
                amrNbOption.cmr = amrNbMode;
                amrNbOption.format = 0;
                amrNbOption.mode = 1;
                amrNbOption.channel = 0;
                amrNbOption.interleaving = 0;
                amrNbOption.crc = 0;
                amrNbOption.robustSorting = 0;

                codecInfo.option = amrNbOption;

                break;
            case 1:
                codecInfo.id = 2; // ES_CODEC_G711A
                codecInfo.payloadType = 8;
                break;
            case 2:
                codecInfo.id = 1; // ES_CODEC_G711U
                codecInfo.payloadType = 0;
                break;
            case 3:
                codecInfo.id = 4; // ES_CODEC_G722
                codecInfo.payloadType = 9;
                break;
            case 4:
                codecInfo.id = 3; // ES_CODEC_G729
                codecInfo.payloadType = 18;
                break;
            case 5:
                codecInfo.id = 6; // ES_CODEC_GSMFR
                codecInfo.payloadType = 3;

                final EsEngineJni.GsmFrOption gsmFrOption = engine.new GsmFrOption();

                gsmFrOption.payloadFormat = 0;
                // A positive codec parameter turns on test mode with that delay; for example, 40
                // gives testMode 1 and delayLength 40. Zero or a negative value sets testMode 0
                // and leaves delayLength unset.
                if (description.getCodecParam() > 0) {
                    gsmFrOption.testMode = 1;
                    gsmFrOption.delayLength = description.getCodecParam();
                }
                else {
                    gsmFrOption.testMode = 0;
                }

                codecInfo.option = gsmFrOption;

                break;
            case 6:
                final AudioEngine.SilkConfig silkNb = description.getSilkConfig();

                // The SILK config is read without a null check, so description must supply one for
                // codecs 6 and 8. Complexity is logged but not passed to the engine.
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, "SILK narrowband" + "," + "maxAverageBitRate=[" + silkNb.getMaxAverageBitRate() + "]" //
                            + "," + "useInbandFec=[" + silkNb.isUseInbandFec() + "]" //
                            + "," + "useDtx=[" + silkNb.isUseDtx() + "]" //
                            + "," + "packetLossRate=[" + silkNb.getPacketLossRate() + "]" //
                            + "," + "complexity=[" + silkNb.getComplexity() + "]" //
                    );
                }

                codecInfo.id = 9; // SILK narrowband
                codecInfo.payloadType = description.getPayloadType();

                final EsEngineJni.SilkNbOption silkNbOption = engine.new SilkNbOption();

                // Bitrate and loss rate are copied, and the DTX and in-band FEC flags become 1 or
                // 0. The wideband branch below does the same with its own option type.
                silkNbOption.bitRate = silkNb.getMaxAverageBitRate();
                silkNbOption.packetlossperc = silkNb.getPacketLossRate();
                silkNbOption.usedtx = silkNb.isUseDtx() ? 1 : 0;
                silkNbOption.useinbandFEC = silkNb.isUseInbandFec() ? 1 : 0;

                codecInfo.option = silkNbOption;

                break;
            case 8:
                final AudioEngine.SilkConfig silkWb = description.getSilkConfig();

                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, "SILK wideband" + "," + "maxAverageBitRate=[" + silkWb.getMaxAverageBitRate() + "]" //
                            + "," + "useInbandFec=[" + silkWb.isUseInbandFec() + "]" //
                            + "," + "useDtx=[" + silkWb.isUseDtx() + "]" //
                            + "," + "packetLossRate=[" + silkWb.getPacketLossRate() + "]" //
                            + "," + "complexity=[" + silkWb.getComplexity() + "]" //
                    );
                }

                codecInfo.id = 10; // SILK wideband
                codecInfo.payloadType = description.getPayloadType();

                final EsEngineJni.SilkWbOption silkWbOption = engine.new SilkWbOption();

                silkWbOption.bitRate = silkWb.getMaxAverageBitRate();
                silkWbOption.packetlossperc = silkWb.getPacketLossRate();
                silkWbOption.usedtx = silkWb.isUseDtx() ? 1 : 0;
                silkWbOption.useinbandFEC = silkWb.isUseInbandFec() ? 1 : 0;

                codecInfo.option = silkWbOption;

                break;
            default:
                // An unsupported codec stops the trace and throws before any engine call for this
                // start.
                final String message = "Illegal codec type." + " codec=[" + description.getCodec() + "]";

                Logger.error(TAG, message);
                IOException iex = new IOException(message);
                sessionStartTrace.stop();
                throw sneakyThrow(iex);
            }

            // Jitter buffer size and delay recovery bounds are copied unchanged from description.
            final EsEngineJni.JitterInfo jitterInfo = engine.new JitterInfo();

            jitterInfo.bufferSize = description.getBufferSize();
            jitterInfo.delayRecoveryStart = description.getDelayRecoveryStart();
            jitterInfo.delayRecoveryStop = description.getDelayRecoveryStop();

            final String label = EsEngineJni.class.getSimpleName() + ".sessionStart";
            final int status = engine.sessionStart(sessionId, //
                    remoteSocket, //
                    rtpSendMode, //
                    rtpReceiveMode, //
                    codecInfo, //
                    description.getPayloadSize(), //
                    jitterInfo);

            Logger.info(TAG, label + " => [" + errorName(status) + "]");
            Logger.info(TAG, "     sessionId" + " = [" + sessionId + "]");
            Logger.info(TAG, "     remoteSocketInfo.ipAddr" + "   = [" + new String(remoteSocket.ipAddr) + "]");
            Logger.info(TAG, "     remoteSocketInfo.rtpPort" + "  = [" + remoteSocket.rtpPort + "]");
            Logger.info(TAG, "     remoteSocketInfo.rtcpPort" + " = [" + remoteSocket.rtcpPort + "]");
            Logger.info(TAG, "     rtpSendMode" + "    = [" + rtpModeName(rtpSendMode) + "]");
            Logger.info(TAG, "     rtpReceiveMode" + " = [" + rtpModeName(rtpReceiveMode) + "]");
            Logger.info(TAG, "     codecInfo.id" + " = [" + codecName(codecInfo.id) + "]");
            Logger.info(TAG, "     codecInfo.payloadType" + " = [" + codecInfo.payloadType + "]");
            // Codec-specific options are logged by id. The GSM-FR casts rely on option having been
            // set to a GsmFrOption in that branch.
            switch (codecInfo.id) {
            case 5: // ES_CODEC_AMRNB
                Logger.info(TAG, "     codecInfo.option.encBitrate" + " = [" + bitrateName(amrNbMode) + "]");
                Logger.info(TAG, "     codecInfo.option.cmr" + " = [" + bitrateName(amrNbMode) + "]");
                break;
            case 6: // ES_CODEC_GSMFR
                Logger.info(TAG, "     codecInfo.gsmOption.payloadFormat" //
                        + " = [" + ((EsEngineJni.GsmFrOption) codecInfo.option).payloadFormat + "]");
                Logger.info(TAG, "     codecInfo.gsmOption.testMode" //
                        + "      = [" + ((EsEngineJni.GsmFrOption) codecInfo.option).testMode + "]");
                Logger.info(TAG, "     codecInfo.gsmOption.delayLength" //
                        + "   = [" + ((EsEngineJni.GsmFrOption) codecInfo.option).delayLength + "]");
                break;
            default:
                Logger.info(TAG, "     codecInfo.option" + " = [" + codecInfo.option + "]");
                break;
            }
            Logger.info(TAG, "     payloadSize" + " = [" + description.getPayloadSize() + "]");
            Logger.info(TAG, "     jitterInfo.bufferSize" + "         = [" + jitterInfo.bufferSize //
                    + "]");
            Logger.info(TAG, "     jitterInfo.delayRecoveryStart" + " = [" + jitterInfo.delayRecoveryStart //
                    + "]");
            Logger.info(TAG, "     jitterInfo.delayRecoveryStop" + "  = [" + jitterInfo.delayRecoveryStop //
                    + "]");

            if (status != 0) {
                final String message = "failed to start eSound session. ecode=[" + errorName(status) + "]";

                Logger.warn(TAG, message);

                // ES_SYSTEM_ERROR also shows a long toast with a message from CallbackBridge. It
                // is posted to the handler so it runs on that thread, and the exception is thrown
                // without waiting for it.
                if ((status == -11) && (handler != null)) { // ES_SYSTEM_ERROR
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String message = context.getString(CallbackBridge.StringIds.systemErrorMessage());
                            Logger.warn(TAG, "failed to start session with ES_SYSTEM_ERROR." + " msg=[" + message + "]");
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                IOException iex = new IOException(message);
                sessionStartTrace.stop();
                throw sneakyThrow(iex);
            }
            // started and the call trace change only after sessionStart returned 0.
            started = true;
            startCallTrace();
            sessionStartTrace.stop();
        }

        /**
         * 既存のセッションを停止します。
         */
        public synchronized void stop() {
            final String label = EsEngineJni.class.getSimpleName() + ".sessionStop";
            // The engine fills this report, and it is stored through setSessionReport before the
            // status is checked, so getSessionReport returns it even after a failed stop.
            final EsEngineJni.SessionReport report = engine.new SessionReport();
            final int status = engine.sessionStop(sessionId, report);

            setSessionReport(report);
            Logger.info(TAG, label + " => [" + errorName(status) + "]");
            Logger.info(TAG, "     sessionId" + " = [" + sessionId + "]");
            Logger.info(TAG, "     report.delayRecoveryCnt" + " = [" + report.jitter.delayRecoveryCnt + "]");
            Logger.info(TAG, "     report.maxBufferedCnt" + "   = [" + report.jitter.maxBufferedCnt + "]");
            Logger.info(TAG, "     report.overflowCnt" + "      = [" + report.jitter.overflowCnt + "]");
            Logger.info(TAG, "     report.underflowCnt" + "     = [" + report.jitter.underflowCnt + "]");
            if (status != 0) {
                Logger.warn(TAG, "failed to stop eSound session. ecode=[" + errorName(status) + "]");
            }

            // started is cleared and the call trace ends even if sessionStop failed. Because the
            // trace is shared, stopping one session ends it for any other started session too.
            started = false;
            stopCallTrace();
        }
    }
}
