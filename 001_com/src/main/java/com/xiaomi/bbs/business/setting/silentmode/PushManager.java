/*
 * Wraps the MiPush client: it registers the app, binds or unbinds the signed-in account, and turns
 * the silent-mode settings into the push accept window. Silent hours are kept as hour and minute
 * ints in the private ACCEPT_TIME preferences, defaulting to a 22:00 start and an 08:00 end, while
 * the silent-mode and daily-task switches are read from the default shared preferences.
 * SilentModeActivity writes times through saveAcceptTime and shows them with loadAcceptTime;
 * updateAcceptTime then sends the effective window to MiPush. scheduleTask separately keeps a
 * daily alarm that broadcasts to BbsReceiver.
 */
package com.xiaomi.bbs.business.setting.silentmode;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.xiaomi.bbs.business.feedback.detail.BbsReceiver;
import com.xiaomi.bbs.business.feedback.utils.BbsAccountManager;
import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.business.feedback.utils.PreferencesUtil;
import com.xiaomi.bbs.util.AgreementUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PushManager {
    public static final String KEY_ENABLE_MSG_BEFORE = "enable_msg_before";
    public static final String KEY_ENABLE_TIME = "enable_time";
    public static final String KEY_START_TIME_BEFORE = "start_time_before";
    public static final String KEY_END_TIME_BEFORE = "end_time_before";
    /**
     * These four keys hold the silent hours as they were when SilentModeActivity opened, copied
     * there in onCreate.
     */
    public static final String START_HOUR_BEFORE = "start_hour_before";
    public static final String START_MINUTE_BEFORE = "start_minute_before";
    public static final String END_HOUR_BEFORE = "end_hour_before";
    public static final String END_MINUTE_BEFORE = "end_minute_before";
    /**
     * Name of the private preferences file that holds the silent hours, not a key inside it.
     */
    public static final String ACCEPT_TIME = "accept_time";
    public static final String START_HOUR = "start_hour";
    public static final String START_MINUTE = "start_minute";
    public static final String END_HOUR = "end_hour";
    public static final String END_MINUTE = "end_minute";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";
    public static final String KEY_SILENT_MODEL_ENABLE = "silent_mode";
    public static final String KEY_ENABLE_DAILY_TASK = "enable_check_notify";
    public static final String KEY_ENABLE_SUBSCRIBES = "enable_subscribes";
    public static final String KEY_ENABLE_MSG = "enable_msg";

    private final Context context;

    private static String appId = "YOUR_MI_PUSH_APP_ID";
    private static final String appKey = "YOUR_MI_PUSH_APP_KEY";

    private static PushManager instance = null;

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the instance on the first call; later calls ignore ctx, so the first caller's
     * application context is used from then on.
     */
    public static PushManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new PushManager(ctx);
        }
        return instance;
    }

    public void ensureInit() {
        // Skipped while the agreement prompt is still needed and in any process that is not the
        // main one, so registration waits for a later call.
        if (isMainProcess()) {
            registerPush(appId, appKey);
            updateAcceptTime();
        }
    }

    private void registerPush(String appId, String appKey) {
        MiPushClient.registerPush(context, appId, appKey);
    }

    private void setUserAccount() {
        String account = BbsAccountManager.getInstance().getXiaomiAccount().name;
        MiPushClient.setUserAccount(context, account, null);
    }

    private void unsetUserAccount() {
        String account = BbsAccountManager.getInstance().getXiaomiAccount().name;
        // unset account
        MiPushClient.unsetUserAccount(context, account, null);
    }

    /**
     * True only when no agreement prompt is needed and a running process with this pid has the
     * package name as its process name. A null or empty process list counts as not main.
     */
    private boolean isMainProcess() {
        if (AgreementUtil.needCtaPrompt()) {
            return false;
        }
        android.app.ActivityManager am = (android.app.ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        if (processInfos != null && !processInfos.isEmpty() && mainProcessName != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info != null) {
                    if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * With silent hours 22:00 to 08:00 the call is setAcceptTime(8, 0, 22, 0): the end time fills
     * the first hour and minute pair and the start time the second. With silent mode off it
     * becomes 0:00 to 23:59. A null from parseDate on either side skips the call.
     */
    void updateAcceptTime() {
        Date startDate = getEffectiveTime(KEY_START_TIME);
        Date endDate = getEffectiveTime(KEY_END_TIME);
        int[] startTime = FormatUtil.parseDate(startDate);
        int[] endTime = FormatUtil.parseDate(endDate);
        if (startTime != null && endTime != null) {
            MiPushClient.setAcceptTime(context, endTime[0], endTime[1], startTime[0], startTime[1], null);
        }
    }

    /**
     * Defaults to enabled when the flag was never stored; both branches read the current account's
     * name.
     */
    public void updateUserAccount() {
        SharedPreferences preferences = PreferencesUtil.getDefaultPreferences(context);
        if (preferences.getBoolean(KEY_ENABLE_MSG, true)) {
            setUserAccount();
        } else {
            unsetUserAccount();
        }
    }

    /**
     * Stores the hour and minute of date under the start or end pair chosen by s. Any other s, or
     * a null from parseDate, writes nothing. apply persists asynchronously.
     */
    void saveAcceptTime(Date date, String s) {
        int[] times = FormatUtil.parseDate(date);
        if (times == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(PushManager.ACCEPT_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (KEY_START_TIME.equals(s)) {
            editor.putInt(START_HOUR, times[0]);
            editor.putInt(START_MINUTE, times[1]);
        } else if (KEY_END_TIME.equals(s)) {
            editor.putInt(END_HOUR, times[0]);
            editor.putInt(END_MINUTE, times[1]);
        }
        editor.apply();
    }

    /**
     * Reads the stored pair whatever the silent-mode switch says, defaulting to 22:00 or 08:00;
     * any other s gives 00:00.
     */
    Date loadAcceptTime(String s) {
        int[] time = new int[2];
        SharedPreferences sp = context.getSharedPreferences(PushManager.ACCEPT_TIME, Context.MODE_PRIVATE);
        if (KEY_START_TIME.equals(s)) {
            time[0] = sp.getInt(START_HOUR, 22);
            time[1] = sp.getInt(START_MINUTE, 0);
        } else if (KEY_END_TIME.equals(s)) {
            time[0] = sp.getInt(END_HOUR, 8);
            time[1] = sp.getInt(END_MINUTE, 0);
        }
        return FormatUtil.parseDate(time[0], time[1]);
    }

    /**
     * Unlike loadAcceptTime, this honours the switch. When silent mode is on it returns the stored
     * time; when it is off it returns a fixed 23:59 for the start and 00:00 for the end.
     */
    Date getEffectiveTime(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enableSilentMode = preferences.getBoolean(KEY_SILENT_MODEL_ENABLE, false);
        int[] effectTimes = new int[2];
        if (enableSilentMode) {
            SharedPreferences sp = context.getSharedPreferences(PushManager.ACCEPT_TIME, Context.MODE_PRIVATE);
            if (KEY_START_TIME.equals(key)) {
                effectTimes[0] = sp.getInt(START_HOUR, 22);
                effectTimes[1] = sp.getInt(START_MINUTE, 0);
            } else if (KEY_END_TIME.equals(key)) {
                effectTimes[0] = sp.getInt(END_HOUR, 8);
                effectTimes[1] = sp.getInt(END_MINUTE, 0);
            }
        } else {
            if (KEY_START_TIME.equals(key)) {
                effectTimes[0] = 23;
                effectTimes[1] = 59;
            } else if (KEY_END_TIME.equals(key)) {
                effectTimes[0] = 0;
                effectTimes[1] = 0;
            }
        }
        return FormatUtil.parseDate(effectTimes[0], effectTimes[1]);
    }

    /**
     * The daily-task flag defaults to on. Turning it off cancels the same PendingIntent, which
     * matches because the target class and action are the same.
     */
    public void scheduleTask() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = preferences.getBoolean(KEY_ENABLE_DAILY_TASK, true);

        Intent intent = new Intent(context, BbsReceiver.class).setAction("schedule_task");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

        if (enabled) {
            long now = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            // The zone is set after the time, so the fields below are set in GMT+8 while the
            // instant stays now. At 18:30 GMT+8, 17:00 today has passed, so the target moves to
            // 17:00 tomorrow, 22.5 hours ahead.
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.set(Calendar.HOUR_OF_DAY, 17);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long target = c.getTimeInMillis();
            if (now > target) {
                c.add(Calendar.DATE, 1);
                target = c.getTimeInMillis();
            }
            long diff = target - now;
            // The wall-clock gap is added to elapsed realtime because the alarm uses
            // ELAPSED_REALTIME_WAKEUP. Repeats then run every 24 hours of elapsed time, so later
            // firings do not follow wall-clock changes.
            long trigger = SystemClock.elapsedRealtime() + diff;
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, 86400000L, pi);
        } else {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
        }
    }

}
