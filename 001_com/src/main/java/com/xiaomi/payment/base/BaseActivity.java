package com.xiaomi.payment.base;

import android.accounts.Account;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.payment.PaymentApp;
import com.xiaomi.payment.data.Session;

/**
 * A payment screen: the payment module is set up with the first one (PaymentApp.init); its session (found by the "payment_session" uuid and "payment_account" that
 * come in its intent, directly or in the first step's arguments) is set up before its steps and
 * decorators run, and kept across recreation. An entry that signs in first has none.
 */
public class BaseActivity extends DecoratableActivity {

    private Session mSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs on every screen's create, before the session is looked up.
        PaymentApp.init(this);
        String uuid = getIntent().getStringExtra("payment_session");
        Account account = getIntent().getParcelableExtra("payment_account");
        // A screen opened by another activity's startFragment carries its first step's arguments.
        // Their uuid and account fill in only what the intent itself lacks.
        Bundle arguments = getIntent().getBundleExtra("payment_fragment_arguments");
        if (arguments != null) {
            if (uuid == null) {
                uuid = arguments.getString("payment_session");
            }
            if (account == null) {
                account = arguments.getParcelable("payment_account");
            }
        }
        // an entry has no session before its sign-in
        if (account != null || Session.get(uuid) != null
                || (savedInstanceState != null && savedInstanceState.containsKey("payment_session"))) {
            mSession = Session.restoreOrUpdateSession(this, savedInstanceState, account, uuid);
        }
        // a recreated screen's steps, restored here, read the session at once
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSession != null) {
            // Only a screen with a session saves one, so an entry recreated before its sign-in
            // restores none.
            Session.saveSession(outState, mSession.getUuid());
        }
    }

    public Session getSession() {
        return mSession;
    }

    /** An entry's session, made once its account has signed in. */
    protected void setSession(Session session) {
        mSession = session;
    }

    /** The activities that a payment screen opens carry on its session. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity also comes through here, so every start of a payment screen
        // carries the session.
        carrySession(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        // A step's own startActivity and startActivityForResult arrive here.
        carrySession(intent);
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    private void carrySession(Intent intent) {
        // An intent that already names a session keeps it. Before an entry signs in, nothing is
        // carried.
        if (mSession != null && !intent.hasExtra("payment_session")) {
            intent.putExtra("payment_session", mSession.getUuid());
            intent.putExtra("payment_account", mSession.getAccount());
        }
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
