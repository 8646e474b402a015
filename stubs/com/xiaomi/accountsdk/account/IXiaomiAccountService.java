/*
 * Stand-in for the vendor account SDK's IXiaomiAccountService, the system account service's
 * interface, which can't be had here. No such service runs on this host, so binding to it fails
 * and asInterface finds an implementation only in this process.
 */
package com.xiaomi.accountsdk.account;

import android.accounts.Account;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IXiaomiAccountService extends IInterface {

    String getUserName(Account account) throws RemoteException;

    String getNickName(Account account) throws RemoteException;

    String getEmail(Account account) throws RemoteException;

    String getPhone(Account account) throws RemoteException;

    abstract class Stub extends Binder implements IXiaomiAccountService {
        private static final String DESCRIPTOR = "com.xiaomi.accountsdk.account.IXiaomiAccountService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IXiaomiAccountService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, whereas AIDL-generated code would
            // wrap it in a proxy.
            return local instanceof IXiaomiAccountService ? (IXiaomiAccountService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
