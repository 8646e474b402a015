/*
 * Makes sure an account of type "com.xiaomi" is present when the activity is created, and reports
 * the outcome to a LoginWithResult listener. If an account already exists, the first one is used
 * and reported at once. If none exists, the account manager's add-account flow runs, and its
 * future is turned into a success or an error code by AddAccountCallback. The host activity
 * becomes the listener when it implements LoginWithResult. A done flag is saved with the instance
 * state, and the listener is cleared on destroy, so a late result only sets the flag.
 */
package com.xiaomi.payment.ui.decorator;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.payment.base.ActivityDecoratorAdapter;

import java.io.IOException;

import braneto.app.Activity;

public class LoginActivityDecorator extends ActivityDecoratorAdapter {
    private static final String TAG = "LoginActivityDecorator";
    private static final String KEY_LOGIN_DONE = "payment_login_done";

    private MiAccountManager mAccountManager;
    private LoginWithResult mLoginListener;
    /**
     * Set to true by both loginSuccess and loginFailed, so a failed attempt also counts as done
     * and is not retried after recreation.
     */
    private boolean mLoginDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountManager = MiAccountManager.get(mActivity);
        if (mActivity instanceof LoginWithResult) {
            setLoginListener((LoginWithResult) mActivity);
        }
        // Login runs on a fresh start, and after recreation unless the earlier instance delivered
        // its result: a pending add-account result goes to that destroyed instance and is dropped.
        if (savedInstanceState == null || !savedInstanceState.getBoolean(KEY_LOGIN_DONE)) {
            login(mActivity, new LoginCallback() {
                @Override
                public void onSuccess(Account account) {
                    loginSuccess(account);
                }

                @Override
                public void onFailed(int errorCode, String errorDesc) {
                    loginFailed(errorCode, errorDesc);
                }

            });
        }
    }

    /**
     * With an existing account the callback fires synchronously, before onCreate returns.
     * Otherwise the result arrives later through AddAccountCallback.run, once the add-account flow
     * started from the activity completes.
     */
    private void login(Activity activity, final LoginCallback callback) {
        Account[] accounts = mAccountManager.getAccountsByType("com.xiaomi");
        if (accounts.length == 0) {
            AddAccountCallback accountCallback = new AddAccountCallback() {

                @Override
                public void onSuccess(Account account) {
                    callback.onSuccess(account);
                }

                @Override
                public void onFailed(int code, String desc) {
                    callback.onFailed(code, desc);
                }
            };
            mAccountManager.addAccount("com.xiaomi", null, null,
                    null, activity, accountCallback, null);
        } else {
            // When several accounts exist, only the first is used and the rest are ignored.
            callback.onSuccess(accounts[0]);
        }
    }

    void setLoginListener(LoginWithResult listener) {
        mLoginListener = listener;
    }

    public void loginSuccess(Account account) {
        mLoginDone = true;
        if (mLoginListener != null) {
            mLoginListener.onLoginSuccess(account);
        }
    }

    public void loginFailed(int code, String desc) {
        mLoginDone = true;
        if (mLoginListener != null) {
            mLoginListener.onLoginFailed(code, desc);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the done flag is written. The listener and account manager are rebuilt in the next
        // onCreate.
        outState.putBoolean(KEY_LOGIN_DONE, mLoginDone);
    }

    @Override
    public void onDestroy() {
        // From here on, a login result that arrives late still marks the login done but notifies
        // nobody.
        setLoginListener(null);
    }

    private interface LoginCallback {
        void onSuccess(Account account);
        void onFailed(int errorCode, String errorDesc);
    }

    /**
     * Maps the add-account future onto LoginCallback. Cancellation gives code 4, an authenticator
     * error gives 5, and an I/O error gives 3. A null result bundle, or no account found
     * afterwards, also gives 5.
     */
    private abstract class AddAccountCallback implements AccountManagerCallback<Bundle>, LoginCallback {

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            // If the future is not done, run reports nothing, and the login callback never fires
            // for this call.
            if (future.isDone()) {
                Bundle result = null;
                try {
                    result = future.getResult();
                } catch (OperationCanceledException e) {
                    Log.d(TAG, "login failed : user canceled " + e);
                    onFailed(4, e.getMessage());
                    return;
                } catch (AuthenticatorException e) {
                    Log.d(TAG, "login failed : authenticator exception " + e);
                    onFailed(5, e.getMessage());
                    return;
                } catch (IOException e) {
                    Log.d(TAG, "login failed : io exception " + e);
                    onFailed(3, e.getMessage());
                    return;
                }

                if (result == null) {
                    Log.d(TAG, "login failed : authentication failed");
                    onFailed(5, "authentication failed");
                } else {
                    // The account is read back from the account manager, not from the result
                    // bundle. For example, a successful add with two accounts present reports
                    // accounts[0].
                    Account[] accounts =
                            mAccountManager.getAccountsByType("com.xiaomi");
                    if (accounts.length == 0) {
                        Log.d(TAG, "login failed : authentication failed");
                        onFailed(5, "authentication failed");
                    } else {
                        Account account = accounts[0];
                        onSuccess(account);
                    }
                }
            }
        }

    }
}
