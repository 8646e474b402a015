package com.xiaomi.payment.ui.decorator;

import android.accounts.Account;

/**
 * Marks an activity that needs a signed-in account: DecoratorFactory gives it the login
 * decorator, which answers here.
 */
public interface LoginWithResult {
    /**
     * This is called with the account that is now signed in.
     */
    void onLoginSuccess(Account account);

    /**
     * The login's error code and its text are passed on here.
     */
    void onLoginFailed(int errorCode, String errorDesc);
}
