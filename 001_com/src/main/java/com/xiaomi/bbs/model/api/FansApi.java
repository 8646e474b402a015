/*
 * Queries and changes follow relationships between the current user and other users or forums. Fan
 * and follow lists go through path-based ApiManager.get calls with miid, page and size, and are
 * parsed as arrays of MyStuffListInfo. The follow-state and forum follow calls use the "fans"
 * module at version "10" and parse FollowResult, and cancelFollowUser parses its reply as a plain
 * Map. followUser parses its reply by hand, turning a nested status into a BaseResult whose data
 * is a Boolean.
 */
package com.xiaomi.bbs.model.api;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.activity.forum.model.FollowResult;
import com.xiaomi.bbs.model.MyStuffListInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class FansApi {
    private static final String TAG = UserApi.class.getSimpleName();
    public static final String module = "fans";
    private static String VERSION_10 = "10";
    public static final String ESSAY = "2";
    public static final String THREAD = "1";
    public static final String ESSAY_LIST = "3";
    public static final String RECOMMAND = "5";
    public static final String USERCENTER = "4";
    public static final String UNKNOWN = "0";

    public static Observable<BaseResult> getFollowers(String miid, int page, int size) {
        HashMap<String,String> params = new HashMap<>();
        params.put("miid", miid);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        // Uses a fixed path instead of module and action. mFunc1.baseArray maps the reply as a
        // list of MyStuffListInfo.
        return ApiManager.get("/v1/user/fanlist", params)
                .map(mFunc1.baseArray(MyStuffListInfo.class));
    }

    public static Observable<BaseResult> getFollowing(String miid, int page, int size) {
        HashMap<String,String> params = new HashMap<>();
        params.put("miid", miid);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        return ApiManager.get("/v1/user/followlist", params)
                .map(mFunc1.baseArray(MyStuffListInfo.class));
    }


    public static Observable<BaseResult> isFollowForum(String miid, String fid) {
        HashMap<String,String> params = new HashMap<>();
        params.put("forumid", fid);
        params.put("miid", miid);
        return ApiManager.get(module, "isfollowforum", VERSION_10,params).map(new mFunc1(new TypeToken<BaseResult<FollowResult>>() {
        }));
    }

    /**
     * The fid argument is sent as to_miid, the id of the user being checked.
     */
    public static Observable<BaseResult> isFollowUser(String miid, String fid) {
        HashMap<String,String> params = new HashMap<>();
        params.put("miid", miid);
        params.put("to_miid", fid);
        return ApiManager.get(module, "isfollowuser", VERSION_10,params).map(new mFunc1(new TypeToken<BaseResult<FollowResult>>() {
        }));
    }

    /**
     * Sends only the target id and the refer value, as a GET request. No miid is added here.
     */
    public static Observable<BaseResult> cancelFollowUser(final String fid, String refer) {
        HashMap<String,String> params = new HashMap<>();
        params.put("to_miid", fid);
        params.put("refer", refer);
        return ApiManager.get(module,"cancelfollow",VERSION_10,params).map(new mFunc1(Map.class));
    }

    public static Observable<BaseResult> followUser(final String fid , String refer){
        HashMap<String,String> params = new HashMap<>();
        params.put("to_miid", fid);
        params.put("refer", refer);
        // Parses the reply by hand because success is judged at two levels: the outer code, and a
        // second code inside "data".
        return ApiManager.get(module,"addfollow",VERSION_10,params).map(new Func1<ResponseBody,BaseResult>(){

            @Override
            public BaseResult call(ResponseBody responseBody) {
                BaseResult result = null;
                String res = null;
                try {
                    // string() reads the whole body. The finally block closes it whether or not
                    // the read succeeds.
                    res = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read failure makes the mapper emit null, not a BaseResult.
                    return null;
                }finally {
                    if (responseBody != null){
                        responseBody.close();
                    }
                }
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    JSONObject data = jsonObject.optJSONObject("data");
                    int code = jsonObject.optInt("code");
                    // For example,
                    // {"code":SUCCESS_CODE,"data":{"code":SUCCESS_CODE,"message":"ok"}} gives code
                    // SUCCESS_CODE, msg "ok" and data true. An inner error code gives data false
                    // with that inner code.
                    if (code == BaseResult.SUCCESS_CODE && data != null){
                        int statusCode = data.optInt("code");
                        String msg = data.optString("message");
                        result = new BaseResult();
                        result.code = statusCode;
                        result.msg = msg;
                        result.data = (statusCode == BaseResult.SUCCESS_CODE);
                        return result;
                    }else {
                        // If the outer code is not success, or "data" is missing, the outer code
                        // is used and the message is taken from "msg" rather than "message".
                        result = new BaseResult();
                        result.code = code;
                        result.msg = jsonObject.optString("msg");
                        return result;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

        });
    }

    public static Observable<BaseResult> followForum(final String fid) {
        HashMap<String,String> params = new HashMap<>();
        params.put("forumid", fid);
        // Sends only forumid; the reply is parsed as FollowResult, like the other forum calls.
        return ApiManager.get(module, "addfollowforum", VERSION_10,params).map(new mFunc1(new TypeToken<BaseResult<FollowResult>>() {
        }));
    }

    public static Observable<BaseResult> unFollowForum(final String fid) {
        HashMap<String,String> params = new HashMap<>();
        params.put("forumid", fid);
        return ApiManager.get(module, "cancelfollowforum",VERSION_10,params).map(new mFunc1(new TypeToken<BaseResult<FollowResult>>() {
        }));
    }
}
