/*
 * Builds the login screen from one of two layouts, chosen by whether the fragment runs inside
 * setup guide, and routes its login, captcha, password-visibility and registration controls
 * through one click handler. updateAppConfig arranges registration. With uplink registration it
 * shows either a single uplink button or a two-slot view, depending on how many SIM indices the
 * base class holds; without it, only the downlink button is shown. Registration and skip clicks go
 * through the base class's blocking wrapper, which receives a Runnable for the actual flow, and
 * unhandled clicks fall back to the base class. A license checkbox, when present, enables or
 * disables every login and registration button together.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.utils.SysHelper;

/**
 * The fragment in which the user can login to her account or start registering one.
 */
public class AccountLoginFragment extends LoginBaseFragment {

	private static final String TAG = "AccountLoginFragment";

	private Button mSlot1RegButton;
	private Button mSlot2RegButton;
	private Button mUpLinkRegButton;
	private Button mDownLinkRegButton;
	private TextView mSkipLoginButton;
	private TextView mRegPromptView;
	private TextView mRegSmsAlertView;
	private TextView mRegByOtherPhoneView;
	private View mHasSimCardRegView;
	private View mDoubleSimRegView;

	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the skip button, license checkbox and other-phone view are null-checked, so they
		// are treated as optional in a layout. Every other view is dereferenced directly and must
		// exist in both layouts.
		View view = inflater.inflate(
				mOnSetupGuide ? R.layout.passport_miui_provision_account_login : R.layout.passport_account_login,
				container, false);
		mLoginPromptView = (TextView)view.findViewById(R.id.login_prompt);
		mSkipLoginButton = (TextView)view.findViewById(R.id.btn_skip_login);
		if (mSkipLoginButton != null) {
			// Skip is visible only during setup guide, even when the layout contains it.
			mSkipLoginButton.setVisibility(mOnSetupGuide ? View.VISIBLE : View.GONE);
			mSkipLoginButton.setOnClickListener(this);
		}
		CheckBox licenseCheckBox = (CheckBox)view.findViewById(R.id.license);
		// Runs before the buttons below are looked up. This is fine because the listener reads
		// those fields only when the box is toggled later.
		initLicenseCheckBox(licenseCheckBox);
		mAccountNameView = (PassportGroupEditText)view.findViewById(R.id.et_account_name);
		mAccountNameView.setStyle(PassportGroupEditText.Style.FirstItem);
		mAccountPwdView = (PassportGroupEditText)view.findViewById(R.id.et_account_password);
		mAccountPwdView.setStyle(PassportGroupEditText.Style.LastItem);
		mCaptchaCodeView = (PassportGroupEditText)view.findViewById(R.id.et_captcha_code);
		mCaptchaIckView = (ImageView)view.findViewById(R.id.et_captcha_image);
		mCaptchaIckView.setOnClickListener(this);
		mCaptchaLayoutView = view.findViewById(R.id.et_captcha_area);
		mShowPwdImageView = (ImageView)view.findViewById(R.id.show_password_img);
		mShowPwdImageView.setOnClickListener(this);
		// Applies the inherited mShowPassword value so the icon and field start in the matching
		// state.
		updateShowPasswordState(mShowPassword);
		mLoginButton = (Button)view.findViewById(R.id.btn_login);
		mLoginButton.setOnClickListener(this);

		// register click views
		mRegPromptView = (TextView)view.findViewById(R.id.reg_prompt);
		mDoubleSimRegView = view.findViewById(R.id.double_slot_view);
		mRegSmsAlertView = (TextView)view.findViewById(R.id.reg_via_sms_alert);
		mUpLinkRegButton = (Button)view.findViewById(R.id.btn_uplink_reg);
		mUpLinkRegButton.setOnClickListener(this);
		mSlot1RegButton = (Button)view.findViewById(R.id.btn_slot1_reg);
		mSlot1RegButton.setOnClickListener(this);
		mSlot2RegButton = (Button)view.findViewById(R.id.btn_slot2_reg);
		mSlot2RegButton.setOnClickListener(this);
		mDownLinkRegButton = (Button)view.findViewById(R.id.btn_downlink_reg);
		mDownLinkRegButton.setOnClickListener(this);
		mRegByOtherPhoneView = (TextView)view.findViewById(R.id.reg_by_other_phone);
		if (mRegByOtherPhoneView != null) {
			mRegByOtherPhoneView.setOnClickListener(this);
		}

		mForgotPasswordView = (TextView)view.findViewById(R.id.forgot_pwd);
		mForgotPasswordView.setOnClickListener(this);
		mHasSimCardRegView = view.findViewById(R.id.has_sim_card_reg_area);
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Delegates to the base class once the view hierarchy exists; what the check does is
		// decided there.
		checkFindDeviceStatusIfNecessary();
	}

	@Override
	protected void updateAppConfig() {
		// The base update runs first. The registration area is then switched between the uplink
		// area and the downlink button, and only the visible one gets its text from app
		// configuration.
		super.updateAppConfig();
		boolean allowUplinkReg = allowUplinkReg();
        updateRegViewsVisibility(allowUplinkReg);
		if (allowUplinkReg) {
			updateUpLinkRegViewsState(mSimIndices);
		} else {
			setupTextViewByAppConfig(mDownLinkRegButton,
					AppConfigure.ConfigureId.DOWN_LINK_REGISTER_BUTTON, true);
		}
	}

	/**
	 * slotIndexes is the base class's SIM index array. Length 1 shows the single uplink button;
	 * any other length shows the two-slot view instead. For example, two SIMs give length 2, so
	 * the slot 1 and slot 2 buttons receive their configured labels and the single button is GONE.
	 */
	private void updateUpLinkRegViewsState(int[] slotIndexes) {
		setupTextViewByAppConfig(mRegPromptView,
				AppConfigure.ConfigureId.REGISTER_PROMPT, false);

		setupTextViewByAppConfig(mRegSmsAlertView,
				AppConfigure.ConfigureId.REGISTER_SMS_ALERT, true);

		setupTextViewByAppConfig(mRegByOtherPhoneView,
				AppConfigure.ConfigureId.ALTERNATE_PHONE_REGISTER, true);

		// Asynchronous check through the host interface. When a phone is reported activated the
		// SMS alert becomes INVISIBLE, keeping its space in the layout; otherwise it is shown.
		mOnLoginInterface.onCheckPhoneIsActivated(
				new PhoneActivatedResultRunnable() {
					@Override
					public void run(boolean havePhone) {
						mRegSmsAlertView
								.setVisibility(havePhone ? View.INVISIBLE: View.VISIBLE);
					}
				});

		// with a single SIM slot only the plain uplink button is shown
		boolean shouldHideDoubleSimRegView = slotIndexes.length == 1;
		mDoubleSimRegView.setVisibility(
				shouldHideDoubleSimRegView ? View.GONE : View.VISIBLE);
		mUpLinkRegButton
				.setVisibility(shouldHideDoubleSimRegView ? View.VISIBLE : View.GONE);
		if (shouldHideDoubleSimRegView) {
			setupTextViewByAppConfig(mUpLinkRegButton,
					AppConfigure.ConfigureId.UP_LINK_REGISTER_BUTTON, true);
		} else {
			setupTextViewByAppConfig(mSlot1RegButton,
					AppConfigure.ConfigureId.UP_LINK_SLOT1_REGISTER_BUTTON, true);
			setupTextViewByAppConfig(mSlot2RegButton,
					AppConfigure.ConfigureId.UP_LINK_SLOT2_REGISTER_BUTTON, true);
		}
	}

    private void updateRegViewsVisibility(boolean allowUpLink) {
		// Exactly one of the two registration paths is visible at a time.
		mHasSimCardRegView.setVisibility(allowUpLink ? View.VISIBLE : View.GONE);
		mDownLinkRegButton.setVisibility(!allowUpLink ? View.VISIBLE : View.GONE);
    }

	@Override
	public void onClick(View v) {
		// The single-SIM and slot 1 buttons both map to position 0 of mSimIndices, and slot 2 maps
		// to position 1. The other-phone link and the downlink button log the same statistic and
		// start the same downlink flow.
		if (v == mUpLinkRegButton) {
			blockingUpLinkRegisterForFindDevice(0);
		} else if (v == mSlot1RegButton) {
			blockingUpLinkRegisterForFindDevice(0);
		} else if (v == mSlot2RegButton) {
			blockingUpLinkRegisterForFindDevice(1);
		} else if (v == mRegByOtherPhoneView) {
			statPhoneRegisterCountEvent("click_downLink_reg_btn", false);
			blockingDownLinkRegisterForFindDevice();
		} else if (v == mDownLinkRegButton) {
			statPhoneRegisterCountEvent("click_downLink_reg_btn", false);
			blockingDownLinkRegisterForFindDevice();
		} else if (v == mSkipLoginButton) {
			blockingSkipLoginDialogForFindDevice();
        } else {
			super.onClick(v);
		}
	}

	/**
	 * index is a position in mSimIndices, not a slot number. The array is read only when the
	 * blocked runnable actually runs, so it must then hold at least index + 1 entries.
	 */
	private void blockingUpLinkRegisterForFindDevice(final int index) {
		blockingLoginOrRegister(new Runnable() {
			@Override
			public void run() {
				startActivateThenCreateAccount(mSimIndices[index]);
			}
		});
	}

	private void blockingDownLinkRegisterForFindDevice() {
		blockingLoginOrRegister(new Runnable() {
			@Override
			public void run() {
				onDownLinkPhoneRegister();
			}
		});
	}

	private void initLicenseCheckBox(CheckBox licenseCheckBox) {
		// A missing checkbox leaves every button at its layout-defined enabled state.
		if (licenseCheckBox != null) {
			SysHelper.setLicense(getActivity(), licenseCheckBox);
			licenseCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(final CompoundButton b, boolean checked) {
							mLoginButton.setEnabled(checked);
							mUpLinkRegButton.setEnabled(checked);
							mSlot1RegButton.setEnabled(checked);
							mSlot2RegButton.setEnabled(checked);
							mDownLinkRegButton.setEnabled(checked);
							// The other-phone view is null-checked here because onCreateView
							// treats it as optional.
							if (mRegByOtherPhoneView != null) {
								mRegByOtherPhoneView.setEnabled(checked);
							}
						}
					});
		}
	}

	@Override
	protected boolean isBackStackLoginFragment() {
		return true;
	}
}
