package com.xiaomi.passport.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;
import com.xiaomi.mishopsdk.account.adapter.ShopPassportInterface;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.RegisterType;
import com.xiaomi.passport.accountmanager.IAccountAuthenticatorResponse;

/**
 * The sign-in screen (action com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN): the phone-number
 * page, or the account-name page when the intent asks for "login_except_phone". The one who asked
 * (its "accountAuthenticatorResponse") hears of the account signed in, or that the user left.
 * The registration screen (XIAOMI_ACCOUNT_REG) starts with the e-mail address (EMAIL_REG), the SIM
 * (with "extra_sim_index") or the phone number; it ends signed in, with the account in its result.
 * Unless told otherwise, the screens answer to the app's passport interface (ShopPassportInterface).
 */
public class AccountLoginActivity extends Activity implements BaseFragment.OnLoginInterface {
    private static final int ACTIVATED = 3;
    private static final String ACTION_REG = "com.xiaomi.account.action.XIAOMI_ACCOUNT_REG";

    private IAccountAuthenticatorResponse mResponse;
    private Bundle mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PassportExternal.getPassportInterface() == null) {
            PassportExternal.setPassportInterface(new ShopPassportInterface());
        }
        // Null when the intent carries no response; finish then answers nobody.
        mResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        // the SIMs' activation statuses that onCheckPhoneIsActivated reads, kept up while the screen is there
        ActivateStatusReceiver.register(getApplicationContext());
        // A recreated activity keeps the page the fragment manager restored, so none is added.
        if (savedInstanceState == null) {
            // The extras go to the page whole; with no extras the page gets an empty bundle.
            Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            BaseFragment fragment;
            if (!ACTION_REG.equals(getIntent().getAction())) {
                fragment = args.getBoolean("login_except_phone") ? new AccountLoginFragment()
                        : new PhoneAccountLoginFragment();
            } else if (args.getInt("register_type_index", -1) == RegisterType.EMAIL_REG.ordinal()) {
                fragment = new InputEmailFragment();
            } else if (args.containsKey("extra_sim_index")) {
                fragment = new SelectSimFragment();
            } else {
                fragment = new InputRegisterPhoneFragment();
            }
            fragment.setArguments(args);
            fragment.setOnLoginInterface(this);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** A phone number is activated when the activation service last said so for either SIM. */
    @Override
    public void onCheckPhoneIsActivated(BaseFragment.PhoneActivatedResultRunnable runnable) {
        // Only slots 0 and 1 are read, and either one being ACTIVATED is enough.
        runnable.run(ActivateStatusReceiver.getActivateStatus(0) == ACTIVATED
                || ActivateStatusReceiver.getActivateStatus(1) == ACTIVATED);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        ActivateStatusReceiver.unregister(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void onLoginSuccess(Bundle result) {
        // Kept for finish, which hands it to the response.
        mResult = result;
        setResult(RESULT_OK, new Intent().putExtras(result));
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment page = getFragmentManager().findFragmentById(android.R.id.content);
        // The page handles back first; the activity goes back only when the page declines.
        if (!(page instanceof BaseFragment) || !((BaseFragment) page).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Answered only once. The response is then cleared, so a second finish reports nothing.
        if (mResponse != null) {
            if (mResult != null) {
                mResponse.onResult(mResult);
            } else {
                // Leaving without a result, by back or any other way, reports a cancel.
                mResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            mResponse = null;
        }
        super.finish();
    }
}
