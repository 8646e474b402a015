/*
 * Lazily created singleton that holds the activity state shared by screens: the config parsed from
 * JSON, the current ActivityInfo, and a countdown derived from one server-time snapshot. Parsing
 * the config also pushes its two endpoint names into ActivityApiManager. setViewCountDownTime must
 * run before getViewCountDownTime, which measures elapsed device time against that snapshot.
 * toggleCountDownTime only flips the sign of the result.
 */
package com.xiaomi.bbs.model;

import android.text.TextUtils;

import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityController {
    private static ActivityController sInstance;

    //抽奖相关配置
    private ActivityInfo activityInfo;

    //配置
    private ActivityPref activityPref = null;

    // 理论上，进入页面时，服务器同步到的当前时间
    private long serverTime;
    // 理论上，进入页面时，客户端的当前时间
    private long clientTime;
    //倒计时的时间
    private long nextActivityStartTime;
    //是否处于活动中
    private boolean inActivity;

    /**
     * This flag latches true when all three countdown inputs are 0. Nothing in this class resets
     * it, so later calls with real times still read as finished.
     */
    private boolean activityFinished;

    private ActivityController(){

    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized ActivityController getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityController();
        }
        return sInstance;
    }

    public ActivityPref getActivityPref() {
        return activityPref;
    }

    /**
     * Empty input, a missing "activity" object or a parse error leaves the previous activityPref
     * and endpoints in place. A missing float_icon_views array leaves float_icon_views null,
     * while the pref and the endpoints are still set.
     */
    public void parseActivityPref(String response){
        try {
            if(!TextUtils.isEmpty(response)){
                JSONObject jsonObject = new JSONObject(response);
                JSONObject object = jsonObject.optJSONObject("activity");

                if (object != null) {
                    ActivityPref theme = new ActivityPref();
                    // All keys are read with opt methods, so a missing key yields an empty string
                    // or 0 rather than failing the parse.
                    theme.theme = object.optString("theme");
                    theme.start = object.optLong("start");
                    theme.end = object.optLong("end");
                    theme.loop_offset = object.optInt("loop_offset");
                    theme.float_icon_url = object.optString("float_icon_url");
                    theme.lottery_time = object.optString("lottery_time");
                    theme.lottery = object.optString("lottery");
                    JSONArray array = object.optJSONArray("float_icon_views");
                    if (array != null && array.length() > 0) {
                        ArrayList<String> arrayList = new ArrayList<String>();
                        for (int i = 0; i < array.length(); i++) {
                            String view = array.optString(i);
                            arrayList.add(view);
                        }
                        theme.float_icon_views = arrayList;
                    }
                    // The pref is stored before the endpoints are pushed, so both come from the
                    // same object. Empty strings from missing endpoint keys are pushed as they
                    // are.
                    this.activityPref = theme;
                    // 动态配置抽奖接口
                    setActivityApi(theme.lottery_time, theme.lottery);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 动态配置抽奖接口
     */
    private void setActivityApi(String lotteryTimeApi, String lotteryApi){
        // These are static fields of ActivityApiManager, so every later request from any caller
        // uses the new endpoints.
        ActivityApiManager.setLotteryTimeApi(lotteryTimeApi);
        ActivityApiManager.setLotteryApi(lotteryApi);
    }

    /**
     * All three values are in Unix seconds: serverTime is the server's clock, clientTime is the
     * device's clock when that was read, and dateline is the target instant.
     */
    public void setViewCountDownTime(long serverTime, long clientTime, long dateline) {
        this.serverTime = serverTime;
        this.clientTime = clientTime;
        this.nextActivityStartTime = dateline;

        /* 服务端返回都是“0”，说明活动结束 */
        if (serverTime == 0 && clientTime == 0 && dateline == 0) {
            this.activityFinished = true;
        }
    }

    /**
     * The stored times are not touched; only the sign of getViewCountDownTime's result changes.
     */
    public void toggleCountDownTime(boolean inActivity) {
        this.inActivity = inActivity;
    }

    public long getViewCountDownTime() {
        if (this.activityFinished) {
            // A finished activity reports Long.MAX_VALUE instead of a computed difference.
            return Long.MAX_VALUE;
        }

        /* 实际时间差 = 服务端返回时间差 - （客户端当前时间 - 客户端返回时间） */
        long deltaTime =
                nextActivityStartTime - (serverTime + (System.currentTimeMillis() / 1000 - clientTime));
        LogUtil.d("deltaTime", "deltaTime:" + deltaTime + ",inActivity" + inActivity);
        // Example: serverTime 1000, clientTime 5000, dateline 1060, and the device now at 5010
        // gives 1060 - (1000 + 10) = 50 seconds left, or -50 when inActivity is set.
        return inActivity ? -deltaTime : deltaTime;
    }

    public void setActivityInfo(ActivityInfo activityInfo){
        this.activityInfo = activityInfo;
    }

    public ActivityInfo getActivityInfo(){
        return activityInfo;
    }

    /************************************ 活动数据bean ************************************/
    public static final class ActivityPref {
        // 活动主题
        public String theme;
        // 活动开始时间，unix时间戳
        public long start;
        // 活动结束时间，unix时间戳
        public long end;
        // 不在活动日期内时的轮播图偏移
        public int loop_offset;
        // 活动浮动图标
        public String float_icon_url;
        // 活动View
        public ArrayList<String> float_icon_views;
        // 获取活动接口
        public String lottery_time;
        // 抽奖接口
        public String lottery;

        @Override
        public String toString() {
            return "ActivityPref{" +
                    "theme='" + theme + '\'' +
                    ", start=" + start +
                    ", end=" + end +
                    ", loop_offset=" + loop_offset +
                    ", float_icon_url='" + float_icon_url + '\'' +
                    ", lottery_time='" + lottery_time + '\'' +
                    ", lottery='" + lottery + '\'' +
                    ", float_icon_views=" + float_icon_views +
                    '}';
        }
    }
}
