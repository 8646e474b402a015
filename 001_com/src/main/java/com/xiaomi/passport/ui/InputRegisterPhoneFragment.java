/*
 * Collects a phone number with a selectable country and asks the server to send a registration
 * verification code, then hands the number to InputRegisterVCodeFragment. The current country is
 * held in mCountryPhoneNumData. It starts at the default ISO in onCreate, can be replaced by the
 * area-code picker result or by a country guessed from a host-supplied activated phone, and is
 * rendered by refreshViewStateByISO. Sending runs as a RegisterRelatedTask on the shared passport
 * executor. When the server asks for a captcha, the captcha area is revealed and an image plus its
 * ick token are downloaded for the next attempt.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.task.DownloadCaptchaTask;
import com.xiaomi.passport.task.RegisterRelatedTask;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.PhoneNumUtil;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;

/**
 * This fragment is used to input phone number to get verify code
 */
public class InputRegisterPhoneFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "InputRegisterPhoneFragm";
	private static final String AREA_ISO_DEFAULT = "CN";
	/**
	 * Request code for the area-code picker; onActivityResult handles only this code.
	 */
	private static final int REQUEST_CODE_FOREIGN_LOGIN = 1;
	private Button mNextBtn;
	private TextView mAreaCodeView;
	private EditText mPhoneView;
	private PassportGroupEditText mCaptchaCodeView;
	private ImageView mCaptchaIckView;
	private View mCaptchaLayoutView;
	/**
	 * Token returned with the latest captcha image. It is null until a captcha has been downloaded
	 * and is passed as-is to the send request.
	 */
	private String mIck;
	/**
	 * Country used for number validation and for the area-code label; refreshViewStateByISO
	 * dereferences it without a null check.
	 */
	private PhoneNumUtil.CountryPhoneNumData mCountryPhoneNumData;
	/**
	 * Optional source of an already-activated phone for prefilling the field. It is consulted only
	 * in onCreateView, so it must be set before then.
	 */
	private GetActivatePhoneInterface mGetActivatePhoneInterface;
	/**
	 * Only one send task is kept; starting a new one cancels the previous one.
	 */
	private RegisterRelatedTask mGetVerifyCodeTask;
	private DownloadCaptchaTask mDownloadCaptchaTask;

	public static interface OnGetActivatePhoneCallback {
		public void call(String phone);
	}

	public static interface GetActivatePhoneInterface {
		public void run(OnGetActivatePhoneCallback callback);
	}

	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PhoneNumUtil.initializeCountryPhoneData(getActivity().getApplicationContext());
		// Starts on the default ISO until the user picks a country or a prefilled phone suggests
		// one.
		mCountryPhoneNumData = PhoneNumUtil.getCounrtyPhoneDataFromIso(AREA_ISO_DEFAULT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater
				.inflate(
						mOnSetupGuide ? R.layout.passport_miui_provision_input_reg_phone
								: R.layout.passport_input_reg_phone, container, false);

		mAreaCodeView = (TextView)v.findViewById(R.id.tv_area_code);
		mNextBtn = (Button)v.findViewById(R.id.btn_phone_next);
		mPhoneView = (EditText)v.findViewById(R.id.ev_phone);
		mCaptchaCodeView = (PassportGroupEditText)v.findViewById(R.id.et_captcha_code);
		mCaptchaCodeView.setStyle(PassportGroupEditText.Style.SingleItem);
		mCaptchaIckView = (ImageView)v.findViewById(R.id.et_captcha_image);
		mCaptchaIckView.setOnClickListener(this);
		mCaptchaLayoutView = v.findViewById(R.id.et_captcha_area);

		// Losing focus runs validation only to show an error on the field; the returned number is
		// discarded.
		mPhoneView.requestFocus();
		mPhoneView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// validate the phone number and show an error if it is invalid
					getPhoneNumber();
				}
			}
		});

		mAreaCodeView.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		// Shows the default country before the asynchronous prefill below may change it.
		refreshViewStateByISO();

		// Prefill is attempted only when a phone source is set and the configured uplink-register
		// button is not displayed.
		if (needGetActivatePhone()) {
			mGetActivatePhoneInterface.run(new OnGetActivatePhoneCallback() {

				@Override
				public void call(String phone) {
					if (!TextUtils.isEmpty(phone)) {
						// The ISO guessed from the number replaces the current country only when
						// its lookup is non-null, as refreshViewStateByISO needs.
						String iso = PhoneNumUtil.getCountryISOFromPhoneNum(phone);
						PhoneNumUtil.CountryPhoneNumData data = PhoneNumUtil.getCounrtyPhoneDataFromIso(iso);
						if (data != null) {
							mCountryPhoneNumData = data;
							refreshViewStateByISO();
						}
						String validPhone = phone;
						// When the country is known, the '+' and the country code are cut off by
						// length. For example, with countryCode "44" and phone "+447700900123",
						// substring(3) leaves "7700900123". A number without '+', or one from an
						// unknown country, is used unchanged.
						if (phone.startsWith("+") && data != null) {
							// strip the leading '+' and the country code
							validPhone = phone.substring(mCountryPhoneNumData.countryCode.length() + 1);
						}
						mPhoneView.setText(validPhone);
						// Puts the cursor at the end of the prefilled text.
						mPhoneView.setSelection(validPhone.length());
					}
				}

			});
		}
		return v;
	}

	private boolean needGetActivatePhone() {
		return this.mGetActivatePhoneInterface != null
				&& !getConfigureDisplay(AppConfigure.ConfigureId.UP_LINK_REGISTER_BUTTON, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the country unchanged; on RESULT_OK the returned ISO's data
		// replaces it.
		switch (requestCode) {
			case REQUEST_CODE_FOREIGN_LOGIN:
				if (Activity.RESULT_OK == resultCode) {
					mCountryPhoneNumData = PhoneNumUtil.getCounrtyPhoneDataFromIso(data
							.getStringExtra("country_iso"));
					refreshViewStateByISO();
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mNextBtn) {
			// The statistic is logged before validation, so it also counts taps whose input is
			// then rejected.
			statPhoneRegisterCountEvent("click_send_verify_code_btn", false);
			getVerifyCode();
		} else if (v == mAreaCodeView) {
			Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE");
			// The picker is restricted to this app's package and told whether to offer skipping
			// login.
			intent.putExtra("extra_show_skip_login", mOnSetupGuide);
			intent.setPackage(getActivity().getPackageName());
			startActivityForResult(intent, REQUEST_CODE_FOREIGN_LOGIN);
		} else if (v == mCaptchaIckView) {
			downloadCaptchaCode();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SysHelper.displaySoftInputIfNeed(getActivity(), mPhoneView, true);
	}

	@Override
	public void onPause() {
		super.onPause();
		SysHelper.displaySoftInputIfNeed(getActivity(), mPhoneView, false);
	}

	@Override
	public void onDestroy() {
		// Both tasks are cancelled and released before the base teardown, because their callbacks
		// use this fragment's views and activity.
		if (mGetVerifyCodeTask != null) {
			mGetVerifyCodeTask.cancel(true);
			mGetVerifyCodeTask = null;
		}

		if (mDownloadCaptchaTask != null) {
			mDownloadCaptchaTask.cancel(true);
			mDownloadCaptchaTask = null;
		}

		super.onDestroy();
	}

	/**
	 * Empty input returns null with an error on the field. With a known country, a number that
	 * PhoneNumUtil rejects also returns null with an error, and an accepted one returns the
	 * checked form. With no country, the raw text is returned unchanged.
	 */
	private String getPhoneNumber() {
		String phoneNumber = mPhoneView.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			mPhoneView.setError(getString(R.string.passport_error_empty_phone_num));
			return null;
		}
		if (mCountryPhoneNumData != null) {
			String validPhoneNumber = PhoneNumUtil.checkNumber(phoneNumber, mCountryPhoneNumData);
			if (TextUtils.isEmpty(validPhoneNumber)) {
				mPhoneView.setError(getString(R.string.passport_wrong_phone_number_format));
				return null;
			}
			return validPhoneNumber;
		}
		return phoneNumber;
	}

	private void refreshViewStateByISO() {
		// For a country named X with code "44", the label reads "X(+44)".
		mAreaCodeView.setText(mCountryPhoneNumData.countryName + "(+" + mCountryPhoneNumData.countryCode + ")");
	}

	private void getVerifyCode() {
		String phoneNumber = getPhoneNumber();
		if (TextUtils.isEmpty(phoneNumber)) {
			return;
		}
		String captchaCode = null;
		// Captcha text is read only while the captcha area is visible, and an empty entry aborts
		// with an error. Otherwise captchaCode stays null and mIck is sent with whatever value it
		// currently holds.
		if (mCaptchaLayoutView.getVisibility() == View.VISIBLE) {
			captchaCode = mCaptchaCodeView.getText().toString();
			if (TextUtils.isEmpty(captchaCode)) {
				mCaptchaCodeView.setError(getString(R.string.passport_error_empty_captcha_code));
				return;
			}
		}
		startGetVerifyCodeTask(phoneNumber, captchaCode, mIck);
	}

	public void startGetVerifyCodeTask(final String phoneNumber,
			final String captchaCode,
			final String ick) {
		// A request still running is cancelled, so only the newest one can advance the flow.
		if (mGetVerifyCodeTask != null) {
			mGetVerifyCodeTask.cancel(true);
		}
		mGetVerifyCodeTask = new RegisterRelatedTask.Builder(getActivity())
				.setRegRelatedRunnable(new RegisterRelatedTask.RegisterRelatedRunnable() {
					@Override
					public int run() {
						// Exceptions become integer codes returned to the task. The code is 0 when
						// sending completes, 1 for I/O, and 11 for access-denied, authentication
						// and invalid-response errors alike. A needed captcha gives 7, an illegal
						// device 4, and the send limit 9. RegisterRelatedTask decides how each
						// code is handled.
						int ret = 0;
						try {
							AccountHelper.sendPhoneRegTicket(phoneNumber, captchaCode, ick);
						} catch (IOException e) {
							AccountLog.e(TAG, "GetVerifyCodeTask", e);
							ret = 1;
						} catch (AccessDeniedException e) {
							AccountLog.e(TAG, "GetVerifyCodeTask", e);
							ret = 11;
						} catch (AuthenticationFailureException e) {
							AccountLog.e(TAG, "GetVerifyCodeTask", e);
							ret = 11;
						} catch (InvalidResponseException e) {
							AccountLog.e(TAG, "GetVerifyCodeTask", e);
							ret = 11;
						} catch (NeedCaptchaException e) {
							AccountLog.e(TAG, "GetVerifyCodeTask", e);
							ret = 7;
						} catch (IllegalDeviceException e) {
							AccountLog.e(TAG, "GetVerifyCodeTask", e);
							ret = 4;
						} catch (SendVerifyCodeExceedLimitException e) {
							AccountLog.e(TAG, "GetVerifyCodeTask", e);
							ret = 9;
						}
						return ret;
					}
				})
				.setRegSuccessRunnable(new Runnable() {
					@Override
					public void run() {
						InputRegisterVCodeFragment fragment = new InputRegisterVCodeFragment();
						// The caller's arguments are reused rather than replaced, with the
						// validated phone added under "phone".
						Bundle args = getArguments();
						if (args == null) {
							args = new Bundle();
						}
						args.putString("phone", phoneNumber);
						fragment.setArguments(args);
						// The next fragment replaces this one in its parent container, whose id
						// comes from this view's parent.
						SysHelper.replaceToFragment(getActivity(), fragment, false, ((ViewGroup)getView()
								.getParent()).getId());
					}
				})
				.setNeedCaptchaRunnable(new Runnable() {
					@Override
					public void run() {
						// Revealing the captcha area makes the next getVerifyCode require captcha
						// text. Stale input is cleared and a fresh image is fetched.
						mCaptchaLayoutView.setVisibility(View.VISIBLE);
						mCaptchaCodeView.setText(null);
						downloadCaptchaCode();
					}
				})
				.build();
		mGetVerifyCodeTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
	}

	private void downloadCaptchaCode() {
		mDownloadCaptchaTask = new DownloadCaptchaTask.Builder()
				.setCaptchaUrl(XMPassport.URLs.URL_REG_GET_CAPTCHA_CODE)
				.setOnPostExecuteRunnable(new DownloadCaptchaTask.OnPostExecuteRunnable() {
					@Override
					public void run(Pair<Bitmap, String> result) {
						// A null result keeps the old image and mIck. A successful result updates
						// both together, so the shown image and the token sent always match.
						if (result != null) {
							mCaptchaIckView.setImageBitmap(result.first);
							mIck = result.second;
						}
					}
				})
				.build();
		mDownloadCaptchaTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
	}

	public void setGetActivatePhoneInterface(GetActivatePhoneInterface mGetActivatePhoneInterface) {
		this.mGetActivatePhoneInterface = mGetActivatePhoneInterface;
	}
}
