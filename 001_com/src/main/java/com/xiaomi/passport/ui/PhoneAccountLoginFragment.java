/*
 * Builds and runs a login screen for accounts known by phone number, using the base login fields.
 * The phone area is shown, and the plain account-name field is hidden. The country code comes from
 * the last login's ISO or from the area-code picker, and refreshViewStateByISO resolves it to
 * country data. Login checks the number against that data, then the password, then the captcha if
 * its area is visible, and starts inside blockingLoginOrRegister. The register button opens a
 * dialog offering uplink SIM registration (depending on SIM count), downlink registration and
 * email registration. Unchecking the license checkbox disables the login, other-ways and register
 * controls.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.RegisterType;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.utils.PhoneNumUtil;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.widget.AlertDialog;

import java.util.Locale;

public class PhoneAccountLoginFragment extends LoginBaseFragment {
    /**
     * Returned as the page name by getPageName.
     */
    private final static String TAG = "PhoneAccountLoginFragment";

    private TextView mLoginByOtherWaysView;
    private Button mRegButton;
    private TextView mRegPromptView;
    private TextView mRegSmsAlertView;
    /**
     * Set by refreshViewStateByISO, which falls back to China data; used to check and normalize
     * the number at login.
     */
    private PhoneNumUtil.CountryPhoneNumData mCountryPhoneNumData;
    private TextView mSkipLoginButton;

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The provisioning layout is used during the setup guide, and the normal one otherwise.
        View rootView = inflater.inflate(mOnSetupGuide ? R.layout
                .passport_miui_provision_phone_account_login : R.layout.passport_phone_account_login, container, false);
        mLoginPromptView = (TextView) rootView.findViewById(R.id.login_prompt);
        mSkipLoginButton = (TextView) rootView.findViewById(R.id.btn_skip_login);
        if (mSkipLoginButton != null) {
            // Skipping login is offered only in the setup guide.
            mSkipLoginButton.setVisibility(mOnSetupGuide ? View.VISIBLE : View.GONE);
            mSkipLoginButton.setOnClickListener(this);
        }

        CheckBox licenseCheckBox = (CheckBox) rootView.findViewById(R.id.license);
        // Null-safe: initLicenseCheckBox ignores a layout without the checkbox.
        initLicenseCheckBox(licenseCheckBox);

        // for normal login
        mAccountNameView = (PassportGroupEditText) rootView.findViewById(R.id.et_account_name);
        // Shared base-class fields: the plain account-name field is hidden and the phone-number
        // area shown in its place.
        mAccountNameView.setVisibility(View.GONE);

        // for phone account
        mPhoneAccountNameAreaView = rootView.findViewById(R.id.phone_account_name_area);
        mPhoneAccountNameAreaView.setVisibility(View.VISIBLE);
        mRegionIsoView = (TextView) rootView.findViewById(R.id.phone_region_iso);
        mRegionIsoView.setOnClickListener(this);

        mPhoneAccountNameView = (EditText) rootView.findViewById(R.id.phone_account_name);
        // common pwd view
        mAccountPwdView = (PassportGroupEditText) rootView.findViewById(R.id.et_account_password);
        mAccountPwdView.setStyle(PassportGroupEditText.Style.LastItem);

        // captcha
        mCaptchaCodeView = (PassportGroupEditText) rootView.findViewById(R.id.et_captcha_code);
        mCaptchaCodeView.setStyle(PassportGroupEditText.Style.SingleItem);
        mCaptchaIckView = (ImageView) rootView.findViewById(R.id.et_captcha_image);
        mCaptchaIckView.setOnClickListener(this);
        mCaptchaLayoutView = rootView.findViewById(R.id.et_captcha_area);

        mShowPwdImageView = (ImageView) rootView.findViewById(R.id.show_password_img);
        mShowPwdImageView.setOnClickListener(this);
        // Applies the current mShowPassword state to the password field's icon.
        updateShowPasswordState(mShowPassword);

        mLoginButton = (Button) rootView.findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(this);
        mLoginByOtherWaysView = (TextView) rootView.findViewById(R.id.login_by_other_ways);
        mLoginByOtherWaysView.setOnClickListener(this);

        mForgotPasswordView = (TextView) rootView.findViewById(R.id.forgot_pwd);
        mForgotPasswordView.setOnClickListener(this);

        mRegPromptView = (TextView) rootView.findViewById(R.id.reg_prompt);
        mRegSmsAlertView = (TextView) rootView.findViewById(R.id.reg_via_sms_alert);

        mRegButton = (Button) rootView.findViewById(R.id.btn_reg);
        mRegButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        checkFindDeviceStatusIfNecessary();

        // Country data is loaded here, before refreshViewStateByISO looks it up.
        PhoneNumUtil.initializeCountryPhoneData(getActivity().getApplicationContext());
        String iso = getLastLoginCountryISO();
        String accountName = getLastLoginPhoneNum();
        // The last login is restored only when both ISO and number exist; otherwise mLocaleRegion
        // keeps its current value.
        if (!TextUtils.isEmpty(iso) && !TextUtils.isEmpty(accountName)) {
            mLocaleRegion = iso;
            mPhoneAccountNameView.setText(accountName);
            // let the cursor in the end of the accountName
            mPhoneAccountNameView.setSelection(accountName.length());
        }
        // Runs in every case, so the region view always shows a country code even with no saved
        // login.
        refreshViewStateByISO(mLocaleRegion);
    }

    @Override
    protected void updateAppConfig() {
        super.updateAppConfig();

        setupTextViewByAppConfig(mRegPromptView, AppConfigure.ConfigureId.REGISTER_PROMPT,
                false);

        // With uplink registration allowed, the SMS alert shows only when the callback reports the
        // phone as not activated.
        if (allowUplinkReg()) {
            setupTextViewByAppConfig(mRegSmsAlertView, AppConfigure.ConfigureId.REGISTER_SMS_ALERT,
                    true);
            mOnLoginInterface.onCheckPhoneIsActivated(new PhoneActivatedResultRunnable() {
                @Override
                public void run(boolean isActivated) {
                    mRegSmsAlertView.setVisibility(isActivated ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            mRegSmsAlertView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4096 is the request code used when opening the area-code picker in onClick; an empty or
        // unknown country_iso falls back to China in refreshViewStateByISO.
        if (requestCode == 4096 && Activity.RESULT_OK == resultCode) {
            String region = data.getStringExtra("country_iso");
            mLocaleRegion = region;
            refreshViewStateByISO(mLocaleRegion);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginByOtherWaysView) {
            statLoginCountEvent("phone_login_click_use_other_ways_btn");
            // Both the other-ways and register actions run through blockingLoginOrRegister rather
            // than directly.
            blockingLoginOrRegister(new Runnable() {
                @Override
                public void run() {
                    loginByOtherWays();
                }
            });
        } else if (v == mRegButton) {
            blockingLoginOrRegister(new Runnable() {
                @Override
                public void run() {
                    selectRegisterWays();
                }
            });
        } else if (v == mRegionIsoView) {
            // Opens the area-code picker inside this app's own package, and passes the setup-guide
            // flag so the picker can offer skipping login.
            Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE");
            intent.putExtra("extra_show_skip_login", mOnSetupGuide);
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, 4096);
        } else if (v == mSkipLoginButton) {
            blockingSkipLoginDialogForFindDevice();
        } else {
            super.onClick(v);
        }
    }

    private void loginByOtherWays() {
        LoginBaseFragment fragment = new LoginBaseFragment();
        Bundle args = getArguments();
        // Puts login_except_phone on this fragment's arguments bundle and gives that bundle to the
        // new LoginBaseFragment, which inherits the same login interface.
        args.putBoolean("login_except_phone", true);
        fragment.setArguments(args);
        fragment.setOnLoginInterface(mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, false);
    }

    @Override
    protected boolean isBackStackLoginFragment() {
        return true;
    }

    @Override
    protected void checkLoginParamsAndStartLogin() {
        // Checks run in order and stop at the first failure, which sets an error on the field:
        // empty number, invalid number, empty password, then empty captcha.
        final String phoneAccountName = mPhoneAccountNameView.getText().toString();
        final String finalPhoneNumber;
        if (TextUtils.isEmpty(phoneAccountName)) {
            mPhoneAccountNameView.setError(getString(R.string.passport_error_empty_username));
            return;
        } else if (mCountryPhoneNumData != null) {
            // checkNumber returns the number to log in with; an empty result marks it invalid.
            // With no country data, the raw text is used as typed.
            finalPhoneNumber = PhoneNumUtil.checkNumber(phoneAccountName, mCountryPhoneNumData);
            if (TextUtils.isEmpty(finalPhoneNumber)) {
                mPhoneAccountNameView.setError(getString(R.string.passport_error_invalid_phone_num));
                return;
            }
        } else {
            finalPhoneNumber = phoneAccountName;
        }

        final String pwd = mAccountPwdView.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            mAccountPwdView.setError(getString(R.string.passport_error_empty_pwd));
            return;
        }

        // A captcha is required only while its area is visible; otherwise null is passed as the
        // captcha code.
        String tempCaptchaCode = null;
        if (mCaptchaLayoutView.getVisibility() == View.VISIBLE) {
            tempCaptchaCode = mCaptchaCodeView.getText().toString();
            if (TextUtils.isEmpty(tempCaptchaCode)) {
                mCaptchaCodeView.setError(getString(R.string.passport_error_empty_captcha_code));
                return;
            }
        }

        final String captchaCode = tempCaptchaCode;
        blockingLoginOrRegister(new Runnable() {
            @Override
            public void run() {
                // mIck and mServiceId are read when the runnable runs, not when the check is made.
                startLogin(finalPhoneNumber, pwd, captchaCode, mIck, mServiceId);
            }
        });
    }

    private void initLicenseCheckBox(CheckBox licenseCheckBox) {
        if (licenseCheckBox != null) {
            SysHelper.setLicense(getActivity(), licenseCheckBox);
            licenseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The license state gates login, other ways and register together.
                    mLoginButton.setEnabled(isChecked);
                    mLoginByOtherWaysView.setEnabled(isChecked);
                    mRegButton.setEnabled(isChecked);
                }
            });
        }
    }

    private void refreshViewStateByISO(String localeRegion) {
        // With no region, Locale.CHINA's country code "CN" is used.
        if (TextUtils.isEmpty(localeRegion)) {
            localeRegion = Locale.CHINA.getCountry();
        }
        mCountryPhoneNumData = PhoneNumUtil.getCounrtyPhoneDataFromIso(localeRegion);
        if (mCountryPhoneNumData == null) {
            // An ISO with no data, such as an unsupported code, also falls back to China data.
            mCountryPhoneNumData = PhoneNumUtil.getCounrtyPhoneDataFromIso(Locale.CHINA.getCountry());
        }

        // The text direction and alignment APIs exist only from API 17, so older devices skip
        // this; forcing LTR keeps the leading plus sign before the digits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mRegionIsoView.setTextDirection(View.TEXT_DIRECTION_LTR);
            mRegionIsoView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }
        // Shows the country's dialing code, e.g. a countryCode of 44 gives "+44".
        mRegionIsoView.setText("+" + mCountryPhoneNumData.countryCode);
    }

    private void selectRegisterWays() {
        View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.passport_reg_by_other_ways_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.passport_select_reg_ways_title)
                .setView(dialogContent).create();

        Button regBySlot1 = (Button) dialogContent.findViewById(R.id.reg_by_slot1);
        Button regBySlot2 = (Button) dialogContent.findViewById(R.id.reg_by_slot2);
        // Uplink options depend on mSimIndices: one SIM gives a single uplink button with slot 2
        // hidden, two SIMs label both slots, and any other count throws. Without uplink, both slot
        // buttons are hidden.
        if (allowUplinkReg()) {
            if (mSimIndices != null && mSimIndices.length == 1) {
                regBySlot1.setText(R.string.passport_uplink_reg);
                regBySlot2.setVisibility(View.GONE);

                setupTextViewByAppConfig(regBySlot1, AppConfigure.ConfigureId.UP_LINK_REGISTER_BUTTON, true);
            } else if (mSimIndices != null && mSimIndices.length == 2) {
                setupTextViewByAppConfig(regBySlot1, AppConfigure.ConfigureId.UP_LINK_SLOT1_REGISTER_BUTTON, true);
                setupTextViewByAppConfig(regBySlot2, AppConfigure.ConfigureId.UP_LINK_SLOT2_REGISTER_BUTTON, true);
            } else {
                throw new IllegalStateException("this should not happen!");
            }
        } else {
            regBySlot1.setVisibility(View.GONE);
            regBySlot2.setVisibility(View.GONE);
        }

        // Each slot button starts registration with its SIM index; slot 2 reads mSimIndices[1] and
        // is visible only in the two-SIM case.
        regBySlot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivateThenCreateAccount(mSimIndices[0]);
                dialog.dismiss();
            }
        });

        regBySlot2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivateThenCreateAccount(mSimIndices[1]);

                dialog.dismiss();
            }
        });

        Button regByOtherPhone = (Button) dialogContent.findViewById(R.id.reg_by_other_phone);
        // The downlink option stays in the dialog in every case, whether or not uplink is allowed.
        setupTextViewByAppConfig(regByOtherPhone, AppConfigure.ConfigureId.DOWN_LINK_REGISTER_BUTTON, true);
        regByOtherPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statPhoneRegisterCountEvent("click_downLink_reg_btn", false);
                onDownLinkPhoneRegister();
                dialog.dismiss();
            }
        });

        View regByEmail = dialogContent.findViewById(R.id.reg_by_email);
        regByEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEmailRegister();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void onEmailRegister() {
        statEmailRegisterCountEvent("visit_email_reg_page");
        statAddAccountCountEvent("click_reg_btn");
        // Hands the registration request to this app's own register activity, carrying the current
        // arguments along.
        Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_REG");
        intent.putExtras(getArguments());
        intent.putExtra("register_type_index", RegisterType.EMAIL_REG.ordinal());
        intent.setPackage(getActivity().getPackageName());
        // The registration activity carries the original arguments plus the EMAIL_REG ordinal as
        // the type index.
        startActivityForResult(intent, REQUEST_REGISTER);
    }
}
