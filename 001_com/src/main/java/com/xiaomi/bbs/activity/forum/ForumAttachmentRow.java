/*
 * Shows one downloadable attachment with its name, formatted size and a status icon. The expected
 * file sits in the public Downloads folder under the attachment's name, and it counts as complete
 * only when its length equals the expected size. A row tap opens a complete file in a viewer
 * chosen by the MIME type of its extension. Otherwise it starts DownloadService: right away on
 * Wi-Fi, after a confirm dialog on other networks, and not at all, with a toast, when there is no
 * network. A local broadcast receiver, registered in bind and unregistered on detach, takes
 * download broadcasts for this row's URL and drives the AttachmentDrawable progress icon.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.download.DownloadService;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.activity.forum.widget.AttachmentDrawable;
import com.xiaomi.bbs.activity.forum.widget.ForumAlertDialog;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.io.File;
import java.io.IOException;

public class ForumAttachmentRow extends RelativeLayout implements ForumViewItem {
    private TextView nameView;
    private TextView sizeView;
    private ProgressBar progressBar;
    private ImageView statusIcon;
    /**
     * Non-static inner receiver that reads this row's content, drawable and statusIcon when a
     * broadcast arrives.
     */
    private DownloadReceiver receiver;
    private ThreadContent content;
    private String tag = getClass().getSimpleName();
    /**
     * Null until a completed file or a progress broadcast needs it; bind resets it.
     */
    private AttachmentDrawable drawable;

    public ForumAttachmentRow(Context context) {
        this(context, null);
    }

    public ForumAttachmentRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumAttachmentRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.forum_attachment_row_layout, this);
        nameView = (TextView) findViewById(R.id.attachment_name);
        sizeView = (TextView) findViewById(R.id.attachment_size);
        progressBar = (ProgressBar) findViewById(R.id.downloadProgress);
        progressBar.setMax(100);
        statusIcon = (ImageView) findViewById(R.id.status);
        // if not downloading or complete
        statusIcon.setImageResource(R.drawable.attache_download_icon);

        // Created once per row. bind registers it and onDetachedFromWindow unregisters it.
        receiver = new DownloadReceiver();
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap wrap) {
        int padding = getResources().getDimensionPixelSize(R.dimen.padding20);
        int padding2 = getResources().getDimensionPixelSize(R.dimen.padding20px);
        setPadding(padding, padding2, padding, padding2);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // Resetting the drawable and icon clears state from an earlier bind, so the row shows the
        // download icon until the file check or a broadcast says otherwise.
        drawable = null;
        // The flag stops double registration, and it lets a row that was detached register again
        // on its next bind.
        if (!receiver.isRegistered()) {
            receiver.register();
        }
        statusIcon.setImageResource(R.drawable.attache_download_icon);
        content = wrap.content;
        nameView.setText(content.getAttach());
        sizeView.setText(formatSize(content.getSize()));
        setOnClickListener(v -> onRowClick(v));

        File attachFile = getFile();
        // A partial file whose length differs from the expected size keeps the download icon.
        if (attachFile.exists()) {
            if (attachFile.length() == content.getSize()) {
                // download is completed
                drawable = new AttachmentDrawable();
                statusIcon.setImageDrawable(drawable);
                drawable.onComplete(false);
                return;
            }
        }
    }

    private void onRowClick(View view) {
        openOrDownload();
    }

    /**
     * Examples: 500 gives "500.0B" because String.valueOf formats a double, 1536 gives "1.50KB",
     * and 3145728 gives "3.00M". String.format uses the default locale for the decimal mark.
     */
    private String formatSize(double fileSize) {
        String fileSizes;
        if (fileSize < 1024) {
            fileSizes = String.valueOf(fileSize) + "B";
        }
        else if (fileSize < 1024 * 1024) {
            fileSizes = String.format("%.2f", fileSize / (1024.0)) + "KB";
        }
        else {
            fileSizes = String.format("%.2f", fileSize / (1024.0 * 1024.0)) + "M";
        }
        return fileSizes;
    }

    private File getFile() {
        File downloadFolder =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(downloadFolder, content.getAttach());
    }

    private void openOrDownload() {
        File attache = getFile();
        File downloadFolder =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Opening requires the file to resolve inside Downloads, to exist and to have the full
        // expected length. Any other case goes to the download path.
        if (isInsideFolder(downloadFolder, attache)
                && attache.exists() && attache.length() == content.getSize()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.fromFile(attache);
            String mimetype = getMimeType(attache.getPath());
            i.setDataAndType(url, mimetype);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // A failure such as no app handling the MIME type is caught, and only a stack trace is
            // printed.
            try {
                getContext().startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            if (!Utils.Network.isNetWorkConnected(BbsApp.getContext())) {
                ToastUtil.show("当前无网络连接，请检查网络后再试");
            }
            else if (!Utils.Network.isWifiConnected(BbsApp.getContext())) {
                ForumAlertDialog dialog = new ForumAlertDialog(getContext());
                dialog.setTitle("提示");
                dialog.setMessage(
                        String.format("附件大小%s，建议您在WIFI环境下载\n确认下载吗？", sizeView.getText().toString()));
                dialog.setConfirmOnClickListener(
                        (dialogInterface, i) -> onConfirmDownload(dialogInterface, i));
                dialog.show();
            }
            else {
                startDownload();
            }
        }
    }

    final void onConfirmDownload(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        startDownload();
    }

    /**
     * Examples: ".../report.PDF" looks up "pdf" and gives application/pdf. A path with no dot, or
     * one that ends in a dot, gives null, and an empty path gives "". The last dot is searched in
     * the whole path, so a dot in a folder name can be taken as the extension.
     */
    private static String getMimeType(String fileUrl) {
        String type = null;
        if (!TextUtils.isEmpty(fileUrl)) {
            String extension = "";
            int lastDot = fileUrl.lastIndexOf('.');
            if (lastDot >= 0) {
                extension = fileUrl.substring(lastDot + 1);
                if (!TextUtils.isEmpty(extension)) {
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    type = mime.getMimeTypeFromExtension(extension.toLowerCase());
                }
            }
        }
        else {
            type = "";
        }
        return type;
    }

    private void startDownload() {
        File downloadFolder =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File target = new File(downloadFolder, content.getAttach());
        // A name that resolves outside Downloads starts no service and only shows the failure
        // toast.
        if (!isInsideFolder(downloadFolder, target)) {
            ToastUtil.show("下载失败");
            return;
        }
        Intent i = new Intent(getContext(), DownloadService.class);
        // The receiver filters on this same action string.
        i.setAction("attache_download_action");
        i.putExtra("url", content.getUrl());
        final String fileName = target.getPath();
        i.putExtra("file", fileName);
        getContext().startService(i);
    }

    /**
     * Canonical paths resolve ".." segments and links before comparison. The trailing separator
     * rejects the folder itself and siblings such as "/sdcard/Downloads2" when the base is
     * "/sdcard/Downloads". An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A later bind registers the receiver again.
        receiver.unregister();
    }

    private class DownloadReceiver extends BroadcastReceiver {
        private LocalBroadcastManager broadcastManager;
        private boolean registered;

        {
            broadcastManager = LocalBroadcastManager.getInstance(BbsApp.getContext());
        }

        void register() {
            registered = true;
            IntentFilter intentFilter = new IntentFilter("attache_download_action");
            broadcastManager.registerReceiver(this, intentFilter);
        }

        void unregister() {
            registered = false;
            broadcastManager.unregisterReceiver(this);
        }

        boolean isRegistered() {
            return registered;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            // Broadcasts for other attachments are ignored by matching the URL.
            if (TextUtils.equals(url, content.getUrl())) {
                // Status 1 carries progress, 2 means finished, and 3 or 4 mean failure. Any other
                // value, including a missing one that defaults to 0, is ignored.
                int status = intent.getIntExtra("status", 0);
                int progress;
                switch (status) {
                    // download in progress
                    case 1:
                        progress = intent.getIntExtra("progress", 0);
                        ensureDrawable();
                        statusIcon.setImageDrawable(drawable);
                        drawable.setProgress(progress);
                        break;

                    // download finished
                    case 2:
                        ensureDrawable();
                        drawable.onComplete();
                        break;

                    case 3:
                    case 4:
                        ToastUtil.show("下载失败");
                        // On failure the plain download icon replaces any progress drawable.
                        statusIcon.setImageResource(R.drawable.attache_download_icon);
                        break;
                }
            }
        }
    }

    /**
     * Creates the drawable lazily, so progress and completion broadcasts can use it even when bind
     * did not make one.
     */
    private void ensureDrawable() {
        if (drawable == null) {
            drawable = new AttachmentDrawable();
        }
    }
}
