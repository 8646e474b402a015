/*
 * Fetches the "feed" module's list of user essays and a batch status lookup, both at version "10".
 * Each call builds a string map and parses the reply with mFunc1 into a BaseResult with a typed
 * payload.
 */
package com.xiaomi.bbs.model.api;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.activity.forum.model.UserEssayData;
import com.xiaomi.bbs.activity.forum.model.UserStatus;

import java.util.HashMap;

import rx.Observable;

public class FeedApi {
    private static String TAG = EssayApi.class.getSimpleName();
    public static final String module = "feed";
    private static final String VERSION_10 = "10";

    public FeedApi() {
    }

    /**
     * @param getType get_type表示客户端请求新旧数据的类型
     * @param lastFid 为上一次人传给客户端的fid
     */
    public static Observable<BaseResult> feedList(String miid, int getType, String lastFid) {
        HashMap<String,String> params = new HashMap();
        params.put("miid",miid);
        params.put("get_type",String.valueOf(getType));
        params.put("last_fid",lastFid);
        return ApiManager.get(module,"list",VERSION_10,params).map(new mFunc1(new TypeToken<BaseResult<UserEssayData>>() {}));
    }

    public static Observable<BaseResult> fetchState(String authorIds,String fids) {
        HashMap<String,String> params = new HashMap<>();
        params.put("authorIds",authorIds);
        params.put("fids",fids);
        // Both id strings are passed as given, with no formatting, and are posted through
        // safe_post rather than a GET request.
        return ApiManager.safe_post(module,"statuslist",VERSION_10,null,params).map(new mFunc1(new TypeToken<BaseResult<UserStatus>>() {}));
    }
}
