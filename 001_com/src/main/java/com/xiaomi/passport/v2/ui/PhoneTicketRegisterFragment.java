package com.xiaomi.passport.v2.ui;

import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.passport.R;

/** Registering a phone number by the code texted to it; a password is asked when the host wants one. */
public class PhoneTicketRegisterFragment extends PhoneTicketLoginFragment {

    public static PhoneTicketRegisterFragment newInstance(Bundle args, OnLoginInterface onLoginInterface) {
        PhoneTicketRegisterFragment fragment = new PhoneTicketRegisterFragment();
        fragment.setArguments(args);
        fragment.setOnLoginInterface(onLoginInterface);
        return fragment;
    }

    @Override
    protected int getActionBarTitle() {
        // The register page's title over the sign-in page's layout.
        return R.string.passport_title_reg;
    }

    @Override
    protected void onTicketEntered(String phone, String ticket) {
        // Registers with the typed number and code instead of signing in.
        registerGivenNeedPwdConfigure(phone, new PhoneTokenRegisterParams.Builder().phoneTicket(phone, ticket).build());
    }
}
