/*
 * On a broadcast carrying a task id, brings that task to the front. If the id is then absent from
 * the recent-task list, it cancels the notification named by the tag extra through PaymentUtils. A
 * missing or negative id does nothing.
 */
package com.xiaomi.payment.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.payment.data.PaymentUtils;

import java.util.List;

public class TaskReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The default -1 marks a missing extra and fails the taskId >= 0 check below.
        int taskId = intent.getIntExtra("payment_taskId", -1);
        String notifyTag = intent.getStringExtra("payment_notify_tag");
        if (taskId >= 0) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME);
            // Integer.MAX_VALUE asks for all recent tasks, and RECENT_IGNORE_UNAVAILABLE leaves
            // out ones that cannot be resumed.
            final List<ActivityManager.RecentTaskInfo> recentList = am.getRecentTasks(Integer.MAX_VALUE,
                    ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            boolean isTaskRemoved = true;
            for (ActivityManager.RecentTaskInfo appTask : recentList) {
                if (appTask.id == taskId) {
                    isTaskRemoved = false;
                    break;
                }
            }
            // The flag stays true only when no listed task has the id.
            if (isTaskRemoved) {
                PaymentUtils.cancelNotification(context, notifyTag);
            }
        }
    }

}
