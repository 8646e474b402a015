/*
 * Stand-in for the account SDK's future of a service call (outside code): the answer the service
 * gives (or its failure), turned into what the client wants.
 */
package com.xiaomi.accountsdk.futureservice;

import java.util.concurrent.FutureTask;

public abstract class ClientFuture<ServerDataType, ClientDataType> extends FutureTask<ClientDataType> {

    protected ClientFuture() {
        super(new java.util.concurrent.Callable<ClientDataType>() {
            @Override
            public ClientDataType call() {
                throw new IllegalStateException("a client future is set, never run");
            }
        });
    }

    /** The service's answer. */
    public void setServerData(ServerDataType serverData) {
        try {
            set(convertServerDataToClientData(serverData));
        } catch (Throwable t) {
            setException(t);
        }
    }

    /** The call failed (no service, or it threw). */
    public void setServerSideThrowable(Throwable throwable) {
        setException(throwable);
    }

    protected abstract ClientDataType convertServerDataToClientData(ServerDataType serverData) throws Throwable;
}
