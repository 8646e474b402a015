/*
 * Takes and confirms the new account's password for a phone registration. It then registers
 * through RegByPhoneTask with the phone, password, ticket token and region, and signs in with the
 * phone number as the account name. getInputPasswordFragment puts those values into the arguments,
 * and onCreate reads them back into fields before the click handler uses them.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.R;

/**
 * The last step of registering a phone: the new account's password. The account server creates
 * the account by the token of the phone's check; then the account signs in.
 */
public class InputPasswordFragment extends BaseFragment implements View.OnClickListener {
    private String mPhone;
    private String mTicketToken;
    private String mRegion;
    private boolean mIsUplinkReg;
    private EditText mPasswordView;
    private EditText mConfirmView;
    private View mConfirmButton;

    /** newPhone: no account had the phone (else the user chose a new account over the old one). */
    public static InputPasswordFragment getInputPasswordFragment(String phone, String ticketToken,
            String region, boolean newPhone, boolean isUplinkReg) {
        // No OnLoginInterface is set here; BaseFragment.onAttach takes the host activity when it
        // implements that interface.
        InputPasswordFragment fragment = new InputPasswordFragment();
        Bundle args = new Bundle();
        args.putString("extra_phone", phone);
        args.putString("extra_ticket_token", ticketToken);
        args.putString("extra_build_region_info", region);
        args.putBoolean("extra_is_new_phone", newPhone);
        args.putBoolean("extra_is_uplink_reg", isUplinkReg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by getInputPasswordFragment, since they are read without a
        // null check.
        Bundle args = getArguments();
        mPhone = args.getString("extra_phone");
        mTicketToken = args.getString("extra_ticket_token");
        mRegion = args.getString("extra_build_region_info");
        mIsUplinkReg = args.getBoolean("extra_is_uplink_reg");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_input_password, container, false);
        mPasswordView = (EditText) view.findViewById(R.id.ev_password);
        mConfirmView = (EditText) view.findViewById(R.id.ev_confirm_password);
        mConfirmButton = view.findViewById(R.id.btn_confirm);
        mConfirmButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        final String password = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.passport_error_empty_pwd));
            return;
        }
        // The confirmation must equal the password exactly, with neither one trimmed; a mismatch
        // puts the error on the confirm field.
        if (!password.equals(mConfirmView.getText().toString())) {
            mConfirmView.setError(getString(R.string.passport_error_password_mismatch));
            return;
        }
        // mIsUplinkReg tags both the click and the success stat events.
        statPhoneRegisterCountEvent("click_reg_btn", mIsUplinkReg);
        // The execute arguments go in the order phone, password, ticket token, region. The
        // runnable logs reg_success, then signs in with the phone and the password just typed, and
        // marks the password field if the service refuses.
        new RegByPhoneTask(new Runnable() {
            @Override
            public void run() {
                statPhoneRegisterCountEvent("reg_success", mIsUplinkReg);
                signIn(mPhone, password, new Runnable() {
                    @Override
                    public void run() {
                        mPasswordView.setError(getString(R.string.passport_bad_authentication));
                    }
                });
            }
        }, getActivity(), AnalyticsTracker.getInstance()).execute(mPhone, password, mTicketToken, mRegion);
    }
}
