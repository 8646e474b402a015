package com.xiaomi.passport.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.PassportExternal;

import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.interfaces.PassportFindDeviceInterface;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;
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

    /**
     * The answer given to onCheckPhoneIsActivated.
     */
    public interface PhoneActivatedResultRunnable {
        void run(boolean activated);
    }

    /**
     * Kept apart from the registration request code 16 of LoginBaseFragment, so that a result can
     * tell the two apart.
     */
    private static final int REQUEST_NOTIFICATION = 32;

    protected OnLoginInterface mOnLoginInterface;
    protected boolean mOnSetupGuide;
    protected String mServiceId;
    protected String mCallerPackageName;
    /**
     * Read once, when the page object is made; a later change of locale does not update it. It is
     * empty when the locale names no country.
     */
    protected String mLocaleRegion = Locale.getDefault().getCountry();

    /**
     * Set only while a find-device check runs. While it is set, a second check is not started and
     * actions wait.
     */
    private AsyncTask<Void, Void, ?> mFindDeviceTask;
    /**
     * Actions held back while a check runs; they run in the order they came, then the list is
     * cleared.
     */
    private final List<Runnable> mWaitingForFindDevice = new ArrayList<Runnable>();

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

    protected void setupTextViewByAppConfig(TextView view, AppConfigure.ConfigureId id, boolean defaultDisplay) {
        if (view == null) {
            return;
        }
        AppConfigure configure = AppConfigure.getInstance();
        view.setVisibility(configure.getDisplay(id, defaultDisplay) ? View.VISIBLE : View.GONE);
        String text = configure.getText(id);
        if (text != null) {
            view.setText(text);
        }
    }

    protected boolean getConfigureDisplay(AppConfigure.ConfigureId id, boolean defaultDisplay) {
        return AppConfigure.getInstance().getDisplay(id, defaultDisplay);
    }

    /** A page made without the host's interface answers through its host activity. */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An interface set earlier through setOnLoginInterface is kept. If neither that nor the
        // activity supplies one, it stays null, and the sign-in callbacks need it.
        if (mOnLoginInterface == null && activity instanceof OnLoginInterface) {
            mOnLoginInterface = (OnLoginInterface) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the page keeps false and null for all three.
        if (args != null) {
            mOnSetupGuide = args.getBoolean("extra_show_skip_login", false);
            mServiceId = args.getString("service_id");
            mCallerPackageName = args.getString("androidPackageName");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each visit is counted under "visit_" plus the page name, e.g. "visit_LoginBaseFragment"
        // for LoginBaseFragment.
        statAddAccountCountEvent("visit_" + getPageName());
        if (getActionBarTitle() != 0) {
            getActivity().setTitle(getActionBarTitle());
        }
    }

    /** The title that the host shows while this page is up; 0 keeps the host's own. */
    protected int getActionBarTitle() {
        return 0;
    }

    /** Whether the page still has a live activity, for an answer that comes back late. */
    protected boolean checkAttachedActivityAlive() {
        Activity activity = getActivity();
        // isAdded also covers the case where the activity lives on but this page was removed from
        // it.
        return activity != null && !activity.isFinishing() && isAdded();
    }

    protected void showDetailMsgDialog(int titleId, int messageId) {
        new AlertDialog.Builder(getActivity()).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null).create().show();
    }

    /** Opens the page at the address where the account server asks the user to confirm the sign-in. */
    protected void startNotificationActivityForResult(String verifyUrl, String description, boolean fromPasswordLogin) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(verifyUrl));
        intent.putExtra(Intent.EXTRA_TITLE, description);
        startActivityForResult(intent, REQUEST_NOTIFICATION);
    }

    /** Starts the host's find-device check once, when the host has one. */
    protected void checkFindDeviceStatusIfNecessary() {
        final PassportFindDeviceInterface findDevice = PassportExternal.getPassportFindDeviceInterface();
        // While a check runs, a second call does nothing; once it ends, a later call starts a new
        // one.
        if (findDevice == null || mFindDeviceTask != null) {
            return;
        }
        // The background call gets the application context, which outlives this page.
        final Context context = getActivity().getApplicationContext();
        mFindDeviceTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                // The result is not read; only the end of the check matters, because it releases
                // the waiting actions.
                return findDevice.checkFindDeviceStatus(context);
            }

            @Override
            protected void onPostExecute(Object result) {
                // Cleared before the actions run, so an action that calls
                // blockingForCheckFindDevice runs at once. Otherwise it would add to the list
                // while the list is being looped over.
                mFindDeviceTask = null;
                for (Runnable action : mWaitingForFindDevice) {
                    action.run();
                }
                mWaitingForFindDevice.clear();
            }
        }.execute();
    }

    /** Runs the action now, or once the find-device check is done. */
    protected void blockingForCheckFindDevice(Runnable action) {
        // Call on the main thread: onPostExecute reads and clears the same list there without a
        // lock.
        if (mFindDeviceTask != null) {
            mWaitingForFindDevice.add(action);
        } else {
            action.run();
        }
    }


    /**
     * Asks the account service to sign the account in; then the host hears of the account, or
     * onRefused runs when the service refuses the name or password.
     */
    protected void signIn(final String accountName, final String password, final Runnable onRefused) {
        // getActivity must still be non-null when this is called.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, Account>() {
            @Override
            protected Account doInBackground(Void... params) {
                try {
                    // Only an AuthenticatorException counts as a refusal and leads to onRefused.
                    return MiAccountManager.get(context).signIn(accountName, password);
                } catch (AuthenticatorException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Account account) {
                // If the page left while the task ran, neither onRefused nor the host hears
                // anything.
                if (!isAdded()) {
                    return;
                }
                if (account == null) {
                    onRefused.run();
                    return;
                }
                // Runs before the host hears of the account, so a page can save its state before
                // the host may finish.
                onSignedIn(account);
                mOnLoginInterface.onLoginSuccess(loginResult(account.name));
            }
        }.execute();
    }

    /** The account server has signed the account in (a new one, when it was just registered); the host hears of it. */
    protected void onLoginSuccess(AccountInfo accountInfo, boolean newAccount) {
        // A new account is counted as "reg_login_success", an existing one as "login_success".
        statAddAccountCountEvent(newAccount ? "reg_login_success" : "login_success");
        // The account name handed to the host is the server's user id.
        mOnLoginInterface.onLoginSuccess(loginResult(accountInfo.userId));
    }

    /**
     * The result the host gets uses the standard AccountManager keys, with the boolean result
     * always true.
     */
    private static Bundle loginResult(String accountName) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, MiAccountManager.XIAOMI_ACCOUNT_TYPE);
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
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
