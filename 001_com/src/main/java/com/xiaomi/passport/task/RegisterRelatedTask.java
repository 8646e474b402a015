/*
 * Runs a registration step, given as a RegisterRelatedRunnable, on a worker thread. The code it
 * returns is turned into an action on the main thread: the success runnable, the captcha runnable,
 * or a long toast with a matching error message. The Builder collects the activity and the three
 * runnables. The request runnable must be set before execute; the success and captcha runnables
 * are needed only when their code can come back.
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.passport.R;

/**
 * A request of the registration run in the background. Its code: 0 done (the success action
 * runs), 7 the server wants a captcha (the captcha action runs), else an error that is shown:
 * 1 network, 4 device not allowed, 9 too many codes, others the server's failure.
 */
public class RegisterRelatedTask extends AsyncTask<Void, Void, Integer> {

    public interface RegisterRelatedRunnable {
        int run();
    }

    private final Activity mActivity;
    private final RegisterRelatedRunnable mRegRelatedRunnable;
    private final Runnable mRegSuccessRunnable;
    private final Runnable mNeedCaptchaRunnable;

    private RegisterRelatedTask(Builder builder) {
        mActivity = builder.mActivity;
        mRegRelatedRunnable = builder.mRegRelatedRunnable;
        mRegSuccessRunnable = builder.mRegSuccessRunnable;
        mNeedCaptchaRunnable = builder.mNeedCaptchaRunnable;
    }

    public static class Builder {
        private final Activity mActivity;
        private RegisterRelatedRunnable mRegRelatedRunnable;
        private Runnable mRegSuccessRunnable;
        private Runnable mNeedCaptchaRunnable;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setRegRelatedRunnable(RegisterRelatedRunnable runnable) {
            mRegRelatedRunnable = runnable;
            return this;
        }

        public Builder setRegSuccessRunnable(Runnable runnable) {
            mRegSuccessRunnable = runnable;
            return this;
        }

        public Builder setNeedCaptchaRunnable(Runnable runnable) {
            mNeedCaptchaRunnable = runnable;
            return this;
        }

        public RegisterRelatedTask build() {
            return new RegisterRelatedTask(this);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // This runs on the worker thread, so the runnable must not touch views.
        return mRegRelatedRunnable.run();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A finishing activity gets neither a callback nor a toast, so a result that arrives after
        // the page closes is dropped.
        if (mActivity.isFinishing()) {
            return;
        }
        int message;
        // The Integer is unboxed here. For example, a return of 9 shows
        // passport_send_too_many_code, while 5, which is not listed, falls to the server error
        // message.
        switch (result) {
            case 0:
                mRegSuccessRunnable.run();
                return;
            case 7:
                mNeedCaptchaRunnable.run();
                return;
            case 1:
                message = R.string.passport_error_network;
                break;
            case 4:
                message = R.string.passport_error_illegal_device;
                break;
            case 9:
                message = R.string.passport_send_too_many_code;
                break;
            default:
                message = R.string.passport_error_server;
        }
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
    }
}
