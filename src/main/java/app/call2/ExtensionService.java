/*
 * Defines a Binder IPC contract with three blocking calls: sendMessage, which returns nothing,
 * setExtensionListener, which hands over a callback binder, and request, which returns a Bundle.
 * ServiceStub is the receiving side: onTransact checks the interface token, unpacks arguments and
 * dispatches to the abstract methods a concrete service implements. asInterface gives callers
 * either that local object or a ServiceProxy that packs the same arguments into a Parcel and calls
 * transact. Both sides must share the descriptor, transaction codes and ServiceParcelHelper's
 * null-marker encoding, or calls are rejected or misread.
 */
package app.call2;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ExtensionService extends IInterface {

    abstract class ServiceStub extends Binder implements ExtensionService {
        /**
         * Interface token that every proxy call writes and onTransact checks; it must match the
         * other process exactly.
         */
        private static final String DESCRIPTOR = "com.garrebex.voip.android.extension.smart.IExtensionService";

        public ServiceStub() {
            attachInterface(ServiceStub.this, ServiceStub.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the stub itself when the binder lives in this process,
         * and otherwise a proxy that marshals each call across processes.
         */
        public static ExtensionService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface(ServiceStub.DESCRIPTOR);
            if (iinterface != null && iinterface instanceof ExtensionService) {
                return (ExtensionService) iinterface;
            }
            return new ServiceStub.ServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {

            Bundle _result;

            // Codes from FIRST_CALL_TRANSACTION up to LAST_CALL_TRANSACTION are user calls and
            // must carry the token; system codes such as INTERFACE_TRANSACTION fall outside this
            // range and skip the check.
            if (code >= 1 && code <= 0xffffff) {
                data.enforceInterface(ServiceStub.DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(ServiceStub.DESCRIPTOR);
                    return true;
                case TRANSACTION_sendMessage:
                    // Arguments are read in the order the proxy wrote them: the int first, then
                    // the null marker and the Bundle.
                    sendMessage(data.readInt(), ServiceParcelHelper.<Bundle>readParcelable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setExtensionListener:
                    setExtensionListener(ExtensionServiceListener.ListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_request:
                    _result = request(data.readInt(), ServiceParcelHelper.<Bundle>readParcelable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    // The result is written after writeNoException because the proxy calls
                    // readException before it reads the Bundle.
                    ServiceParcelHelper.writeParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class ServiceProxy implements ExtensionService {

            private IBinder remote;

            ServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void sendMessage(int what, Bundle data) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                final Parcel data_ = Parcel.obtain();
                final Parcel reply_ = Parcel.obtain();
                try {
                    data_.writeInterfaceToken(ServiceStub.DESCRIPTOR);
                    data_.writeInt(what);
                    ServiceParcelHelper.writeParcelable(data_, data, 0);
                    // Flag 0 makes this a two-way call that waits for the reply; readException
                    // rethrows any exception the service reported.
                    this.remote.transact(TRANSACTION_sendMessage, data_, reply_, 0);
                    reply_.readException();
                } finally {
                    reply_.recycle();
                    data_.recycle();
                }
            }

            @Override
            public void setExtensionListener(ExtensionServiceListener listener) throws RemoteException {
                final Parcel data_ = Parcel.obtain();
                final Parcel reply_ = Parcel.obtain();
                try {
                    data_ .writeInterfaceToken(ServiceStub.DESCRIPTOR);
                    // A null listener arrives as null on the service side, since asInterface
                    // returns null for a null binder.
                    data_.writeStrongInterface(listener);
                    this.remote.transact(TRANSACTION_setExtensionListener, data_, reply_, 0);
                    reply_.readException();
                } finally {
                    reply_.recycle();
                    data_.recycle();
                }
            }

            @Override
            public Bundle request(final int what, Bundle data) throws RemoteException {
                final Parcel data_ = Parcel.obtain();
                final Parcel reply_ = Parcel.obtain();
                Bundle result;
                try {
                    data_.writeInterfaceToken(ServiceStub.DESCRIPTOR);
                    data_.writeInt(what);
                    ServiceParcelHelper.writeParcelable(data_, data, 0);
                    this.remote.transact(TRANSACTION_request, data_, reply_, 0);
                    reply_.readException();
                    // Read only after readException succeeds; a null result travels as marker 0
                    // and comes back as null.
                    result = ServiceParcelHelper.<Bundle>readParcelable(reply_, Bundle.CREATOR);
                } finally {
                    reply_.recycle();
                    data_.recycle();
                }
                return result;
            }
        }
    }

    class ServiceParcelHelper {
        /**
         * Reads the int marker first: 0 yields null and reads nothing more, while any other value
         * builds the object from the bytes that follow.
         */
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            T result = null;
            if (0 != parcel.readInt()) {
                result = creator.createFromParcel(parcel);
            }
            return result;
        }

        /**
         * Writes marker 1 and then the object, or only marker 0 for null, the exact layout
         * readParcelable expects.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T arg, int i) {
            if (null != arg) {
                parcel.writeInt(1);
                arg.writeToParcel(parcel, i);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * These values must match the other process: sendMessage is FIRST_CALL_TRANSACTION,
     * setExtensionListener is +1 and request is +2, whatever order they are declared in.
     */
    int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION);

    int TRANSACTION_request = (IBinder.FIRST_CALL_TRANSACTION + 2);

    int TRANSACTION_setExtensionListener = (IBinder.FIRST_CALL_TRANSACTION + 1);

    void setExtensionListener(ExtensionServiceListener listener) throws RemoteException;

    Bundle request(final int what, final Bundle data) throws RemoteException;

    void sendMessage(int what, Bundle data) throws RemoteException;


}
