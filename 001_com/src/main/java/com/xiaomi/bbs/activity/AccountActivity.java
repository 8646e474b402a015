/*
 * Ties a screen to the shared LoginManager. It is registered as an account listener from onCreate
 * to onDestroy and gates jobs through checkLogin. Sign-in goes either through the system account,
 * after an offer dialog, or through the local account flow. Profile refresh is an Rx chain:
 * UserApi fetches the detail on an io thread, a map step and a flatMap turn it into one item per
 * listener, and the subscriber sees each item on the main thread. The listener list is guarded by
 * the activity's monitor, and the static helpers at the end hold single steps on a profile, a
 * result or a listener.
 */
package com.xiaomi.bbs.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.QiandaoApiManager;
import com.xiaomi.bbs.model.QiandaoInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.AccountHelper;
import com.xiaomi.bbs.util.Constants;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ThreadUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.BaseAlertDialog;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of the screens that act for the signed-in user. It follows the login state, starts the
 * sign-in when a job needs it (checkLogin), and fetches the forum profile of the user, handing it
 * to the registered IUserInfoUpdateListeners.
 */
public class AccountActivity extends FragmentActivity implements LoginManager.AccountListener {
    private static final String TAG = AccountActivity.class.getSimpleName();

    /** Told each time the forum profile of the signed-in user has been fetched. */
    public interface IUserInfoUpdateListener {
        void onUpdate(BbsUserInfoDetail userInfo);
    }

    /**
     * addUserInfoUpdateListener keeps nulls and duplicates out, and every access goes through a
     * synchronized method.
     */
    private final List<IUserInfoUpdateListener> userInfoUpdateListeners =
            new ArrayList<IUserInfoUpdateListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so login events stop reaching this activity once
        // it is destroyed.
        LoginManager.getInstance().addLoginListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeLoginListener(this);
    }

    /**
     * The passport login is checked first, then the forum user. False means a sign-in or a profile
     * load has been started, and the job is to be tried again once it is done.
     */
    public boolean checkLogin() {
        // The check short-circuits: loginBbs, and the profile load it may start, only run when the
        // passport check passes, so a signed-out user never starts a profile load.
        return loginPassport() ? loginBbs() : false;
    }

    public boolean loginPassport() {
        if (!LoginManager.getInstance().hasLogin()) {
            gotoAccount();
            return false;
        }
        return true;
    }

    public boolean loginBbs() {
        // mBbsUserInfo is read straight from the shared LoginManager. While it is null, each call
        // here calls loadUserInfoFromServer again.
        if (LoginManager.getInstance().mBbsUserInfo == null) {
            AccountHelper.loadUserInfoFromServer(this);
            return false;
        }
        return true;
    }

    public void gotoAccount() {
        LoginManager loginManager = LoginManager.getInstance();
        // Switches the account manager to the system account before checking for one; gotoLogin
        // switches it back to local.
        loginManager.getMiAccountManager().setUseSystem();
        // The dialog is offered only when a system account exists and the pref
        // pref_miui_account_available, false by default, is set. Otherwise the local sign-in opens
        // directly.
        if (loginManager.hasSystemAccount() && Utils.Preference.getBooleanPref(BbsApp.getContext(),
                "pref_miui_account_available", false)) {
            showAutoLoginDialog();
        } else {
            gotoLogin();
        }
    }

    private void showAutoLoginDialog() {
        BaseAlertDialog dialog = new BaseAlertDialog(this);
        dialog.setTitle(R.string.autologin_title);
        dialog.setMessage(getResources().getString(R.string.autologin_summary,
                LoginManager.getInstance().getSystemAccountId()));
        dialog.setPositiveButton(R.string.autologin_ask_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is fetched on sStageQueue rather than the UI thread. The result is
                // then handed back to the UI thread, which either logs in or shows the toast.
                ThreadUtils.sStageQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        final String authToken = LoginManager.getInstance()
                                .getSystemAccountAuthToken(Constants.Account.DEFAULT_SERVICE_ID);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty token counts as failure: there is no login, only
                                // a toast.
                                if (!TextUtils.isEmpty(authToken)) {
                                    LoginManager.getInstance().loginSystem(authToken);
                                } else {
                                    ToastUtil.show(AccountActivity.this, R.string.login_system_failed);
                                }
                            }
                        });
                    }
                });
            }
        });
        dialog.setNegativeButton(R.string.autologin_ask_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining turns system login off in LoginManager before falling back to the
                // local sign-in.
                LoginManager.getInstance().setSystemLogin(false);
                gotoLogin();
            }
        });
        dialog.show();
    }

    public void gotoLogin() {
        MiAccountManager accountManager = LoginManager.getInstance().getMiAccountManager();
        // Local mode is set before addAccount, so the sign-in goes through the local account
        // rather than the system one that gotoAccount selected.
        accountManager.setUseLocal();
        accountManager.addAccount("com.xiaomi", Constants.Account.DEFAULT_SERVICE_ID, null,
                new Bundle(), this, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        // Outcomes: a true KEY_BOOLEAN_RESULT queues loginLocal on sStageQueue. A
                        // false result, or any error other than cancellation, logs the user out. A
                        // user cancel is only logged and leaves the login state as it was.
                        boolean failed = false;
                        try {
                            if (future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                                ThreadUtils.sStageQueue.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginManager.getInstance().loginLocal();
                                    }
                                });
                            } else {
                                failed = true;
                            }
                        } catch (OperationCanceledException e) {
                            LogUtil.d(TAG, "sign-in cancelled");
                        } catch (Exception e) {
                            e.printStackTrace();
                            failed = true;
                        }
                        if (failed) {
                            LoginManager.getInstance().logout();
                        }
                    }
                }, null);
    }

    /** Fetches the profile once more if the user is signed in and it is not held yet. */
    public void updateAccount() {
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager.hasLogin() && loginManager.getBbsUserInfoDetail() == null) {
            updateUserInfo();
        }
    }

    /** Fetches the signed-in user's forum profile and tells each listener. */
    public void updateUserInfo() {
        // Items are observed on the main thread, so listeners may touch views. Failures go to
        // AccountUpdateErrorAction.
        getUserInfoUpdateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AccountUserInfoUpdateAction.getInstance(), AccountUpdateErrorAction.getInstance());
    }

    /** The profile, kept in LoginManager, then one item per listener to tell. */
    Observable<IUserInfoUpdateListener> getUserInfoUpdateObservable() {
        // subscribeOn(io) moves the subscription to the fetch onto an io thread. The map and
        // flatMap run on whichever thread emits the detail.
        return UserApi.getUserInfoDetail()
                .subscribeOn(Schedulers.io())
                .map(AccountUserInfoMapFunc.getInstance())
                .flatMap(AccountUpdateObservableMapFunc.create(this));
    }

    public synchronized void addUserInfoUpdateListener(IUserInfoUpdateListener listener) {
        // Null and duplicate listeners are ignored, so a listener added twice is told once.
        if (listener != null && !userInfoUpdateListeners.contains(listener)) {
            userInfoUpdateListeners.add(listener);
        }
    }

    public synchronized void removeUserInfoUpdateListener(IUserInfoUpdateListener listener) {
        userInfoUpdateListeners.remove(listener);
    }

    public synchronized boolean hasAddListener(IUserInfoUpdateListener listener) {
        return userInfoUpdateListeners.contains(listener);
    }

    private synchronized List<IUserInfoUpdateListener> listenersCopy() {
        // The snapshot is taken under the lock, so iterating it is not disturbed by later add or
        // remove calls.
        return new ArrayList<IUserInfoUpdateListener>(userInfoUpdateListeners);
    }

    /** A sign-in fetches the profile and the forum user, which the rights checks read from the first tap on. */
    @Override
    public void onLogin(String userId, String serviceToken, String security) {
        updateUserInfo();
        // loginBbs starts the forum user load when none is held yet; its boolean result is not
        // needed here.
        loginBbs();
    }

    @Override
    public void onInvalidAuthonToken() {
    }

    @Override
    public void onLogout() {
    }

    static void _lambda$updateUserInfo$1(IUserInfoUpdateListener listener) {
        // Passes the profile currently held in LoginManager, not a value captured from the chain.
        listener.onUpdate(LoginManager.getInstance().getBbsUserInfoDetail());
    }

    static void _lambda$updateUserInfo$2(Throwable e) {
        // A failure is only logged. No listener is told, so each keeps the profile it already had.
        LogUtil.d(TAG, "user info update failed: " + e);
    }

    /** True when the forum accepted the registration. */
    static Boolean _lambda$null$3(BaseResult result) {
        return result != null && result.code == BaseResult.SUCCESS_CODE;
    }

    static BbsUserInfoDetail _lambda$getUserInfoUpdateObservable$4(BbsUserInfoDetail detail) {
        // the day's sign-in state goes with the profile: the sign list's sort, 0 until the user signs today
        QiandaoInfo sign = detail == null ? null : QiandaoApiManager.getList();
        // With a null profile or no sign list, nothing is merged. The detail, even when null, is
        // still handed to updateBbsUserInfoDetail.
        if (sign != null) {
            detail.sort = sign.getSort();
            detail.qiandaoInfo = sign;
        }
        LoginManager.getInstance().updateBbsUserInfoDetail(detail);
        return detail;
    }

    static Observable<IUserInfoUpdateListener> _lambda$getUserInfoUpdateObservable$5(
            AccountActivity activity, BbsUserInfoDetail detail) {
        // The detail argument is not used. The emitted items are the listeners, taken from a
        // snapshot of the list.
        return Observable.from(activity.listenersCopy());
    }
}
