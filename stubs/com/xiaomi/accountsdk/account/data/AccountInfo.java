/*
 * Stand-in for the account SDK's AccountInfo (the vendor's SDK, which can't be had here): the
 * account that the account server signed in by a phone, or registered for it.
 */
package com.xiaomi.accountsdk.account.data;

public class AccountInfo {
    public final String userId;

    public AccountInfo(String userId) {
        this.userId = userId;
    }
}
