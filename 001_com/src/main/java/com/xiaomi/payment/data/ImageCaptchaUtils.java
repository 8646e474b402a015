/*
 * Downloads a captcha image off the main thread through XMPassport.getCaptchaImage and delivers
 * the bitmap and its accompanying string to a listener on the main thread. Each instance runs one
 * download at a time; starting a new one cancels the previous task.
 */
package com.xiaomi.payment.data;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Pair;

import com.xiaomi.accountsdk.account.XMPassport;

public class ImageCaptchaUtils {

    public interface ImageCaptchaLoadedListener {
        void OnImageCaptchaLoaded(Bitmap bitmap, String captcha);
    }

    private ImageCaptchaLoadedListener mListener;

    private DownloadCaptchaTask mDownloadCaptchaTask;

    public ImageCaptchaUtils() {
    }

    public void startDownloadingCaptcha(String captchaImageUrl, ImageCaptchaLoadedListener listener) {
        if (mDownloadCaptchaTask != null) {
            // A cancelled task does not run onPostExecute, so a stale captcha cannot reach the
            // newly set listener.
            mDownloadCaptchaTask.cancel(true);
        }
        mListener = listener;
        mDownloadCaptchaTask = new DownloadCaptchaTask(captchaImageUrl);
        mDownloadCaptchaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Call this when the listener's owner goes away; a download still running then finishes
     * without any callback.
     */
    public void removeListener() {
        mListener = null;
    }

    private class DownloadCaptchaTask extends AsyncTask<Void, Void, Pair<Bitmap, String>> {

        private final String mCaptchaUrl;

        public DownloadCaptchaTask(String url) {
            mCaptchaUrl = url;
        }

        @Override
        protected Pair<Bitmap, String> doInBackground(Void... params) {
            return XMPassport.getCaptchaImage(mCaptchaUrl);
        }

        @Override
        protected void onPostExecute(Pair<Bitmap, String> result) {
            // A null result from a failed download is dropped without notifying the listener.
            if (result != null && mListener != null) {
                mListener.OnImageCaptchaLoaded(result.first, result.second);
            }
        }
    }

}
