/*
 * Wraps a VerifyPhoneTask made for the registration page. The Builder gathers the activity, the
 * phone, its ticket and the change-phone listener, and the constructor builds the inner task at
 * once. executeOnExecutor and cancel pass straight through to that inner task. The inner task
 * works on the activity's page view and uses the default locale's country. It counts a success in
 * the registration statistics on top of its own statistic.
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.ui.VerifyPhoneTask;
import com.xiaomi.passport.utils.PassportStatHelper;

import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * Checks the code texted to the phone being registered, as VerifyPhoneTask does for the page in
 * the activity's content; a phone that can't be registered offers the change-phone action.
 */
public class VerifyRegisterPhoneTask {
    private final VerifyPhoneTask mTask;
    private final String mPhone;
    private final String mTicket;

    private VerifyRegisterPhoneTask(final Builder b) {
        mPhone = b.mPhone;
        mTicket = b.mTicket;
        // build() reads the content view as it is at that moment. The first child of
        // android.R.id.content is the layout the activity set, and it is the view handed to
        // VerifyPhoneTask.
        ViewGroup content = (ViewGroup) b.mActivity.findViewById(android.R.id.content);
        mTask = new VerifyPhoneTask(b.mActivity, AnalyticsTracker.getInstance(), content.getChildAt(0),
                Locale.getDefault().getCountry(), b.mIsUplinkReg) {
            @Override
            protected DialogInterface.OnClickListener getClickChangePhoneNumListener() {
                // Returns the listener the Builder was given, or null if none was set.
                return b.mOnClickChangePhone;
            }

            @Override
            protected void statSucceedToVerifyPhone() {
                // The base statistic is still recorded first. Then the "verify_phone_success"
                // registration count is added, carrying the uplink flag, the setup-guide flag and
                // the caller package.
                super.statSucceedToVerifyPhone();
                PassportStatHelper.statPhoneRegisterCountEvent("verify_phone_success", b.mIsUplinkReg,
                        b.mOnSetupGuide, b.mCallerPackageName);
            }
        };
    }

    public static class Builder {
        private final Activity mActivity;
        private final boolean mIsUplinkReg;
        private final boolean mOnSetupGuide;
        private final String mCallerPackageName;
        private String mPhone;
        private String mTicket;
        private DialogInterface.OnClickListener mOnClickChangePhone;

        public Builder(Activity activity, boolean isUplinkReg, boolean onSetupGuide, String callerPackageName) {
            mActivity = activity;
            mIsUplinkReg = isUplinkReg;
            mOnSetupGuide = onSetupGuide;
            mCallerPackageName = callerPackageName;
        }

        public Builder setRegPhoneNum(String phone) {
            mPhone = phone;
            return this;
        }

        public Builder setPhoneTicket(String ticket) {
            mTicket = ticket;
            return this;
        }

        public Builder setOnClickChangePhoneListenerIfPhoneRestricted(DialogInterface.OnClickListener listener) {
            mOnClickChangePhone = listener;
            return this;
        }

        public VerifyRegisterPhoneTask build() {
            return new VerifyRegisterPhoneTask(this);
        }
    }

    public void executeOnExecutor(Executor executor, Void... params) {
        // The params passed in are ignored. The inner task receives the phone and ticket from the
        // Builder, in that order.
        mTask.executeOnExecutor(executor, mPhone, mTicket);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return mTask.cancel(mayInterruptIfRunning);
    }
}
