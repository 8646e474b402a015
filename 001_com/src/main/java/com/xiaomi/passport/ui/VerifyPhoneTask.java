/*
 * Checks on a worker thread whether a phone number can be registered, then routes the user by the
 * answer. doInBackground calls checkRegisterPhone with the phone, a ticket and an optional hashed
 * SIM id. It downloads the avatar if one is returned, turns each failure exception into a result
 * code and counts one failure stat. onPostExecute then picks the next screen by registration
 * status: password entry, account recycling, or the login activity. For a restricted number it
 * shows a dialog, and it passes every other code to RegTask. mPhoneNumber and mRegUserInfo are
 * written on the worker thread and read in onPostExecute. Subclasses can override the success stat
 * and the dialog's button listener.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneOrTicketException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.R;
import com.xiaomi.passport.exception.IllegalDeviceException;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AnalyticsHelper;
import com.xiaomi.passport.utils.SysHelper;

import java.io.IOException;

public class VerifyPhoneTask extends RegTask {
    private static final String TAG = VerifyPhoneTask.class.getSimpleName();
    /**
     * These two codes are handled here; every other code goes to the superclass unchanged.
     */
    private static final int RESULT_OK = 0;
    private static final int ERROR_RESTRICTED = 101;

    private String mPhoneNumber;
    /**
     * Set only by a successful check, and read only in the RESULT_OK branch.
     */
    private RegisterUserInfo mRegUserInfo = null;
    private AnalyticsTracker mAnalyticsTracker;

    private View mView;
    private String mRegion;
    /**
     * Passed unchanged to the next fragment whichever status is returned.
     */
    private boolean mIslinkReg;

    protected VerifyPhoneTask(Activity activity, AnalyticsTracker analyticsTracker, View view, String region,
            boolean linkReg) {
        super(null, activity);
        mAnalyticsTracker = analyticsTracker;

        mView = view;
        mRegion = region;
        mIslinkReg = linkReg;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A null result skips all routing and goes straight to the superclass.
        if (result == null) {
            super.onPostExecute(result);
        } else {
            switch (result) {
            case RESULT_OK: {
                // Passes null rather than the code to the superclass, then routes by status.
                super.onPostExecute(null);

                String eventKey = null;
                // Status 0 leads to password entry, 1 to the recycle screen and 2 to the login
                // activity. Any other status is only logged, and no stat is counted for it.
                switch (mRegUserInfo.getStatus()) {
                case 0:
                    eventKey = "not_registered_phone";
                    // Each replacement fragment goes into the container holding mView, and the
                    // ticket token and region are carried forward.
                    SysHelper
                            .replaceToFragment(mActivity,
                                    InputPasswordFragment.getInputPasswordFragment(mPhoneNumber,
                                            mRegUserInfo.getTicketToken(), mRegion, true, mIslinkReg), true,
                                    ((ViewGroup) mView.getParent()).getId());
                    break;

                case 1:
                    eventKey = "registered_possibly_recycled_phone";
                    SysHelper.replaceToFragment(mActivity,
                            AccountRecycleFragment.getAccountRecycleFragment(mRegUserInfo.getUserId(),
                                    mRegUserInfo.getUserName(), mRegUserInfo.getTicketToken(), mPhoneNumber, mRegion,
                                    mIslinkReg), true, ((ViewGroup) mView.getParent()).getId());
                    break;

                case 2:
                    eventKey = "registered_not_recycled_phone";
                    // The login intent copies all extras of the current activity's intent, then
                    // adds the user id, name, ticket token and phone.
                    Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
                    intent.setPackage(mActivity.getPackageName());
                    intent.putExtras(mActivity.getIntent());
                    intent.putExtra("extra_user_id", mRegUserInfo.getUserId());
                    intent.putExtra("extra_username", mRegUserInfo.getUserName());
                    intent.putExtra("extra_ticket_token", mRegUserInfo.getTicketToken());
                    intent.putExtra("extra_phone", mPhoneNumber);
                    intent.putExtra("extra_restart_verify_on_back", true);
                    mActivity.startActivity(intent);
                    break;

                default:
                    Log.e(TAG, "unexpected status: " + mRegUserInfo.getStatus());
                }

                // A stat is counted only for a recognised status.
                if (eventKey != null) {
                    AccountStatInterface.getInstance().statCountEvent("phone_reg", eventKey);
                }
                break;
            }
            case ERROR_RESTRICTED: {
                AccountStatInterface.getInstance().statCountEvent("phone_reg", "reg_restricted_phone");
                super.onPostExecute(null);
                // The restricted dialog cannot be cancelled, so the positive button is its way
                // out. Its listener comes from the overridable hook, which returns null here.
                SimpleDialogFragment dialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                        .setTitle(mActivity.getString(R.string.passport_reg_failed))
                        .setMessage(mActivity.getString(R.string.passport_register_restricted)).setCancelable(false)
                        .create();

                dialog.setPositiveButton(R.string.passport_change_phone_number, getClickChangePhoneNumListener());
                dialog.show(mActivity.getFragmentManager(), "Register restricted");
                break;
            }
            default:
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Default listener for the restricted dialog's button is null; SelectSimFragment's subclass
     * supplies one.
     */
    protected DialogInterface.OnClickListener getClickChangePhoneNumListener() {
        return null;
    }

    @Override
    protected Integer doInBackground(String... params) {
        int result = RESULT_OK;
        // params are the phone, the ticket (which may be null) and an optional hashed SIM id as
        // the third item. SelectSimFragment passes phone, null and the SIM id.
        mPhoneNumber = params[0];
        String ticket = params[1];
        String hashedSimId = null;
        if (params.length > 2) {
            hashedSimId = params[2];
        }

        String statKey = null;

        try {
            mRegUserInfo = AccountHelper.checkRegisterPhone(mPhoneNumber, ticket, hashedSimId);
            // The avatar is fetched on this worker thread, and only when the check returned an
            // address.
            if (mRegUserInfo.getAvartarAddress() != null) {
                AccountHelper.downloadAvatarImage(mActivity, mRegUserInfo.getUserId(),
                        mRegUserInfo.getAvartarAddress());
            }
            // The success stat is called through the overridable hook so subclasses can add their
            // own events.
            statSucceedToVerifyPhone();
            AnalyticsHelper.trackEvent(mAnalyticsTracker, "reg_check_verify_code_sucess");
        } catch (IOException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            statKey = "network_error";
            AnalyticsHelper.trackEvent(mAnalyticsTracker, "reg_check_verify_code_error_network");
            result = 2;
        } catch (AccessDeniedException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            statKey = "access_denied";
            result = 5;
        } catch (AuthenticationFailureException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            statKey = "authentication_failure";
            result = 5;
        } catch (InvalidResponseException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            statKey = "server_error";
            result = 3;
        } catch (InvalidPhoneOrTicketException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            // With an empty or null ticket the error is about the phone number, giving code 8;
            // with a ticket it is about the code, giving 7.
            if (TextUtils.isEmpty(ticket)) {
                statKey = "invalid_phone";
                result = 8;
            } else {
                statKey = "invalid_verify_code";
                result = 7;
            }
        } catch (IllegalDeviceException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            statKey = "illegal_device_id";
            result = 6;
        } catch (UserRestrictedException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            statKey = "restricted";
            result = ERROR_RESTRICTED;
        }

        // Only failures set statKey, so at most one failure event is counted per run.
        if (statKey != null) {
            AccountStatInterface.getInstance().statCountEvent("verify_phone_failure", statKey);
        }

        return result;
    }

    protected void statSucceedToVerifyPhone() {
        AccountStatInterface.getInstance().statCountEvent("phone_reg", "verify_phone_success");
    }
}
