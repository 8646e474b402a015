/*
 * Stand-in for the answer channel of the device's SIM activation service (an interface of another
 * app, which can't be had here): in-process binders only, no cross-process proxy.
 */
package com.xiaomi.accountsdk.activate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivateServiceResponse extends IInterface {
    void onResult(Bundle value) throws RemoteException;

    void onError(int errorCode, String errorMessage) throws RemoteException;

    abstract class Stub extends Binder implements IActivateServiceResponse {
        private static final String DESCRIPTOR = "com.xiaomi.accountsdk.activate.IActivateServiceResponse";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IActivateServiceResponse asInterface(IBinder binder) {
            // A remote binder gives null; AIDL-generated code returns a proxy.
            return binder == null ? null : (IActivateServiceResponse) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
