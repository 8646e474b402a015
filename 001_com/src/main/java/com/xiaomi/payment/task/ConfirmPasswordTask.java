/*
 * Confirms a user's password, with an optional image captcha, through
 * AccountManager.confirmCredentials for an account of type "com.xiaomi". run checks connectivity,
 * packs the password and captcha fields into a bundle, then blocks up to ten seconds for the
 * authenticator's answer. That answer is mapped to a result code: SUCCESS, or ERROR_CAPTCHA with
 * the captcha URL the authenticator returned. Every other outcome becomes an AccountException:
 * rejection without a captcha URL, no result bundle, cancellation or timeout, authenticator errors
 * and I/O failures.
 */
package com.xiaomi.payment.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.payment.base.BaseErrorHandleTask;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.AccountException;
import com.xiaomi.payment.exception.ConnectionException;
import com.xiaomi.payment.exception.NotConnectedException;
import com.xiaomi.payment.exception.PaymentException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ConfirmPasswordTask extends
        BaseErrorHandleTask<Void, ConfirmPasswordTask.Result> {

    private Context mContext;
    private static final String KEY_CAPTCHA_CODE = "captcha_code";
    private static final String KEY_CAPTCHA_ICK = "captcha_ick";
    private static final String KEY_CAPTCHA_URL = "captcha_url";
    /**
     * In milliseconds, matching the unit passed to getResult: 10 * 1000 gives a ten-second wait.
     */
    private static final int CONFIRM_CREDENTIALS_TIMEOUT = 10 * 1000;

    /**
     * mResultCode holds SUCCESS or ERROR_CAPTCHA, and mCaptchaUrl is set only with ERROR_CAPTCHA.
     */
    public static class Result extends BaseErrorHandleTask.Result {
        public final static int ERROR_CAPTCHA = 1;
        public final static int SUCCESS = 0;
        public String mCaptchaUrl;
        public int mResultCode;
    }

    public ConfirmPasswordTask(Context context) {
        super(Result.class);
        // Only the application context is kept, so the task does not hold on to the caller's
        // component.
        mContext = context.getApplicationContext();
    }

    @Override
    protected void run(SortedParameter sortedParams, Result result)
            throws PaymentException {
        // Fails fast with NotConnectedException before any account call when there is no
        // connection.
        if (!PaymentUtils.isConnected(mContext)) {
            throw new NotConnectedException();
        }

        String userName = sortedParams.getString("userName");
        String password = sortedParams.getString("password");
        String imgCaptchaCode = sortedParams.getString("imgCaptchaCode");
        String imgCaptchaIck = sortedParams.getString("imgCaptchaIck");
        // The account type decides which authenticator AccountManager routes the confirmation to.
        Account account = new Account(userName, "com.xiaomi");
        Bundle loginBundle = new Bundle();
        loginBundle.putString(AccountManager.KEY_PASSWORD, password);
        loginBundle.putString(KEY_CAPTCHA_CODE, imgCaptchaCode);
        loginBundle.putString(KEY_CAPTCHA_ICK, imgCaptchaIck);

        AccountManager subAccountManager = AccountManager.get(mContext);
        // With a null activity, callback and handler, the outcome is read only by blocking on the
        // future below.
        AccountManagerFuture<Bundle> future = subAccountManager
                .confirmCredentials(account, loginBundle, null, null, null);

        try {
            // getResult throws OperationCanceledException when the request is cancelled or the
            // timeout passes, so a slow authenticator ends as an AccountException.
            Bundle loginResult = future.getResult(CONFIRM_CREDENTIALS_TIMEOUT,
                    TimeUnit.MILLISECONDS);
            if (future.isDone() && loginResult != null) {
                boolean isSuccess = loginResult
                        .getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                // A rejection counts as a captcha request only when the authenticator supplies a
                // captcha URL; without one it is a plain account failure.
                if (!isSuccess) {
                    String captchaUrl = loginResult.getString(KEY_CAPTCHA_URL);
                    if (captchaUrl == null) {
                        throw new AccountException();
                    }
                    result.mResultCode = Result.ERROR_CAPTCHA;
                    result.mCaptchaUrl = captchaUrl;
                } else {
                    result.mResultCode = Result.SUCCESS;
                }
            } else {
                throw new AccountException();
            }
        } catch (OperationCanceledException e) {
            throw new AccountException(e);
        } catch (AuthenticatorException e) {
            throw new AccountException(e);
        } catch (IOException e) {
            // I/O failures are wrapped twice so the AccountException still records that the cause
            // was a connection problem.
            throw new AccountException(new ConnectionException(e));
        }
    }

}
