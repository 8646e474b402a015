/*
 * Registers an account from a phone number, password, token and region in the background, and
 * turns the outcome into an integer code. Success gives -1; each caught failure gives a code
 * chosen by its exception type and is also counted as a stat event. The code is then handed to the
 * base class in onPostExecute, except that the token-expired code is replaced by null.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.account.exception.TokenExpiredException;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AnalyticsHelper;

import java.io.IOException;

public class RegByPhoneTask extends RegTask {
    private static final String TAG = RegByPhoneTask.class.getSimpleName();
    /**
     * Failure code for an expired registration token; it never reaches the base class, because
     * onPostExecute swaps it for null.
     */
    private static final int ERROR_TOKEN_EXPIRED = 1001;
    private AnalyticsTracker mAnalyticsTracker;

    protected RegByPhoneTask(Runnable regSuccessRunnable, Activity activity, AnalyticsTracker analyticsTracker) {
        super(regSuccessRunnable, activity);
        mAnalyticsTracker = analyticsTracker;
    }

    @Override
    protected Integer doInBackground(String... params) {
        Integer result;
        // Params must hold phone, password, token and region in that order; extra entries are
        // ignored, and fewer than four throw.
        if (params.length < 4) {
            throw new IllegalArgumentException("invalid params");
        }
        String phone = params[0];
        String password = params[1];
        String token = params[2];
        String region = params[3];
        String stat_name = null;
        try {
            AccountHelper.regByPhoneWithToken(phone, password, token, region);
            AnalyticsHelper.trackEvent(mAnalyticsTracker, "reg_by_other_phone_sucess");
            // Success returns -1 directly; stat_name stays null, so the finally block records no
            // failure stat.
            return -1;
        } catch (IOException e) {
            Log.e(TAG, "RegByPhoneTask error", e);
            result = 2;
            stat_name = "network_error";
        } catch (InvalidResponseException e) {
            Log.e(TAG, "RegByPhoneTask error", e);
            // Server and parameter errors share code 3, and access denied and authentication
            // failure share code 5; only the stat name tells each pair apart.
            result = 3;
            stat_name = "server_error";
        } catch (InvalidParameterException e) {
            Log.e(TAG, "RegByPhoneTask error", e);
            result = 3;
            stat_name = "invalid_parameter";
        } catch (AccessDeniedException e) {
            Log.e(TAG, "RegByPhoneTask error", e);
            result = 5;
            stat_name = "access_denied";
        } catch (AuthenticationFailureException e) {
            Log.e(TAG, "RegByPhoneTask error", e);
            result = 5;
            stat_name = "authentication_failure";
        } catch (TokenExpiredException e) {
            Log.e(TAG, "RegByPhoneTask error", e);
            result = ERROR_TOKEN_EXPIRED;
            stat_name = "phone_reg_token_expired";
        } finally {
            // Runs on every exit; an exception not caught above leaves stat_name null and
            // propagates with no stat recorded.
            if (stat_name != null) {
                AccountStatInterface.getInstance().statCountEvent("phone_reg_failure", stat_name);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // an expired token is passed on to the base class as a null result
        if (result == ERROR_TOKEN_EXPIRED) {
            super.onPostExecute(null);
        } else {
            super.onPostExecute(result);
        }
    }
}
