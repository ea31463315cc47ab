/*
 * Defines the reverse Binder channel through which the master framework calls into an enabler,
 * either to deliver a SIP message or to ask for an enabler's state. An enabler hands its
 * SlaveBusStub to the master through MasterBus.connect. On the master side,
 * SlaveBusStub.asInterface wraps the received binder in SlaveBusProxy. The proxy's calls are
 * unpacked by onTransact in the enabler process and dispatched to the implementation. Proxy and
 * stub share DESCRIPTOR, the two TRANSACTION_ codes and SlaveParcelHelper's null-flag encoding.
 */
package com.altaria.android.ims.framework.slave;

import android.os.RemoteException;

import com.altaria.android.ims.framework.bus.ParcelableMessage;

/**
 * Master Framework から Enabler に対する IPC の IF となるクラス。
 * Enabler 側では SlaveBusMgr の中で実装される
 */
public interface SlaveBus extends android.os.IInterface
{
    
    public static abstract class SlaveBusStub extends android.os.Binder implements SlaveBus
    {
        /**
         * attachInterface records this stub under DESCRIPTOR, so asInterface in the same process
         * returns it rather than a proxy.
         */
        public SlaveBusStub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Marshals each call into a Parcel headed by the interface token and waits synchronously
         * for the reply.
         */
        private static class SlaveBusProxy implements SlaveBus
        {
            private android.os.IBinder remote;
            
            SlaveBusProxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }
            
            public android.os.IBinder asBinder()
            {
                return remote;
            }
            
            public void receiveSipMessage(ParcelableMessage message) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null message is sent as a single 0 flag, which onTransact turns back into
                    // null.
                    SlaveParcelHelper.writeParcelable(_data, message, 0);
                    remote.transact(SlaveBusStub.TRANSACTION_receiveSipMessage, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }


			@Override
			public int getEnablerState(String enablerId) 
					throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(enablerId);

                    remote.transact(SlaveBusStub.TRANSACTION_getEnablerState, _data, _reply, 0);

                    _reply.readException();
                    // The state int is read only after readException, matching the stub, which
                    // writes the no-exception header before the result.
                    return _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
			}
        }
        
        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and a new proxy otherwise.
         */
        public static SlaveBus asInterface(final android.os.IBinder binder)
        {
            if (binder == null)
                return null;
            final android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof SlaveBus)
                return (SlaveBus) iin;
            return new SlaveBusStub.SlaveBusProxy(binder);
        }
        
        public boolean onTransact(int code, android.os.Parcel _data, android.os.Parcel _reply, int flags) throws android.os.RemoteException
        {
            // Only codes in the user call range carry the interface token, and a mismatched token
            // makes enforceInterface throw.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
                _data.enforceInterface(DESCRIPTOR);
            switch (code) {
            case INTERFACE_TRANSACTION:
                _reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_receiveSipMessage:
                // The implementation runs on a Binder thread of the enabler process; if it throws,
                // writeNoException is not reached.
                receiveSipMessage(SlaveParcelHelper.readParcelable(_data, ParcelableMessage.CREATOR));
                _reply.writeNoException();
                break;

            case TRANSACTION_getEnablerState: {
                int _result = getEnablerState(_data.readString());
                _reply.writeNoException();
                _reply.writeInt(_result);
                break;
            }

            default:
                return super.onTransact(code, _data, _reply, flags);
            }
            return true;
        }
        
        public android.os.IBinder asBinder()
        {
            return this;
        }

        /**
         * Numbered independently of MasterBus, because codes only need to agree within this
         * DESCRIPTOR.
         */
        protected static final int TRANSACTION_receiveSipMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        protected static final int TRANSACTION_getEnablerState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }
    
    static final String DESCRIPTOR = "com.altaria.android.ims.framework.slave.ISlaveBus";
    

    /**
     * Remote procedure to deliver a SIP message from the master to the Enabler
     * 
     * @param message
     * @throws android.os.RemoteException
     */
    void receiveSipMessage(ParcelableMessage message) throws android.os.RemoteException;

    /**
     * Remote procedure to be called from Sys side to Enab side to get the current state
     * 
     * @param enablerId
     * @throws android.os.RemoteException
     */
    int getEnablerState(String enablerId) throws android.os.RemoteException;

    /**
     * シンプルな Helper
     *
     */
    static class SlaveParcelHelper {
        
        /**
         * get Parcelable from Parcel.<br>
         * null を書き込んだ場合は null を返す<br>
         */
        private static <T> T readParcelable(android.os.Parcel _reply, android.os.Parcelable.Creator<T> creator) {
            // A flag of 0 marks null; any other value means the object's fields follow.
            int flag = _reply.readInt();
            if (flag != 0)
                return creator.createFromParcel(_reply);
            else
                return null;
        }
        
        /**
         * write Parcelable into Parcel.
         */
        private static <T extends android.os.Parcelable> void writeParcelable(android.os.Parcel _data, T sourceValue, int flags) {
            if (sourceValue != null) {
                _data.writeInt(1);
                sourceValue.writeToParcel(_data, flags);
            } else
                _data.writeInt(0);
        }
    }
    
    
    
}
