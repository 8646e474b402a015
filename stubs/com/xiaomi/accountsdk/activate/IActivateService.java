/*
 * Stand-in for the interface of the device's SIM activation service (another app, which can't be
 * had here): the calls ActivateSdkHelper makes, in-process binders only, no cross-process proxy.
 * SimActivateService is the service behind it.
 */
package com.xiaomi.accountsdk.activate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivateService extends IInterface {
    /** 0 when the service lacks the call of that name. */
    int isSupport(int version, String method) throws RemoteException;

    void startActivateSim(int simIndex, int activateMethod, String reserved1, String reserved2,
            IActivateServiceResponse response, int activateFeatures, boolean userConfirmed) throws RemoteException;

    void getSimAuthToken(int simIndex, String serviceId, IActivateServiceResponse response) throws RemoteException;

    void verifySimToken(int simIndex, IActivateServiceResponse response) throws RemoteException;

    void getActivateInfo(int simIndex, IActivateServiceResponse response) throws RemoteException;

    void getActivateInfo2(int version, int simIndex, IActivateServiceResponse response, Bundle options)
            throws RemoteException;

    void hasLocalGateway(int simIndex, IActivateServiceResponse response) throws RemoteException;

    void getPhoneTicket(int simIndex, IActivateServiceResponse response) throws RemoteException;

    void getMXPhoneTicket(int simIndex, IActivateServiceResponse response) throws RemoteException;

    void getVKey2Nonce(int simIndex, IActivateServiceResponse response) throws RemoteException;

    void invalidatePhoneticket(int simIndex, IActivateServiceResponse response) throws RemoteException;

    void invalidateMXPhoneticket(int simIndex, IActivateServiceResponse response) throws RemoteException;

    Bundle getPhoneNumber(int version, int slotId, String packageName, String featureId, Bundle options)
            throws RemoteException;

    abstract class Stub extends Binder implements IActivateService {
        private static final String DESCRIPTOR = "com.xiaomi.accountsdk.activate.IActivateService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Unlike an AIDL-generated Stub.asInterface, which wraps a binder from another process in
         * a proxy, this one gives null unless the binder is a Stub in this same process.
         */
        public static IActivateService asInterface(IBinder binder) {
            return binder == null ? null : (IActivateService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
