/*
 * Hands forum attachment downloads to the Android system DownloadManager and reports when the
 * latest one finishes. download checks storage and builds a request saved to the public Downloads
 * folder. It adds the login cookie for whitelisted URLs, enqueues the request and stores the
 * returned id in a preference. The nested receiver later reads that preference and shows a toast
 * when a completion broadcast carries the same id. The preference key is the only state the two
 * share, so download must run before the receiver can match anything.
 */
package com.xiaomi.bbs.network;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.BbsUrlAnalyzer;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AttachNotifyDownloadManager {
    private static AttachNotifyDownloadManager sInstance;

    private AttachNotifyDownloadManager() {
    }

    /**
     * The class keeps no per-instance state, so whichever object this returns behaves the same.
     */
    public static AttachNotifyDownloadManager getInstance() {
        return sInstance == null ? new AttachNotifyDownloadManager() : sInstance;
    }

    /**
     * Download attachments
     * @param activity The activity
     * @param url_file The attachment url.
     * @param fileName The attachment name.
     */
    public void download(Activity activity, String url_file, String fileName) {
        // Without mounted external storage the public Downloads directory cannot be written, so
        // the user only gets a toast and nothing is enqueued.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtil.show(activity, R.string.update_no_sd);
        } else {
            final DownloadManager downloadManager = (DownloadManager) activity
                    .getSystemService(activity.DOWNLOAD_SERVICE);
            Request request = new Request(Uri.parse(url_file));
            LoginManager loginManager = LoginManager.getInstance();
            // The cookie is attached only when all three hold: a login manager exists, the URL
            // passes the whitelist and the token is non-empty; otherwise the request goes out
            // without credentials.
            if (loginManager != null && BbsUrlAnalyzer.isInWhiteList(url_file)
                    && !TextUtils.isEmpty(loginManager.getServiceToken())) {
                try {
                    // The session cookie lets the system download service fetch the file as the
                    // logged-in user; it goes only to the forum's own hosts. The token is
                    // URL-encoded so its characters cannot break the Cookie header.
                    request.addRequestHeader("Cookie", "serviceToken" + "="
                            + URLEncoder.encode(loginManager.getServiceToken(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Media scanning and Downloads UI visibility let the finished file show up in other
            // apps, and the file name doubles as the notification title and description.
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setTitle(fileName);
            request.setDescription(fileName);

            LogUtil.d("xxx", request + "," + url_file);
            long id = downloadManager.enqueue(request);
            // Only the most recent id is kept, overwriting any earlier one, so the receiver
            // recognises just the latest enqueued attachment.
            Utils.Preference.setLongPref(BbsApp.getContext(), "pref_attach_download_id", id);// for receiver
        }
    }

    public static class AttachmentDownloadCompletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                final long attachDownloadId = Utils.Preference.getLongPref(BbsApp.getContext(),
                        "pref_attach_download_id", 0);
                // The broadcast id is compared with the one saved by download, so completions of
                // other downloads on the device are ignored.
                if (downloadId == attachDownloadId) {
                    // A Handler created here binds to the looper of the thread running onReceive,
                    // so the toast is posted to run after this callback returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show("附件下载成功！");
                        }
                    });
                }

            }
        }
    }
}
