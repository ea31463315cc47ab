/*
 * Runs the enabler side of the bus. It binds to the master service and connects over MasterBus
 * once bound. It serves the master's SlaveBus calls by delegating to an EnablerCallback. It also
 * offers SlaveBusImpl as the EnablerBus through which enabler code queries info, sends SIP
 * messages and broadcasts notices. The expected order is constructor, setCallback, start, use,
 * then stop. The ServiceConnection and stop set or clear masterBus, and each query and
 * sendSipMessage fails with AppIoException while it is null. Notices arrive through
 * SlaveBroadcastReceiver, either registered dynamically or, on SDK 34 and above, reached through
 * ImsEventReceiverForUI.
 */
package com.altaria.android.ims.framework.slave;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.core.content.ContextCompat;

import bus.EnablerBus;
import bus.EnablerCallback;

import app.callback.AppIoException;

import com.altaria.android.ims.framework.bus.ParcelableEnablerInfo;
import com.altaria.android.ims.framework.bus.ParcelableMessage;
import com.altaria.android.ims.framework.master.ImsEventReceiverForService;
import com.altaria.android.ims.framework.master.MasterBus;

import app.enabler.EnablerActions;
import app.enabler.NoticeUtils;

import java.net.InetAddress;

import app.log2.Logger;

import framework.Notice;

import constants.ActionConstants;
import locator.ServiceLocator;

import sip.SipMessage;

import app.uri.CallTarget;

/**
 * Enabler側におかれるiSlaveBusのIPC呼び出しを受けるクラス <br>
 * <br>
 * {@link EnablerActions}を実装<br>
 * {@link MasterBus}を保持し、iSlaveBusのコールバックを提供する<br>
 * <br>
 * Enabler側で本クラスのインスタンスを生成して利用する
 */
public class SlaveBusMgr implements EnablerActions {

    private static final String TAG = "SlaveBusMgr";
    /**
     * このEnablerのid
     */
    private String enablerId;

    /*
     * MasterBusを保持
     */
    private MasterBus masterBus;

    /** 実装したSlaveBusインターフェース */
    private SlaveBus slaveBus = new SlaveBus.SlaveBusStub(){

        // Runs on a Binder thread of this process when the master delivers a message. The message
        // type is checked only for logging, and every type, including unexpected ones, continues
        // to the callback.
        @Override
        public void receiveSipMessage(final ParcelableMessage message) {

            Logger.info(TAG, "ISlaveBus.sendSipMessage: receive message from master");
            int messageType = message.getType();

            switch (messageType) {
                case 1:
                    break;
                default:
                    Logger.warn(TAG, "ISlaveBus.sendSipMessage: illegal message type. type=[" + messageType + "]");
                    break;
            }

            try {
                final SipMessage msg = message.getSipMessage();
                // answers and requests made from this message go back through this bus
                msg.setSender(new SipMessage.Sender() {
                    @Override
                    public void send(SipMessage out) throws java.io.IOException {
                        busImpl.sendSipMessage(out);
                    }
                });
                // Delivery happens after the sender is attached, so any reply the callback sends
                // synchronously already has a route back to the master.
                callback.receiveSipMessage(msg);
            } catch (RuntimeException e) {
                Logger.warnException(TAG, "ISlaveBus.sendSipMessage: got runtime exception", e);
                // Rethrown after logging, so the exception propagates out of onTransact instead of
                // a normal reply being written.
                throw e;
            }

        }

        /**
         * 与えられたEnablerIDより状態を参照する
         *
         * @param enablerId state取得に利用するEnablerID
         */
        @Override
        public int getEnablerState(String enablerId) {
            try {
                // The enablerId comes from the caller and may differ from this manager's own id;
                // the callback decides the answer.
                return callback.getEnablerState(enablerId);
            } catch (RuntimeException e) {
                Logger.warnException(TAG, "ISlaveBus.getEnablerState: got runtime exception", e);
                throw e;
            }
        }
    };

    /** EnablerBusの実装クラス インスタンスを保持しておき、プロパティとして利用 */
    private EnablerBus busImpl;

    /**
     * Must be set with setCallback before start. setMasterBus, receiveSipMessage, getEnablerState
     * and the notice receiver all use it without a null check.
     */
    private EnablerCallback callback;

    private Context context;

    /**
     * Created in the constructor. Its callbacks drive setMasterBus, and stop passes the same
     * instance to unbindService.
     */
    private ServiceConnection serviceConnection;

    /**
     * ブロードキャストを受けるレシーバ NoticeUtils.NOTICE_ACTION を受ける
     * <p>
     * 本レシーバは、Manifest.xml上ではなく、コード上で動的に登録する
     */
    private SlaveBroadcastReceiver broadcastReceiver;

    private ActionConstants intentHelper;

    /**
     * コンストラクタ
     *
     * @param enablerId このEnablerのid
     */
    public SlaveBusMgr(String enablerId) {
        this.enablerId = enablerId;
        // Both callbacks run on the main thread of this process and route through setMasterBus,
        // which holds this object's lock.
        serviceConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.info(TAG, "onServiceConnected");
                setMasterBus(MasterBus.MasterBusStub.asInterface(service));
            }

            public void onServiceDisconnected(ComponentName name) {
                Logger.info(TAG, "onServiceDisconnected");
                setMasterBus(null);
            }
        };
        this.busImpl = new SlaveBusImpl();
        this.broadcastReceiver = new SlaveBroadcastReceiver();

        // Looked up once here. start and stop use it without a null check.
        this.intentHelper = (ActionConstants) ServiceLocator.getService(10);
    }

    /**
     * EnablerのURIを取得する
     *
     * @return EnablerのURIを返す
     */
    public CallTarget getEnablerUri() throws AppIoException {
        // Fails with AppIoException when the master is not connected or the remote call fails; the
        // key is passed through unchanged.
        return busImpl.getUriInfo(327681);
    }

    /**
     * ブロードキャストリシーバーを取得する
     *
     * @return {@link android.content.BroadcastReceiver} のインスタンスを返す
     */
    public SlaveBroadcastReceiver getBroadcastReceiver() {
        return this.broadcastReceiver;
    }

    public EnablerBus getBusImpl() {
        return busImpl;
    }

    /**
     * MasterBusとの接続状態を取得する
     *
     * @return コネクションが正しい場合はtrue
     */
    public synchronized boolean isMasterBusConnected() {
        // True from a successful connect until stop, a failed connect or a service disconnect.
        return masterBus != null;
    }

    /**
     * MasterBusのセッター<br>
     * コネクションを生成/コネクションを断するために利用うる
     *
     * @param masterBus IMasterBusのインスタンス
     */
    private synchronized void setMasterBus(MasterBus masterBus) {

        // Assigned before connect is attempted and cleared again if connect fails below. In that
        // case onConnectionChanged(true) is not called.
        this.masterBus = masterBus;
        Logger.info(TAG, "setIMasterBus: imaster=[" + masterBus + "]");
        if (masterBus != null) {
            try {
                // connect hands over this manager's SlaveBus stub so the master can call
                // receiveSipMessage and getEnablerState back on it.
                masterBus.connect(enablerId, new ParcelableEnablerInfo(callback.getEnablerInfo(enablerId)), slaveBus);
                callback.onConnectionChanged(true);
            } catch (RemoteException e) {
                Logger.error(TAG, "failed to connect bus", e);
                this.masterBus = null;
            }
        } else {
            // Reached from onServiceDisconnected. stop clears masterBus directly and does not come
            // through here.
            callback.onConnectionChanged(false);
        }
    }

    /**
     * Setter of callback
     *
     * @param callback {@link EnablerCallback}のインスタンスを設定する
     */
    public void setCallback(EnablerCallback callback) {
        this.callback = callback;
    }

    /**
     * SlaveBusを開始する <br>
     * MasterBusのサービスにバインドし、ブロードキャストレシーバを登録する
     *
     * @param ctx バインドとレシーバ登録に利用するContext
     * @param autoCreate trueならBIND_AUTO_CREATEを指定してバインドする
     */
    public synchronized void start(Context ctx, boolean autoCreate) {

        // Kept for stop and sendNotice, so start must run before either of them.
        this.context = ctx;

        Logger.info(TAG, "start: bind service (master bus)");

        Intent intent = intentHelper.getMasterBusIntent(ctx);
        // The same id is later sent in connect and in every outbound call to the master.
        intent.putExtra("enablerId", enablerId);

        // With BIND_AUTO_CREATE the system creates the master service if needed. With 0, the
        // connection only completes once the service is running by other means.
        if (autoCreate) {
            ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            ctx.bindService(intent, serviceConnection, 0);
        }

        if (Build.VERSION.SDK_INT >= 34) { // Build.VERSION_CODES.UPSIDE_DOWN_CAKE=34

            Logger.info(TAG, "start: register broadcast receiver OS >= 14");
            // Instead of registering a dynamic receiver, the manager is published as notice
            // target. ImsEventReceiverForUI then forwards NOTICE_ACTION broadcasts to this
            // manager's SlaveBroadcastReceiver.
            intentHelper.setNoticeTarget(this);

        } else {
            Logger.info(TAG, "start: register broadcast receiver");
            // RECEIVER_NOT_EXPORTED keeps the receiver from getting broadcasts sent by other apps.
            ContextCompat.registerReceiver(
                    ctx,
                    broadcastReceiver,
                    new IntentFilter(NoticeUtils.NOTICE_ACTION),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /** バスを終了する */
    public synchronized void stop() {

        // Mirrors the branch in start. unregisterReceiver throws if the receiver is not
        // registered, so that failure is logged and ignored.
        if (Build.VERSION.SDK_INT >= 34) { // Build.VERSION_CODES.UPSIDE_DOWN_CAKE=34

            Logger.info(TAG, "stop: unregister broadcast receiver OS >= 14");
            intentHelper.setNoticeTarget(null);

        } else {
            try {
                Logger.info(TAG, "stop: unregister broadcast receiver");
                context.unregisterReceiver(broadcastReceiver);

            } catch (Exception e) {
                Logger.warnException(TAG, "failed to unregister broadcast receiver. ignore", e);
            }
        }

        // Disconnect is attempted before unbinding, while the binder is still usable. masterBus is
        // cleared either way, so later SlaveBusImpl calls fail fast with AppIoException.
        if (masterBus != null) {
            try {
                masterBus.disconnect(enablerId);
                masterBus = null;

            } catch (RemoteException e) {
                Logger.error(TAG, "failed to disconnect bus", e);
                masterBus = null;
            }
        }
        try {
            Logger.info(TAG, "stop: unbind service (master bus)");
            // Unbinding does not trigger onServiceDisconnected, so stop never calls
            // onConnectionChanged(false).
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            Logger.warnException(TAG, "failed to unbind service (master bus). ignore", e);
        }
    }

    /**
     * EnablerBusの内部実装クラス
     */
    class SlaveBusImpl implements EnablerBus {

        @Override
        public String getStringInfo(int key) throws AppIoException {
            try {
                // The queries share this shape: a null masterBus and a RemoteException both
                // surface as AppIoException, so callers handle a single checked exception type.
                if (masterBus != null) {
                    return masterBus.getStringInfo(key);

                } else {
                    throw new AppIoException("getStringInfo error: no master framework");
                }

            } catch (RemoteException e) {
                Logger.warnException(TAG, "SlaveBusImpl.getStringInfo", e);
                throw new AppIoException("getStringInfo error");
            }
        }

        @Override
        public boolean getBoolInfo(int key) throws AppIoException {
            try {
                if (masterBus != null) {
                    return masterBus.getBoolInfo(key);
                } else {
                    throw new AppIoException("getBoolInfo error: no master framework");
                }

            } catch (RemoteException e) {
                Logger.warnException(TAG, "SlaveBusImpl.getBoolInfo", e);
                throw new AppIoException("getBoolInfo error");
            }
        }

        @Override
        public CallTarget getUriInfo(int key) throws AppIoException {
            try {
                if (masterBus != null) {
                    return masterBus.getUriInfo(key).getUri();
                } else {
                    throw new AppIoException("getUriInfo error: no master framework");
                }

            } catch (RemoteException e) {
                Logger.warnException(TAG, "SlaveBusImpl.getUriInfo", e);
                throw new AppIoException("getUriInfo error");
            }
        }

        @Override
        public int getIntInfo(int key) {
            try {
                try {
                    int value = 0;

                    if (masterBus != null) {
                        value = masterBus.getIntInfo(key);

                    } else {
                        throw new AppIoException("getIntInfo error: no master framework");
                    }

                    return value;

                } catch (RemoteException e) {
                    Logger.warnException(TAG, "SlaveBusImpl.getIntInfo", e);
                    throw new AppIoException("getIntInfo error");
                }
            } catch (Throwable thrown) {
                // throws宣言のないメソッドから検査例外をそのまま投げる
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public InetAddress getAddressInfo(int key) throws AppIoException {
            try {
                if (masterBus != null) {
                    return masterBus.getAddressInfo(key).getAddress();

                } else {
                    throw new AppIoException("getAddressInfo error: no master framework");
                }

            } catch (RemoteException e) {
                Logger.warnException(TAG, "SlaveBusImpl.getAddressInfo", e);
                throw new AppIoException("getAddressInfo error");
            }
        }

        @Override
        public Object getObjectInfo(int key) throws AppIoException {
            try {
                if (masterBus != null) {
                    return masterBus.getObjectInfo(key);
                } else {
                    throw new AppIoException("getObjectInfo error: no master framework");
                }

            } catch (RemoteException e) {
                Logger.warnException(TAG, "SlaveBusImpl.getObjectInfo", e);
                throw new AppIoException("getObjectInfo error");
            }
        }

        /**
         * To send notice via broadcast for callback
         *
         * @param notice 送信する通知
         */
        @Override
        public void sendNotice(Notice notice) {

            Intent intent = NoticeUtils.toIntent(notice);

            // On SDK 34 and above the intent is made explicit, addressed to
            // ImsEventReceiverForService, rather than matched by action alone.
            if (Build.VERSION.SDK_INT >= 34) { // Build.VERSION_CODES.UPSIDE_DOWN_CAKE=34
                // Android 14
                intent.setClass(context, ImsEventReceiverForService.class);
            }
            
            context.sendBroadcast(intent);
        }

        /**
         * To send a SIP message
         *
         * @param message 送信するSIPメッセージ
         */
        @Override
        public void sendSipMessage(SipMessage message) throws AppIoException {

            Logger.info(TAG, "SlaveBusImpl.sendSipMessage: [" + enablerId +"]->[master]: msg=[" + message + "]");

            try {
                // Reads the field once, so the null check and the call use the same reference even
                // if setMasterBus or stop clears it in between.
                MasterBus bus = masterBus;
                if (bus != null) {
                    // Wrapped so the message can be written into the transaction Parcel.
                    ParcelableMessage parcelableMessage = new ParcelableMessage(message);

                    bus.sendSipMessage(enablerId, parcelableMessage);
                } else {
                    throw new AppIoException("sendSipMessage error: no master framework");
                }

            } catch (RemoteException e) {
                Logger.warnException(TAG, "SlaveBusImpl.sendSipMessage", e);
                throw new AppIoException("sendSipMessage error");
            }
        }

        /**
         * T is inferred as RuntimeException at the call site and erasure makes the cast unchecked,
         * so any Throwable, checked or not, leaves unchanged. The method never returns; its
         * RuntimeException return type only lets callers write throw sneakyThrow(...).
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }

    /**
     * レシーバを合成して、動的に登録する
     */
    public class SlaveBroadcastReceiver extends BroadcastReceiver {

        /**
         * Handles NOTICE_ACTION whether start registered this receiver dynamically or
         * ImsEventReceiverForUI invoked it on SDK 34 and above; other actions are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (NoticeUtils.NOTICE_ACTION.equals(action)) {
                final Notice notice = NoticeUtils.fromIntent(intent);
                Logger.info(TAG, "onReceive: action=[" + intent.getAction() + "], notice=[" + notice + "]");
                // The callback runs on a new thread for each notice, so onReceive returns at once.
                // Because each notice has its own thread, two notices are not guaranteed to reach
                // the callback in arrival order.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callback.receiveNotice(notice);
                    }
                }).start();
            }
        }
    }

}
