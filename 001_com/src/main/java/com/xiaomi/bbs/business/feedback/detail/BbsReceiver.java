/*
 * Handles four broadcast actions for feedback. A finished download is reported by a toast, and a
 * bug report completion is handed to SyncService for sending. A timeout broadcast searches the
 * debug log directory for a recent report, and a scheduled task asks SyncService to check status.
 * The static mIsSending flag, shared by every broadcast in the process, lets only the first
 * completion or successful timeout search start a send until resetStatus clears it.
 * DumpBugreportTimerService produces the timeout broadcasts and is stopped as soon as a report is
 * handed over.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.utils.BbsNotificationManager;
import com.xiaomi.bbs.business.feedback.utils.PreferencesUtil;
import com.xiaomi.bbs.qanda.util.UiUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class BbsReceiver extends BroadcastReceiver {
    /**
     * Set when a send begins and cleared only by resetStatus, so later completion or timeout
     * broadcasts are ignored until then.
     */
    public static boolean mIsSending = false;
    /**
     * Cleared by resetStatus; nothing in this class sets it.
     */
    public static boolean mIsBuildingLog = false;
    private static final String TAG = "BbsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // -1 is the fallback when the extra is absent; any id whose row is missing or not
            // successful ends at the failure toast below.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Cursor cursor = null;
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            try {
                cursor = downloadManager.query(new DownloadManager.Query().
                        setFilterById(downloadId));
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                        UiUtil.showToast(R.string.info_download_complete);
                        // The finally block still closes the cursor before this return takes
                        // effect.
                        return;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached for a null cursor, an empty result, or any status other than successful.
            UiUtil.showToast(R.string.info_download_failed);
        } else if ("miui.intent.action.BUGREPORT_COMPLETE".equals(action)) {
            if (!mIsSending) {
                Log.d(TAG, "receive bugreport completed broadcast");
                mIsSending = true;
                // Stops the timer first so it sends no more timeout broadcasts for this report.
                context.stopService(new Intent(context, DumpBugreportTimerService.class));
                Intent i = new Intent(context, SyncService.class);
                i.setAction(action);
                // The broadcast's data is passed on to SyncService unchanged.
                i.setData(intent.getData());
                context.startService(i);
            }
        } else if ("dump_bugreport_timeout".equals(action)) {
            if (!mIsSending) {
                // Reuses the completion action so SyncService handles a report found here the same
                // way as one announced by broadcast.
                Intent i = new Intent(context, SyncService.class);
                i.setAction("miui.intent.action.BUGREPORT_COMPLETE");
                boolean find = false;
                File bugreportDir = new File("/storage/emulated/0/MIUI/debug_log");
                if (bugreportDir.exists() && bugreportDir.isDirectory()) {
                    String[] files = bugreportDir.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.startsWith("bugreport");
                        }
                    });
                    if (files != null && files.length > 0) {
                        // Sorts the names so the last one carries the latest timestamp, which
                        // makes it the newest report.
                        Arrays.sort(files);
                        String bugreport = files[files.length - 1];
                        try {
                            // The text between the first '-' and the first '.' of the name must
                            // match the pattern yyyy-MM-dd-HHmmss; any other layout throws and
                            // lands in the catch below.
                            int start = bugreport.indexOf('-');
                            int end = bugreport.indexOf('.');
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
                            Date logCreatedTime = format.parse(bugreport.substring(start + 1, end));
                            // TIME_OUT is 180000 ms, so a report counts only if it was created
                            // less than three minutes ago; an older leftover file is skipped.
                            long logAvaliableTime = logCreatedTime.getTime() + DumpBugreportTimerService.TIME_OUT;
                            if (System.currentTimeMillis() < logAvaliableTime) {
                                mIsSending = true;
                                context.stopService(new Intent(context, DumpBugreportTimerService.class));
                                find = true;
                                i.setData(Uri.parse("/storage/emulated/0/MIUI/debug_log/" + bugreport));
                                context.startService(i);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "log file name format is changed");
                        }
                    }
                } else {
                    Log.e(TAG, "debug log directory is changed");
                }
                // The timer's final broadcast carries times equal to SEND_BROADCAST_COUNTS (45),
                // so giving up happens at the end of the wait when no fresh report turned up. It
                // shows a notification for a saved feedback draft, if one exists, and clears both
                // flags.
                if (!find && DumpBugreportTimerService.SEND_BROADCAST_COUNTS <= intent.getIntExtra("times", 0)) {
                    FeedbackDraft feedbackDraft = PreferencesUtil.restoreFeedbackDraft(context);
                    if (feedbackDraft != null) {
                        BbsNotificationManager.getInstance().setFeedbackDraft(feedbackDraft).
                                showNotification(4, 0);
                    }
                    resetStatus();
                }
            }
        } else if ("schedule_task".equals(action)) {
            // Runs whatever the value of mIsSending.
            Intent i = new Intent(context, SyncService.class);
            i.setAction("query_check_status");
            context.startService(i);
        }
    }

    /**
     * Clears both flags so the next completion or timeout broadcast can start a send again.
     */
    public static void resetStatus() {
        mIsSending = false;
        mIsBuildingLog = false;
    }
}
