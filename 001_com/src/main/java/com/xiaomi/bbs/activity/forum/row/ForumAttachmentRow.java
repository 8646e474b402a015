/*
 * Shows one post attachment with its name and size. It treats the attachment as downloaded when a
 * file under its name in the public Downloads folder has exactly the reported byte length. A click
 * opens that file through a VIEW intent, or otherwise starts DownloadService, asking first when
 * not on Wi-Fi. Progress comes back as local broadcasts to the inner DownloadReceiver, which is
 * registered on bind, unregistered on detach and reacts only to this row's URL. The status icon
 * switches between the download icon and an AttachmentDrawable that shows progress and completion.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.download.DownloadService;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.activity.forum.widget.AttachmentDrawable;
import com.xiaomi.bbs.activity.forum.widget.ForumAlertDialog;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.RandomStringUtils;

public class ForumAttachmentRow extends RelativeLayout implements ForumViewItem {
    /**
     * Registered in bind and unregistered in onDetachedFromWindow; its registered flag keeps
     * repeated binds from registering twice.
     */
    private DownloadReceiver downloadReceiver;

    private TextView nameView;
    private TextView sizeView;
    private ProgressBar progressBar;
    private ImageView statusIcon;
    /**
     * Null after each bind unless the file is already complete; created on the first progress or
     * completion broadcast.
     */
    private AttachmentDrawable attachmentDrawable;

    /**
     * Content of the last bound row; getFile, downloadAttachment and the receiver's URL filter all
     * read it.
     */
    private ThreadContent threadContent;

    private String tag = getClass().getSimpleName();

    public ForumAttachmentRow(Context context) {
        this(context, null);
    }

    public ForumAttachmentRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumAttachmentRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.forum_attachment_row_layout, this);

        nameView = (TextView) findViewById(R.id.attachment_name);
        sizeView = (TextView) findViewById(R.id.attachment_size);
        progressBar = (ProgressBar) findViewById(R.id.downloadProgress);
        progressBar.setMax(100);
        statusIcon = (ImageView) findViewById(R.id.status);
        statusIcon.setImageResource(R.drawable.attache_download_icon);

        downloadReceiver = new DownloadReceiver();
    }

    @Override
    public void initLayout(int pos, ForumRowFactory.ForumRowWrap rowWrap) {
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.padding20);
        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.padding20px); // 上下padding
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap rowWrap) {
        // Clears the icon state left by any previous content before this content is shown.
        attachmentDrawable = null;
        if (!downloadReceiver.isRegistered()) {
            downloadReceiver.register();
        }
        statusIcon.setImageResource(R.drawable.attache_download_icon);
        threadContent = rowWrap.content;
        nameView.setText(threadContent.getAttach());
        sizeView.setText(formatSize(threadContent.getSize()));

        setOnClickListener(v -> openAttachment());

        if (StringUtils.notEmpty(threadContent.getAttach())) {
            File file = getFile();
            // A file counts as downloaded only when its length equals the reported size exactly; a
            // partial file keeps the download icon.
            if (file.exists() && file.length() == threadContent.getSize()) {
                attachmentDrawable = new AttachmentDrawable();
                statusIcon.setImageDrawable(attachmentDrawable);
                attachmentDrawable.onComplete(false);
            }
        }
    }

    /**
     * Examples: 500 gives "500.0B" because the double is printed as is, 1536 gives "1.50KB", and
     * 3145728 gives "3.00M".
     */
    private String formatSize(double size) {
        if (size < 1024) {
            return String.valueOf(size) + "B";
        } else if (size < 1024 * 1024) {
            return String.format("%.2f", size / 1024) + "KB";
        } else {
            return String.format("%.2f", size / 1024 / 1024) + "M";
        }
    }

    /**
     * Returns the attachment's path inside Downloads. When the name is empty or resolves outside
     * the folder, it returns a random 15-character name there instead, which almost surely does
     * not exist, so the row then reads as not downloaded.
     */
    private File getFile() {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = null;
        if (threadContent != null && StringUtils.notEmpty(threadContent.getAttach())) {
            file = resolveInDir(downloadDir, threadContent.getAttach());
        }
        if (file == null) {
            return new File(downloadDir, RandomStringUtils.randomAlphanumeric(15));
        }
        return file;
    }

    /**
     * Accepts a name only if its canonical path lies strictly inside dir: "a.pdf" passes, while
     * "../a.pdf" or a name resolving to dir itself fails the separator-suffixed prefix check.
     * Returns null on rejection or when canonicalisation throws IOException.
     */
    private static File resolveInDir(File dir, String name) {
        File file = new File(dir, name);
        try {
            String base = dir.getCanonicalPath();
            if (file.getCanonicalPath().startsWith(base + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    final void openAttachment() {
        File file = getFile();
        if (file.exists() && file.length() == threadContent.getSize()) {
            Intent attachmentIntent = new Intent(Intent.ACTION_VIEW);
            attachmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(BbsApp.getContext(), "com.xiaomi.bbs.fileprovider", file);
                attachmentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                attachmentIntent.setDataAndType(contentUri, getMimeType(file.getPath()));
            } else {
                attachmentIntent.setDataAndType(Uri.fromFile(file), getMimeType(file.getPath()));
            }
            // Failures such as no app handling the type are caught and only logged.
            try {
                getContext().startActivity(attachmentIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            if (Utils.Network.isNetWorkConnected(BbsApp.getContext())) {
                // Wi-Fi downloads at once; other connections first confirm through a dialog
                // showing the formatted size.
                if (Utils.Network.isWifiConnected(BbsApp.getContext())) {
                    downloadAttachment();
                } else {
                    // 提示用户告知文件大小提示
                    ForumAlertDialog alertDialog = new ForumAlertDialog(getContext());
                    alertDialog.setTitle("提示");
                    alertDialog.setMessage(String.format("附件大小%s，建议您在WIFI环境下载\n确认下载吗？", sizeView.getText().toString()));
                    alertDialog.setConfirmOnClickListener((dialog, which) -> {
                        dialog.dismiss();
                        downloadAttachment();
                    });
                    alertDialog.show();
                }
            } else {
                ToastUtil.show("当前无网络连接，请检查网络后再试");
            }
        }
    }

    /**
     * An empty path gives "", and no dot or an unknown extension gives null; for example,
     * "/d/Report.PDF" is looked up as "pdf".
     */
    private static String getMimeType(String url) {
        String type = null;
        if (TextUtils.isEmpty(url)) {
            type = "";
            return type;
        }

        int lastDotIndex = url.lastIndexOf('.');
        if (lastDotIndex < 0) {
            return type;
        }

        String extension = url.substring(lastDotIndex + 1);
        if (!TextUtils.isEmpty(extension)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        return type;
    }

    /**
     * Does nothing without a URL and a name, or when the name resolves outside Downloads;
     * otherwise DownloadService receives the URL and target path, and progress returns through
     * DownloadReceiver.
     */
    final void downloadAttachment() {
        if (threadContent == null || StringUtils.isEmpty(threadContent.getUrl())
                || StringUtils.isEmpty(threadContent.getAttach())) {
            return;
        }

        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File target = resolveInDir(downloadDir, threadContent.getAttach());
        if (target == null) {
            return;
        }
        Intent attachmentIntent = new Intent(getContext(), DownloadService.class);
        attachmentIntent.setAction(DownloadService.ATTACHE_DOWNLOAD_ACTION);
        attachmentIntent.putExtra(DownloadService.DOWNLOAD_URL, threadContent.getUrl());
        attachmentIntent.putExtra(DownloadService.TO_FILE, target.getPath());
        getContext().startService(attachmentIntent);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops broadcasts to a detached row; the next bind registers again.
        downloadReceiver.unregister();
    }

    private class DownloadReceiver extends BroadcastReceiver {

        private LocalBroadcastManager broadcastManager;

        /**
         * Tracks registration so bind registers only when not already registered.
         */
        private boolean registered;

        public DownloadReceiver() {
            // LocalBroadcastManager delivers only broadcasts sent within this app's process.
            broadcastManager = LocalBroadcastManager.getInstance(BbsApp.getContext());
        }

        void register() {
            registered = true;
            IntentFilter intentFilter = new IntentFilter(DownloadService.ATTACHE_DOWNLOAD_ACTION);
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
            String url = intent.getStringExtra(DownloadService.DOWNLOAD_URL);
            // All rows listen for the same action, so only broadcasts carrying this row's URL are
            // handled.
            if (TextUtils.equals(url, threadContent.getUrl())) {
                // A missing status defaults to 0, and a status matching no case below is ignored.
                int status = intent.getIntExtra(DownloadService.DOWNLOAD_STATUS, 0);
                switch (status) {
                    case DownloadService.IN_PROGRESS:
                        int progress = intent.getIntExtra(DownloadService.DOWNLOAD_PROGRESS, 0);

                        // The drawable replaces the icon on each progress update, so the first
                        // update switches away from the download icon.
                        ensureDrawable();
                        statusIcon.setImageDrawable(attachmentDrawable);
                        attachmentDrawable.setProgress(progress);
                        break;

                    case DownloadService.COMPLETE:
                        ensureDrawable();
                        attachmentDrawable.onComplete();
                        break;

                    case DownloadService.FAIL:
                    case DownloadService.ERROR:
                        ToastUtil.show("下载失败");
                        statusIcon.setImageResource(R.drawable.attache_download_icon);
                        break;

                    case DownloadService.OTHER:
                        statusIcon.setImageResource(R.drawable.attache_download_icon);
                        break;
                }
            }
        }
    }

    /**
     * Creates the drawable lazily so a download that starts after bind still has one to update.
     */
    private void ensureDrawable() {
        if (attachmentDrawable == null) {
            attachmentDrawable = new AttachmentDrawable();
        }
    }
}
