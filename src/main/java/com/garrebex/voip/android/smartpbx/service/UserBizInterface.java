/*
 * Declares a single-call Binder interface in the AIDL pattern. The service side extends the nested
 * stub and implements invoke(). Clients pass an IBinder to asInterface and get either that object
 * directly or a proxy that sends the call as a transaction. Both sides match on DESCRIPTOR and
 * TRANSACTION_invoke, so those two values must stay identical.
 */
package com.garrebex.voip.android.smartpbx.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UserBizInterface extends IInterface {
	 public void invoke() throws RemoteException;

	abstract class UserBizStub extends Binder implements UserBizInterface {
		private static final String DESCRIPTOR = "com.garrebex.voip.android.smartpbx.service.IUserBizInterface";
		static final int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION;

		public UserBizStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. In the same process, queryLocalInterface finds the stub
		 * attached in the constructor and returns it, so nothing is parceled. Otherwise the binder
		 * is wrapped in a new proxy.
		 */
		public static UserBizInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof UserBizInterface) {
				return (UserBizInterface) iin;
			}
			return new UserBizProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Only user transaction codes carry the interface token; system codes such as
			// INTERFACE_TRANSACTION are not checked.
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_invoke: {
				invoke();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class UserBizProxy implements UserBizInterface {

			private IBinder remote;

			UserBizProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void invoke() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make the call synchronous, so this blocks until the service's
					// onTransact has replied.
					remote.transact(TRANSACTION_invoke, data, reply, 0);
					// Rethrows here any exception the service side wrote into the reply.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
