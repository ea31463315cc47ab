package com.altaria.android.ims.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the IMS service for the user interface: whether a registration may be
 * retried, is pending, and the registering state.
 */
public interface UserInterface extends IInterface {

    String DESCRIPTOR = "com.altaria.android.ims.core.service.IUserInterface";

    /** Whether a registration retry is ready (the last notice shows the unregistered icon). */
    boolean isEnabled() throws RemoteException;

    /** Whether a registration retry is pending. */
    boolean isSupported() throws RemoteException;

    /** The registering state; asking also broadcasts it again. */
    boolean isActive() throws RemoteException;

    /** Service side. Codes 1 to 3 are isEnabled, isSupported and isActive. */
    abstract class Stub extends Binder implements UserInterface {

        static final int TRANSACTION_isEnabled = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isSupported = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isActive = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a proxy; null for a null binder. */
        public static UserInterface asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof UserInterface) {
                return (UserInterface) local;
            }
            return new Proxy(binder);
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
            final boolean result;
            switch (code) {
            case TRANSACTION_isEnabled:
                data.enforceInterface(DESCRIPTOR);
                result = isEnabled();
                break;
            case TRANSACTION_isSupported:
                data.enforceInterface(DESCRIPTOR);
                result = isSupported();
                break;
            case TRANSACTION_isActive:
                data.enforceInterface(DESCRIPTOR);
                result = isActive();
                break;
            default:
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        /** Client side for a service in another process. */
        private static class Proxy implements UserInterface {

            private final IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            private boolean call(final int code) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                return call(TRANSACTION_isEnabled);
            }

            @Override
            public boolean isSupported() throws RemoteException {
                return call(TRANSACTION_isSupported);
            }

            @Override
            public boolean isActive() throws RemoteException {
                return call(TRANSACTION_isActive);
            }
        }
    }
}
