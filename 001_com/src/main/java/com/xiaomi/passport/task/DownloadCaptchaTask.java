/*
 * Downloads a captcha in the background from the URL given to the Builder. The result goes to the
 * callback on the main thread, as a pair with the image first and the "ick" value second.
 */
package com.xiaomi.passport.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Pair;

import com.xiaomi.accountsdk.account.XMPassport;

/** Fetches a captcha: its image and the "ick" cookie that names it (null when it can't be had). */
public class DownloadCaptchaTask extends AsyncTask<Void, Void, Pair<Bitmap, String>> {

    public interface OnPostExecuteRunnable {
        void run(Pair<Bitmap, String> result);
    }

    private final String mCaptchaUrl;
    private final OnPostExecuteRunnable mOnPostExecuteRunnable;

    private DownloadCaptchaTask(String captchaUrl, OnPostExecuteRunnable onPostExecuteRunnable) {
        mCaptchaUrl = captchaUrl;
        mOnPostExecuteRunnable = onPostExecuteRunnable;
    }

    public static class Builder {
        private String mCaptchaUrl;
        private OnPostExecuteRunnable mOnPostExecuteRunnable;

        public Builder setCaptchaUrl(String captchaUrl) {
            mCaptchaUrl = captchaUrl;
            return this;
        }

        public Builder setOnPostExecuteRunnable(OnPostExecuteRunnable runnable) {
            mOnPostExecuteRunnable = runnable;
            return this;
        }

        public DownloadCaptchaTask build() {
            return new DownloadCaptchaTask(mCaptchaUrl, mOnPostExecuteRunnable);
        }
    }

    @Override
    protected Pair<Bitmap, String> doInBackground(Void... params) {
        // This network call runs on the worker thread. Whatever XMPassport.getCaptchaImage
        // returns, null included, goes to the callback unchanged.
        return XMPassport.getCaptchaImage(mCaptchaUrl);
    }

    @Override
    protected void onPostExecute(Pair<Bitmap, String> result) {
        // With no callback set, the result is simply dropped.
        if (mOnPostExecuteRunnable != null) {
            mOnPostExecuteRunnable.run(result);
        }
    }
}
