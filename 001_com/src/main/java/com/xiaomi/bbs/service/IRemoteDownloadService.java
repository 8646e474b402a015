package com.xiaomi.bbs.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What a client of {@link RemoteDownloadService} may ask of it through its binder, written out as
 * an AIDL compiler would: the Stub that the service extends, and the Proxy that a client in
 * another process talks to.
 */
public interface IRemoteDownloadService extends IInterface {

    void startDownload() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteDownloadService {
        private static final String DESCRIPTOR = "com.xiaomi.bbs.service.IRemoteDownloadService";
        /**
         * Stub and Proxy must agree on this code. New methods take later codes, so the old ones
         * keep theirs.
         */
        static final int TRANSACTION_startDownload = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this stub under DESCRIPTOR, which lets asInterface in the same process
            // return it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /** The service itself when it lives in this process, otherwise a proxy of the binder. */
        public static IRemoteDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteDownloadService) {
                return (IRemoteDownloadService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_startDownload) {
                // Throws SecurityException when the caller's token isn't DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                startDownload();
                reply.writeNoException();
                return true;
            }
            // Other codes, such as the interface query, go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemoteDownloadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startDownload() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call, so the client waits until startDownload
                    // returns in the service.
                    remote.transact(TRANSACTION_startDownload, data, reply, 0);
                    // Rethrows in this process any exception the service wrote to the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
