package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.passport.R;

/**
 * The page where the user types the code texted to the phone ("phone" in the arguments). The code
 * has just been sent when the page shows, so it can be sent again only a minute later.
 */
public abstract class AbstractVerifyCodeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 60 000 ms. The timer ticks once a second, so the notice counts down from about 60 before the
     * resend link comes back.
     */
    private static final long RESEND_WAIT_MILLIS = 60 * 1000;

    protected String mPhoneNumber;
    protected CheckBox mTrustDeviceCheckBox;
    private EditText mVerifyCodeView;
    private View mVerifyButton;
    private TextView mResendView;
    private CountDownTimer mResendTimer;

    protected abstract int getVCodeLayout();

    /** The user has typed the code (or a new one was asked for, reGetCode). */
    public abstract void doAfterGetVerifyCode(String phone, String verifyCode, boolean reGetCode);

    /** Sends a new code to the phone. */
    public abstract void sendVerifyCode(String phone);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPhoneNumber = getArguments().getString("phone");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getVCodeLayout(), container, false);
        mVerifyCodeView = (EditText) view.findViewById(R.id.ev_verify_code);
        mVerifyButton = view.findViewById(R.id.btn_verify);
        mVerifyButton.setOnClickListener(this);
        mResendView = (TextView) view.findViewById(R.id.get_vcode_notice);
        mResendView.setOnClickListener(this);
        mTrustDeviceCheckBox = (CheckBox) view.findViewById(R.id.trust_device);
        // Starts with each new view, since the code was sent just before the page shows; a
        // recreated view starts it again.
        countDownGetVerifyCodeTime();
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the timer so it no longer calls back once the fragment is gone.
        if (mResendTimer != null) {
            mResendTimer.cancel();
            mResendTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mVerifyButton) {
            onVerifyButtonClicked();
        } else if (v == mResendView) {
            // Sending does not restart the countdown here; a subclass calls
            // countDownGetVerifyCodeTime when it wants one.
            sendVerifyCode(mPhoneNumber);
        }
    }

    protected void onVerifyButtonClicked() {
        // Spaces around the code are dropped. An empty code shows an error and nothing is passed
        // on.
        String code = mVerifyCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            mVerifyCodeView.setError(getString(R.string.passport_error_verify_code));
            return;
        }
        doAfterGetVerifyCode(mPhoneNumber, code, false);
    }

    /** A new code may be asked for a minute after the last one was sent. */
    protected void countDownGetVerifyCodeTime() {
        mResendView.setEnabled(false);
        // A running timer is stopped first, so only one counts down at a time.
        if (mResendTimer != null) {
            mResendTimer.cancel();
        }
        mResendTimer = new CountDownTimer(RESEND_WAIT_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mResendView.setText(getString(R.string.passport_getting_verify_code) + " ("
                        + (millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                mResendView.setText(R.string.passport_re_get_verify_code);
                mResendView.setEnabled(true);
                // Cleared so that onDestroy has no finished timer to cancel.
                mResendTimer = null;
            }
        }.start();
    }
}
