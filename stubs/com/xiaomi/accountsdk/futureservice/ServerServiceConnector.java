/*
 * Stand-in for the account SDK's service connector (outside code): binds the service that the
 * action and package name, calls it once on a worker thread and hands the answer (or the failure:
 * no such service here) to the client's future, then unbinds.
 */
package com.xiaomi.accountsdk.futureservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;

public abstract class ServerServiceConnector<IServiceType, ServerDataType, ClientDataType>
        implements ServiceConnection {

    private final Context mContext;
    private final String mAction;
    private final String mPackageName;
    private final ClientFuture<ServerDataType, ClientDataType> mClientFuture;
    private IServiceType mService;

    protected ServerServiceConnector(Context context, String action, String packageName,
            ClientFuture<ServerDataType, ClientDataType> clientFuture) {
        mContext = context.getApplicationContext();
        mAction = action;
        mPackageName = packageName;
        mClientFuture = clientFuture;
    }

    protected abstract IServiceType binderToServiceType(IBinder binder);

    protected abstract ServerDataType callServiceWork() throws RemoteException;

    protected final IServiceType getIService() {
        return mService;
    }

    public final void bind() {
        Intent intent = new Intent(mAction);
        intent.setPackage(mPackageName);
        boolean bound;
        try {
            bound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            mClientFuture.setServerSideThrowable(new IOException("no service for " + mAction + " in " + mPackageName));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        mService = binderToServiceType(binder);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mClientFuture.setServerData(callServiceWork());
                } catch (Throwable t) {
                    mClientFuture.setServerSideThrowable(t);
                } finally {
                    mContext.unbindService(ServerServiceConnector.this);
                }
            }
        }).start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mClientFuture.setServerSideThrowable(new IOException("service " + name + " disconnected"));
    }
}
