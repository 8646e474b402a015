/*
 * Fetches the signed-in account's user name, nickname, email and phone, reusing the detail cached
 * in the Session when there is one and otherwise reading the four values over IPC from the bound
 * account service. doInBackground binds with this object as the ServiceConnection and then blocks
 * on a FutureTaskWrapper for up to ten seconds. onServiceConnected fills the shared result object
 * and completes the future, while onServiceDisconnected completes a pending future with null.
 * onStop cancels a pending wait, and onPostExecute caches the detail in the Session only when an
 * email or phone was obtained.
 */
package com.xiaomi.payment.task;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.IXiaomiAccountService;
import com.xiaomi.payment.base.Task;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class GetAccountDetailTask extends Task<Void, GetAccountDetailTask.AccountDetail> implements ServiceConnection {
    private Context mContext;
    private Session mSession;
    /**
     * Records whether bindService reported success, so unbinding is attempted only for a binding
     * that was actually made.
     */
    private boolean mIsBindXiaomiAccount;
    private IXiaomiAccountService mMiAccountService;
    /**
     * Points at the same object doInBackground received as its result, so onServiceConnected
     * writes straight into the task's output.
     */
    private AccountDetail mResult;
    /**
     * Completed by the connection callbacks rather than by running its Callable; it is null until
     * doInBackground creates it and is reset to null when the wait fails.
     */
    private FutureTaskWrapper mFuture;

    /**
     * Upper bound on how long doInBackground waits for the service to connect and answer.
     */
    private static final int GET_ACCOUNT_DETAIL_TIMEOUT = 10000;// milli

    public static class AccountDetail {
        public String userName;
        public String nickName;
        public String email;
        public String phone;
        /**
         * Copies the four references one by one, so the caller keeps its own AccountDetail
         * instance instead of sharing the cached one.
         */
        public void clone(AccountDetail source) {
            userName = source.userName;
            nickName = source.nickName;
            email = source.email;
            phone = source.phone;
        }
    }

    public GetAccountDetailTask(Context context, Session session) {
        super(AccountDetail.class, true);
        mContext = context;
        mSession = session;
    }

    private boolean bindXiaomiAccountService() {
        // The service is looked up by action string only; any exception from bindService is
        // swallowed and leaves the flag at its previous value, so the return value is the only
        // failure signal.
        Intent intent = new Intent("android.intent.action.BIND_XIAOMI_ACCOUNT_SERVICE");
        try {
            mIsBindXiaomiAccount = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {}
        return mIsBindXiaomiAccount;
    }

    private void unBindXiaomiAccountService() {
        // Exceptions from unbindService are ignored and the flag is cleared either way, so a
        // second call does nothing.
        if (mIsBindXiaomiAccount) {
            try {
                mContext.unbindService(this);
            } catch (Exception e) {}
            mIsBindXiaomiAccount = false;
        }
    }

    @Override
    protected void onStop() {
        // Cancelling with interrupt makes the timed get in doInBackground throw, so that thread
        // still reaches its unbind step.
        if (mFuture != null && !mFuture.isDone()) {
            mFuture.cancel(true);
        }
    }

    @Override
    protected void onPostExecute(AccountDetail result) {
        // A detail with neither email nor phone is not cached, so the next run binds and asks the
        // service again; a cached detail is what lets later runs skip the IPC.
        if (!TextUtils.isEmpty(result.email) || !TextUtils.isEmpty(result.phone)) {
            mSession.setAccountDetail(result);
        }
    }

    @Override
    protected void doInBackground(SortedParameter sortedParams, AccountDetail result) {
        if (mSession.getAccountDetail() != null) {
            result.clone(mSession.getAccountDetail());
        } else {
            // Order matters: mResult and mFuture must exist before binding, because the connection
            // callback writes to mResult and completes mFuture.
            mResult = result;
            mFuture = new FutureTaskWrapper();
            // If binding fails, the result keeps its default empty fields and nothing is unbound.
            boolean bindSuccess = bindXiaomiAccountService();//IPC
            if(bindSuccess) {
                try {
                    // Returns when a callback completes the future; a timeout, a cancellation from
                    // onStop, or a RemoteException passed through setException all end in the
                    // catch instead.
                    mResult = mFuture.get(GET_ACCOUNT_DETAIL_TIMEOUT, TimeUnit.MILLISECONDS);//IPC
                } catch (Exception e) {
                    mFuture = null;
                    e.printStackTrace();
                }
                // Runs after a successful bind whether the wait succeeded or failed.
                unBindXiaomiAccountService();
            }
        }
    }

    /**
     * One-shot hand-off from the service callback to the waiting background thread; set and
     * setException are redeclared public so the callbacks in the outer class can complete it.
     */
    class FutureTaskWrapper extends FutureTask<AccountDetail> {
        public FutureTaskWrapper() {
            // The Callable never runs, because nothing calls run(); the future completes only
            // through set or setException.
            super(new Callable<AccountDetail>() {
                @Override
                public AccountDetail call() throws Exception {
                    throw new IllegalStateException("FutureTaskWrapper, this should never be called");
                }
            });
        }
        @Override
        public void set(AccountDetail v) {
            super.set(v);
        }
        public void setException(Exception e) {
            super.setException(e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Reads the four values for the Session's account into mResult, which is the caller's
        // result object, before completing the future.
        mMiAccountService = IXiaomiAccountService.Stub.asInterface(iBinder);
        try {
            Account account = mSession.getAccount();
            mResult.email = mMiAccountService.getEmail(account);
            mResult.phone = mMiAccountService.getPhone(account);
            mResult.userName = mMiAccountService.getUserName(account);
            mResult.nickName = mMiAccountService.getNickName(account);
            // The null check covers a wait that has already failed and cleared mFuture.
            if (mFuture != null) {
                mFuture.set(mResult);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // Handing the RemoteException to the future makes the timed get throw at once instead
            // of waiting for the timeout.
            if (mFuture != null) {
                mFuture.setException(e);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mMiAccountService = null;
        // A disconnect before any answer completes the future with null so the background thread
        // stops waiting; a future that is already done is left as it is.
        if (mFuture != null && !mFuture.isDone()) {
            mFuture.set(null);
        }
    }
}
