/*
 * Defines the Binder IPC contract an enabler process uses to reach the master framework, together
 * with both ends of it. MasterBusStub is subclassed by a service, and its onTransact unpacks each
 * incoming call and dispatches it to the abstract interface methods. The private MasterBusProxy
 * packs arguments into a Parcel, sends them with IBinder.transact and unpacks the reply.
 * asInterface chooses between a same-process object and a proxy. Both ends depend on the same
 * DESCRIPTOR token, the same TRANSACTION_ codes and the same argument order, and both carry
 * nullable Parcelables with MasterParcelHelper's presence flag.
 */
package com.altaria.android.ims.framework.master;

import android.os.Parcel;
import android.os.RemoteException;

import com.altaria.android.ims.framework.bus.ParcelableEnablerInfo;
import com.altaria.android.ims.framework.bus.ParcelableMessage;
import com.altaria.android.ims.framework.slave.SlaveBus;
import com.altaria.android.net.sip.ParcelableAddress;
import com.altaria.android.net.uri.ParcelableUri;

public interface MasterBus extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
    public static abstract class MasterBusStub extends android.os.Binder implements MasterBus
    {
        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in
         * asInterface returns it directly to callers in the same process.
         */
        public MasterBusStub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Client side used when the binder lives in another process. Each method obtains a data
         * Parcel and a reply Parcel and writes the interface token first, so the stub's
         * enforceInterface check passes. It then writes the arguments in the order onTransact
         * reads them.
         */
        private static class MasterBusProxy implements MasterBus
        {
            /**
             * Binder of the master service that every transact call is forwarded to; asBinder
             * hands back this same object.
             */
            private android.os.IBinder remote;
            
            MasterBusProxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }
            
            public android.os.IBinder asBinder()
            {
                return remote;
            }

			@Override
			public String getStringInfo(int infoId) throws RemoteException {
				// The key is sent as one int. readException rethrows any exception the remote side
				// reported, before the string is read. The finally block recycles both parcels
				// only after the return value has been read.
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(infoId);
                    remote.transact(MasterBusStub.TRANSACTION_getStringInfo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}

			@Override
			public boolean getBoolInfo(int infoId) throws RemoteException {
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(infoId);
                    remote.transact(MasterBusStub.TRANSACTION_getBoolInfo, _data, _reply, 0);
                    _reply.readException();
                    // Booleans travel as an int, which onTransact writes as 1 or 0; any non-zero
                    // value reads as true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}

			@Override
			public void disconnect(String enablerId) throws RemoteException {
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Nothing is returned, but the synchronous transact (flags 0) still waits for
                    // the reply, so readException can surface a remote failure.
                    _data.writeString(enablerId);
                    remote.transact(MasterBusStub.TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}

			@Override
			public ParcelableUri getUriInfo(int infoId) throws RemoteException {
				 Parcel _data = Parcel.obtain();
		         Parcel _reply = Parcel.obtain();
		         ParcelableUri _result;
		         try {
		             _data.writeInterfaceToken(DESCRIPTOR);
		             _data.writeInt(infoId);
		             remote.transact(MasterBusStub.TRANSACTION_getUriInfo, _data, _reply, 0);
		             _reply.readException();
		             // The reply holds a presence flag before the object, and a flag of 0 yields
		             // null, so getUriInfo can return null.
		             _result = MasterParcelHelper.readParcelable(_reply, ParcelableUri.CREATOR);
		         } finally {
		             _reply.recycle();
		             _data.recycle();
		         }
		         return _result;
			}

			@Override
			public int getIntInfo(int infoId) throws RemoteException {
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(infoId);
                    remote.transact(MasterBusStub.TRANSACTION_getIntInfo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}

			@Override
			public ParcelableAddress getAddressInfo(int infoId)
					throws RemoteException {
				  Parcel _data = Parcel.obtain();
		          Parcel _reply = Parcel.obtain();
		          ParcelableAddress _result;
		          try {
		              _data.writeInterfaceToken(DESCRIPTOR);
		              _data.writeInt(infoId);
		              remote.transact(MasterBusStub.TRANSACTION_getAddressInfo, _data, _reply, 0);
		              _reply.readException();
		              // Uses the same presence-flag decoding as getUriInfo, so a null result is
		              // possible here too.
		              _result = MasterParcelHelper.readParcelable(_reply, ParcelableAddress.CREATOR);
		          } finally {
		              _reply.recycle();
		              _data.recycle();
		          }
		          return _result;
			}

			@Override
			public String getObjectInfo(int infoId) throws RemoteException {
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(infoId);
                    remote.transact(MasterBusStub.TRANSACTION_getObjectInfo, _data, _reply, 0);
                    _reply.readException();
                    // The value crosses as a String, written with writeString on the stub side.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}

			@Override
			public int getEnablerState(String enablerId) {
				return 0;
			}

			@Override
			public void registerEnabler(ParcelableEnablerInfo info) {
			}

			@Override
			public void unregisterEnabler(String enablerId) {
			}

			@Override
			public void connect(String enablerId, ParcelableEnablerInfo info,
					SlaveBus slaveBus) throws RemoteException {
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(enablerId);
                    // Writes 1 and then the enabler info, or 0 alone when info is null, ahead of
                    // the binder. onTransact reads the string, the flagged Parcelable and the
                    // binder in exactly this order.
                    MasterParcelHelper.writeParcelable(_data, info, 0);
                    // Passes the enabler's SlaveBus binder so the master can call back into the
                    // enabler. The receiving side turns it into a SlaveBus with
                    // SlaveBusStub.asInterface.
                    _data.writeStrongInterface(slaveBus);
                    remote.transact(MasterBusStub.TRANSACTION_connect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}

			@Override
			public void sendSipMessage(String enablerId,
					ParcelableMessage message) throws RemoteException {
				 Parcel _data = Parcel.obtain();
		         Parcel _reply = Parcel.obtain();
		         try {
		             _data.writeInterfaceToken(DESCRIPTOR);
		             _data.writeString(enablerId);
		             // The message is encoded with the presence flag, matching the readParcelable
		             // call in the TRANSACTION_sendSipMessage case.
		             MasterParcelHelper.writeParcelable(_data, message, 0);
		             remote.transact(MasterBusStub.TRANSACTION_sendSipMessage, _data, _reply, 0);
		             _reply.readException();
		         } finally {
		             _reply.recycle();
		             _data.recycle();
		         }
			}
        }

        /**
         * Create an interface for sending requests to a given target. This is also used internally to create its
         * implementation.
         */
        public static MasterBus asInterface(final android.os.IBinder binder)
        {
            // A null binder gives null rather than a proxy.
            if (binder == null)
                return null;
            // When the binder is a MasterBusStub in this process, queryLocalInterface returns it
            // and calls go straight to the implementation without parceling. Otherwise a proxy
            // wraps the remote binder.
            final android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof MasterBus)
                return (MasterBus) iin;
            return new MasterBusProxy(binder);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }
        
        /**
         * Runs in the service process for each incoming call. The code selects the method, and
         * arguments are read in the order the proxy wrote them. writeNoException goes before any
         * result, so the proxy's readException finds the header where it expects it.
         */
        public boolean onTransact(int code, Parcel _data, Parcel _reply, int flags) throws RemoteException
        {
            // Only the interface's own call codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION arrive without one, so checking them would fail.
            // enforceInterface throws when the token does not match DESCRIPTOR.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
                _data.enforceInterface(DESCRIPTOR);
            switch (code) {
            // Answers a descriptor query with this interface's name, with no token check and no
            // exception header.
            case INTERFACE_TRANSACTION:
                _reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_registerEnabler:
                registerEnabler(MasterParcelHelper.readParcelable(_data, ParcelableEnablerInfo.CREATOR));
                _reply.writeNoException();
                break;

            case TRANSACTION_unregisterEnabler:
                unregisterEnabler(_data.readString());
                _reply.writeNoException();
                break;

            case TRANSACTION_connect:
                // Reads the string, then the flagged enabler info, then the strong binder, as
                // MasterBusProxy.connect writes them; a null binder becomes a null SlaveBus.
                connect(_data.readString(), MasterParcelHelper.readParcelable(_data, ParcelableEnablerInfo.CREATOR),
                        SlaveBus.SlaveBusStub.asInterface(_data.readStrongBinder()));
                _reply.writeNoException();
                break;

            case TRANSACTION_disconnect:
                disconnect(_data.readString());
                _reply.writeNoException();
                break;

            case TRANSACTION_sendSipMessage:
                sendSipMessage(_data.readString(), MasterParcelHelper.readParcelable(_data, ParcelableMessage.CREATOR));
                _reply.writeNoException();
                break;

            case TRANSACTION_getEnablerState: {
                int _result = getEnablerState(_data.readString());
                _reply.writeNoException();
                _reply.writeInt(_result);
                break;
            }

            case TRANSACTION_getIntInfo: {
                int _result = getIntInfo(_data.readInt());
                _reply.writeNoException();
                _reply.writeInt(_result);
                break;
            }

            case TRANSACTION_getBoolInfo: {
                boolean _result = getBoolInfo(_data.readInt());
                _reply.writeNoException();
                // Encodes the boolean as 1 or 0 for the proxy's readInt() != 0 check.
                _reply.writeInt((_result) ? 1 : 0);
                break;
            }

            case TRANSACTION_getStringInfo: {
                String _result = getStringInfo(_data.readInt());
                _reply.writeNoException();
                _reply.writeString(_result);
                break;
            }

            case TRANSACTION_getAddressInfo: {
                ParcelableAddress _result = getAddressInfo(_data.readInt());
                _reply.writeNoException();
                // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is a return
                // value; a null result is written as a lone 0 flag.
                MasterParcelHelper.writeParcelable(_reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_getUriInfo: {
                ParcelableUri _result = getUriInfo(_data.readInt());
                _reply.writeNoException();
                MasterParcelHelper.writeParcelable(_reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_getObjectInfo: {
                String _result = getObjectInfo(_data.readInt());
                _reply.writeNoException();
                _reply.writeString(_result);
                break;
            }

            default:
                // Unknown codes go to Binder's default handling, which returns false for codes it
                // does not handle.
                return super.onTransact(code, _data, _reply, flags);
            }
            // Returning true tells Binder the code was handled and the reply is valid.
            return true;
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION, and the code alone selects the method in
         * onTransact. Proxy and stub processes must therefore be built with the same numbering.
         */
        protected static final int TRANSACTION_registerEnabler = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        protected static final int TRANSACTION_unregisterEnabler = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        protected static final int TRANSACTION_connect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        protected static final int TRANSACTION_disconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        protected static final int TRANSACTION_sendSipMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        protected static final int TRANSACTION_getEnablerState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        protected static final int TRANSACTION_getIntInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        protected static final int TRANSACTION_getBoolInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        protected static final int TRANSACTION_getStringInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        protected static final int TRANSACTION_getAddressInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        protected static final int TRANSACTION_getUriInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        protected static final int TRANSACTION_getObjectInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    }

    /**
     * Every proxy call writes this token first and enforceInterface in onTransact checks it;
     * queryLocalInterface in asInterface matches on it too.
     */
    static final String DESCRIPTOR = "com.altaria.android.ims.framework.master.IMasterBus";
	
    public int getEnablerState(String enablerId);

	public int getIntInfo(int key) throws RemoteException;

	public boolean getBoolInfo(int key) throws RemoteException;

	public void disconnect(String enablerId) throws RemoteException;

	public ParcelableUri getUriInfo(int key) throws RemoteException;

	String getStringInfo(int key) throws RemoteException;

	ParcelableAddress getAddressInfo(int key) throws RemoteException;

	String getObjectInfo(int key) throws RemoteException;

	void sendSipMessage(String enablerId, ParcelableMessage message) throws RemoteException;

	void connect(String enablerId, ParcelableEnablerInfo info,
			SlaveBus slaveBus) throws RemoteException;

	void registerEnabler(ParcelableEnablerInfo pInfo);

	void unregisterEnabler(String enablerId);
	
	/**
	 * Encodes a nullable Parcelable as an int presence flag followed, when the flag is non-zero,
	 * by the object's own fields. readParcelable and writeParcelable must be used as a pair on the
	 * two ends.
	 */
	static class MasterParcelHelper {
        
        
        private static <T> T readParcelable(Parcel _reply, android.os.Parcelable.Creator<T> creator) {
            // Any non-zero flag means an object follows; writeParcelable always writes 1 for that
            // case.
            int flag = _reply.readInt();
            if (flag != 0)
                return creator.createFromParcel(_reply);
            else
                return null;
        }

        private static <T extends android.os.Parcelable> void writeParcelable(Parcel _data, T sourceValue, int flags) {
            if (sourceValue != null) {
                // The flag goes first so the reader can detect null without consuming any object
                // data.
                _data.writeInt(1);
                sourceValue.writeToParcel(_data, flags);
            } else
                _data.writeInt(0);
        }
        
    }
}
