/*
 * Builds the password sign-in form, checks it on the main thread, and starts the sign-in only once
 * blockingLoginOrRegister lets the action through. A click on the button runs
 * checkLoginParamsAndStartLogin, which stops at the first empty field; startLogin then disables
 * the button and gives signIn a failure callback that enables it again. Each onResume reads again
 * which SIM slots hold a card into mSimIndices, which allowUplinkReg consults. Registering opens a
 * separate activity for result with this fragment's arguments, and an OK result with data finishes
 * the sign-in through mOnLoginInterface. A successful sign-in from a page with a phone field
 * stores the region and number for the next visit.
 */
package com.xiaomi.passport.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.R;
import com.xiaomi.passport.interfaces.PassportInterface;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in page with account name and password; the pages for phone accounts and for the set-up
 * guide build on it. The account service checks the password; a refusal is shown at the password.
 * Signing in and registering wait for the host's find-device check, when it has one.
 */
public class LoginBaseFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "LoginBaseFragment";
    /**
     * Private preferences of the last phone sign-in, written by onSignedIn and read by the two
     * getLast methods.
     */
    private static final String PREFS = "passport_login";
    private static final String KEY_LAST_ISO = "last_login_country_iso";
    private static final String KEY_LAST_PHONE = "last_login_phone";
    /**
     * Action of the registration activity; registerIntent pins it to this app's package.
     */
    private static final String ACTION_REG = "com.xiaomi.account.action.XIAOMI_ACCOUNT_REG";
    /**
     * Request code shared by both registration paths; onActivityResult matches on it.
     */
    protected static final int REQUEST_REGISTER = 16;

    protected TextView mLoginPromptView;
    protected PassportGroupEditText mAccountNameView;
    protected PassportGroupEditText mAccountPwdView;
    protected PassportGroupEditText mCaptchaCodeView;
    protected ImageView mCaptchaIckView;
    protected View mCaptchaLayoutView;
    protected ImageView mShowPwdImageView;
    /**
     * Toggled by the eye icon and kept as a field, so a rebuilt view starts in the last chosen
     * state.
     */
    protected boolean mShowPassword;
    protected Button mLoginButton;
    protected TextView mForgotPasswordView;
    protected View mPhoneAccountNameAreaView;
    protected TextView mRegionIsoView;
    /**
     * This class never assigns it; only pages that set it have the phone number saved on success.
     */
    protected EditText mPhoneAccountNameView;
    /**
     * Indices of slots holding a SIM, rebuilt on each resume; it starts empty, so allowUplinkReg
     * is false before the first resume.
     */
    protected int[] mSimIndices = new int[0];
    /**
     * Passed unchanged to startLogin; this class never assigns it.
     */
    protected String mIck;


    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_account_login, container, false);
        // signing in only: the registration part of the page stays hidden
        for (int id : new int[] {R.id.btn_skip_login, R.id.reg_prompt, R.id.reg_via_sms_alert,
                R.id.has_sim_card_reg_area, R.id.btn_downlink_reg}) {
            // Every listed id must exist in the layout, since the result of findViewById is used
            // without a null check.
            view.findViewById(id).setVisibility(View.GONE);
        }
        mLoginPromptView = (TextView) view.findViewById(R.id.login_prompt);
        mAccountNameView = (PassportGroupEditText) view.findViewById(R.id.et_account_name);
        // Name and password are styled as the first and last items of one grouped box.
        mAccountNameView.setStyle(PassportGroupEditText.Style.FirstItem);
        mAccountPwdView = (PassportGroupEditText) view.findViewById(R.id.et_account_password);
        mAccountPwdView.setStyle(PassportGroupEditText.Style.LastItem);
        mCaptchaCodeView = (PassportGroupEditText) view.findViewById(R.id.et_captcha_code);
        mCaptchaIckView = (ImageView) view.findViewById(R.id.et_captcha_image);
        mCaptchaLayoutView = view.findViewById(R.id.et_captcha_area);
        mShowPwdImageView = (ImageView) view.findViewById(R.id.show_password_img);
        mShowPwdImageView.setOnClickListener(this);
        // Applied before the view is returned, so the password field matches mShowPassword from
        // the start.
        updateShowPasswordState(mShowPassword);
        mLoginButton = (Button) view.findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(this);
        mForgotPasswordView = (TextView) view.findViewById(R.id.forgot_pwd);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAppConfig();
    }

    /** Reads the SIM cards again; the pages then set their texts and buttons. */
    protected void updateAppConfig() {
        PassportInterface phone = PassportExternal.getPassportInterface();
        List<Integer> slots = new ArrayList<Integer>();
        // With no host interface the loop never runs and the result is empty; for example, three
        // slots with cards in 0 and 2 give mSimIndices {0, 2}.
        for (int i = 0; phone != null && i < phone.getSlotCount(); i++) {
            if (phone.isSimInserted(i)) {
                slots.add(i);
            }
        }
        mSimIndices = new int[slots.size()];
        for (int i = 0; i < mSimIndices.length; i++) {
            mSimIndices[i] = slots.get(i);
        }
    }

    /** Registering by a text message from this phone: the host allows it and a SIM is in. */
    protected boolean allowUplinkReg() {
        PassportInterface phone = PassportExternal.getPassportInterface();
        return phone != null && phone.useUplinkRegister() && mSimIndices.length > 0;
    }

    protected void updateShowPasswordState(boolean show) {
        SysHelper.updateShowPasswordState(mAccountPwdView, mShowPwdImageView, show, getResources());
    }

    @Override
    public void onClick(View v) {
        // Compared by identity with the views this page wired; clicks on any other view are
        // ignored here.
        if (v == mLoginButton) {
            statLoginCountEvent("click_login_btn");
            checkLoginParamsAndStartLogin();
        } else if (v == mShowPwdImageView) {
            mShowPassword = !mShowPassword;
            updateShowPasswordState(mShowPassword);
        }
    }

    protected void checkLoginParamsAndStartLogin() {
        // The name is trimmed, so one of only spaces counts as empty; the password below is not
        // trimmed, so its spaces count.
        final String name = mAccountNameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            mAccountNameView.setError(getString(R.string.passport_error_empty_username));
            return;
        }
        final String pwd = mAccountPwdView.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            mAccountPwdView.setError(getString(R.string.passport_error_empty_pwd));
            return;
        }
        String captcha = null;
        // The captcha is required only while its area is visible; otherwise null is passed on.
        if (mCaptchaLayoutView.getVisibility() == View.VISIBLE) {
            captcha = mCaptchaCodeView.getText().toString();
            if (TextUtils.isEmpty(captcha)) {
                mCaptchaCodeView.setError(getString(R.string.passport_error_empty_captcha_code));
                return;
            }
        }
        // Copied into a final local because the anonymous Runnable can capture only effectively
        // final variables.
        final String captchaCode = captcha;
        // Only the sign-in itself is deferred; the empty-field errors above show at once.
        blockingLoginOrRegister(new Runnable() {
            @Override
            public void run() {
                // mIck and mServiceId are read when the Runnable runs, not when it is made.
                startLogin(name, pwd, captchaCode, mIck, mServiceId);
            }
        });
    }

    /** Signs the account in (the account service here takes no captcha); a refusal is shown at the password. */
    protected void startLogin(String accountName, String password, String captchaCode, String ick,
            String serviceId) {
        // The button stays disabled until the refusal callback enables it again; onSignedIn does
        // not re-enable it.
        mLoginButton.setEnabled(false);
        signIn(accountName, password, new Runnable() {
            @Override
            public void run() {
                mLoginButton.setEnabled(true);
                PassportStatHelper.statLoginFailureReasonCountEvent("bad_authentication");
                mAccountPwdView.setError(getString(R.string.passport_bad_authentication));
            }
        });
    }

    @Override
    protected void onSignedIn(Account account) {
        statLoginCountEvent("login_success");
        // Only pages that own a phone field record it; the saved values come back through
        // getLastLoginCountryISO and getLastLoginPhoneNum.
        if (mPhoneAccountNameView != null) {
            getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_LAST_ISO, mLocaleRegion)
                    .putString(KEY_LAST_PHONE, mPhoneAccountNameView.getText().toString())
                    .apply();
        }
    }

    /** A registration that ends signed in ends the sign-in too. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled registration, or one without data, leaves the sign-in page as it is.
        if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK && data != null) {
            mOnLoginInterface.onLoginSuccess(data.getExtras());
        }
    }

    protected String getLastLoginCountryISO() {
        // Null until a phone sign-in has succeeded once.
        return getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_ISO, null);
    }

    protected String getLastLoginPhoneNum() {
        return getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_PHONE, null);
    }

    /** Runs the action now, or once the find-device check is done. */
    protected void blockingLoginOrRegister(Runnable action) {
        blockingForCheckFindDevice(action);
    }

    protected void blockingSkipLoginDialogForFindDevice() {
        // Closing the whole sign-in activity also waits until the find-device check lets it
        // through.
        blockingLoginOrRegister(new Runnable() {
            @Override
            public void run() {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
    }

    /** Registers by a text message sent from the SIM in the slot. */
    protected void startActivateThenCreateAccount(int simIndex) {
        statPhoneRegisterCountEvent("click_upLink_reg_btn", true);
        Intent intent = registerIntent();
        // The chosen slot travels as an extra on top of the page's arguments.
        intent.putExtra("extra_sim_index", simIndex);
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    /** Registers by a code sent to a phone number the user types. */
    protected void onDownLinkPhoneRegister() {
        startActivityForResult(registerIntent(), REQUEST_REGISTER);
    }

    private Intent registerIntent() {
        Intent intent = new Intent(ACTION_REG);
        // The fragment's arguments are forwarded, so the registration sees the same caller
        // options.
        if (getArguments() != null) {
            intent.putExtras(getArguments());
        }
        // setPackage makes the action resolve only within this app.
        intent.setPackage(getActivity().getPackageName());
        return intent;
    }

    protected boolean isBackStackLoginFragment() {
        return false;
    }

    protected void statLoginCountEvent(String event) {
        // Each event is tagged with whether the set-up guide is showing and with the calling
        // package.
        PassportStatHelper.statPasswordLoginCountEvent(event, mOnSetupGuide, mCallerPackageName);
    }
}
