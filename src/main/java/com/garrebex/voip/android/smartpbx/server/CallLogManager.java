/*
 * Defines a Binder interface for controlling a call-log service: start, stop, registering and
 * unregistering WpbCallLogListener callbacks, and clearing the log. Stub is the service-side base
 * that unpacks incoming transactions and calls the abstract methods. Proxy is the client side that
 * packs each call into a Parcel and sends it to the remote binder. asInterface chooses between
 * them, and both sides depend on the same descriptor and transaction codes, so changing one side
 * alone breaks calls. clearCallLog is one-way: the caller does not wait and gets no reply or
 * exception.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 通話履歴マネージャー
 *
 */
public interface CallLogManager extends IInterface {

    void start() throws RemoteException;
    
    void stop() throws RemoteException;
    
    /**
     * Listenerの登録。
     * 
     * @param callback リスナー
     */
    void registerCallback(final WpbCallLogListener callback) throws RemoteException;

    /**
     * Listenerの登録解除。
     * 
     * @param callback リスナー
     */
    void unregisterCallback(final WpbCallLogListener callback) throws RemoteException;
    
    /**
     * 通話履歴をクリアする。
     */
    void clearCallLog() throws RemoteException;

    /**
     * 自身のサブクラース。
     * 
     * リモートスタブ。
     */
    abstract static class Stub extends Binder implements CallLogManager {

        /**
         * コンストラクタ。
         */
        public Stub() {
            super();
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // same-process callers get the object itself instead of a Proxy.
            this.attachInterface(this, descriptor);
        }

        /**
         * IInterfaceのキャストを行う。
         * 
         * @param obj
         *            IBinder
         * @return CallLogManager
         */
        public static CallLogManager asInterface(final IBinder obj) {
            // A null binder gives null rather than a Proxy.
            if (obj == null) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(descriptor);
            // When the binder lives in this process the local implementation is returned;
            // otherwise every call goes through a Proxy and a transaction.
            if (iface != null && iface instanceof CallLogManager) {
                return (CallLogManager) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // 呼び出し用トランザクションではインターフェースを検証する。
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the Binder framework's descriptor query.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_start: {
                    this.start();
                    // writeNoException marks success so the Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // The callback arrives as a binder and is wrapped by the listener's own
                    // asInterface.
                    final WpbCallLogListener callback = WpbCallLogListener.Stub.asInterface(data
                            .readStrongBinder());
                    this.registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    final WpbCallLogListener callback = WpbCallLogListener.Stub.asInterface(data
                            .readStrongBinder());
                    this.unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearCallLog: {
                    // No reply is written because the Proxy sends this call one-way with no reply
                    // parcel.
                    this.clearCallLog();
                    return true;
                }
            }
            // Unrecognised codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * プロクシdescriptor。
         */
        private static final String descriptor =
                "com.garrebex.voip.android.smartpbx.wpb.IWpbCallLogManager";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION: start 0, stop 1, unregisterCallback 2,
         * registerCallback 3, clearCallLog 4. Stub and Proxy both use these constants, so dispatch
         * follows each constant's value, not the order of declaration.
         */
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
        
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        
        static final int TRANSACTION_clearCallLog = (IBinder.FIRST_CALL_TRANSACTION + 4);

        /**
         * プロクシクラース。
         * 
         * リモートプロクシ。
         */
        private static class Proxy implements CallLogManager {

            /**
             * リモートバインダ。
             */
            private IBinder remote;

            /**
             * コンストラクタ。
             * 
             * @param remote
             *            リモートバインダ
             */
            Proxy(final IBinder remote) {
                // The service's binder, which every method sends its transaction to.
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void start() throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, reply first, even
                // when transact or readException throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(descriptor);
                    remote.transact(TRANSACTION_start, data, reply, 0);
                    // readException rethrows any exception recorded in the reply by the service
                    // side.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(descriptor);
                    remote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(WpbCallLogListener callback)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(descriptor);
                    // The callback's binder is written so the service can call it back across
                    // processes.
                    data.writeStrongInterface(callback);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(WpbCallLogListener callback)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(descriptor);
                    data.writeStrongInterface(callback);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

			@Override
			public void clearCallLog() throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(descriptor);
                    // FLAG_ONEWAY makes transact return without waiting, so no reply parcel is
                    // obtained and exceptions in the service never reach the caller.
                    remote.transact(TRANSACTION_clearCallLog, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
			}
        }
    }
}
