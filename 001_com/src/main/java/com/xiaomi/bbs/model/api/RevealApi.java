/*
 * Posts one statistics string as the "data" field to the reveal module's "statistic" action,
 * version 10, and returns the raw response body.
 */
package com.xiaomi.bbs.model.api;

import java.util.HashMap;

import okhttp3.ResponseBody;

import rx.Observable;

public class RevealApi {

    private static String TAG            = RevealApi.class.getSimpleName();
    private static String VERSION_10     = "10";
    private static String module         = "reveal";

    public static Observable<ResponseBody> reveal(String data){
        HashMap<String , String> params = new HashMap<>();
        params.put("data",data);
        return ApiManager.safe_post(module, "statistic" , VERSION_10 ,null,params);
    }

}
