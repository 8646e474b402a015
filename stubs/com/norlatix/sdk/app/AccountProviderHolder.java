/* Stand-in for the hybrid SDK's holder of the account provider that the app sets (outside code). */
package com.norlatix.sdk.app;

import com.norlatix.sdk.INorlatixAccountProvider;

public class AccountProviderHolder {
    private static INorlatixAccountProvider provider;

    public static INorlatixAccountProvider get() {
        return provider;
    }

    public static void set(INorlatixAccountProvider accountProvider) {
        provider = accountProvider;
    }
}
