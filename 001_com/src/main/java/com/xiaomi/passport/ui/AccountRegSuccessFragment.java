/*
 * Shows that a phone's registration succeeded and, when the user taps the button, reports the new
 * account to the host as signed in through BaseFragment.onLoginSuccess. newPhoneInstance packs the
 * phone and user id into the arguments that onCreateView reads back.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.R;

/** The phone's new account is registered and signed in; the user goes on with it. */
public class AccountRegSuccessFragment extends BaseFragment {
    private static final String KEY_PHONE = "reg_phone";
    private static final String KEY_USER_ID = "reg_user_id";

    public static AccountRegSuccessFragment newPhoneInstance(String phone, AccountInfo accountInfo, Bundle args,
            OnLoginInterface onLoginInterface) {
        // The caller's arguments are copied first, so BaseFragment.onCreate still finds the
        // setup-guide, service and caller entries. The two keys put afterwards replace any entries
        // of the same name.
        Bundle extras = new Bundle();
        if (args != null) {
            extras.putAll(args);
        }
        extras.putString(KEY_PHONE, phone);
        extras.putString(KEY_USER_ID, accountInfo.userId);
        AccountRegSuccessFragment fragment = new AccountRegSuccessFragment();
        fragment.setArguments(extras);
        fragment.setOnLoginInterface(onLoginInterface);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_reg_success, container, false);
        final String userId = getArguments().getString(KEY_USER_ID);
        ((TextView) view.findViewById(R.id.reg_success_prompt))
                .setText(getString(R.string.passport_reg_success, getArguments().getString(KEY_PHONE)));
        view.findViewById(R.id.btn_reg_success_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing newAccount as true makes the stat event reg_login_success, and the
                // host's result names the account by this user id.
                onLoginSuccess(new AccountInfo(userId), true);
            }
        });
        return view;
    }
}
