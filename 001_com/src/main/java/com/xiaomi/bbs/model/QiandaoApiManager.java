/*
 * Builds HTTP requests for the sign-in endpoints, sends them through HttpV1Utils and turns the
 * JSON replies into model objects. getList, getPublicQiandaoInfo and sign parse replies by hand
 * with org.json and return null or -1 unless the reply's code equals CODE_SUCCESS. getSignData,
 * newSign, remedy and getRankList parse with Gson into the generic BaseResult and return it
 * whatever its code, so checking code and msg is left to the caller. All methods are static, keep
 * nothing between calls, and log or print the network and parse exceptions they expect instead of
 * rethrowing them.
 */
package com.xiaomi.bbs.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.network.HttpV1Utils;
import com.xiaomi.bbs.util.LocationManager;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QiandaoApiManager {
    private static final String TAG = QiandaoApiManager.class.getSimpleName();
    public static final String VERSION_V5 = "/v/5";
    public static final String VERSION_V4 = "/v/4";
    /**
     * Every endpoint URL below is this base plus a path plus VERSION_V4 or VERSION_V5,
     * concatenated when the class loads, so changing it moves all seven URLs at once.
     */
    public static final String HOST = "https://forum.example/bbsapp";
    //请求现在的签到信息接口
    private static final String QIANDAO_INFO = HOST + "/user/sign" + VERSION_V5 + "/op/count/";
    private static final String GET_QIANDAO_LIST = HOST + "/user/sign" + VERSION_V4;
    //用户签到接口
    private static final String SIGN = HOST + "/user/sign" + VERSION_V4 + "/op/sign_now";

    //新的签到信息
    public static String NEW_SIGN = HOST + "/user/addsign" + VERSION_V5 + "/op/sign";
    //签到日历数据
    public static String SIGN_DATA = HOST + "/user/sign" + VERSION_V5 + "/op/list";
    //补签
    public static String REMEDY = HOST + "/user/addsign" + VERSION_V5 + "/op/remedy";
    //排名列表
    public static String RANK_LIST = HOST + "/user/sign" + VERSION_V5 + "/op/rank";

    /**
     * The hand-parsed methods compare this with the reply's integer "code" field; any other value
     * counts as failure, and so does a missing field, because optInt then gives 0.
     */
    public static final int CODE_SUCCESS = 200;

    /**
     * Fetches the count endpoint for the logged-in user and wraps its "data" object in a
     * QiandaoInfo. Returns null when the body is empty, the code is not 200 or any exception is
     * thrown. A 200 reply with no "data" still yields an empty QiandaoInfo, because that
     * constructor accepts null. Being static synchronized, concurrent getList calls run one at a
     * time.
     */
    public static synchronized QiandaoInfo getList() {
        QiandaoInfo info = null;
        try {
            List<NameValuePair> gparams = new ArrayList<NameValuePair>();
            // Seconds since the epoch, sent as "dummy" so that the query string differs on every
            // call; sign() sends milliseconds instead.
            long time = System.currentTimeMillis() / 1000;
            gparams.add(new BasicNameValuePair("dummy", String.valueOf(time)));
            gparams.add(new BasicNameValuePair("miid", String.valueOf(LoginManager.getInstance().getUserId())));
            String result = HttpV1Utils.doHttpGetV1Simple(QIANDAO_INFO, gparams);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("code") == CODE_SUCCESS) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    info = new QiandaoInfo(dataObj);
                }
            }

        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return info;
    }

    /**
     * Same endpoint as getList, but for any given miid, and returns only the "tdays" number. -1
     * means the request or parse failed or the code was not 200. A successful reply that lacks
     * "tdays" gives 0, because optInt defaults to 0. String.valueOf turns a null miid into the
     * text "null" rather than throwing.
     */
    public static int getPublicQiandaoInfo(String miid) {
        List<NameValuePair> gparams = new ArrayList<NameValuePair>();
        gparams.add(new BasicNameValuePair("miid", String.valueOf(miid)));
        long time = System.currentTimeMillis() / 1000;
        gparams.add(new BasicNameValuePair("dummy", String.valueOf(time)));
        int totalCount = -1;
        try {
            String result = HttpV1Utils.doHttpGetV1Simple(QIANDAO_INFO, gparams);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("code") == CODE_SUCCESS) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (null != dataObj) {
                        totalCount = dataObj.optInt("tdays");
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }

        return totalCount;
    }

    /**
     * Calls the v4 sign endpoint with only the dummy parameter, so no user id or location is sent,
     * and wraps "data" in a QiandaoSuccessInfo. Returns null on an empty body, a non-200 code or
     * any exception.
     */
    public static QiandaoSuccessInfo sign() {
        QiandaoSuccessInfo info = null;
        try {
            String result = null;
            List<NameValuePair> gparams = new ArrayList<NameValuePair>();
            String time = String.valueOf(System.currentTimeMillis());
            gparams.add(new BasicNameValuePair("dummy", time));
            result = HttpV1Utils.doHttpGetV1Simple(SIGN, gparams);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("code") == CODE_SUCCESS) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    info = new QiandaoSuccessInfo(dataObj);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return info;
    }

    /*
    * 获取签到日期列表
    */
    public static BaseResult getSignData() {

        // Only a null body returns null early; any other body goes to Gson, and a transport
        // exception caught below also leaves the result null.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("dummy", String.valueOf((System.currentTimeMillis()) / 1000)));
        BaseResult signData = null;
        try {
            String result = HttpV1Utils.doHttpGetV1Simple(SIGN_DATA, params);
            if (result == null) return null;
            Gson gson = new GsonBuilder().create();
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
            // SignData for the data field instead of a map.
            Type typeOfT = new TypeToken<BaseResult<SignData>>() {
            }.getType();
            try {
                LogUtil.d("TIME TICK", System.currentTimeMillis() + " fromJson begin");
                signData = gson.fromJson(result, typeOfT);
                LogUtil.d("TIME TICK", System.currentTimeMillis() + " fromJson end");
            } catch (Exception e) {
                e.printStackTrace();

                // 按带数据类型解析失败时，按不带数据类型的结果再解析
                try {
                    // The raw BaseResult still fills code and msg while data takes Gson's untyped
                    // form (maps, lists, strings, numbers). A reply whose data does not fit
                    // SignData, such as an error reply, therefore still reaches the caller.
                    Type typeOfT2 = new TypeToken<BaseResult>() {
                    }.getType();
                    signData = gson.fromJson(result, typeOfT2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // null here means the request failed or neither parse succeeded.
        return signData;
    }

    /*
    * 签到接口
    * */
    public static BaseResult newSign() {

        // Posts the current province, city and coordinates from LocationManager to the v5 sign
        // endpoint. Returns null on a null body, on both parses failing or on an IOException;
        // otherwise the caller reads code and msg from the returned BaseResult.
        List<NameValuePair> params = new ArrayList<>();

        LocationManager locationManager = LocationManager.getInstance();
        params.add(new BasicNameValuePair("province", locationManager.getProvince()));
        params.add(new BasicNameValuePair("city", locationManager.getCity()));
        params.add(new BasicNameValuePair("district", locationManager.getCity()));
        params.add(new BasicNameValuePair("lat", locationManager.getLat()));
        params.add(new BasicNameValuePair("lng", locationManager.getLng()));
        BaseResult result = null;
        try {
            String jsonStr = HttpV1Utils.doHttpPostV1(NEW_SIGN, params);
            if (null == jsonStr) {
                return null;
            }
            // Tried first with SignResult as the data type; the raw fallback below works the same
            // way as in getSignData.
            Type typeOfT = new TypeToken<BaseResult<SignResult>>() {
            }.getType();
            Gson gson = new Gson();
            try {
                result = gson.fromJson(jsonStr, typeOfT);
            } catch (Exception e) {
                try {
                    Type typeOfT2 = new TypeToken<BaseResult>() {
                    }.getType();
                    result = gson.fromJson(jsonStr, typeOfT2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    result = null;
                }

            }
            // This check is needed before logging, because calling toString on a null result would
            // throw.
            if (null == result) return null;
            LogUtil.d(TAG, result.toString());
        } catch (IOException e) {
            e.printStackTrace();

        }
        return result;
    }

    /*
    *
    * 补签参数 mid -> 用户uid  date -> 需补签的日期
    * */
    public static BaseResult remedy(long date) {
        // Posts a request for one date together with the user id and current location. It follows
        // the same parse, fallback and null-on-failure rules as newSign, with data expected to be
        // a Boolean.
        List<NameValuePair> params = new ArrayList<>();

        //获取用户信息
        LoginManager loginManager = LoginManager.getInstance();
        //获取地理位置
        LocationManager locationManager = LocationManager.getInstance();

        params.add(new BasicNameValuePair("mid", loginManager.getUserId()));
        // The long is sent as plain decimal text with no formatting, e.g. 1234 becomes "1234", so
        // the caller must already hold the form the server expects.
        params.add(new BasicNameValuePair("date", date + ""));
        params.add(new BasicNameValuePair("province", locationManager.getProvince()));
        params.add(new BasicNameValuePair("city", locationManager.getCity()));
        params.add(new BasicNameValuePair("district", locationManager.getCity()));
        params.add(new BasicNameValuePair("lat", locationManager.getLat()));
        params.add(new BasicNameValuePair("lng", locationManager.getLng()));
        BaseResult result = null;
        try {
            String jsonStr = HttpV1Utils.doHttpPostV1(REMEDY, params);
            if (null == jsonStr) return null;
            Gson gson = new Gson();

            Type typeOfT = new TypeToken<BaseResult<Boolean>>() {
            }.getType();

            try {
                result = gson.fromJson(jsonStr, typeOfT);
            } catch (Exception e) {
                try {
                    Type typeOfT2 = new TypeToken<BaseResult>() {
                    }.getType();
                    result = gson.fromJson(jsonStr, typeOfT2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    result = null;
                }
            }
            if (null == result) return null;
            LogUtil.d(TAG, "remedy\t" + result.toString());
        } catch (IOException e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Unlike the other methods, this one goes through doHttpGetV1 and parses straight into the raw
     * BaseResult. The ranking data therefore comes back in Gson's untyped form, and the caller
     * reads it out of maps and lists.
     */
    public static BaseResult getRankList() {
        BaseResult result = null;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("dummy", String.valueOf((System.currentTimeMillis()) / 1000)));

        try {
            String jsonStr = HttpV1Utils.doHttpGetV1(RANK_LIST, params);
            if (null == jsonStr) {
                return null;
            }

            Gson gson = new Gson();
            Type typeOfT = new TypeToken<BaseResult>() {
            }.getType();

            try {
                result = gson.fromJson(jsonStr, typeOfT);
            } catch (Exception e) {
                try {
                    Type typeOfT2 = new TypeToken<BaseResult>() {
                    }.getType();
                    result = gson.fromJson(jsonStr, typeOfT2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    result = null;
                }

            }
            if (null == result) return null;
            LogUtil.d(TAG, "getRankList\t" + result.toString());
        } catch (IOException e) {
            e.printStackTrace();

        }
        return result;
    }


    /**
     * Envelope for the Gson-parsed endpoints: code and msg describe the outcome and data holds the
     * payload. data is typed when the TypeToken names a type and untyped otherwise. Java
     * serialization of an instance works only if data's runtime type is serializable as well.
     */
    public static class BaseResult<Data> implements Serializable {
        public int code;
        public String msg;
        public Data data;

        @Override
        public String toString() {
            return "BaseResult{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", data=" + data +
                    '}';
        }
    }
}
