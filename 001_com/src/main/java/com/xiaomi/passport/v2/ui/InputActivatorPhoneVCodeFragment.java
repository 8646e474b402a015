/*
 * Reuses the phone-code sign-in page with the number fixed in advance. newInstance copies the
 * caller's arguments and adds the phone info parcel. After the parent has built the views, the
 * number field is filled from that parcel and locked.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.view.View;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;

/** Signing in by the number of a SIM: the code has been texted to it, and the user types it. */
public class InputActivatorPhoneVCodeFragment extends PhoneTicketLoginFragment {
    private static final String KEY_ACTIVATOR_PHONE = "activator_phone_info";

    public static InputActivatorPhoneVCodeFragment newInstance(ActivatorPhoneInfo activatorPhoneInfo, Bundle args,
            OnLoginInterface onLoginInterface) {
        Bundle extras = new Bundle();
        // args may be null; copying into a new Bundle keeps the caller's keys next to the parcel
        // and leaves the caller's Bundle unchanged.
        if (args != null) {
            extras.putAll(args);
        }
        extras.putParcelable(KEY_ACTIVATOR_PHONE, activatorPhoneInfo);
        InputActivatorPhoneVCodeFragment fragment = new InputActivatorPhoneVCodeFragment();
        fragment.setArguments(extras);
        fragment.setOnLoginInterface(onLoginInterface);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActivatorPhoneInfo activatorPhoneInfo = getArguments().getParcelable(KEY_ACTIVATOR_PHONE);
        mPhoneView.setText(activatorPhoneInfo.phone);
        // Disabled so the user can only type the code; onClick still reads this field as the phone
        // to use.
        mPhoneView.setEnabled(false);
    }
}
