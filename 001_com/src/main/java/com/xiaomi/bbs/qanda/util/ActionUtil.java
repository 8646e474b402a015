/*
 * Starts the screens and services behind user actions and writes to the clipboard. A URL opens in
 * the app's own web view activity, and a download URL, with an optional file name, goes to the
 * download service as intent extras.
 */
package com.xiaomi.bbs.qanda.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.base.service.DownloadService;
import com.xiaomi.bbs.qanda.webview.CommonWebViewActivity;

public class ActionUtil {
    private static final String MY_SPACE_MESSAGE_PATH = "app/mySpace/message";

    private static final int ZERO_VALUE = 0;
    private static final int THREE_VALUE = 3;
    private static final String ANSWER_TYPE = "answer";
    private static final String TYPE_FIRST = "1";
    private static final String TYPE_SECOND = "2";

    public static boolean viewUrl(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
        // application. The method returns false in every case, once the start call has returned.
        context.startActivity(new Intent(context, CommonWebViewActivity.class).setData(Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return false;
    }

    public static void startDownload(Context context, String url) {
        startDownload(context, url, null);
    }

    public static void startDownload(Context context, String url, String filename) {
        Intent intent = new Intent(context, DownloadService.class).putExtra("url", url);
        // The "filename" extra is added only for a non-null, non-empty name. The two-argument
        // overload passes null, so the service then gets only "url".
        if (filename != null && filename.length() > 0) {
            intent.putExtra("filename", filename);
        }
        context.startService(intent);
    }

    public static void copyToClipboard(Context context, String content) {
        UiUtil.showToast(R.string.copy_over);
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label, and the toast is shown before the clip is set.
        ClipData cd = ClipData.newPlainText(null, content);
        cm.setPrimaryClip(cd);
    }
}
