/*
 * Defines the callback contract the service uses to reach back into a client: onMessage, which
 * returns nothing, and onRequest, which returns a Bundle. ListenerStub is implemented in the
 * client and unpacks incoming transactions; ListenerProxy is what the service side gets from
 * asInterface, and it packs each call into a Parcel. Its layout mirrors ExtensionService, so the
 * descriptor, codes and null-marker encoding must match on both ends.
 */
package app.call2;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ExtensionServiceListener extends IInterface {

    abstract class ListenerStub extends Binder implements ExtensionServiceListener {
        private static final String DESCRIPTOR = "com.garrebex.voip.android.extension.smart.IExtensionServiceListener";
        /**
         * onMessage uses FIRST_CALL_TRANSACTION and onRequest the next code; the remote side must
         * use the same values.
         */
        static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onRequest = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public ListenerStub() {
            attachInterface(ListenerStub.this, ListenerStub.DESCRIPTOR);
        }

        /**
         * A null binder yields null, which is how a cleared listener reaches ExtensionService's
         * onTransact; a binder from the same process returns the stub itself.
         */
        public static ExtensionServiceListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface(ListenerStub.DESCRIPTOR);
            if (iinterface != null && iinterface instanceof ExtensionServiceListener) {
                return (ExtensionServiceListener) iinterface;
            }
            return new ListenerStub.ListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            Bundle _result;

            // Only user transaction codes carry the interface token, so only they are checked;
            // INTERFACE_TRANSACTION is answered with the descriptor.
            if (code >= 1 && code <= 0xffffff) {
                data.enforceInterface(ListenerStub.DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(ListenerStub.DESCRIPTOR);
                    return true;
                case TRANSACTION_onRequest:
                    // Reads the int, then the marker and the Bundle, in the order ListenerProxy
                    // writes them.
                    _result = onRequest(data.readInt(), ListenerParcelHelper.<Bundle>readParcelable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    // The result follows writeNoException because the proxy reads the exception
                    // header first.
                    ListenerParcelHelper.writeParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_onMessage:
                    onMessage(data.readInt(), ListenerParcelHelper.<Bundle>readParcelable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class ListenerProxy implements ExtensionServiceListener {

            private IBinder remote;

            ListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onMessage(final int what, Bundle data) throws RemoteException {
                // Pooled parcels are recycled in finally whether or not the remote call throws.
                final Parcel data_ = Parcel.obtain();
                final Parcel reply_ = Parcel.obtain();
                try {
                    data_.writeInterfaceToken(ListenerStub.DESCRIPTOR);
                    data_.writeInt(what);
                    ListenerParcelHelper.writeParcelable(data_, data, 0);
                    // Waits until the client's onMessage returns, since flag 0 is not one-way;
                    // readException rethrows an exception the client reported.
                    this.remote.transact(TRANSACTION_onMessage, data_, reply_, 0);
                    reply_.readException();
                } finally {
                    reply_.recycle();
                    data_.recycle();
                }
            }

            @Override
            public Bundle onRequest(final int what, Bundle data) throws RemoteException {
                final Parcel data_ = Parcel.obtain();
                final Parcel reply_ = Parcel.obtain();
                Bundle result;
                try {
                    data_.writeInterfaceToken(ListenerStub.DESCRIPTOR);
                    data_.writeInt(what);
                    ListenerParcelHelper.writeParcelable(data_, data, 0);
                    this.remote.transact(TRANSACTION_onRequest, data_, reply_, 0);
                    reply_.readException();
                    // A null Bundle from the client arrives as marker 0 and is returned as null.
                    result = ListenerParcelHelper.<Bundle>readParcelable(reply_, Bundle.CREATOR);
                } finally {
                    reply_.recycle();
                    data_.recycle();
                }
                return result;
            }

        }
    }

    class ListenerParcelHelper {
        /**
         * Marker 0 means null and nothing past it is read; any other marker builds the object from
         * the bytes that follow.
         */
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            T result = null;
            if (0 != parcel.readInt()) {
                result = creator.createFromParcel(parcel);
            }
            return result;
        }

        /**
         * Writes 1 and then the object, or only 0, the layout readParcelable expects.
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

    void onMessage(int what, Bundle data) throws RemoteException;

    Bundle onRequest(final int what, final Bundle data) throws RemoteException;

}
