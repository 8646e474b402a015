/*
 * Fetches the signed-in user's forum profile in the background and, when that fetch yields
 * nothing, registers a forum user and then asks for the profile again. Every step runs on the
 * network-level executor through AsyncTaskUtils. Each follow-up is started from the previous
 * task's onPostExecute on the main thread, so the requests run strictly one after another and
 * never overlap.
 */
package com.xiaomi.bbs.util;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsUserInfo;
import com.xiaomi.passport.accountmanager.MiAccountManager;

public class AccountHelper {

    /** The account signed in on the account system, or null. */
    public static Account getXiaomiAccount(Context context) {
        return MiAccountManager.get(context).getXiaomiAccount();
    }

    /**
     * A null profile is treated as having no forum account yet and leads to registration; a
     * non-null profile is not used any further by this method.
     */
    public static void loadUserInfoFromServer(final Context context) {
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, new AsyncTask<Void, Void, BbsUserInfo>() {
            @Override
            protected BbsUserInfo doInBackground(Void... params) {
                return BbsApiManager.getMyBbsUserInfo();
            }

            @Override
            protected void onPostExecute(BbsUserInfo bbsUserInfo) {
                super.onPostExecute(bbsUserInfo);
                if (bbsUserInfo == null) {
                    // The same Context is captured again so the registration step can load its
                    // failure message from resources.
                    dummyNickName(context);
                }
            }
        }, new Void[0]);
    }

    public static void dummyNickName(final Context context) {
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, new AsyncTask<Void, Void, BbsApiManager.RegisterResult>() {
            @Override
            protected BbsApiManager.RegisterResult doInBackground(Void... params) {
                return BbsApiManager.registerBbsUser();
            }

            @Override
            protected void onPostExecute(BbsApiManager.RegisterResult registerResult) {
                super.onPostExecute(registerResult);
                if (registerResult != null) {
                    // Only CODE_SUCCESS leads to the second profile request; this inner task has
                    // no onPostExecute, so whatever it returns is discarded here.
                    if (registerResult.code == BbsApiManager.CODE_SUCCESS) {
                        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, new AsyncTask<Void, Void, BbsUserInfo>() {
                            @Override
                            protected BbsUserInfo doInBackground(Void... params) {
                                return BbsApiManager.getMyBbsUserInfo();
                            }
                        }, new Void[0]);
                    } else {
                        // A result that arrives with a non-success code shows the server's own
                        // errorDescription.
                        ToastUtil.show(registerResult.errorDescription);
                    }
                } else {
                    // No result at all shows the generic reg_failed text instead.
                    ToastUtil.show(context.getResources().getString(R.string.reg_failed));
                }
            }
        }, new Void[0]);
    }
}
