package com.xiaomi.passport.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.passport.R;

/**
 * A registration step run in the background; its parameters are the step's strings. The step's
 * result: -1 done (the success action runs), null nothing more to show, else an error code that
 * is shown: 2 network, 3 server, 4 no SIM, 5 refused, 6 device not allowed, 7 wrong code, 8 wrong
 * phone, 9 the e-mail has an account.
 */
public abstract class RegTask extends AsyncTask<String, Void, Integer> {
    protected final Activity mActivity;
    private final Runnable mRegSuccessRunnable;

    protected RegTask(Runnable regSuccessRunnable, Activity activity) {
        mRegSuccessRunnable = regSuccessRunnable;
        mActivity = activity;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Null is checked first, because comparing it with -1 below unboxes it and would throw. A
        // finishing screen shows neither the success action nor an error.
        if (result == null || mActivity.isFinishing()) {
            return;
        }
        if (result == -1) {
            // The success action is optional; without one, -1 just ends the step.
            if (mRegSuccessRunnable != null) {
                mRegSuccessRunnable.run();
            }
            return;
        }
        handleRegFailed(mActivity, result);
    }

    /** Shows why the step failed. */
    protected void handleRegFailed(Activity activity, int result) {
        int message;
        switch (result) {
            case 2:
                message = R.string.passport_error_network;
                break;
            case 4:
                message = R.string.passport_error_no_sim;
                break;
            case 5:
                message = R.string.passport_error_access_denied;
                break;
            case 6:
                message = R.string.passport_error_illegal_device;
                break;
            case 7:
                message = R.string.passport_error_verify_code;
                break;
            case 8:
                message = R.string.passport_error_invalid_phone_num;
                break;
            case 9:
                message = R.string.passport_error_email_taken;
                break;
            default:
                // Code 3 and any code not listed show the server error.
                message = R.string.passport_error_server;
        }
        // Toasts need the main thread, which onPostExecute provides.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
