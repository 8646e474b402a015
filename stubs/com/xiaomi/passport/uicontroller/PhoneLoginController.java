/*
 * Stand-in for the passport SDK's PhoneLoginController (the vendor's SDK, which can't be had
 * here): texting a sign-in code, signing in by it and registering a phone, each through the
 * account server (XMPassport) on the passport executor; the callback hears, on the main thread,
 * the answer or the failure that the server's exception names.
 */
package com.xiaomi.passport.uicontroller;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneOrTicketException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class PhoneLoginController {

    public enum ErrorCode {
        ERROR_NETWORK,
        ERROR_VERIFY_CODE,
        ERROR_UNKNOWN
    }

    /**
     * This stub only ever calls onSentSuccess, onPhoneNumInvalid and onSentFailed, so
     * onNeedCaptchaCode, onActivatorTokenExpired and onSMSReachLimit never fire here, unlike the
     * SDK, whose callbacks cover those server answers.
     */
    public interface SendPhoneTicketCallback {
        void onSentSuccess(int notificationTimeout);

        void onSentFailed(ErrorCode errorCode, String detailMessage);

        void onNeedCaptchaCode(String captchaPath);

        void onActivatorTokenExpired();

        void onPhoneNumInvalid();

        void onSMSReachLimit();
    }

    /**
     * This stub never calls onNeedNotification or onPhoneNumInvalid, because an invalid phone or
     * ticket both end in onTicketOrTokenInvalid.
     */
    public interface TicketLoginCallback {
        void onLoginSuccess(AccountInfo accountInfo);

        void onNeedNotification(String description, String verifyUrl);

        void onPhoneNumInvalid();

        void onTicketOrTokenInvalid();

        void onLoginFailed(ErrorCode errorCode, String detailMessage);
    }

    /**
     * This stub never calls onTokenExpired: any failure other than UserRestrictedException,
     * including a rejected token, ends in onRegisterFailed.
     */
    public interface PhoneRegisterCallback {
        void onRegisterSuccess(AccountInfo accountInfo);

        void onRegisterReachLimit();

        void onTokenExpired();

        void onRegisterFailed(ErrorCode errorCode, String detailMessage);
    }

    /** Seconds that a texted code stays good. */
    private static final int NOTIFICATION_TIMEOUT = 60;

    public static SimpleFutureTask<Void> sendPhoneLoginTicket(final SendPhoneTicketParams params,
            final SendPhoneTicketCallback callback) {
        return run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                XMPassport.sendPhoneTicket(params);
                return null;
            }
        }, new SimpleFutureTask.Callback<Void>() {
            @Override
            public void call(SimpleFutureTask<Void> task) {
                Throwable error = errorOf(task);
                if (error == null) {
                    callback.onSentSuccess(NOTIFICATION_TIMEOUT);
                } else if (error instanceof InvalidPhoneOrTicketException) {
                    callback.onPhoneNumInvalid();
                } else {
                    callback.onSentFailed(errorCodeOf(error), error.getMessage());
                }
            }
        });
    }

    public static SimpleFutureTask<AccountInfo> loginByPhone(final PhoneTicketLoginParams params,
            final TicketLoginCallback callback) {
        return run(new Callable<AccountInfo>() {
            @Override
            public AccountInfo call() throws Exception {
                return XMPassport.loginByPhone(params);
            }
        }, new SimpleFutureTask.Callback<AccountInfo>() {
            @Override
            public void call(SimpleFutureTask<AccountInfo> task) {
                Throwable error = errorOf(task);
                if (error == null) {
                    callback.onLoginSuccess(resultOf(task));
                } else if (error instanceof InvalidPhoneOrTicketException) {
                    callback.onTicketOrTokenInvalid();
                } else {
                    callback.onLoginFailed(errorCodeOf(error), error.getMessage());
                }
            }
        });
    }

    public static SimpleFutureTask<AccountInfo> registerByPhone(final PhoneTokenRegisterParams params,
            final PhoneRegisterCallback callback) {
        return run(new Callable<AccountInfo>() {
            @Override
            public AccountInfo call() throws Exception {
                return XMPassport.regByPhone(params);
            }
        }, new SimpleFutureTask.Callback<AccountInfo>() {
            @Override
            public void call(SimpleFutureTask<AccountInfo> task) {
                Throwable error = errorOf(task);
                if (error == null) {
                    callback.onRegisterSuccess(resultOf(task));
                } else if (error instanceof UserRestrictedException) {
                    callback.onRegisterReachLimit();
                } else {
                    callback.onRegisterFailed(errorCodeOf(error), error.getMessage());
                }
            }
        });
    }

    private static <T> SimpleFutureTask<T> run(Callable<T> callable, SimpleFutureTask.Callback<T> callback) {
        SimpleFutureTask<T> task = new SimpleFutureTask<T>(callable, callback);
        XiaomiPassportExecutor.getSingleton().execute(task);
        return task;
    }

    private static <T> T resultOf(SimpleFutureTask<T> task) {
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The exception that the task ended with, or null when it ended well. */
    private static Throwable errorOf(SimpleFutureTask<?> task) {
        try {
            task.get();
            return null;
        } catch (ExecutionException e) {
            return e.getCause();
        } catch (InterruptedException e) {
            return e;
        }
    }

    private static ErrorCode errorCodeOf(Throwable error) {
        if (error instanceof IOException) {
            return ErrorCode.ERROR_NETWORK;
        }
        if (error instanceof InvalidPhoneOrTicketException) {
            return ErrorCode.ERROR_VERIFY_CODE;
        }
        return ErrorCode.ERROR_UNKNOWN;
    }
}
