/*
 * Lets callers ask a separate service package to check a phone value locally. verifyPhoneLocal
 * creates a future and starts a connector that binds to the service by action and package. When
 * connected, the connector makes the remote call once and wraps the Bundle in a LocalVerifyResult.
 * The future is returned for the caller to wait on.
 */
package com.xiaomi.activate.phone;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.accountsdk.futureservice.ClientFuture;
import com.xiaomi.accountsdk.futureservice.ServerServiceConnector;
import com.xiaomi.accountsdk.futureservice.SimpleClientFuture;

import java.util.concurrent.Future;

public class MiuiPhoneNumber  {

    private static final String SERVICE_PACKAGENAME = "com.xiaomi.simactivate.service";
    private static final String ACTION_VERIFY_PHONE = "com.xiaomi.simactivate.service.ACTION_BIND_PHONE_SERVICE";

    public MiuiPhoneNumber() {
    }

    /**
     * 本地校验手机号
     */
    public Future<LocalVerifyResult> verifyPhoneLocal(Context context, final String phone) {

        final ClientFuture<LocalVerifyResult, LocalVerifyResult> future = new SimpleClientFuture<LocalVerifyResult, LocalVerifyResult>();
        new PhoneServiceConnector<LocalVerifyResult>(context, future) {
            @Override
            protected LocalVerifyResult callServiceWork() throws RemoteException {

                // Runs inside the connector once the service interface is available. The phone
                // string is passed through unchanged, with no hashing here.
                Bundle bundle = getIService().verifyPhoneLocal(phone);
                return new LocalVerifyResult(bundle);
            }

        }.bind();

        return future;
    }

    /**
     * Fixes the bind target to the verify action and service package. It converts the raw IBinder
     * through Stub.asInterface, so subclasses only supply callServiceWork.
     */
    abstract class PhoneServiceConnector<ClientDataType> extends ServerServiceConnector<IPhoneNumberService, ClientDataType, ClientDataType> {

        protected PhoneServiceConnector(Context context, ClientFuture<ClientDataType, ClientDataType> clientFuture) {
            super(context, ACTION_VERIFY_PHONE, SERVICE_PACKAGENAME, clientFuture); }

        @Override
        protected IPhoneNumberService binderToServiceType(IBinder binder) {
            return IPhoneNumberService.Stub.asInterface(binder); }
    }

}
