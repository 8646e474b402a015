/*
 * Downloads a file named in an intent through the system DownloadManager. Each intent is handled
 * on the IntentService worker thread: it reads the url and the optional filename, takes the
 * account cookies and sends a HEAD request through the app's Volley queue. When the headers
 * arrive, FileDownloadRequest picks a file name, from the intent or from the response, and
 * enqueues the real download into the public Downloads folder. HEAD failures end in toasts from
 * onErrorResponse.
 */
package com.xiaomi.bbs.base.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.utils.BbsAccountManager;
import com.xiaomi.bbs.qanda.qandalist.CookieRequest;
import com.xiaomi.bbs.qanda.util.HttpHeaderParser;
import com.xiaomi.bbs.qanda.util.HttpUtil;
import com.xiaomi.bbs.qanda.util.UiUtil;
import com.xiaomi.bbs.util.ThreadUtils;

import java.io.File;
import java.util.Map;

public class DownloadService extends IntentService implements Response.ErrorListener {
    private static final String TAG = DownloadService.class.getSimpleName();
    /**
     * Compared exactly, without the dot and case-sensitive: "app.apk" passes and "app.APK" does
     * not.
     */
    private static final String[] ALLOWED_EXTENSIONS = {"apk"};

    /**
     * These fields are shared across intents, so each FileDownloadRequest keeps the url and file
     * name of the intent that built it.
     */
    private String url;
    private String fileName;
    private Map<String, String> cookies;

    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            url = intent.getStringExtra("url");
            fileName = intent.getStringExtra("filename");

            // Cookies are re-read for each intent. The HEAD request fetches only headers, which is
            // enough to learn the file name and type; its success listener is null, so errors are
            // its only callback here.
            cookies = BbsAccountManager.getInstance().getAccountCookie();

            ((BbsApp) getApplicationContext()).getQueue().add(
                    new FileDownloadRequest(
                            Request.Method.HEAD,
                            url,
                            null,
                            cookies,
                            null,
                            this));
        }
    }

    /**
     * 当前允许下载的文件扩展名.
     */
    private boolean isAllowedExtension(String fileName) {
        // Example: "my.app.apk" gives "apk" and passes, while a name with no dot gives "" and
        // fails.
        boolean isAllowed = false;
        String extName = getFileExtension(fileName);
        for (String fileNamePart : ALLOWED_EXTENSIONS) {
            if (extName.equals(fileNamePart)) {
                isAllowed = true;
                break;
            }
        }
        return isAllowed;
    }

    private String getFileExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Splits on literal dots, and String.split drops trailing empty parts: "app." yields one
        // part and returns "", while "a.b." returns "b".
        String[] fileNameParts = name.split("\\.");
        if (fileNameParts.length < 2) {
            return "";
        }
        return TextUtils.isEmpty(fileNameParts[fileNameParts.length - 1])
                ? ""
                : fileNameParts[fileNameParts.length - 1];
    }

    /**
     * 启动下载队列.
     */
    private void enqueueDownload(String url, String fileName, Map<String, String> cookies) {
        // A null name, or one that reduces to nothing usable, ends the download silently, with no
        // toast.
        fileName = toPlainFileName(fileName);
        if (fileName == null) {
            return;
        }
        // This runs on Volley's network thread, which has no looper to show a toast on.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiUtil.showToast(R.string.info_download_start);
            }
        });

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (cookies != null && !cookies.isEmpty()) {
            request.addRequestHeader("Cookie", HttpUtil.buildCookie(cookies));
        }
        request.setTitle(fileName);
        // The system notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved in the shared Downloads directory under the plain name, which is also
        // the notification title.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // put into download queue.
        downloadManager.enqueue(request);
    }

    /**
     * 去掉文件名中的目录部分，只保留最后一段名称.
     */
    private String toPlainFileName(String name) {
        if (name == null) {
            return null;
        }
        // File.getName keeps only the text after the last separator: "a/b/app.apk" and
        // "../app.apk" both give "app.apk", while "a/.." gives "..", which is rejected.
        String plain = new File(name).getName();
        if (TextUtils.isEmpty(plain) || ".".equals(plain) || "..".equals(plain)) {
            return null;
        }
        return plain;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // No response at all, such as a timeout, shows the generic network error, and a 302 shows
        // the permission notice; any other status is silent.
        if (error == null || error.networkResponse == null) {
            UiUtil.showToast(R.string.error_network);
            return;
        }
        if (error.networkResponse.statusCode == 302) {
            UiUtil.showToast(R.string.info_permission_required);
        }
    }

    private class FileDownloadRequest extends CookieRequest {
        // Captured on the intent thread when the request is built, so later intents cannot change them.
        private final String requestUrl = DownloadService.this.url;
        private final String requestFileName = DownloadService.this.fileName;

        public FileDownloadRequest(int method, String url, Map<String, String> params, Map<String, String> cookies, Response.Listener<String> mListener, Response.ErrorListener mErrorListener) {
            super(method, url, params, cookies, mListener, mErrorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // A filename from the intent is used as given, without the extension check; only names
            // taken from the response go through resolveFileName.
            String fileName = requestFileName != null
                    ? requestFileName
                    : resolveFileName(response);
            // Runs on Volley's network thread once the headers are parsed, so the download is
            // enqueued before the response is delivered.
            enqueueDownload(requestUrl, fileName, mCookies);
            return super.parseNetworkResponse(response);
        }

        private String resolveFileName(NetworkResponse response) {
            String fileName = HttpHeaderParser.parseFileName(response.headers);
            // A header name ending in apk is kept. Otherwise, when the headers give no name, the
            // URL's last path segment is used, and the MIME extension is appended if missing: no
            // header, a URL ending "/files/notes" and type text/plain give "notes.txt".
            if (!isAllowedExtension(fileName)) {
                if (fileName == null) {
                    fileName = Uri.parse(getUrl()).getLastPathSegment();
                }
                String ext;
                String mimeType = HttpHeaderParser.parseMimeType(response.headers);
                if (mimeType != null &&
                        (ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)) != null &&
                        ext.length() > 0) {
                    if (!fileName.endsWith(ext)) {
                        fileName = fileName + "." + ext;
                    }
                }
            }
            return fileName;
        }
    }
}
