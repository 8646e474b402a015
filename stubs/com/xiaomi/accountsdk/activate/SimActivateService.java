/*
 * Stand-in for the device's SIM activation service (another app, and a device, which can't be had
 * here). It knows, per SIM slot, whether a card is in and its activation status (1 not activated,
 * 2 activating, 3 activated) as a test's own call sets them, and answers getActivateInfo with them.
 * It can't send the carrier's text message, so every other request is answered as not supported.
 * A test hands its binder to the platform for the activation intent.
 */
package com.xiaomi.accountsdk.activate;

import android.os.Bundle;
import android.os.RemoteException;

public class SimActivateService extends IActivateService.Stub {
    private static final int ERROR_NOT_SUPPORTED = 1;

    private final Bundle[] mSims = {new Bundle(), new Bundle()};

    /** A test's own call: the card in the slot and its activation status. */
    public synchronized void setSim(int simIndex, boolean inserted, int activateStatus) {
        mSims[simIndex].putBoolean("sim_inserted", inserted);
        mSims[simIndex].putInt("activate_status", activateStatus);
    }

    @Override
    public int isSupport(int version, String method) {
        return 0;
    }

    @Override
    public void getActivateInfo(int simIndex, IActivateServiceResponse response) throws RemoteException {
        Bundle info;
        synchronized (this) {
            info = new Bundle(mSims[simIndex]);
        }
        response.onResult(info);
    }

    private static void notSupported(IActivateServiceResponse response) throws RemoteException {
        response.onError(ERROR_NOT_SUPPORTED, "not supported");
    }

    @Override
    public void startActivateSim(int simIndex, int activateMethod, String reserved1, String reserved2,
            IActivateServiceResponse response, int activateFeatures, boolean userConfirmed) throws RemoteException {
        notSupported(response);
    }

    @Override
    public void getSimAuthToken(int simIndex, String serviceId, IActivateServiceResponse response) throws RemoteException {
        notSupported(response);
    }

    @Override
    public void verifySimToken(int simIndex, IActivateServiceResponse response) throws RemoteException {
        notSupported(response);
    }

    @Override
    public void getActivateInfo2(int version, int simIndex, IActivateServiceResponse response, Bundle options)
            throws RemoteException {
        notSupported(response);
    }

    @Override
    public void hasLocalGateway(int simIndex, IActivateServiceResponse response) throws RemoteException {
        notSupported(response);
    }

    @Override
    public void getPhoneTicket(int simIndex, IActivateServiceResponse response) throws RemoteException {
        notSupported(response);
    }

    @Override
    public void getMXPhoneTicket(int simIndex, IActivateServiceResponse response) throws RemoteException {
        notSupported(response);
    }

    @Override
    public void getVKey2Nonce(int simIndex, IActivateServiceResponse response) throws RemoteException {
        notSupported(response);
    }

    @Override
    public void invalidatePhoneticket(int simIndex, IActivateServiceResponse response) throws RemoteException {
        notSupported(response);
    }

    @Override
    public void invalidateMXPhoneticket(int simIndex, IActivateServiceResponse response) throws RemoteException {
        notSupported(response);
    }

    @Override
    public Bundle getPhoneNumber(int version, int slotId, String packageName, String featureId, Bundle options) {
        return null;
    }
}
