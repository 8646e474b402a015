/*
 * Registers an account from an e-mail address and password, then signs it in with the same pair.
 * onClick checks both fields, logs the click and runs a RegTask whose background step calls
 * AccountHelper.regByEmail. The runnable handed to RegTask logs reg_success and starts
 * BaseFragment.signIn, which shows a bad-authentication error on the password field if the service
 * refuses.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.AccountHelper;

import java.io.IOException;

/** Registering by e-mail: the address and a password make the account, which then signs in. */
public class InputEmailFragment extends BaseFragment implements View.OnClickListener {
    private EditText mEmailView;
    private EditText mPasswordView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_input_email, container, false);
        mEmailView = (EditText) view.findViewById(R.id.ev_email);
        mPasswordView = (EditText) view.findViewById(R.id.ev_password);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        final String email = mEmailView.getText().toString().trim();
        // The trimmed text must match the platform e-mail pattern as a whole. Otherwise the error
        // shows on the field and nothing is sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailView.setError(getString(R.string.passport_error_email));
            return;
        }
        // The password is not trimmed, so leading or trailing spaces are part of it.
        final String password = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.passport_error_empty_pwd));
            return;
        }
        statEmailRegisterCountEvent("click_reg_btn");
        new RegTask(new Runnable() {
            @Override
            public void run() {
                statEmailRegisterCountEvent("reg_success");
                signIn(email, password, new Runnable() {
                    @Override
                    public void run() {
                        mPasswordView.setError(getString(R.string.passport_bad_authentication));
                    }
                });
            }
        }, getActivity()) {
            @Override
            protected Integer doInBackground(String... params) {
                // params hold the address and password in the order given to execute. Returns -1
                // when regByEmail returns normally, 2 on IOException and 9 on
                // InvalidParameterException.
                try {
                    AccountHelper.regByEmail(params[0], params[1]);
                    return -1;
                } catch (IOException e) {
                    return 2;
                } catch (InvalidParameterException e) {
                    return 9;
                }
            }
        }.execute(email, password);
    }
}
