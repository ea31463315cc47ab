/*
 * Coordinates one call at a time by wiring a slave bus manager, a settings-backed config store, a
 * call engine and a sound engine together, and turns their events into calls on a single
 * CallControlListener. Construction goes through getOrCreateInstance or a factory: it builds the
 * bus manager, store and engine in a fixed order, registers for session events and loads settings
 * unless PlatformCheck is active. onCreate or onCreateTestCall must then pick and attach the sound
 * engine and take a wake lock, which onDestroy releases after stopping the session, bus and
 * engine. Outgoing calls need the busConnected flag that framework notice 21 sets, while incoming
 * invites arrive through onInvited. Both replace the shared session handle that transfer control
 * and teardown act on, and the static sync methods push setting changes into the live instance.
 */
package app.call;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import app.callback.AppIoException;
import app.call.resolve.CallServiceResolver;
import app.calling.SettingsAccessor;
import app.config.CallConfigStore;
import app.platform.PlatformCheck;
import bus.BusListener;
import bus.BusMessage;
import framework.ConfigException;
import framework.ConfigProvider;
import app.contacts.ContactsAccessChecker;
import framework.DialogStateNotice;
import framework.FirmwareUpdateNotice;
import app.ims.service.ServiceResolver;
import logging.AppLog;
import app.log2.PlatformInfo;
import app.log2.WakeLockManager;
import app.media.AbstractSessionListener;
import app.media.AudioEngine;
import app.media.CallEngine;
import app.media.CallReply;
import app.media.CallSession;
import app.media.ConfigKeys;
import app.media.SessionManager2;
import platform.PlatformServices;
import security.CallDetails;
import security.CryptoContext;
import app.sip.InviteRequest;
import sip.SipRequest;
import app.uri.CallTarget;
import p5.SipUri;

import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.core.service.IBeagle;
import com.altaria.android.ims.framework.slave.SlaveBusMgr;
import com.altaria.android.ims.settings.SettingsStore;

import java.io.IOException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for three sources at once: the bus (framework notices, rejected invites,
 * and a group of query hooks answered with fixed values), the session manager's invite events, and
 * the sound engine's audio-state and route events.
 */
public class CallControl implements BusListener, SessionManager2.OnInvitedListener,
        AudioEngine.AudioEngineListener {
    /**
     * Single shared instance created lazily by getOrCreateInstance and read by the static sync
     * methods; nothing here resets it to null, so once set it stays.
     */
    private static CallControl instance = null;
    private final Context context;
    private final CallConfigStore config;
    private final CallEngine callEngine;
    /**
     * Null until onCreate or onCreateTestCall assigns it; every sound method below dereferences
     * it, so they must only be called after one of those has set an engine.
     */
    private AudioEngine soundEngine;
    /**
     * The one current call handle. makeCall, makeCallDirect, onInvited and setSession overwrite
     * it, while onAccepted does not; getCallTransferControl and onDestroy act on whatever it
     * holds.
     */
    private CallHandle session;
    private CallControlListener listener;
    /**
     * Changed only by framework notices 21 and 22 and checked by makeCall and makeCallDirect;
     * volatile, so a write from the notice callback is visible to threads placing calls. It is
     * separate from isBusConnected, which asks the bus manager.
     */
    private volatile boolean busConnected = false;
    /**
     * Fixed at construction and handed to busMgr.start in connectFrameworkBus.
     */
    private boolean autoConnect = true;
    /**
     * Taken from SpitzApplication global slot 2 in the constructor; receives rejected invites and
     * builds URIs in createUri.
     */
    private CallServiceResolver inviteHandler = null;
    /**
     * Taken from global slot 1; supplies the intent used to bind the IMS service.
     */
    private ServiceResolver intentFactory = null;
    /**
     * Binder proxy set by ImsServiceConnection on connect and cleared on disconnect.
     */
    private IBeagle imsService = null;
    /**
     * Cached by getCallTransferControl and replaced there whenever a new control is built.
     */
    private TransferControl transferControl = null;
    private final SlaveBusMgr busMgr;
    private final WakeLockManager wakeLock;
    /**
     * One connection object is reused for every bind, so it carries only the handle from the most
     * recent connectImsService call.
     */
    private CallControl.ImsServiceConnection imsConnection = new CallControl.ImsServiceConnection();

    /**
     * Order matters: the bus manager must exist before the config store, which takes its bus
     * implementation, and the store must exist before it becomes the bus callback and the engine's
     * config. Settings are loaded last, after the session manager already reports here, so every
     * setConfig call lands in a fully built store. Keeping the application context means a passed
     * Activity is not retained by this long-lived object.
     */
    protected CallControl(Context context, boolean autoConnect) {
        AppLog.info("CallControl", "create CallControl");
        // getOrCreateInstance calls WakeLockManager.getInstance(context) before constructing, so
        // an instance already exists when this runs on that path.
        this.wakeLock = WakeLockManager.requireInstance();
        this.inviteHandler = (CallServiceResolver) SpitzApplication.getGlobal(2);
        this.intentFactory = (ServiceResolver) SpitzApplication.getGlobal(1);
        this.context = context.getApplicationContext();
        this.autoConnect = autoConnect;
        this.busMgr = new SlaveBusMgr("spitz.call");
        this.config = new CallConfigStore(this, this.busMgr.getBusImpl(), this.context);
        this.busMgr.setCallback(this.config.getBusCallback());
        this.callEngine = CallEngine.create("spitz.call", this.config);
        this.callEngine.getSessionManager().setListener(this);
        this.loadConfig();
    }

    /**
     * Builds the native engine's settings from values already held in the config store, so it
     * reflects whatever loadAllConfig or the sync methods stored. Flags go through isConfigEnabled
     * and numbers through getConfigInt; it is used only on the native path of onCreate and
     * onCreateTestCall.
     */
    private AudioEngine.AudioConfig createSoundConfig() {
        AudioEngine.AudioConfig soundConfig = new AudioEngine.AudioConfig();
        soundConfig.setMicGain(this.getConfigInt(65583));
        soundConfig.setSpkGain(this.getConfigInt(65584));
        soundConfig.setEarEchoReduction(this.isConfigEnabled(131097));
        soundConfig.setSpkEchoReduction(this.isConfigEnabled(131098));
        soundConfig.setUseBluetooth(this.isConfigEnabled(131094));
        soundConfig.setMicAgcMode(this.getConfigInt(1114129));
        soundConfig.setMicAgcTargetLevel(this.getConfigInt(1114130));
        soundConfig.setForceCompression(this.isConfigEnabled(131095));
        soundConfig.setForceDelayRecoveryControl(this.isConfigEnabled(131096));
        // Enabled is forced on rather than read from settings.
        soundConfig.setEnabled(true);
        soundConfig.setIpPrecedence(this.getConfigInt(1114170));
        soundConfig.setSampleRate(this.getConfigInt(1114171));
        soundConfig.setSpkChannels(this.getConfigInt(1114172));
        soundConfig.setMicChannels(this.getConfigInt(1114173));
        soundConfig.setNoiseReduct(this.getConfigInt(1114175));
        soundConfig.setDtmfDuration(this.getConfigInt(1114174));
        soundConfig.setModeDevice(this.getConfigInt(1114176));
        soundConfig.setModeBluetooth(this.getConfigInt(1114177));
        soundConfig.setModeRingtone(this.getConfigInt(1114178));
        soundConfig.setBluetoothMode(this.getConfigInt(1114179));
        soundConfig.setLocalPlaybackMode(this.getConfigInt(1114180));
        soundConfig.setEchoReductModule(this.getConfigInt(1114181));
        soundConfig.setNoiseReductModule(this.getConfigInt(1114182));
        soundConfig.setAgcModule(this.getConfigInt(1114183));
        return soundConfig;
    }

    /**
     * Same as getInstanceWithFactory without a factory, so the plain constructor is used if no
     * instance exists yet.
     */
    public static CallControl getInstance(Context context) {
        return getInstanceWithFactory(context, (CallControlFactory)null);
    }

    public static CallControl getInstanceWithFactory(Context context, CallControlFactory factory) {
        // autoConnect is always true on this path.
        return getOrCreateInstance(context, true, factory);
    }

    /**
     * Lazy singleton: only the first call's context, autoConnect and factory matter; later calls
     * return the existing instance and ignore all three arguments.
     */
    public static CallControl getOrCreateInstance(Context context, boolean autoConnect, CallControlFactory factory) {
        if (instance == null) {
            WakeLockManager.getInstance(context);
            // A factory lets a CallControl subclass be created instead; a null factory falls back
            // to the plain constructor.
            instance = factory != null ? factory.createCallControl(context, autoConnect) : new CallControl(context, autoConnect);
        }

        return instance;
    }

    /**
     * Copies every call setting from the settings provider into the config store in two groups:
     * first through an accessor built with argument 2, then through one built with argument 1 for
     * a shorter list that includes the only long value. Each key is loaded on its own, so a
     * ConfigException on one key is logged and the rest still load.
     */
    private void loadAllConfig() {
        try {
            // The provider connection opened here is closed in the finally block, so it is
            // released even when an unchecked exception escapes one of the loads.
            SettingsStore.connectProvider(this.context);
            SettingsAccessor callAccessor = new SettingsAccessor(this.context, "spitz.call", 2);
            this.loadIntConfig(callAccessor, 65537);
            this.loadIntConfig(callAccessor, 65538);
            this.loadBoolConfig(callAccessor, 131073);
            this.loadBoolConfig(callAccessor, 131074);
            this.loadStringConfig(callAccessor, 196609);
            this.loadStringConfig(callAccessor, 196610);
            this.loadIntConfig(callAccessor, 65539);
            this.loadIntConfig(callAccessor, 65540);
            this.loadIntConfig(callAccessor, 65541);
            this.loadIntConfig(callAccessor, 65542);
            this.loadIntConfig(callAccessor, 65543);
            this.loadIntConfig(callAccessor, 65544);
            this.loadIntConfig(callAccessor, 65545);
            this.loadIntConfig(callAccessor, 65546);
            this.loadIntConfig(callAccessor, 65547);
            this.loadIntConfig(callAccessor, 65548);
            this.loadBoolConfig(callAccessor, 131092);
            this.loadIntConfig(callAccessor, 65549);
            this.loadIntConfig(callAccessor, 65550);
            this.loadIntConfig(callAccessor, 65551);
            this.loadIntConfig(callAccessor, 65552);
            this.loadIntConfig(callAccessor, 65553);
            this.loadIntConfig(callAccessor, 65554);
            this.loadIntConfig(callAccessor, 65555);
            this.loadBoolConfig(callAccessor, 131075);
            this.loadIntConfig(callAccessor, 65558);
            this.loadIntConfig(callAccessor, 65559);
            this.loadIntConfig(callAccessor, 65560);
            this.loadIntConfig(callAccessor, 65556);
            this.loadIntConfig(callAccessor, 65583);
            this.loadIntConfig(callAccessor, 65584);
            this.loadBoolConfig(callAccessor, 131093);
            this.loadIntConfig(callAccessor, 65587);
            this.loadIntConfig(callAccessor, 65588);
            this.loadIntConfig(callAccessor, 65589);
            this.loadIntConfig(callAccessor, 65590);
            this.loadIntConfig(callAccessor, 65591);
            this.loadIntConfig(callAccessor, 65592);
            this.loadIntConfig(callAccessor, 65593);
            this.loadIntConfig(callAccessor, 65557);
            this.loadIntConfig(callAccessor, 65594);
            this.loadIntConfig(callAccessor, 65595);
            this.loadIntConfig(callAccessor, 65596);
            this.loadIntConfig(callAccessor, 65597);
            this.loadIntConfig(callAccessor, 65561);
            this.loadIntConfig(callAccessor, 65562);
            this.loadIntConfig(callAccessor, 65563);
            this.loadBoolConfig(callAccessor, 131076);
            this.loadBoolConfig(callAccessor, 131077);
            this.loadIntConfig(callAccessor, 65564);
            this.loadIntConfig(callAccessor, 65586);
            this.loadIntConfig(callAccessor, 65565);
            this.loadBoolConfig(callAccessor, 131090);
            this.loadBoolConfig(callAccessor, 131091);
            this.loadBoolConfig(callAccessor, 131078);
            this.loadBoolConfig(callAccessor, 131079);
            this.loadIntConfig(callAccessor, 65566);
            this.loadIntConfig(callAccessor, 65567);
            this.loadIntConfig(callAccessor, 65568);
            this.loadIntConfig(callAccessor, 65569);
            this.loadIntConfig(callAccessor, 65570);
            this.loadIntConfig(callAccessor, 65571);
            this.loadBoolConfig(callAccessor, 131080);
            this.loadBoolConfig(callAccessor, 131081);
            this.loadBoolConfig(callAccessor, 131082);
            this.loadBoolConfig(callAccessor, 131083);
            this.loadBoolConfig(callAccessor, 131084);
            this.loadBoolConfig(callAccessor, 131085);
            this.loadIntConfig(callAccessor, 65572);
            this.loadIntConfig(callAccessor, 65573);
            this.loadIntConfig(callAccessor, 65574);
            this.loadIntConfig(callAccessor, 65575);
            this.loadIntConfig(callAccessor, 65576);
            this.loadIntConfig(callAccessor, 65577);
            this.loadBoolConfig(callAccessor, 131086);
            this.loadBoolConfig(callAccessor, 131087);
            this.loadIntConfig(callAccessor, 65578);
            this.loadIntConfig(callAccessor, 65579);
            this.loadBoolConfig(callAccessor, 131088);
            this.loadBoolConfig(callAccessor, 131089);
            this.loadIntConfig(callAccessor, 65580);
            this.loadIntConfig(callAccessor, 65581);
            this.loadIntConfig(callAccessor, 65582);
            this.loadStringConfig(callAccessor, 196611);
            // From here through 1114183, together with 65583 and 65584 above, these are the keys
            // createSoundConfig reads back when the native engine is built.
            this.loadBoolConfig(callAccessor, 131094);
            this.loadIntConfig(callAccessor, 1114129);
            this.loadIntConfig(callAccessor, 1114130);
            this.loadBoolConfig(callAccessor, 131095);
            this.loadBoolConfig(callAccessor, 131096);
            this.loadBoolConfig(callAccessor, 131097);
            this.loadBoolConfig(callAccessor, 131098);
            this.loadIntConfig(callAccessor, 1114170);
            this.loadIntConfig(callAccessor, 1114171);
            this.loadIntConfig(callAccessor, 1114172);
            this.loadIntConfig(callAccessor, 1114173);
            this.loadIntConfig(callAccessor, 1114175);
            this.loadIntConfig(callAccessor, 1114174);
            this.loadIntConfig(callAccessor, 1114176);
            this.loadIntConfig(callAccessor, 1114177);
            this.loadIntConfig(callAccessor, 1114178);
            this.loadIntConfig(callAccessor, 1114179);
            this.loadIntConfig(callAccessor, 1114180);
            this.loadIntConfig(callAccessor, 1114181);
            this.loadIntConfig(callAccessor, 1114182);
            this.loadIntConfig(callAccessor, 1114183);
            this.loadBoolConfig(callAccessor, 131099);
            this.loadIntConfig(callAccessor, 1114131);
            this.loadIntConfig(callAccessor, 1114132);
            this.loadBoolConfig(callAccessor, 131100);
            this.loadBoolConfig(callAccessor, 131101);
            this.loadIntConfig(callAccessor, 1114133);
            this.loadIntConfig(callAccessor, 1114134);
            this.loadBoolConfig(callAccessor, 131102);
            this.loadIntConfig(callAccessor, 1114135);
            this.loadIntConfig(callAccessor, 1114136);
            this.loadBoolConfig(callAccessor, 131103);
            this.loadBoolConfig(callAccessor, 131104);
            this.loadIntConfig(callAccessor, 1114137);
            this.loadIntConfig(callAccessor, 1114138);
            this.loadBoolConfig(callAccessor, 131105);
            this.loadIntConfig(callAccessor, 1114139);
            this.loadIntConfig(callAccessor, 1114140);
            this.loadBoolConfig(callAccessor, 131106);
            this.loadBoolConfig(callAccessor, 131107);
            this.loadIntConfig(callAccessor, 1114141);
            this.loadIntConfig(callAccessor, 1114142);
            this.loadBoolConfig(callAccessor, 131108);
            this.loadIntConfig(callAccessor, 1114143);
            this.loadIntConfig(callAccessor, 1114144);
            this.loadBoolConfig(callAccessor, 131109);
            this.loadBoolConfig(callAccessor, 131110);
            this.loadIntConfig(callAccessor, 1114145);
            this.loadIntConfig(callAccessor, 1114146);
            this.loadBoolConfig(callAccessor, 131111);
            this.loadIntConfig(callAccessor, 1114147);
            this.loadIntConfig(callAccessor, 1114148);
            this.loadBoolConfig(callAccessor, 131112);
            this.loadBoolConfig(callAccessor, 131113);
            this.loadIntConfig(callAccessor, 1114149);
            this.loadIntConfig(callAccessor, 1114150);
            this.loadBoolConfig(callAccessor, 131114);
            this.loadIntConfig(callAccessor, 1114151);
            this.loadIntConfig(callAccessor, 1114152);
            this.loadBoolConfig(callAccessor, 131115);
            this.loadBoolConfig(callAccessor, 131116);
            this.loadIntConfig(callAccessor, 1114153);
            this.loadIntConfig(callAccessor, 1114154);
            this.loadBoolConfig(callAccessor, 131117);
            this.loadIntConfig(callAccessor, 1114155);
            this.loadIntConfig(callAccessor, 1114156);
            this.loadBoolConfig(callAccessor, 131118);
            this.loadBoolConfig(callAccessor, 131119);
            this.loadIntConfig(callAccessor, 1114157);
            this.loadIntConfig(callAccessor, 1114158);
            this.loadBoolConfig(callAccessor, 131120);
            this.loadIntConfig(callAccessor, 1114159);
            this.loadIntConfig(callAccessor, 1114160);
            this.loadBoolConfig(callAccessor, 131121);
            this.loadBoolConfig(callAccessor, 131122);
            this.loadIntConfig(callAccessor, 1114161);
            this.loadIntConfig(callAccessor, 1114162);
            this.loadIntConfig(callAccessor, 1114163);
            this.loadIntConfig(callAccessor, 1114164);
            this.loadIntConfig(callAccessor, 1114165);
            this.loadIntConfig(callAccessor, 1114166);
            this.loadBoolConfig(callAccessor, 131123);
            this.loadBoolConfig(callAccessor, 131124);
            this.loadIntConfig(callAccessor, 1114167);
            this.loadIntConfig(callAccessor, 1114168);
            // Keys in this group are read through a separate accessor created with argument 1.
            SettingsAccessor sharedAccessor = new SettingsAccessor(this.context, "spitz.call", 1);
            this.loadBoolConfig(sharedAccessor, 1179649);
            this.loadIntConfig(sharedAccessor, 1114113);
            this.loadIntConfig(sharedAccessor, 1114114);
            this.loadLongConfig(sharedAccessor, 1507329);
            this.loadIntConfig(sharedAccessor, 1114115);
            this.loadIntConfig(sharedAccessor, 1114116);
            this.loadIntConfig(sharedAccessor, 1114117);
            this.loadIntConfig(sharedAccessor, 1114118);
        } finally {
            // Runs on normal completion and on any exception alike.
            SettingsStore.disconnect(this.context);
        }

    }

    /**
     * Copies one boolean from the accessor into the store; a ConfigException is logged with the
     * key's name from ConfigKeys and not rethrown, so loading goes on with the next key.
     */
    private void loadBoolConfig(SettingsAccessor accessor, int key) {
        try {
            this.setConfigBool(key, accessor.getBoolean(key));
        } catch (ConfigException e) {
            AppLog.error("CallControl", "failed to load config data. keyId=[" + ConfigKeys.getName(key) + "]", e);
        }

    }

    /**
     * Integer counterpart of loadBoolConfig with the same failure handling.
     */
    private void loadIntConfig(SettingsAccessor accessor, int key) {
        try {
            this.setConfigInt(key, accessor.getInt(key));
        } catch (ConfigException e) {
            AppLog.error("CallControl", "failed to load config data. keyId=[" + ConfigKeys.getName(key) + "]", e);
        }

    }

    /**
     * Long counterpart of loadBoolConfig; only the second group in loadAllConfig uses it.
     */
    private void loadLongConfig(SettingsAccessor accessor, int key) {
        try {
            this.setConfigLong(key, accessor.getLong(key));
        } catch (ConfigException e) {
            AppLog.error("CallControl", "failed to load config data. keyId=[" + ConfigKeys.getName(key) + "]", e);
        }

    }

    // Nothing is loaded in this mode.
    private void skipConfigLoad() {
    }

    /**
     * Called once from the constructor. When PlatformCheck.isActive() is true, no settings are
     * read and the store keeps whatever it holds after construction.
     */
    private void loadConfig() {
        if (PlatformCheck.isActive()) {
            this.skipConfigLoad();
        } else {
            this.loadAllConfig();
        }

    }

    /**
     * String counterpart of loadBoolConfig with the same failure handling.
     */
    private void loadStringConfig(SettingsAccessor accessor, int key) {
        try {
            this.setConfigString(key, accessor.getString(key));
        } catch (ConfigException e) {
            AppLog.error("CallControl", "failed to load config data. keyId=[" + ConfigKeys.getName(key) + "]", e);
        }

    }

    /**
     * Static entry point for pushing a changed boolean into the live instance. With no instance
     * yet, the value is only logged and dropped; a later instance gets its values from
     * loadAllConfig instead. A failure is logged as a warning without the exception.
     */
    public static void syncBoolConfig(int key, boolean value) {
        if (instance != null) {
            try {
                instance.setConfigBool(key, value);
            } catch (ConfigException e) {
                AppLog.warn("CallControl", "syncBoolConfig: failed to sync config. key=[" + ConfigKeys.getName(key) + "], value=[" + value + "]");
            }
        } else {
            AppLog.info("CallControl", "syncBoolConfig: skip to sync config. key=[" + ConfigKeys.getName(key) + "], value=[" + value + "]");
        }

    }

    public static void syncIntConfig(int key, int value) {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        CallControl current = instance;
        if (current != null) {
            try {
                current.setConfigInt(key, value);
            } catch (ConfigException e) {
                AppLog.warn("CallControl", "syncIntConfig: failed to sync config. key=[" + ConfigKeys.getName(key) + "], value=[" + value + "]");
            }
        } else {
            AppLog.info("CallControl", "syncIntConfig: skip to sync config. key=[" + ConfigKeys.getName(key) + "], value=[" + value + "]");
        }

    }

    /**
     * Same pattern as syncBoolConfig, for strings.
     */
    public static void syncStringConfig(int key, String value) {
        if (instance != null) {
            try {
                instance.setConfigString(key, value);
            } catch (ConfigException e) {
                AppLog.warn("CallControl", "syncStringConfig: failed to sync config. key=[" + ConfigKeys.getName(key) + "], value=[" + value + "]");
            }
        } else {
            AppLog.info("CallControl", "syncStringConfig: skip to sync config. key=[" + ConfigKeys.getName(key) + "], value=[" + value + "]");
        }

    }

    /**
     * Every lookup uses the "spitz.call" scope, matching the setters below.
     */
    public boolean isConfigEnabled(int key) {
        return this.config.getBoolean("spitz.call", key);
    }

    /**
     * Returns null unless isSpecMode holds. Otherwise, a new CallTransferControl is built for the
     * current session whenever there is no cached control or the cached one answers true. Example:
     * a cached control answering true with a session set is replaced by a fresh one; no cached
     * control and no session gives null.
     */
    public synchronized TransferControl getCallTransferControl() {
        if (!this.isSpecMode()) {
            return null;
        } else {
            AppLog.debug("CallControl", "getCallTransferControl,transferControl=[" + this.transferControl + "],handle=[" + this.session + "]");
            // An existing control is reused unless it reports true here.
            if (this.transferControl != null && !this.transferControl.isTransferable()) {
            } else if (this.session == null) {
                AppLog.warn("CallControl", "No session found");
                return null;
            } else {
                // The new control is stored both here and on the session, and the session is
                // flagged as having a pending transfer.
                CallTransferControl newControl = new CallTransferControl(this, this.session);
                this.transferControl = newControl;
                this.session.setTransferControl(newControl);
                this.session.setPendingTransfer(true);
            }

            return this.transferControl;
        }
    }

    /**
     * Reads through readInt rather than getInt and, unlike getSpecMode, declares no
     * AppIoException.
     */
    public int getCallLimit() {
        return this.config.readInt(65540);
    }

    Context getContext() {
        return this.context;
    }

    public ConfigProvider getConfig() {
        return this.config;
    }

    public int getConfigInt(int key) {
        return this.config.getInt("spitz.call", key);
    }

    /**
     * Alias for getConfigInt.
     */
    public int getInt(int key) {
        return this.getConfigInt(key);
    }

    /**
     * Sets the RTP send mode of the sound engine (1 normal, 2 silent, 3 stopped).
     */
    public void setMode(int mode) {
        this.soundEngine.setMode(mode);
    }

    /**
     * The route is read twice, once for the logged name and once for the result; needs the sound
     * engine from onCreate.
     */
    public int getRouting() {
        AppLog.debug("CallControl", "getRouting: route=[" + AudioEngine.AudioRouteNames.getName(this.soundEngine.getRouting()) + "]");
        return this.soundEngine.getRouting();
    }

    public AudioEngine getSoundEngine() {
        return this.soundEngine;
    }

    public int getSpecMode() throws AppIoException {
        return this.config.readInt(65537);
    }

    public int getMaxSessions() {
        return this.config.readInt(65539);
    }

    /**
     * Reports the bus manager's own master-bus state, which can differ from the busConnected flag
     * that framework notices set and makeCall checks.
     */
    public boolean isBusConnected() {
        return this.busMgr.isMasterBusConnected();
    }

    /**
     * True only when the spec mode value is valid and its level is at least 6; for example, a
     * valid value at level 5 gives false. A read failure is logged and treated as false, so
     * getCallTransferControl then returns null.
     */
    public boolean isSpecMode() {
        try {
            int specMode = this.getSpecMode();
            return ContactsAccessChecker.isValid(specMode) && ContactsAccessChecker.getLevel(specMode) >= 6;
        } catch (AppIoException e) {
            AppLog.error("CallControl", "Failed to get spec mode.", e);
            return false;
        }
    }

    /**
     * Builds an invite from the bus manager's enabler URI, creates an engine session and wraps it
     * in a handle that becomes the current session before the call starts. Throws
     * IllegalArgumentException for a null target or one that is neither SIP nor TEL, and
     * AppIoException while no framework-ready notice has been seen.
     */
    public CallHandle makeCall(CallTarget target, boolean video, CallHandle.CallListener callListener) throws IOException {
        if (target == null || !target.isSip() && !target.isTel()) {
            throw new IllegalArgumentException("illegal URI. uri=[" + target + "]");
        } else if (!this.busConnected) {
            AppLog.info("CallControl", "makeCall: No bus connection: uri=[" + target + "]");
            throw new AppIoException("No bus connection");
        } else {
            try {
                AppLog.info("CallControl", "makeCall: target uri=[" + target + "]");
                InviteRequest request = new InviteRequest((String)null, this.busMgr.getEnablerUri());
                CallSession callSession = this.callEngine.createSession(request, target, video);
                this.session = new CallHandle(this, callSession);
                this.session.setListener(callListener);
                // If startCall throws, this.session already refers to the new handle; the
                // exception is logged and rethrown unchanged.
                this.session.startCall();
                return this.session;
            } catch (IOException e) {
                AppLog.error("CallControl", "makeCall: failed to start call.", e);
                throw e;
            }
        }
    }

    /**
     * Must run before any sound method. Takes the wake lock that onDestroy releases, picks the
     * sound engine by platform type and attaches it. Types other than 4 and below 7 get
     * CallAction; type 4 and types 7 and up get NativeSoundMgr, falling back to CallAction if
     * native setup throws IOException. Example: type 3 gives CallAction, type 8 gives
     * NativeSoundMgr.
     */
    public synchronized void onCreate(Context context, Handler handler) {
        AppLog.info("CallControl", "onCreate");
        WakeLockManager lock = this.wakeLock;
        if (lock != null) {
            lock.acquire("CallControl", 0);
        }

        int platformType = PlatformInfo.getPlatformType();
        if (platformType != 4 && platformType < 7) {
            AppLog.info("CallControl", "onCreate: pure-Java sound lib is enabled");
            this.soundEngine = new CallAction(context);
        } else {
            AppLog.info("CallControl", "onCreate: eSound lib is enabled");

            try {
                // createSoundConfig reads from the config store, so settings loaded at
                // construction are what the native engine starts with.
                this.soundEngine = new NativeSoundMgr(context, handler, this.createSoundConfig());
            } catch (IOException e) {
                AppLog.error("CallControl", "onCreate: failed to initialize eSound lib", e);
                // The fallback keeps a working engine in place, so later sound calls still have a
                // target.
                this.soundEngine = new CallAction(context);
            }
        }

        // Runs for whichever engine was chosen, so its events reach onAudioStateChanged and
        // onRouteChanged, and the call engine uses the same instance.
        this.soundEngine.setListener(this);
        this.callEngine.setAudioEngine(this.soundEngine);
        this.callEngine.setPlatformType(platformType);
    }

    /**
     * Same setup as onCreate, but a native failure is not masked. The wake lock taken above is
     * released and the IOException is rethrown, so in that case this call assigns no engine and
     * leaves no lock held.
     */
    public synchronized void onCreateTestCall(Context context, Handler handler) throws IOException {
        AppLog.info("CallControl", "onCreateTestCall");
        WakeLockManager lock = this.wakeLock;
        if (lock != null) {
            lock.acquire("CallControl", 0);
        }

        int platformType = PlatformInfo.getPlatformType();
        if (platformType != 4 && platformType < 7) {
            AppLog.info("CallControl", "onCreateTestCall: pure-Java sound lib is enabled");
            this.soundEngine = new CallAction(context);
        } else {
            AppLog.info("CallControl", "onCreateTestCall: eSound lib is enabled");

            try {
                this.soundEngine = new NativeSoundMgr(context, handler, this.createSoundConfig());
            } catch (IOException e) {
                AppLog.error("CallControl", "onCreateTestCall: failed to initialize eSound lib", e);
                WakeLockManager releaseLock = this.wakeLock;
                if (releaseLock != null) {
                    // Undoes the acquire above because no engine was set up.
                    releaseLock.release("CallControl", 0);
                }
                throw e;
            }
        }

        this.soundEngine.setListener(this);
        this.callEngine.setAudioEngine(this.soundEngine);
        this.callEngine.setPlatformType(platformType);
    }

    @Override
    public void onInvited(CallSession callSession) {
        AppLog.info("CallControl", "onInvited. caller=[" + callSession.createTargetContact() + "]");
        this.session = new CallHandle(this, callSession);
        this.session.startRing();
        this.listener.onIncomingCall(this.session);
    }

    /**
     * Teardown order: an active session is stopped first (a failure is only logged), then the bus
     * is stopped, then the session is cleaned up whether or not it was active. After that the
     * sound engine is destroyed and the wake lock from onCreate is released. Requires the sound
     * engine, so onCreate must have run.
     */
    public synchronized void onDestroy() {
        AppLog.info("CallControl", "onDestroy");
        if (this.session != null && this.session.isActiveState()) {
            try {
                this.session.stopSession();
            } catch (IOException e) {
                AppLog.error("CallControl", "failed to stop call handle", e);
            }
        }

        this.busMgr.stop();
        if (this.session != null) {
            this.session.cleanupSession();
        }

        this.soundEngine.destroy();
        WakeLockManager lock = this.wakeLock;
        if (lock != null) {
            lock.release("CallControl", 0);
        }

    }

    @Override
    public void onAudioStateChanged(boolean active) {
        // Forwarded only when a listener is set; otherwise the event is dropped.
        if (this.listener != null) {
            this.listener.onAudioStateChanged(active);
        }

    }

    public void startSound() {
        // Delegates to the engine's background message.
        this.soundEngine.sendBackgroundMessage();
    }

    @Override
    public void onRouteChanged(int route) {
        if (this.listener != null) {
            this.listener.onRouteChanged(route);
        }

    }

    public void stopSound() {
        // Delegates to the engine's foreground message.
        this.soundEngine.sendForegroundMessage();
    }

    @Override
    public void onAccepted(CallSession callSession) {
        // Wraps the accepted session in a new handle for the listener without replacing
        // this.session; the listener must be set.
        AppLog.info("CallControl", "onAccepted. caller=[" + callSession.createTargetContact() + "]");
        CallHandle handle = new CallHandle(this, callSession);
        this.listener.onCallAccepted(handle);
    }

    /**
     * Writes to the "spitz.call" scope; loadBoolConfig and syncBoolConfig both end here.
     */
    public void setConfigBool(int key, boolean value) {
        this.config.setBoolean("spitz.call", key, value);
    }

    @Override
    public boolean isBlocked(String value) {
        // Fixed answer: no value is reported as blocked.
        return false;
    }

    /**
     * Replaces the handle that getCallTransferControl and onDestroy act on.
     */
    public void setSession(CallHandle handle) {
        this.session = handle;
    }

    @Override
    public String normalizeNumber(String number) {
        // Returns the number unchanged.
        return number;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null silences only the
     * null-checked callbacks.
     */
    public void setListener(CallControlListener callListener) {
        this.listener = callListener;
    }

    @Override
    public void onFrameworkNotice(FirmwareUpdateNotice notice) {
        AppLog.info("CallControl", "onFrameworkNotice. notice=[" + notice + "]");
        switch(notice.getType()) {
            case 21:
                this.busConnected = true;
                if (this.listener != null) {
                    this.listener.onFrameworkReady();
                }
                break;
            case 22:
                this.busConnected = false;
                if (this.listener != null) {
                    this.listener.onFrameworkLost();
                }
        }

    }

    /**
     * Integer setter reached by loadIntConfig and syncIntConfig.
     */
    public void setConfigInt(int key, int value) {
        this.config.setInt("spitz.call", key, value);
    }

    @Override
    public void onRejectedInvite(InviteRequest request, SipRequest sipRequest) {
        // Rejected invites are handed, with the application context and this controller, to the
        // resolver from global slot 2.
        AppLog.info("CallControl", "onRejectedInvite. caller=[" + request + "]");
        CallServiceResolver resolver = this.inviteHandler;
        Context appContext = this.context;
        resolver.handleIncomingCall(appContext, this, request, sipRequest);
    }

    public void setMuted(boolean muted) {
        this.soundEngine.setMuted(muted);
    }

    @Override
    public int getInviteStatus(InviteRequest request) {
        // Reports status 0 for every request.
        return 0;
    }

    /**
     * Long setter reached by loadLongConfig.
     */
    public void setConfigLong(int key, long value) {
        this.config.setLong("spitz.call", key, value);
    }

    @Override
    public Object getPlatformValue(String name, int type) {
        // Looks the value up through PlatformServices using the application context.
        return PlatformServices.readValue(this.context, name, type);
    }

    public void setRouting(int route) {
        // Needs the sound engine from onCreate; the route name is logged before the change is
        // applied.
        AppLog.debug("CallControl", "setRouting: route=[" + AudioEngine.AudioRouteNames.getName(route) + "]");
        this.soundEngine.setRouting(route);
    }

    @Override
    public void onRegistrationChanged(BusMessage message) {
    }

    /**
     * String setter reached by loadStringConfig and syncStringConfig.
     */
    public void setConfigString(int key, String value) {
        this.config.setString("spitz.call", key, value);
    }

    @Override
    public boolean isValidKey(String key) {
        // Every key is accepted.
        return true;
    }

    public void setEchoCancel(boolean enabled) {
        this.soundEngine.setEchoCancel(enabled);
    }

    @Override
    public CryptoContext createSecurityContext(byte[] first, byte[] second) {
        // Returns null for any input, so no security context is supplied.
        return null;
    }

    public void resetSound() {
        this.soundEngine.reset();
    }

    @Override
    public boolean isRedirected(String value) {
        // Fixed answer: nothing is reported as redirected.
        return false;
    }

    public void releaseSound() {
        this.soundEngine.release();
    }

    @Override
    public boolean isSupportedFeature(String feature, int type) {
        // Fixed answer: no feature is reported as supported.
        return false;
    }

    @Override
    public void onEvent(DialogStateNotice notice) {
    }

    @Override
    public CallDetails createRequest(String first, String second, String third, boolean flag) {
        // Returns null for every set of arguments.
        return null;
    }

    @Override
    public boolean shouldAcceptInvite(InviteRequest request) {
        // The accept decision is left to the listener, which is called without a null check and so
        // must be set.
        AppLog.info("CallControl", "beforeInvited. caller=[" + request + "]");
        return this.listener.shouldAcceptInvite(request);
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
        // Nothing is scheduled; callers get null instead of a future.
        return null;
    }

    public void stopCallEngine() {
        // Stops only the call engine; the bus and sound engine keep running until onDestroy.
        this.callEngine.stop();
    }

    /**
     * Starts the bus manager only if its master bus is not already connected, so repeated calls do
     * not restart it. busConnected changes only later, through framework notices.
     */
    public synchronized void connectFrameworkBus() {
        AppLog.debug("CallControl", "connectFrameworkBus isBusConnected: " + this.isBusConnected());
        if (!this.isBusConnected()) {
            this.busMgr.start(this.context, this.autoConnect);
        }

    }

    /**
     * The handle is stored on the shared connection before binding, so onServiceConnected can pass
     * it to handleConnectedImsService, which unbinds again. Binding with flag 0 (no
     * BIND_AUTO_CREATE) means Android does not create the service for this binding.
     */
    public void connectImsService(CallHandle handle) {
        AppLog.debug("CallControl", "connectImsService");
        this.imsConnection.setSession(handle);
        this.context.bindService(this.intentFactory.createBeagleIntent(this.context), this.imsConnection, 0);
    }

    /**
     * Called from onServiceConnected. If the service reports a cancellation, the listener gets
     * onCallCanceled with code 487 and reason "PendingCancelDone"; any exception from the binder
     * is logged.
     */
    public void handleConnectedImsService(CallHandle handle) {
        AppLog.debug("CallControl", "connectedImsService: IBeagle=[" + this.imsService + "]");
        if (this.imsService != null) {
            try {
                AppLog.debug("CallControl", "IBeagle: isCanceled=" + this.imsService.isCanceled());
                if (this.imsService.isCanceled()) {
                    this.listener.onCallCanceled(handle, 487, "PendingCancelDone");
                }
            } catch (Exception e) {
                AppLog.error("CallControl", "connectedImsService: ImsService access failed", e);
            }
        }

        // Unbinds whether or not the check succeeded, so each connectImsService leads to a single
        // check.
        this.context.unbindService(this.imsConnection);
    }

    public int getCallState() {
        // Returns the call engine's state as is.
        return this.callEngine.getState();
    }

    /**
     * Package-private variant of makeCall with the same checks. It creates and stores the handle
     * but does not call startCall, so the caller must start the call itself.
     */
    CallHandle makeCallDirect(CallTarget target, boolean video, CallHandle.CallListener callListener) throws AppIoException {
        if (target == null || !target.isSip() && !target.isTel()) {
            throw new IllegalArgumentException("illegal URI. uri=[" + target + "]");
        } else if (!this.busConnected) {
            AppLog.info("CallControl", "makeCall: No bus connection: uri=[" + target + "]");
            throw new AppIoException("No bus connection");
        } else {
            AppLog.info("CallControl", "makeCall: target uri=[" + target + "]");
            InviteRequest request = new InviteRequest((String)null, this.busMgr.getEnablerUri());
            CallSession callSession = this.callEngine.createSession(request, target, video);
            this.session = new CallHandle(this, callSession);
            this.session.setListener(callListener);
            return this.session;
        }
    }

    /**
     * Reads two SipUri values from the config store and lets the resolver build the URI for the
     * number. Any exception, including a failed cast when a stored object is not a SipUri, is
     * logged and yields null.
     */
    public SipUri createUri(String number) {
        try {
            SipUri first = (SipUri)this.config.getObject(327682);
            SipUri second = (SipUri)this.config.getObject(327681);
            return this.inviteHandler.resolvePhoneAccount(number, first, second);
        } catch (Exception e) {
            AppLog.error("CallControl", "Failed to create URI", e);
            return null;
        }
    }

    /**
     * Binder callbacks for connectImsService; they store the service proxy on the outer object and
     * report against the handle set just before binding.
     */
    private class ImsServiceConnection implements ServiceConnection {
        private CallHandle session;

        public void setSession(CallHandle handle) {
            this.session = handle;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AppLog.debug("CallControl", "onServiceConnected: [" + name + "]");
            // The proxy must be stored before handleConnectedImsService runs, because that method
            // reads it from the outer field.
            CallControl.this.imsService = IBeagle.ImsServiceStub.asInterface(binder);
            CallControl.this.handleConnectedImsService(this.session);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.debug("CallControl", "onServiceDisconnected: [" + name + "]");
            // Cleared so a later handleConnectedImsService skips the cancel check when no service
            // is bound.
            CallControl.this.imsService = null;
        }
    }

    /**
     * Base for transfer handling: subclasses implement the do* operations, each returning a
     * boolean, plus the capability checks. The base only stores the listener that subclasses fetch
     * through getListener.
     */
    public abstract static class TransferControl {
        private TransferControl.TransferListener listener;

        protected abstract boolean doAnswer(CallHandle handle, CallReply reply);

        protected abstract boolean doCancel(CallHandle handle);

        protected abstract boolean doComplete(CallHandle handle);

        protected abstract boolean doDecline(CallHandle handle);

        protected abstract boolean doHold(CallHandle handle);

        protected abstract boolean doResume(CallHandle handle, CallReply reply);

        protected abstract boolean doTransfer(CallHandle handle);

        /**
         * Package-private, so only code in app.call can read the state.
         */
        abstract AbstractSessionListener getState();

        protected TransferControl.TransferListener getListener() {
            return this.listener;
        }

        public abstract boolean canCancelTransfer(CallHandle handle);

        public abstract boolean canTransferTo(CallHandle handle);

        public abstract boolean isTransferable();

        /**
         * Replaces any earlier listener; null is stored as given.
         */
        public void setTransferListener(TransferControl.TransferListener transferListener) {
            this.listener = transferListener;
        }

        /**
         * Holds the call, a status and two actions fixed at construction; only the status and
         * actions have getters.
         */
        public static class TransferResult {
            private CallHandle call;
            private TransferControl.TransferStatus status;
            private TransferControl.TransferAction firstAction;
            private TransferControl.TransferAction secondAction;

            public TransferResult(CallHandle call, TransferControl.TransferStatus status, TransferControl.TransferAction firstAction, TransferControl.TransferAction secondAction) {
                this.call = call;
                this.status = status;
                this.firstAction = firstAction;
                this.secondAction = secondAction;
            }

            public TransferControl.TransferStatus getStatus() {
                return this.status;
            }

            public TransferControl.TransferAction getSecondAction() {
                return this.secondAction;
            }

            public TransferControl.TransferAction getFirstAction() {
                return this.firstAction;
            }
        }

        /**
         * Marker type with no members; any implementation can serve.
         */
        public interface TransferAction {
        }

        public interface TransferStatus {
        }

        /**
         * Callbacks for transfer progress: one when a transfer starts and one when it fails,
         * carrying a code and a reason.
         */
        public interface TransferListener {
            void onTransferFailed(TransferControl.TransferResult result, int code, String reason);

            void onTransferStarted(CallHandle handle, TransferControl.TransferStatus status);
        }
    }

    /**
     * Callbacks this controller makes. onAudioStateChanged, onRouteChanged, onFrameworkReady and
     * onFrameworkLost are skipped when no listener is set; onIncomingCall, onCallAccepted,
     * onCallCanceled and shouldAcceptInvite are called without a check.
     */
    public interface CallControlListener {
        void onAudioStateChanged(boolean active);

        void onCallAccepted(CallHandle handle);

        void onCallCanceled(CallHandle handle, int code, String reason);

        void onFrameworkLost();

        void onFrameworkReady();

        void onIncomingCall(CallHandle handle);

        void onRouteChanged(int route);

        boolean shouldAcceptInvite(InviteRequest request);
    }
}
