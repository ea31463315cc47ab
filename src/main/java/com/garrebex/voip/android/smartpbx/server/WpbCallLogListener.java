/*
 * Defines a Binder interface for call-log notifications and number queries, with a Stub that
 * receives transactions and a Proxy that sends them. A caller turns an IBinder into this interface
 * with Stub.asInterface. The Proxy writes the interface token and arguments into a Parcel, and
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the
 * implementation. The four notification calls are one-way, while containsNumber and getNumbers
 * wait for a reply.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface WpbCallLogListener extends IInterface {
    public void onLogEnabled(boolean value) throws RemoteException;

    public void onLogUpdated() throws RemoteException;

    public void onLogRefresh() throws RemoteException;

    public void onLogCleared() throws RemoteException;

    public boolean containsNumber(String phoneNumber) throws RemoteException;

    /**
     * Fills the list passed in by the caller; across processes, the Proxy reads the reply into it.
     */
    public void getNumbers(List<String> out) throws RemoteException;

    public static abstract class Stub extends Binder implements
            WpbCallLogListener {
        public Stub() {
            // Registering itself under DESCRIPTOR lets queryLocalInterface return this object, so
            // callers in the same process skip Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a local object of this type is returned directly. Anything
         * else is wrapped in a Proxy that forwards each call through transact.
         */
        public static WpbCallLogListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof WpbCallLogListener) {
                return (WpbCallLogListener) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range carry an interface token, and a token that does
            // not match DESCRIPTOR makes enforceInterface throw. INTERFACE_TRANSACTION lies
            // outside that range and is answered with the descriptor.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case CMD_ON_LOG_ENABLED: {
                    // The boolean travels as an int: the Proxy writes 1 or 0, and any non-zero
                    // value reads back as true.
                    onLogEnabled(data.readInt() != 0);
                    return true;
                }

                // Notification cases write nothing into the reply, matching the Proxy, which sends
                // them one-way without a reply parcel.
                case CMD_ON_LOG_UPDATED: {
                    onLogUpdated();
                    return true;
                }

                case CMD_ON_LOG_REFRESH: {
                    onLogRefresh();
                    return true;
                }

                case CMD_ON_LOG_CLEARED: {
                    onLogCleared();
                    return true;
                }

                case CMD_CONTAINS_NUMBER: {
                    boolean contained = containsNumber(data.readString());
                    // writeNoException must come before the result, because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(contained ? 1 : 0);
                    return true;
                }

                case CMD_GET_CALLLOG_NUMBERS: {
                    // The implementation fills a fresh list, which is then written into the reply
                    // as a string list.
                    List<String> numbers = new ArrayList<String>();
                    getNumbers(numbers);
                    reply.writeNoException();
                    reply.writeStringList(numbers);
                    return true;
                }

                default: {
                    // Codes not listed here fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements WpbCallLogListener {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void onLogRefresh() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // With FLAG_ONEWAY, transact returns without waiting, so failures inside the
                    // remote implementation are not reported back to the caller.
                    remote.transact(CMD_ON_LOG_REFRESH, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onLogCleared() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(CMD_ON_LOG_CLEARED, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onLogEnabled(boolean value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value ? 1 : 0);
                    remote.transact(CMD_ON_LOG_ENABLED, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onLogUpdated() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(CMD_ON_LOG_UPDATED, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public boolean containsNumber(String phoneNumber) throws RemoteException {
                Parcel data = Parcel.obtain();
                // Both parcels are recycled in finally, even when transact or readException
                // throws.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(phoneNumber);
                    remote.transact(CMD_CONTAINS_NUMBER, data, reply, 0);
                    // readException rethrows an exception that the remote side wrote instead of a
                    // result; otherwise the next int is 1 or 0.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getNumbers(List<String> out) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(CMD_GET_CALLLOG_NUMBERS, data, reply, 0);
                    reply.readException();
                    // The string list written by the Stub is read into the list the caller
                    // supplied.
                    reply.readStringList(out);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Both ends must use this same string, since it is written as the token and checked by
         * enforceInterface.
         */
        static final String DESCRIPTOR = "com.garrebex.voip.android.smartpbx.wpb.WpbCallLogListener";

        /**
         * Each command code is an offset of 0 to 5 from FIRST_CALL_TRANSACTION, and all six are
         * distinct. Stub and Proxy share these constants, so both ends agree on which call a code
         * means, and no value may be reused.
         */
        static final int CMD_ON_LOG_ENABLED = FIRST_CALL_TRANSACTION;

        static final int CMD_ON_LOG_UPDATED = FIRST_CALL_TRANSACTION + 5;

        static final int CMD_ON_LOG_REFRESH = FIRST_CALL_TRANSACTION + 4;

        static final int CMD_ON_LOG_CLEARED = FIRST_CALL_TRANSACTION + 2;

        static final int CMD_CONTAINS_NUMBER = FIRST_CALL_TRANSACTION + 3;

        static final int CMD_GET_CALLLOG_NUMBERS = FIRST_CALL_TRANSACTION + 1;
    }
}
