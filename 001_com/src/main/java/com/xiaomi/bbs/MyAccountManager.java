/*
 * Connects the app's login state to the shop SDK's AppAccountManager. hostAccountHasLogin answers
 * from the app's LoginManager. gotoLocalLoginUI switches MiAccountManager to local mode and adds
 * an account, and its callback then runs both the shop SDK login and the app's local login. BbsApp
 * passes an instance to ShopApp.onInitAsync.
 */
package com.xiaomi.bbs;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.mishopsdk.account.adapter.AppAccountManager;
import com.xiaomi.passport.accountmanager.MiAccountManager;

public class MyAccountManager extends AppAccountManager {
    public MyAccountManager(Application application) {
        super(application);
    }

    @Override
    public boolean hostAccountHasLogin() {
        return LoginManager.getInstance().hasLogin();
    }

    @Override
    public void gotoLocalLoginUI(Activity context, AccountManagerCallback<Bundle> callback) {
        MiAccountManager am = MiAccountManager.get(context);
        am.setUseLocal();
        am.addAccount("com.xiaomi", "eshopmobile", null, new Bundle(), context,
                new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                com.xiaomi.mishopsdk.account.lib.LoginManager.getInstance().login();
                LoginManager.getInstance().loginLocal();
            }
        }, null);
    }
}
