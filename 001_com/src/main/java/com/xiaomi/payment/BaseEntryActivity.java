package com.xiaomi.payment;

import android.accounts.Account;
import android.os.Bundle;

import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.data.PaymentResponse;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.ui.decorator.LoginWithResult;

/**
 * Where a request from outside enters the wallet: the caller's answer channel comes in the intent
 * ("payment_response"), the account is signed in first (LoginWithResult), and the entry goes on
 * from doLoginSuccess with a new session of the account and that channel, or answers the caller
 * from doLoginFailed.
 */
public abstract class BaseEntryActivity extends BaseActivity implements LoginWithResult {

    protected PaymentResponse mResponse;

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        // Read before doPreCreate and the base create, so both already see the caller's channel.
        // It is null when the caller sent none, and every answer checks for that.
        mResponse = getIntent().getParcelableExtra("payment_response");
        doPreCreate(savedInstanceState);
        super.handleCreate(savedInstanceState);
    }

    /** Reads the request before anything else; may finish the activity. */
    protected void doPreCreate(Bundle savedInstanceState) {
    }

    protected abstract String getEntryName();

    @Override
    public void onLoginSuccess(Account account) {
        // The sign-in can answer after the activity was finished, for example by a refused intent.
        // Then no session is made and no step goes on.
        if (!isFinishing()) {
            // Set before doLoginSuccess, which reads it back through getSession.
            setSession(Session.newSession(account, mResponse));
            doLoginSuccess(account);
        }
    }

    @Override
    public void onLoginFailed(int errorCode, String errorDesc) {
        if (!isFinishing()) {
            doLoginFailed(errorCode, errorDesc);
        }
    }

    protected abstract void doLoginSuccess(Account account);

    public abstract void doLoginFailed(int errorCode, String error);
}
