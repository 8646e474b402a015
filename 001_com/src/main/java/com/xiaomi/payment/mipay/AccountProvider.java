/*
 * Implements the INorlatixAccountProvider interface by passing both of its calls unchanged to the
 * MiAccountManager taken from the context at construction.
 */
package com.xiaomi.payment.mipay;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.norlatix.sdk.INorlatixAccountProvider;
import com.xiaomi.passport.accountmanager.MiAccountManager;

/** Hands the pay SDK the wallet's signed-in account and its tokens. */
public class AccountProvider implements INorlatixAccountProvider {

    private final MiAccountManager mAccountManager;

    public AccountProvider(Context context) {
        // The manager is obtained once here and used for every later call.
        mAccountManager = MiAccountManager.get(context);
    }

    @Override
    public Account[] getAccountsByType(String type) {
        return mAccountManager.getAccountsByType(type);
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        // Every argument, the callback and handler included, goes straight through, so the future
        // returned and the callback behaviour are MiAccountManager's own.
        return mAccountManager.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }
}
