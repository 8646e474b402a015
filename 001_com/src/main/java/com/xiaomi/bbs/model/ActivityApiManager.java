/*
 * Calls two server endpoints for the lottery activity, the activity list with server time and the
 * draw itself, and turns the JSON replies into result objects. The endpoint names live in static
 * fields that ActivityController overwrites when it parses the activity config, so that config
 * should be parsed before these calls. Both calls catch every exception, log it and fall back to a
 * default result, except that lottery returns null when there is no login.
 */
package com.xiaomi.bbs.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.bbs.network.HttpV1Utils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityApiManager {
    private static final String TAG = ActivityApiManager.class.getSimpleName();

    /**
     * The response header's code must equal this before getActivityInfoResult reads the body.
     */
    public static final int CODE_SUCCESS = 10000;

    /**
     * These defaults are shared by every caller and are replaced through the two setters below.
     */
    private static String GET_ACTIVITY_LIST = "lottery_time";
    private static String LOTTERY = "lottery";

    public static void setLotteryTimeApi(String lotteryTimeApi) {
        GET_ACTIVITY_LIST = lotteryTimeApi;
    }

    public static void setLotteryApi(String lotteryApi) {
        LOTTERY = lotteryApi;
    }

    /**
     * 获取活动列表，服务器时间
     *
     * @return 服务器时间、活动列表
     */
    public synchronized static ActivityInfoResult getActivityInfoResult() {
        // Both request methods are static synchronized on this class, so an activity-list fetch
        // and a lottery draw never run at the same time.
        ActivityInfoResult activityInfoResult = new ActivityInfoResult();
        try {
            List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
            // The dummy parameter carries the current Unix second, so the query changes from one
            // second to the next.
            httpParams.add(new BasicNameValuePair("dummy", String.valueOf(System.currentTimeMillis() / 1000)));

            String response = HttpV1Utils.doHttpGetV1Lite(GET_ACTIVITY_LIST, httpParams);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);

                JSONObject header = jsonObject.optJSONObject("header");
                // A missing header, body or data array throws inside the try and is caught below,
                // leaving an empty result.
                if (header.optInt("code") == CODE_SUCCESS) {
                    JSONObject body = jsonObject.optJSONObject("body");
                    JSONArray array = body.optJSONArray("data");
                    // With an empty data array, list stays null but serverDateline is still read.
                    if (array.length() > 0) {
                        ArrayList<ActivityInfo> activityInfoArrayList = new ArrayList<ActivityInfo>();
                        for (int i = 0; i < array.length(); i++) {
                            String activityInfoStr = array.optString(i);
                            Gson gson = new Gson();
                            ActivityInfo activityInfo = gson.fromJson(activityInfoStr, ActivityInfo.class);
                            // Entries that Gson maps to null are skipped, and list is assigned
                            // only after the first successful add. A malformed entry throws, which
                            // keeps the entries already added but leaves serverDateline at 0.
                            if (null != activityInfo) {
                                activityInfoArrayList.add(activityInfo);
                                activityInfoResult.list = activityInfoArrayList;
                            }
                        }
                    }
                    //服务器时间
                    activityInfoResult.serverDateline = body.optLong("dateline");
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        // The result is never null: on failure serverDateline is 0 and list is null or partial.
        return activityInfoResult;
    }

    /**
     * 抽奖
     *
     * @return 抽奖结果
     */
    public synchronized static ActivityLottery lottery() {
        // This default result has code 10009 and is returned when the response is empty or fails
        // to parse. Null is returned only when there is no LoginManager or no service token.
        ActivityLottery activityLottery = new ActivityLottery();
        JSONObject jsonObject;
        try {
            List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
            LoginManager mgr = LoginManager.getInstance();
            if (mgr == null) {
                LogUtil.d(TAG, "please login first, you cannot lottery!");
                return null;
            }
            String serviceToken = mgr.getServiceToken();
            if (!TextUtils.isEmpty(serviceToken)) {
                // The serviceToken goes out UTF-8 URL-encoded, miid as the raw user id, and
                // request_time in Unix seconds.
                String sst = URLEncoder.encode(serviceToken, "UTF-8");
                httpParams.add(new BasicNameValuePair("serviceToken", sst));
                httpParams.add(new BasicNameValuePair("miid", mgr.getUserId()));
                httpParams.add(new BasicNameValuePair("request_time", String.valueOf(System.currentTimeMillis() / 1000)));
            } else {
                LogUtil.d(TAG, "invalid serviceToken, you cannot lottery!");
                return null;
            }

            String response = HttpV1Utils.doHttpPostV1Simple(LOTTERY, httpParams);
            if (!TextUtils.isEmpty(response)) {
                jsonObject = new JSONObject(response);
                activityLottery = new ActivityLottery(jsonObject);
                LogUtil.d(TAG, "activityLottery:" + activityLottery);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return activityLottery;
    }

    /**
     * 获取接口结果
     */
    public static class ActivityInfoResult {
        /**
         * serverDateline is the body's dateline, or 0 when it is absent or the request failed.
         * list is null when no entry was parsed.
         */
        public long serverDateline;
        public ArrayList<ActivityInfo> list;
    }
}
