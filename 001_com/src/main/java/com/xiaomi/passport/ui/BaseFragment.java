package com.xiaomi.passport.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.utils.PassportStatHelper;

import java.util.Locale;

/**
 * A page of the account screens. Its arguments say whether it runs in the set-up guide
 * ("extra_show_skip_login"), which service the sign-in is for ("service_id") and which app asked
 * ("androidPackageName"); the host activity answers through OnLoginInterface.
 */
public abstract class BaseFragment extends Fragment {

    /** The host activity of the account screens. */
    public interface OnLoginInterface {
        /** Answers, on the main thread, whether a phone number of this device is activated. */
        void onCheckPhoneIsActivated(PhoneActivatedResultRunnable runnable);

        /** The account has signed in; the result carries its name and type. */
        void onLoginSuccess(Bundle result);
    }

    public interface PhoneActivatedResultRunnable {
        void run(boolean activated);
    }

    protected OnLoginInterface mOnLoginInterface;
    protected boolean mOnSetupGuide;
    protected String mServiceId;
    protected String mCallerPackageName;
    protected String mLocaleRegion = Locale.getDefault().getCountry();

    public void setOnLoginInterface(OnLoginInterface onLoginInterface) {
        mOnLoginInterface = onLoginInterface;
    }

    protected String getPageName() {
        return getClass().getSimpleName();
    }

    /** A page of the host activity hears of it before the back key pops it; true when it took it. */
    public boolean onBackPressed() {
        return false;
    }

    protected String getCallerPackageName() {
        return mCallerPackageName;
    }

    protected boolean getConfigureDisplay(AppConfigure.ConfigureId id, boolean defaultDisplay) {
        return AppConfigure.getInstance().getDisplay(id, defaultDisplay);
    }

    /** A page made without the host's interface answers through its host activity. */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mOnLoginInterface == null && activity instanceof OnLoginInterface) {
            mOnLoginInterface = (OnLoginInterface) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mOnSetupGuide = args.getBoolean("extra_show_skip_login", false);
            mServiceId = args.getString("service_id");
            mCallerPackageName = args.getString("androidPackageName");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        statAddAccountCountEvent("visit_" + getPageName());
    }

    /**
     * Asks the account service to sign the account in; then the host hears of the account, or
     * onRefused runs when the service refuses the name or password.
     */
    protected void signIn(final String accountName, final String password, final Runnable onRefused) {
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, Account>() {
            @Override
            protected Account doInBackground(Void... params) {
                try {
                    return MiAccountManager.get(context).signIn(accountName, password);
                } catch (AuthenticatorException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Account account) {
                if (!isAdded()) {
                    return;
                }
                if (account == null) {
                    onRefused.run();
                    return;
                }
                onSignedIn(account);
                Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
                mOnLoginInterface.onLoginSuccess(result);
            }
        }.execute();
    }

    /** The account has just signed in, before the host hears of it. */
    protected void onSignedIn(Account account) {
    }

    protected void statAddAccountCountEvent(String event) {
        PassportStatHelper.statAddAccountCountEvent(event, mOnSetupGuide, mCallerPackageName);
    }

    protected void statPhoneRegisterCountEvent(String event, boolean isUpLinkReg) {
        PassportStatHelper.statPhoneRegisterCountEvent(event, isUpLinkReg, mOnSetupGuide, mCallerPackageName);
    }

    protected void statEmailRegisterCountEvent(String event) {
        PassportStatHelper.statEmailRegisterCountEvent(event, mOnSetupGuide, mCallerPackageName);
    }
}
