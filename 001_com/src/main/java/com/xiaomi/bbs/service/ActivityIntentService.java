/*
 * Polls activity schedule data on a timer and broadcasts, within the app, whether an activity is
 * running, coming up or over. Each intent puts a new task on the shared static timer, and that
 * task calls checkActivities. checkActivities reads the latest ActivityApiManager result and
 * passes it to broadcastActivityState. broadcastActivityState pushes the chosen activity and its
 * countdown into the ActivityController singleton, then sends a local broadcast with action
 * com.xiaomi.bbs.activityAction. A missing or empty result stops both the timer and the service.
 */
package com.xiaomi.bbs.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.model.ActivityApiManager;
import com.xiaomi.bbs.model.ActivityController;
import com.xiaomi.bbs.model.ActivityInfo;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时检查活动信息并广播活动状态
 */
public class ActivityIntentService extends IntentService {
    private static final String TAG = ActivityIntentService.class.getSimpleName();
    private static final int FLAG_ENABLED = 1;

    /**
     * Shared by every instance of the service: a new instance cancels and replaces it, and
     * stopTimer cancels it.
     */
    private static Timer timer;

    /**
     * The periodic task currently on the timer; onHandleIntent swaps it for a fresh one on each
     * intent.
     */
    private static TimerTask timerTask;

    /**
     * A constructor is required, and must call the super
     * constructor with a name for the worker thread.
     */
    public ActivityIntentService() {
        // The class name doubles as the worker thread name. The service ends once its intents are
        // handled while its timer goes on checking, so one timer serves the process: a new instance
        // cancels the timer of the one before, and each intent schedules a fresh task on the new one.
        super(TAG);
        if (timer != null) timer.cancel();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {

                checkActivities();
            }
        };
        // With redelivery on, an intent whose handling was cut short by the process being killed
        // is delivered again, so the polling schedule gets set up again.
        setIntentRedelivery(true);
    }

    /**
     * Runs on the Timer thread once per period. A null result, a null list or an empty list ends
     * the polling altogether instead of broadcasting an empty state.
     */
    private void checkActivities(){
        if (isRefreshing())
            stopTimer();
        else {
            ActivityApiManager.ActivityInfoResult result = ActivityApiManager.getActivityInfoResult();
            if (result == null || result.list == null || result.list.isEmpty())
                stopTimer();
            else {
                broadcastActivityState(result);
            }
        }
    }


    /**
     * Compares a clock in seconds with the activity windows and picks the first case that fits:
     * inside a window, before the first start, after the last end, or in a gap between two
     * windows. The first entry is read as the earliest and the last as the latest. The matched
     * case updates ActivityController and then sends a local broadcast.
     */
    private void broadcastActivityState(ActivityApiManager.ActivityInfoResult result){
        long serverTime;
        // A zero server time falls back to the device clock, divided by 1000 so both sources are
        // in seconds.
        if (result.serverDateline == 0)
            serverTime = System.currentTimeMillis()/1000;
        else
            serverTime = result.serverDateline;

        ArrayList<ActivityInfo> activityInfos = result.list;
        //活动进行中
        for (int i=0; i<activityInfos.size(); i++){
            ActivityInfo activityInfo = activityInfos.get(i);
            // Both bounds are inclusive: with start_time 1000 and end_time 2000, times 1000 and
            // 2000 both count as running. The first matching entry wins and the method returns.
            if (serverTime >= activityInfo.start_time && serverTime <= activityInfo.end_time){

                LogUtil.d(TAG, "第" + i + "场活动，activityInfo:" + activityInfo);

                ActivityController activityController= ActivityController.getInstance();

                // Counts down to the end of the running activity and hands over both the server
                // time and the local time, each in seconds.
                activityController.setViewCountDownTime(serverTime,
                        System.currentTimeMillis() / 1000,
                        activityInfo.end_time);
                // Only this running case passes true; the waiting and ended cases pass false.
                activityController.toggleCountDownTime(true);
                activityController.setActivityInfo(activityInfo);

                Intent intent = new Intent("com.xiaomi.bbs.activityAction");
                intent.putExtra("data", activityInfo);
                intent.putExtra("currentTime", serverTime);
                intent.putExtra("start", true);
                LocalBroadcastManager.getInstance(BbsApp.getContext()).sendBroadcast(intent);

                return;
            }
        }
        // 1.活动未进行中 开始前
         if (serverTime < activityInfos.get(0).start_time){
            LogUtil.d(TAG, "第一场活动开始前");

            ActivityInfo activityInfo = activityInfos.get(0);

            ActivityController activityController= ActivityController.getInstance();

            activityController.setViewCountDownTime(serverTime,
                    System.currentTimeMillis()/1000,
                    activityInfo.start_time);
            activityController.toggleCountDownTime(false);
            activityController.setActivityInfo(activityInfo);

            Intent intent = new Intent("com.xiaomi.bbs.activityAction");
            intent.putExtra("start", true);
            //到达倒计时开始的时间点后，广播中才附带活动数据
            if (serverTime >= activityInfo.countdown_time){
                intent.putExtra("data", activityInfo);
                intent.putExtra("currentTime", serverTime);
            }

            LocalBroadcastManager.getInstance(BbsApp.getContext()).sendBroadcast(intent);

        }else if (serverTime > activityInfos.get(activityInfos.size()-1).end_time){
             //最后一场活动结束后，重置倒计时并广播活动结束
             LogUtil.d(TAG, "最后一场活动结束后");
            ActivityController activityController= ActivityController.getInstance();
            // Zeroes the countdown and clears the activity so the controller keeps nothing from
            // the finished schedule.
            activityController.setViewCountDownTime(0, 0, 0);
            activityController.toggleCountDownTime(false);
            activityController.setActivityInfo(null);

            Intent intent = new Intent("com.xiaomi.bbs.activityAction");
            // This is the only branch that broadcasts start=false.
            intent.putExtra("start", false);
            LocalBroadcastManager.getInstance(BbsApp.getContext()).sendBroadcast(intent);
        }else{
             //两个活动之间
             for (int i=0; i<activityInfos.size()-1; i++){

                 // Both bounds are exclusive here because equal times were already caught by the
                 // in-progress loop. Example: windows 1000–2000 and 3000–4000 with time 2500
                 // select the second entry and count down to 3000.
                 if (serverTime > activityInfos.get(i).end_time && serverTime < activityInfos.get(i+1).start_time){
                     LogUtil.d(TAG, "活动间隔内");
                     ActivityInfo activityInfo = activityInfos.get(i+1);

                     ActivityController activityController= ActivityController.getInstance();
                     activityController.setViewCountDownTime(serverTime, System.currentTimeMillis()/1000, activityInfo.start_time);
                     activityController.toggleCountDownTime(false);
                     activityController.setActivityInfo(activityInfo);

                     Intent intent = new Intent("com.xiaomi.bbs.activityAction");
                     intent.putExtra("start", true);
                     if (serverTime >= activityInfo.countdown_time){
                         intent.putExtra("data", activityInfos.get(i+1));
                         intent.putExtra("currentTime", serverTime);
                     }
                     LocalBroadcastManager.getInstance(BbsApp.getContext()).sendBroadcast(intent);
                     return;
                 }
             }
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Period between checks in milliseconds; 30000 when the extra is absent.
        int loopOffset = intent.getIntExtra("loop_offset", 30000);

        LogUtil.d(TAG, "loop_offset:"+loopOffset);
        // A TimerTask can be scheduled only once, so a later intent replaces the previous task with
        // a new one.
        timerTask.cancel();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                checkActivities();
            }
        };
        // The first check runs one second after the intent, then every loopOffset ms on the shared
        // timer thread.
        timer.schedule(timerTask, 1000, loopOffset);
    }



    private boolean isRefreshing(){
        return false;
    }

    // 停止活动侦测定时器
    private void stopTimer() {
        // A cancelled Timer ends its thread and accepts no new tasks; the next service instance
        // builds a new one in its constructor.
        timerTask.cancel();
        timer.purge();
        timer.cancel();

        // Stops the service too, since there is nothing left to poll.
        stopSelf();
    }
}
