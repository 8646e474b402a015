/*
 * Inflates a page with a phone field, a code field, a send-code link and a confirm button, and
 * sends both clicks through onClick. The send link asks the base class to text a code to the
 * number. Confirm passes the phone and code to onTicketEntered, which signs in here and which
 * subclasses override to end in their own way. mServiceId, sendPhoneVerifyCode and loginByPhone
 * come from PhoneLoginBaseFragment.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.passport.R;

/**
 * Signing in by a phone number and the code that the account server texts to it. The registering
 * page and the page of a SIM's number take the same steps and end in their own way.
 */
public class PhoneTicketLoginFragment extends PhoneLoginBaseFragment implements View.OnClickListener {

    protected EditText mPhoneView;
    protected EditText mTicketView;
    protected TextView mSendTicketView;
    protected View mConfirmButton;

    public static PhoneTicketLoginFragment newInstance(Bundle args) {
        PhoneTicketLoginFragment fragment = new PhoneTicketLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_phone_ticket, container, false);
        mPhoneView = (EditText) view.findViewById(R.id.ev_phone);
        mTicketView = (EditText) view.findViewById(R.id.ev_verify_code);
        mSendTicketView = (TextView) view.findViewById(R.id.get_vcode_notice);
        mConfirmButton = view.findViewById(R.id.btn_verify);
        mSendTicketView.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The phone is checked before either button is handled, so an empty number blocks both
        // sending and confirming and shows its error on the phone field. It is trimmed first, so a
        // number of only spaces counts as empty.
        String phone = mPhoneView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            mPhoneView.setError(getString(R.string.passport_error_empty_phone_num));
        } else if (v == mSendTicketView) {
            sendPhoneVerifyCode(new SendPhoneTicketParams.Builder().phone(phone).serviceId(mServiceId).build(),
                    mSendTicketView);
        } else if (v == mConfirmButton) {
            String ticket = mTicketView.getText().toString().trim();
            if (TextUtils.isEmpty(ticket)) {
                // An empty code shows the verify-code error on the code field, and nothing is
                // sent.
                mTicketView.setError(getString(R.string.passport_error_verify_code));
            } else {
                onTicketEntered(phone, ticket);
            }
        }
    }

    /** The user has typed the code texted to the phone. */
    protected void onTicketEntered(String phone, String ticket) {
        // Subclasses replace only this last step; the empty-field checks in onClick stay shared by
        // all of them.
        loginByPhone(new PhoneTicketLoginParams.Builder().phoneTicket(phone, ticket).build());
    }
}
