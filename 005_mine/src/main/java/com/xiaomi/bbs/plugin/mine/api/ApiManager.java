/*
 * Static helpers that send profile changes for the logged-in user to the forum server and turn
 * each JSON reply into a small result object. Each method builds a list of form parameters, posts
 * them through HttpV1Utils, then copies the reply's code and a message string into its result. The
 * real-name auth call instead uploads a file, passing the URL-encoded service token as the cookie
 * argument. IO and JSON failures are only logged and the untouched result is returned, so callers
 * must compare code with CODE_SUCCESS; code stays 0 when no reply was parsed.
 */
package com.xiaomi.bbs.plugin.mine.api;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.bbs.network.HttpV1Utils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiManager {

    public static final String TAG = ApiManager.class.getSimpleName();

    public static final String HOST = "http://api.forum.example/bbsapp";
    public static final String HOST_TEST = "http://api-test.forum.example/bbsapp";

    /**
     * Version suffix appended after each endpoint path.
     */
    public static final String VERSION_V4 = "/v/4";

    /**
     * Each endpoint is HOST, then the action path, then the version, e.g. HOST +
     * "/user/modifynickname" + "/v/4".
     */
    private static final String MODIFY_NICKNAME = HOST + "/user/modifynickname" + VERSION_V4;
    private static final String MODIFY_PROFILE = HOST + "/user/editprofile" + VERSION_V4;
    private static final String MULTI_MODIFY_PROFILE = HOST + "/user/multieditprofile" + VERSION_V4;

    /**
     * Success code sent by the server; results stay at code 0 when the request fails or the reply
     * is empty, so 0 never matches this value.
     */
    public static final int CODE_SUCCESS = 200;

    /**
     * 修改昵称
     */
    public static ModifyNickNameResult modifyUserName(String nickName) {

        // Created before the request so that it can be returned with its defaults on any failure
        // path.
        ModifyNickNameResult modifyNickNameResult = new ModifyNickNameResult();

        String modifyNickNameUrl = String.format(MODIFY_NICKNAME, LoginManager.getInstance().getUserId());

        List<NameValuePair> data = new ArrayList<NameValuePair>();
        // The new nickname is the only form field sent.
        data.add(new BasicNameValuePair("nickname", nickName));

        try {
            String content = HttpV1Utils.doHttpPostV1(modifyNickNameUrl, data);
            // Null or empty content skips parsing, leaving code 0 and errorDescription "".
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                // optInt yields 0 when the key is missing or not numeric.
                modifyNickNameResult.code = jsonObject.optInt("code");
                // This endpoint's text is read from the data key, not msg as in the other calls;
                // optString yields "" when the key is absent.
                modifyNickNameResult.errorDescription = jsonObject.optString("data");
            }
        } catch (IOException e) {
            // Errors are only logged; the caller sees the default result.
            LogUtil.e(TAG, e.getMessage());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return modifyNickNameResult;
    }

    /**
     * Holder for the reply code and server text; errorDescription starts as "".
     */
    public static class ModifyNickNameResult {
        public int code;
        public String errorDescription = "";
    }

    /**
     * 修改电话号码
     */
    public static ModifyPhoneResult modifyPhone(String phone) {

        ModifyPhoneResult modifyPhoneResult = new ModifyPhoneResult();

        String modifyPhoneUrl = String.format(MODIFY_PROFILE, LoginManager.getInstance().getUserId());

        List<NameValuePair> data = new ArrayList<NameValuePair>();
        // editprofile takes the field name in mod and the new value in data; here the field is
        // mobile.
        data.add(new BasicNameValuePair("mod", "mobile"));
        data.add(new BasicNameValuePair("data", phone));

        try {
            String content = HttpV1Utils.doHttpPostV1(modifyPhoneUrl, data);
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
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

    public static class ModifyPhoneResult {
        public int code;
        public String errorDescription = "";
    }

    /**
     * General form of modifyPhone and modifyGender with the field chosen by the caller;
     * modifyProfileResult("gender", g) posts the same body as modifyGender(g).
     */
    public static ModifyProfileResult modifyProfileResult(String mod, String data) {

        ModifyProfileResult modifyProfileResult = new ModifyProfileResult();

        String modifyPhoneUrl = String.format(MODIFY_PROFILE, LoginManager.getInstance().getUserId());

        List<NameValuePair> dataParam = new ArrayList<NameValuePair>();
        dataParam.add(new BasicNameValuePair("mod", mod));
        dataParam.add(new BasicNameValuePair("data", data));

        try {
            String content = HttpV1Utils.doHttpPostV1(modifyPhoneUrl, dataParam);
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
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

    public static class ModifyProfileResult {
        public int code;
        public String errorDescription = "";
    }

    /**
     * 修改性别
     */
    public static ModifyGenderResult modifyGender(String gender) {

        ModifyGenderResult modifyGenderResult = new ModifyGenderResult();

        String modifyGenderUrl = String.format(MODIFY_PROFILE, LoginManager.getInstance().getUserId());

        List<NameValuePair> data = new ArrayList<NameValuePair>();
        // Same editprofile request as modifyPhone, with mod set to gender.
        data.add(new BasicNameValuePair("mod", "gender"));
        data.add(new BasicNameValuePair("data", gender));

        try {
            String content = HttpV1Utils.doHttpPostV1(modifyGenderUrl, data);
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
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

    public static class ModifyGenderResult {
        public int code;
        public String errorDescription = "";
    }

    /**
     * Used as is, with no formatting step.
     */
    private static final String AUTH = HOST + "/user/realauth" + VERSION_V4;

    /**
     * Sends attachFile under the name filedata together with faceinfo and data fields, and reads
     * avatar and aid back from the reply's data object.
     */
    public static SendImageResult auth(Context context, File attachFile, String faceInfo,
            String data) {

        SendImageResult sendImageResult = new SendImageResult();

        try {
            LoginManager loginManager = LoginManager.getInstance();
            // With no service token, no request is made and the empty result (code 0) is returned.
            if (loginManager == null || TextUtils.isEmpty(loginManager.getServiceToken())) {
                return sendImageResult;
            }
            // UTF-8 URL encoding can throw UnsupportedEncodingException, an IOException subclass,
            // which the catch below handles.
            String cookies = (loginManager == null ? ""
                    : URLEncoder.encode(loginManager.getServiceToken(), "UTF-8"));

            List<NameValuePair> postParam = new ArrayList<NameValuePair>();
            // The dummy field carries the current time in milliseconds.
            postParam.add(new BasicNameValuePair("dummy", String.valueOf(System
                    .currentTimeMillis())));
            postParam.add(new BasicNameValuePair("faceinfo", faceInfo));
            postParam.add(new BasicNameValuePair("data", data));

            String authUrl = AUTH;
            String content = HttpV1Utils.uploadFileCookie(context, authUrl, postParam, attachFile,
                    "filedata", cookies);

            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                sendImageResult.code = jsonObject.optInt("code");

                sendImageResult.errorDescription = jsonObject.optString("msg");

                // The data object is optional; when it is missing, img_url and aid stay "".
                JSONObject retJson = jsonObject.optJSONObject("data");
                if (retJson != null) {
                    sendImageResult.img_url = retJson.optString("avatar");
                    sendImageResult.aid = retJson.optString("aid");
                }

            }
        } catch (IOException e) {
            // toString is logged here instead of getMessage, so the log also names the exception
            // class.
            LogUtil.e(TAG, e.toString());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
        }

        return sendImageResult;
    }

    /**
     * Result of the auth upload, holding the reply code, message, avatar URL and aid.
     */
    public static class SendImageResult {
        public int code;
        public String img_url = "";
        public String aid = "";
        public String errorDescription = "";
    }

    /**
     * Sends several profile fields in one request as a caller-built JSON string in the single data
     * field; only code and msg are read back.
     */
    public static MultiModifyProfileResult multiModifyProfileResult(String dataJsonStr) {

        MultiModifyProfileResult multiModifyProfileResult = new MultiModifyProfileResult();

        String postUrl = String.format(MULTI_MODIFY_PROFILE, LoginManager.getInstance().getUserId());

        List<NameValuePair> dataParam = new ArrayList<NameValuePair>();
        dataParam.add(new BasicNameValuePair("data", dataJsonStr));

        try {
            String content = HttpV1Utils.doHttpPostV1(postUrl, dataParam);
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                multiModifyProfileResult.code = jsonObject.optInt("code");
                multiModifyProfileResult.errorDescription = jsonObject.optString("msg");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return multiModifyProfileResult;
    }

    public static class MultiModifyProfileResult {
        public int code;
        public String errorDescription = "";
    }
}
