/* Stand-in for the account SDK's future whose client data is the service's answer as it is (outside code). */
package com.xiaomi.accountsdk.futureservice;

public class SimpleClientFuture<ServerDataType extends ClientDataType, ClientDataType>
        extends ClientFuture<ServerDataType, ClientDataType> {

    @Override
    protected ClientDataType convertServerDataToClientData(ServerDataType serverData) {
        return serverData;
    }
}
