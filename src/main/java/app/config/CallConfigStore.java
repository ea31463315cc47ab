package app.config;

import android.content.Context;

import app.media.CallEngine;
import app.media.ConfigKeys;
import bus.BusListener;
import bus.EnablerBus;
import bus.EnablerCallback;
import framework.ConfigProvider;
import framework.Enabler;
import framework.FirmwareUpdateNotice;
import framework.Notice;
import logging.AppLog;
import platform.PlatformServices;
import sip.SipMessage;

/**
 * The call enabler's settings ("spitz.call", loaded by CallControl) and its way to the framework:
 * other enablers' and the framework's values are read live from the bus, and the bus callback
 * hands SIP messages to the CallEngine and framework events to the listener (CallControl).
 */
public class CallConfigStore extends ConfigProvider implements ConfigKeys {

    private static final String TAG = "CallConfigStore";
    private static final String ENABLER_ID = "spitz.call";

    private final BusListener listener;
    private final EnablerBus bus;
    private final Context context;
    private final EnablerCallback busCallback = new BusCallback();
    private volatile CallEngine engine;
    private volatile boolean connected;

    public CallConfigStore(BusListener listener, EnablerBus bus, Context context) {
        this.listener = listener;
        this.bus = bus;
        this.context = context;
    }

    /**
     * A "spitz.call" value nobody set, from the settings store: in platform mode (PlatformCheck)
     * CallControl loads none of them.
     */
    @Override
    protected Object loadValue(String enablerId, int key) {
        return ENABLER_ID.equals(enablerId) ? PlatformServices.getSetting(context, enablerId, key) : null;
    }

    public EnablerBus getBus() {
        return bus;
    }

    public EnablerCallback getBusCallback() {
        return busCallback;
    }

    /** The engine that takes this enabler's SIP messages. */
    public void setEngine(CallEngine engine) {
        this.engine = engine;
    }

    /** 1 while the bus to the framework is connected, else 0. */
    @Override
    public int getState() {
        return connected ? 1 : 0;
    }

    /** Values of other enablers and of the framework come from the bus each time. */
    @Override
    public Object getValue(String enablerId, int key) {
        if (ENABLER_ID.equals(enablerId)) {
            return super.getValue(enablerId, key);
        }
        return readBus(key);
    }

    @Override
    public Object getProperty(int key) {
        return readBus(key);
    }

    /** A framework value by its type (the key's second byte), null when the bus cannot give it. */
    private Object readBus(int key) {
        try {
            switch ((key >>> 16) & 0xf) {
            case 1:
                return bus.getIntInfo(key);
            case 2:
                return bus.getBoolInfo(key);
            case 3:
                return bus.getStringInfo(key);
            case 4:
                return bus.getAddressInfo(key);
            case 5:
                return bus.getUriInfo(key);
            default:
                return bus.getObjectInfo(key);
            }
        } catch (Exception e) {
            AppLog.debug(TAG, "no framework value. key=[" + key + "]: " + e.getMessage());
            return null;
        }
    }

    /** A "spitz.call" int setting. */
    @Override
    public int getInt(int key) {
        return getInt(ENABLER_ID, key);
    }

    /**
     * An int property of the framework over the bus (65537 spec mode, 65539 registration state,
     * 65540 connection state), -1 when the bus cannot give it.
     */
    public int readInt(int key) {
        Object v = readBus(key);
        return v instanceof Integer ? (Integer) v : -1;
    }

    @Override
    public boolean getBoolean(int key) {
        return getBoolean(ENABLER_ID, key);
    }

    @Override
    public String getString(int key) {
        Object v = getValue(ENABLER_ID, key);
        return v == null ? null : v.toString();
    }

    /** A framework value, such as the public user identity (327681). */
    public Object getObject(int key) {
        return readBus(key);
    }

    public void sendNotice(Notice notice) {
        bus.sendNotice(notice);
    }

    /**
     * What the bus calls on the call enabler.
     */
    private class BusCallback implements EnablerCallback {

        @Override
        public void receiveSipMessage(SipMessage message) {
            CallEngine e = engine;
            if (e == null) {
                AppLog.warn(TAG, "no engine for message: " + message);
                return;
            }
            e.receive(message);
        }

        @Override
        public int getEnablerState(String enablerId) {
            CallEngine e = engine;
            return e != null && e.isRunning() ? 1 : 0;
        }

        @Override
        public Enabler getEnablerInfo(String enablerId) {
            CallEngine e = engine;
            if (e != null) {
                return e.getEnabler();
            }
            return new Enabler(enablerId);
        }

        @Override
        public void onConnectionChanged(boolean isConnected) {
            connected = isConnected;
            listener.onFrameworkNotice(new FirmwareUpdateNotice(isConnected ? FirmwareUpdateNotice.EventType.BUS_CONNECTED
                    : FirmwareUpdateNotice.EventType.BUS_DISCONNECTED, null));
        }

        @Override
        public void receiveNotice(Notice notice) {
            if (notice instanceof FirmwareUpdateNotice) {
                listener.onFrameworkNotice((FirmwareUpdateNotice) notice);
            } else {
                AppLog.debug(TAG, "notice not for the call enabler: " + notice);
            }
        }
    }
}
