package com.xiaomi.payment.base;

import android.accounts.Account;
import android.os.Bundle;

import com.xiaomi.payment.PaymentApp;
import com.xiaomi.payment.data.Session;

/**
 * A payment screen: the payment module is set up with the first one (PaymentApp.init); its session (found by the "payment_session" uuid and "payment_account" that
 * come in its intent, directly or in the first step's arguments) is set up before its steps and
 * decorators run, and kept across recreation.
 */
public class BaseActivity extends DecoratableActivity {

    private Session mSession;

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        PaymentApp.init(this);
        String uuid = getIntent().getStringExtra("payment_session");
        Account account = getIntent().getParcelableExtra("payment_account");
        Bundle arguments = getIntent().getBundleExtra("payment_fragment_arguments");
        if (arguments != null) {
            if (uuid == null) {
                uuid = arguments.getString("payment_session");
            }
            if (account == null) {
                account = arguments.getParcelable("payment_account");
            }
        }
        mSession = Session.restoreOrUpdateSession(this, savedInstanceState, account, uuid);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session.saveSession(outState, mSession.getUuid());
    }

    public Session getSession() {
        return mSession;
    }

    /** The action bar follows the top step's title and buttons again. */
    public void forceUpdateActionBar() {
        invalidateOptionsMenu();
    }

    /** The name of the app, for a step that has no title of its own. */
    public CharSequence getApplicationLabel() {
        return getApplicationInfo().loadLabel(getPackageManager());
    }
}
