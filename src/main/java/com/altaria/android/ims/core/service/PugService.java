/*
 * Defines a binder interface of six calls plus a listener hook that stays in this process.
 * Stub.asInterface returns the local object in the same process and a Proxy otherwise. The Proxy
 * sends each call through one helper as transaction FIRST_CALL_TRANSACTION plus an index from 0 to
 * 5, and Stub.onTransact maps that offset back to the method. Every reply, including the one for
 * disconnect, carries a no-exception header followed by an int.
 */
package com.altaria.android.ims.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the log recorder in the IMS service ("IPugService"): start, stop, pause and
 * resume recording and ask its state. The listener is told of state changes in this process.
 */
public interface PugService extends IInterface {

    /**
     * The Stub attaches this string, the Proxy writes it as the token and enforceInterface checks
     * it, so all three must stay equal.
     */
    String DESCRIPTOR = "com.altaria.android.ims.core.service.IPugService";

    /** Told whether recording runs after each change. */
    interface PugServiceListener {
        void onStateChanged(boolean recording);
    }

    /**
     * Has no transaction code, so a call through the Proxy never reaches the service.
     */
    void setListener(PugServiceListener listener);

    /** Resumes a paused recording. */
    boolean isStarted() throws RemoteException;

    /** Pauses the recording. */
    boolean isBound() throws RemoteException;

    /** Whether storage for the records is there. */
    boolean isReady() throws RemoteException;

    /** Whether a recording runs. */
    boolean isRunning() throws RemoteException;

    /** Starts recording. */
    boolean isConnected() throws RemoteException;

    /** Stops recording. */
    void disconnect() throws RemoteException;

    /** Service side; codes 1 to 6 follow the order of the methods above. */
    abstract class Stub extends Binder implements PugService {

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object in
            // asInterface.
            attachInterface(this, DESCRIPTOR);
        }

        public static PugService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A null local interface fails instanceof, so a remote binder gets a new Proxy on each
            // call.
            return local instanceof PugService ? (PugService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only six user codes are served; any other code, including system ones, goes to
            // Binder's default handling before any token check.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 5) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            boolean result = false;
            // The offset is taken from the first user code: for example, FIRST_CALL_TRANSACTION +
            // 3 gives case 3, isRunning, which matches Proxy.call(3).
            switch (code - FIRST_CALL_TRANSACTION) {
            case 0: result = isStarted(); break;
            case 1: result = isBound(); break;
            case 2: result = isReady(); break;
            case 3: result = isRunning(); break;
            case 4: result = isConnected(); break;
            // Only offset 5 reaches this branch after the range check; result stays false, so the
            // reply still holds an int 0, which Proxy.call reads and disconnect discards.
            default: disconnect(); break;
            }
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        private static class Proxy implements PugService {

            private final IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * index is the same offset the Stub switches on; flags 0 makes the call synchronous,
             * so it blocks until the reply arrives.
             */
            private boolean call(final int index) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    // Rethrows an exception the service wrote, so the int is read only from a
                    // normal reply.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setListener(final PugServiceListener listener) {
                // a listener is not carried across processes
            }

            @Override
            public boolean isStarted() throws RemoteException {
                return call(0);
            }

            @Override
            public boolean isBound() throws RemoteException {
                return call(1);
            }

            @Override
            public boolean isReady() throws RemoteException {
                return call(2);
            }

            @Override
            public boolean isRunning() throws RemoteException {
                return call(3);
            }

            @Override
            public boolean isConnected() throws RemoteException {
                return call(4);
            }

            @Override
            public void disconnect() throws RemoteException {
                call(5);
            }
        }
    }
}
