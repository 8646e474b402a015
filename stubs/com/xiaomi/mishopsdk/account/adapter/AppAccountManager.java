/*
 * Stand-in for the shop SDK's account adapter (vendor SDK, not served): the host app extends it to
 * tell the shop whether someone is signed in and to open its sign-in screen.
 */
package com.xiaomi.mishopsdk.account.adapter;

import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public abstract class AppAccountManager {
    protected final Application application;

    public AppAccountManager(Application application) {
        this.application = application;
    }

    public abstract boolean hostAccountHasLogin();

    public abstract void gotoLocalLoginUI(Activity context, AccountManagerCallback<Bundle> callback);
}
