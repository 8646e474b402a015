/*
 * Stand-in for the vendor account SDK's statistics interface, which can't be had here: there is
 * no statistics service, so the events are dropped.
 */
package com.xiaomi.accountsdk.account.stat;

import java.util.Map;

public class AccountStatInterface {
    private static final AccountStatInterface INSTANCE = new AccountStatInterface();

    public static AccountStatInterface getInstance() {
        return INSTANCE;
    }

    public void statCountEvent(String type, String key) {
    }

    public void statCountEvent(String type, String key, Map<String, String> extra) {
    }
}
