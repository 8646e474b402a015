/*
 * Defines a Binder interface with one synchronous call that sends a hashed phone string to another
 * process and returns a Bundle. Stub is the service-side base: onTransact unpacks the request and
 * calls the implementation's verifyPhoneLocal. Proxy is the client side: it writes the same fields
 * in the same order, blocks on transact and rebuilds the Bundle. Both sides share DESCRIPTOR, the
 * transaction code and the reply layout (exception header, an int presence flag, then the Bundle),
 * so any change must be made to both.
 */
package com.xiaomi.activate.phone;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IPhoneNumberService extends IInterface {

    // phone local verify (sync)
    Bundle verifyPhoneLocal(String hashedPhone) throws RemoteException;

    public static abstract class Stub extends Binder implements IPhoneNumberService {

        private static final String DESCRIPTOR = "com.xiaomi.activate.phone.IPhoneNumberService";

        /**
         * Codes below FIRST_CALL_TRANSACTION are reserved by the platform, so user calls are
         * offset from it.
         */
        static final int TRANSACTION_verifyPhoneLocal       = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR); }

        public static IPhoneNumberService asInterface(IBinder binder) {
            if (binder == null) {
                return null; }

            // A same-process binder yields the Stub itself, so calls stay direct. Any other binder
            // is wrapped in a Proxy that marshals each call.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && (localInterface instanceof IPhoneNumberService)) {
                return (IPhoneNumberService) localInterface; }
            return new Stub.Proxy(binder);
        }

        public IBinder asBinder() {
            return this; }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);

                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true; }

                case TRANSACTION_verifyPhoneLocal: {
                    // This throws SecurityException if the caller wrote a different interface
                    // token.
                    data.enforceInterface(DESCRIPTOR);
                    String hashedNumber = data.readString();
                    Bundle bundle = verifyPhoneLocal(hashedNumber);
                    // The exception header must come first, because Proxy calls readException
                    // before it reads anything else.
                    reply.writeNoException();
                    if (bundle != null) {
                        // Flag 1 means a Bundle follows and 0 means null. Proxy reads this int to
                        // decide whether to parse a Bundle.
                        reply.writeInt(1);
                        bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0); }
                    return true; }
            } // switch
        }     // onTransact()

        private static class Proxy implements IPhoneNumberService {
            Proxy(IBinder iBinder) {
                mRemote = iBinder; 
            }

            private IBinder mRemote;
            public IBinder asBinder() {
                return mRemote; }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR; }

            public Bundle verifyPhoneLocal(String hashedNumber) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);                   // write head first
                    data.writeString(hashedNumber);

                    // Flags 0 makes this a two-way call, so the calling thread waits until the
                    // service replies.
                    mRemote.transact(TRANSACTION_verifyPhoneLocal, data, reply, 0);
                    // Rethrows any exception the service wrote into its reply header.
                    reply.readException();
                    Bundle bundle;
                    if (reply.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        bundle = null; }

                    return bundle;
                } finally {
                    // Both parcels come from the pool and are returned here even when transact or
                    // parsing throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
