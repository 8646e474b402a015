/*
 * Static calls that edit the logged-in user's forum profile and upload a face-verification photo.
 * Each method builds a form parameter list and posts it through HttpV1Utils. It then reads the
 * JSON reply's "code" and a message field into a small result object. IO and JSON errors are only
 * logged, so on failure the caller gets the result object back with code 0 and an empty
 * description. The profile edits share one endpoint and differ only in the "mod" value they send,
 * while nickname, batch edit and verification each use their own endpoint.
 */
package com.xiaomi.bbs.mine.api;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state. Each method returns only after HttpV1Utils hands back the response body, so
 * callers wait for the network round trip.
 */
public final class ApiManager {

    /**
     * Base address that every endpoint constant below is built from.
     */
    public static final String HOST = "https://api.forum.example/bbsapp";

    private static final String TEST_BASE_URL = "http://app-api.test.forum.example/bbsapp";

    /**
     * Each endpoint is HOST plus a path and a version suffix, e.g. HOST + "/user/editprofile" +
     * "/v/4".
     */
    private static final String MODIFY_NICKNAME_URL = HOST + "/user/modifynickname/v/11";

    private static final String EDIT_PROFILE_URL = HOST + "/user/editprofile/v/4";

    private static final String REAL_AUTH_URL = HOST + "/user/realauth/v/4";

    private static final String MULTI_EDIT_PROFILE_URL = HOST + "/user/multieditprofile/v/4";

    public static final String VERSION_V11 = "/v/11";

    public static final String VERSION_V4 = "/v/4";

    public static final String TAG = ApiManager.class.getSimpleName();
    /**
     * Callers compare a result's code against this value; the methods here copy the server's code
     * without checking it.
     */
    public static final int CODE_SUCCESS = 200;

    /**
     * Posts the new name as "nickname". Unlike the other calls, the description comes from the
     * reply's "data" field rather than "msg".
     */
    public static ModifyNickNameResult modifyUserName(String userName) {
        ModifyNickNameResult modifyNickNameResult = new ModifyNickNameResult();
        String url = String.format(MODIFY_NICKNAME_URL, LoginManager.getInstance().getUserId());
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("nickname", userName));
        try {
            String result = com.xiaomi.bbs.network.HttpV1Utils.doHttpPostV1(url, params);
            // A null or empty body skips parsing, leaving code 0 and description "".
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // optInt yields 0 when "code" is missing or not numeric, so such a reply looks the
                // same as no reply.
                modifyNickNameResult.code = jsonObject.optInt("code");
                modifyNickNameResult.errorDescription = jsonObject.optString("data");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return modifyNickNameResult;
    }

    /**
     * Sends "mod"=mobile to the shared edit-profile endpoint, the same request as
     * modifyProfileResult("mobile", phoneNumber).
     */
    public static ModifyPhoneResult modifyPhone(String phoneNumber) {
        ModifyPhoneResult modifyPhoneResult = new ModifyPhoneResult();
        String url = String.format(EDIT_PROFILE_URL, LoginManager.getInstance().getUserId());
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mod", "mobile"));
        params.add(new BasicNameValuePair("data", phoneNumber));
        try {
            String result = com.xiaomi.bbs.network.HttpV1Utils.doHttpPostV1(url, params);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                modifyPhoneResult.code = jsonObject.optInt("code");
                modifyPhoneResult.errorDescription = jsonObject.optString("msg");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return modifyPhoneResult;
    }

    /**
     * Generic form of the edit-profile call: key picks the field through "mod". For example,
     * modifyProfileResult("gender", g) sends exactly what modifyGender(g) sends.
     */
    public static ModifyProfileResult modifyProfileResult(String key, String value) {
        ModifyProfileResult modifyProfileResult = new ModifyProfileResult();
        String url = String.format(EDIT_PROFILE_URL, LoginManager.getInstance().getUserId());
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mod", key));
        params.add(new BasicNameValuePair("data", value));
        try {
            String result = com.xiaomi.bbs.network.HttpV1Utils.doHttpPostV1(url, params);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                modifyProfileResult.code = jsonObject.optInt("code");
                modifyProfileResult.errorDescription = jsonObject.optString("msg");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return modifyProfileResult;
    }

    /**
     * Sends "mod"=gender with the value as "data" to the shared edit-profile endpoint.
     */
    public static ModifyGenderResult modifyGender(String gender) {
        ModifyGenderResult modifyGenderResult = new ModifyGenderResult();
        String url = String.format(EDIT_PROFILE_URL, LoginManager.getInstance().getUserId());
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mod", "gender"));
        params.add(new BasicNameValuePair("data", gender));
        try {
            String result = com.xiaomi.bbs.network.HttpV1Utils.doHttpPostV1(url, params);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                modifyGenderResult.code = jsonObject.optInt("code");
                modifyGenderResult.errorDescription = jsonObject.optString("msg");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return modifyGenderResult;
    }

    /**
     * Uploads a face image with face info and delta data for real-name verification,
     * authenticating with the service token. When there is no LoginManager or its token is empty,
     * no request is sent and the default result comes back with code 0.
     */
    public static SendImageResult auth(Context context, File mFile, String faceInfo, String deltaData) {
        SendImageResult data = new SendImageResult();
        try {
            LoginManager loginManager = LoginManager.getInstance();
            if (loginManager == null || TextUtils.isEmpty(loginManager.getServiceToken())) {

            } else {
                // The token is URL-encoded as UTF-8 before it is handed on; for example "a+b/c"
                // becomes "a%2Bb%2Fc".
                String sst = "";
                if (loginManager != null) {
                    sst = java.net.URLEncoder.encode(loginManager.getServiceToken(), "UTF-8");
                }
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                long time = System.currentTimeMillis();
                // "dummy" carries the current time in milliseconds, so the body differs on every
                // call.
                parameters.add(new BasicNameValuePair("dummy", String.valueOf(time)));
                parameters.add(new BasicNameValuePair("faceinfo", faceInfo));
                parameters.add(new BasicNameValuePair("data", deltaData));
                // The file goes under the name "filedata" together with the encoded token.
                String result = com.xiaomi.bbs.network.HttpV1Utils.uploadFileCookie(context, REAL_AUTH_URL, parameters, mFile, "filedata", sst);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    data.code = json.optInt("code");
                    data.errorDescription = json.optString("msg");
                    // Avatar URL and aid sit in a nested "data" object; without it both stay "".
                    JSONObject tem = json.optJSONObject("data");
                    if (tem != null) {
                        data.img_url = tem.optString("avatar");
                        data.aid = tem.optString("aid");
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
        }
        return data;
    }

    /**
     * Sends the whole caller-built payload as a single "data" field to the batch edit endpoint;
     * its format is up to the caller.
     */
    public static MultiModifyProfileResult multiModifyProfileResult(String multiData) {
        MultiModifyProfileResult modifyProfileResult = new MultiModifyProfileResult();
        String url = String.format(MULTI_EDIT_PROFILE_URL, LoginManager.getInstance().getUserId());
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("data", multiData));
        try {
            String result = com.xiaomi.bbs.network.HttpV1Utils.doHttpPostV1(url, params);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                modifyProfileResult.code = jsonObject.optInt("code");
                modifyProfileResult.errorDescription = jsonObject.optString("msg");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return modifyProfileResult;
    }

    /**
     * Result holders: code stays 0 until a reply is parsed, and errorDescription starts as "" so
     * it can be shown without a null check.
     */
    public static class ModifyNickNameResult {
        public int code;
        public String errorDescription = "";
    }

    public static class ModifyPhoneResult {
        public int code;
        public String errorDescription = "";
    }

    public static class ModifyGenderResult {
        public int code;
        public String errorDescription = "";
    }

    /**
     * Besides code and message, carries the avatar URL and aid returned by the verification
     * upload, each "" when absent.
     */
    public static class SendImageResult {
        public int code;
        public String img_url = "";
        public String aid = "";
        public String errorDescription = "";
    }

    public static class ModifyProfileResult {
        public int code;
        public String errorDescription = "";
    }

    public static class MultiModifyProfileResult {
        public int code;
        public String errorDescription = "";
    }
}
