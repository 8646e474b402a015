/*
 * Singleton that builds and posts the feedback-upload notifications under the four ids declared
 * here. showNotification looks up a cached Notification by id and builds it with the matching
 * private method when none is cached. The uploading notification is rebuilt on every call so its
 * progress stays current, while the others are reused until cancel removes them. The success and
 * upload-failed notifications read the FeedbackDraft given to setFeedbackDraft, which therefore
 * must be set before they are first built.
 */
package com.xiaomi.bbs.business.feedback.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.detail.FeedbackDraft;
import com.xiaomi.bbs.business.feedback.detail.SyncService;
import com.xiaomi.bbs.business.feedback.feedbacklist.ForumViewActivity;

import java.lang.ref.SoftReference;

public class BbsNotificationManager {
    private static BbsNotificationManager instance;
    /**
     * Held softly; each builder checks it first and, if it has been cleared, nulls the singleton
     * and builds nothing.
     */
    private SoftReference<Context> contextRef;
    private NotificationManager notificationManager;
    /**
     * Cache of built notifications by id; cancel removes an entry so the next show rebuilds it
     * with the current draft.
     */
    private SparseArray<Notification> notifications;
    private FeedbackDraft feedbackDraft;

    public static final int UPLOADING_FEEDBACK_NOTIFICATION = 1;
    public static final int UPLOAD_FEEDBACK_FAILED_NOTIFICATION = 2;
    public static final int UPLOAD_FEEDBACK_SUCCESS_NOTIFICATION = 3;
    public static final int DUMP_BUGREPORT_FAILED_NOTIFICATION = 4;

    /**
     * The system NotificationManager and the cache are created only when the application context
     * is available.
     */
    private BbsNotificationManager() {
        Context context = BbsApp.getContext();
        contextRef = new SoftReference<>(context);
        if (contextRef.get() != null) {
            notificationManager = (NotificationManager) contextRef.get().getSystemService(Context.NOTIFICATION_SERVICE);
            notifications = new SparseArray<>();
        } else {
            instance = null;
        }
    }

    /**
     * Creates the instance on first use, or again after a builder cleared it because the context
     * was gone.
     */
    public static BbsNotificationManager getInstance() {
        if (instance == null) {
            instance = new BbsNotificationManager();
        }
        return instance;
    }

    /**
     * Example: (UPLOADING_FEEDBACK_NOTIFICATION, 40) rebuilds with 40% and reposts under id 1,
     * replacing the shown one. (UPLOAD_FEEDBACK_SUCCESS_NOTIFICATION, 0) builds once, and later
     * calls repost the cached object and ignore progress. An unknown id matches no case, so the
     * lookup stays null.
     */
    public void showNotification(int notificationId, int progress) {
        Notification notification = notifications.get(notificationId);
        if (notification == null || notificationId == BbsNotificationManager.UPLOADING_FEEDBACK_NOTIFICATION) {
            // If the context was collected, the singleton is dropped and nothing is posted.
            if (contextRef.get() == null) {
                instance = null;
                return;
            } else {
                switch (notificationId) {
                    case UPLOADING_FEEDBACK_NOTIFICATION:
                        showUploadingNotification(progress);
                        break;
                    case UPLOAD_FEEDBACK_FAILED_NOTIFICATION:
                        showFailedNotification();
                        break;
                    case UPLOAD_FEEDBACK_SUCCESS_NOTIFICATION:
                        showSuccessNotification();
                        break;
                    case DUMP_BUGREPORT_FAILED_NOTIFICATION:
                        showBugreportFailedNotification();
                }
            }
            // Read again because the builders store their result in the cache instead of returning
            // it.
            notification = notifications.get(notificationId);
        }
        notificationManager.notify(notificationId, notification);
    }

    private void showUploadingNotification(int progress) {
        if (contextRef.get() == null) {
            instance = null;
            return;
        }
        Notification.Builder mBuilder = new Notification.Builder(contextRef.get());

        mBuilder.setSmallIcon(R.drawable.ic_app)
                .setContentTitle(contextRef.get().getResources().getString(R.string.upload_feedback))
                .setContentText(contextRef.get().getResources().getString(R.string.uploading) + progress + "%")
                .setWhen(System.currentTimeMillis()).setProgress(100, progress, false);
        Notification notification = mBuilder.build();
        // Assigning flags replaces whatever the builder set, leaving only the ongoing flag, so the
        // user cannot swipe this away during the upload.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notifications.put(UPLOADING_FEEDBACK_NOTIFICATION, notification);
    }

    private void showSuccessNotification() {
        if (contextRef.get() == null) {
            instance = null;
            return;
        }
        Notification.Builder mBuilder = new Notification.Builder(contextRef.get());

        mBuilder.setSmallIcon(R.drawable.ic_app)
                .setContentTitle(contextRef.get().getResources().getString(R.string.upload_success))
                .setContentText(contextRef.get().getResources().getString(R.string.click_to_see))
                .setWhen(System.currentTimeMillis());
        Notification notification = mBuilder.build();
        // Auto-cancel removes it from the shade when tapped, but the cached entry stays until
        // cancel is called.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        Bundle arg = new Bundle();
        arg.putString("show_ad_activity", "NOT_SHOW_POP_ADV");

        // A tap opens ForumViewActivity with the show_topic_list action and the draft's fid;
        // FLAG_CANCEL_CURRENT replaces an earlier matching pending intent, so the latest fid is
        // used.
        Intent resultIntent = new Intent(contextRef.get(), ForumViewActivity.class).setAction("show_topic_list").putExtra("fid", feedbackDraft.getFid());
        notification.contentIntent = PendingIntent.getActivity(contextRef.get(), 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notifications.put(UPLOAD_FEEDBACK_SUCCESS_NOTIFICATION, notification);
    }

    private void showFailedNotification() {
        if (contextRef.get() == null) {
            instance = null;
            return;
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(contextRef.get());
        mBuilder.setSmallIcon(R.drawable.ic_app).setContentTitle(contextRef.get().getString(R.string.upload_fail))
                .setContentText(contextRef.get().getString(R.string.network_is_unavailable));

        Intent uploadIntent = new Intent(contextRef.get(), SyncService.class);
        // The retry action starts SyncService with post_feedback, the draft as JSON and
        // need_bugreport false; FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
        // pending intent.
        uploadIntent.setAction("post_feedback").putExtra("feedback_draft", feedbackDraft.toJson()).putExtra("need_bugreport", false);
        PendingIntent pendingIntent = PendingIntent.getService(contextRef.get(), 0, uploadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bundle extra = new Bundle();
        extra.putBoolean("miui.showAction", true);
        mBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_app, contextRef.get().getString(R.string.retry), pendingIntent).build());
        mBuilder.setExtras(extra);
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notifications.put(UPLOAD_FEEDBACK_FAILED_NOTIFICATION, notification);
    }

    private void showBugreportFailedNotification() {
        if (contextRef.get() == null) {
            instance = null;
            return;
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(contextRef.get());
        mBuilder.setSmallIcon(R.drawable.ic_app).setContentTitle(contextRef.get().getString(R.string.upload_fail))
                .setContentText(contextRef.get().getString(R.string.fail_to_get_bugreport));

        Intent uploadIntent = new Intent(contextRef.get(), SyncService.class);
        // Unlike the upload-failed case, a missing draft becomes an empty string here, and
        // need_bugreport is true.
        uploadIntent.setAction("post_feedback").putExtra("feedback_draft", feedbackDraft == null ? "" : feedbackDraft.toJson()).putExtra("need_bugreport", true);
        // Request code 4 keeps this pending intent separate from the upload-failed one, which
        // targets the same service and action with code 0; sharing a code would let
        // FLAG_UPDATE_CURRENT overwrite that one's extras.
        PendingIntent pendingIntent = PendingIntent.getService(contextRef.get(), DUMP_BUGREPORT_FAILED_NOTIFICATION, uploadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bundle extra = new Bundle();
        extra.putBoolean("miui.showAction", true);
        mBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_app, contextRef.get().getString(R.string.retry), pendingIntent).build());
        mBuilder.setExtras(extra);
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notifications.put(DUMP_BUGREPORT_FAILED_NOTIFICATION, notification);
    }

    /**
     * Removes both the posted notification and the cached object, so the next showNotification for
     * this id rebuilds it from the current draft.
     */
    public void cancel(int notificationId) {
        notificationManager.cancel(notificationId);
        notifications.remove(notificationId);
    }

    /**
     * Returns this for chaining, for example
     * getInstance().setFeedbackDraft(draft).showNotification(UPLOAD_FEEDBACK_FAILED_NOTIFICATION,
     * 0).
     */
    public BbsNotificationManager setFeedbackDraft(FeedbackDraft draft) {
        feedbackDraft = draft;
        return this;
    }
}
