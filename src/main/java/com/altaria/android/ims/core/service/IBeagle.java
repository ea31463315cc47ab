/*
 * Defines a Binder interface for talking to the IMS service, with a hand-written stub and proxy.
 * asInterface returns the local object within the same process and wraps any other binder in the
 * proxy. The proxy sends only query (code 1) and isRunning (code 7), while the stub's onTransact
 * maps codes 1 to 7 onto the implementation's methods. Both sides rely on the same descriptor
 * string as the interface token.
 */
package com.altaria.android.ims.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IMSサービスと通信するためのパブリックIFを提供するクラス。スケルトンもここ内に存在。
 */
public interface IBeagle extends IInterface {
    /**
     * Subclasses supply the methods; the constructor registers this object under the descriptor so
     * asInterface finds it locally.
     */
    abstract class ImsServiceStub extends Binder implements IBeagle {
        private static class ImsServiceProxy implements IBeagle {
            private IBinder remote;

            ImsServiceProxy(IBinder binder) {
                remote = binder;
            }

            /**
             * Writes the token and action, waits for the reply, and lets readException rethrow any
             * remote failure before reading the int result; both parcels are recycled in every
             * case.
             */
            @Override
            public int query(String action) throws RemoteException {
                int code = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.altaria.android.ims.core.service.IBeagle");
                    data.writeString(action);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    code = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return code;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isRunning() throws RemoteException {
                // The reply int is decoded so that any non-zero value means true, matching the 1
                // or 0 the stub writes.
                boolean runs = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.altaria.android.ims.core.service.IBeagle");
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                    runs = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return runs;
            }

            // The following calls are not forwarded over the binder.
            @Override
            public void refresh() {
            }

            @Override
            public void stop() {
            }

            @Override
            public void reset() {
            }

            @Override
            public void start() {
            }

            @Override
            public void restart() {
            }
        }

        public ImsServiceStub() {
            attachInterface(this, "com.altaria.android.ims.core.service.IBeagle");
        }

        /**
         * A null binder gives null. A local object with the same descriptor is returned directly,
         * avoiding parceling; anything else is wrapped in a new proxy.
         */
        public static IBeagle asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface("com.altaria.android.ims.core.service.IBeagle");
            if (iface != null && iface instanceof IBeagle) {
                return (IBeagle) iface;
            }
            return new ImsServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)throws RemoteException {
            // Only user call codes are checked for the token, so system transactions such as
            // INTERFACE_TRANSACTION pass through unchecked.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.altaria.android.ims.core.service.IBeagle");
            }
            switch (code) {
                // Reads the action string and replies with the int from query.
                case 1: {
                    String action = data.readString();
                    int value = query(action);
                    reply.writeNoException();
                    reply.writeInt(value);
                    return true;
                }
                // Codes 2 to 6 call the matching void method and reply with no payload.
                case 2: {
                    refresh();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    stop();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    reset();
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    start();
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    restart();
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    boolean runs = isRunning();
                    reply.writeNoException();
                    reply.writeInt(runs ? 1 : 0);
                    return true;
                }
                // Answers a descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.altaria.android.ims.core.service.IBeagle");
                    return true;
            }
            // Unknown codes fall back to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    int query(String name) throws RemoteException;

    void refresh();

    void stop();

    void reset();

    void start();

    void restart();

    boolean isRunning() throws RemoteException;

    /** Whether the incoming call was canceled before the call service took it (read through isRunning). */
    default boolean isCanceled() throws RemoteException {
        // On a proxy this sends the same code 7 transaction as isRunning, so both return the same
        // answer.
        return isRunning();
    }
}
