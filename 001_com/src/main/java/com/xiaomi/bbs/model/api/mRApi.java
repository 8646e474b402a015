/*
 * Sends a moderation request that deletes a thread by tid and fid with a reason, parsed through
 * mFunc1.
 */
package com.xiaomi.bbs.model.api;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;

public class mRApi {

    public final static String module = "manage";
    private static String VERSION_4 = "4";


    public static Observable<BaseResult> deleteThread(String tId, String fid, String reason) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("tid", tId);
        params.put("fid",fid);
        params.put("reason", reason);
        return ApiManager.safe_post(module, "deletethread", VERSION_4, null, params)
                .map(new mFunc1<>(Object.class));
    }


}
