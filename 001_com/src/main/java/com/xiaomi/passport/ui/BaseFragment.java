package com.xiaomi.passport.ui;

import android.app.Fragment;
import android.os.Bundle;

import com.xiaomi.passport.utils.PassportStatHelper;

import java.util.Locale;

/**
 * A page of the account screens. Its arguments say whether it runs in the set-up guide
 * ("extra_show_skip_login"), which service the sign-in is for ("service_id") and which app asked
 * ("androidPackageName"); the host activity answers through OnLoginInterface.
 */
public abstract class BaseFragment extends Fragment {

    /** The host activity of the account screens. */
    public interface OnLoginInterface {
        /** Answers, on the main thread, whether a phone number of this device is activated. */
        void onCheckPhoneIsActivated(PhoneActivatedResultRunnable runnable);

        /** The account has signed in; the result carries its name and type. */
        void onLoginSuccess(Bundle result);
    }

    public interface PhoneActivatedResultRunnable {
        void run(boolean activated);
    }

    protected OnLoginInterface mOnLoginInterface;
    protected boolean mOnSetupGuide;
    protected String mServiceId;
    protected String mCallerPackageName;
    protected String mLocaleRegion = Locale.getDefault().getCountry();

    public void setOnLoginInterface(OnLoginInterface onLoginInterface) {
        mOnLoginInterface = onLoginInterface;
    }

    protected abstract String getPageName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mOnSetupGuide = args.getBoolean("extra_show_skip_login", false);
            mServiceId = args.getString("service_id");
            mCallerPackageName = args.getString("androidPackageName");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        statAddAccountCountEvent("visit_" + getPageName());
    }

    protected void statAddAccountCountEvent(String event) {
        PassportStatHelper.statAddAccountCountEvent(event, mOnSetupGuide, mCallerPackageName);
    }

    protected void statPhoneRegisterCountEvent(String event, boolean isUpLinkReg) {
        PassportStatHelper.statPhoneRegisterCountEvent(event, isUpLinkReg, mOnSetupGuide, mCallerPackageName);
    }

    protected void statEmailRegisterCountEvent(String event) {
        PassportStatHelper.statEmailRegisterCountEvent(event, mOnSetupGuide, mCallerPackageName);
    }
}
