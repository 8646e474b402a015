/*
 * Fetches the cms "welcome" resource at version 6 through ApiManager.get with no parameters. It is
 * emitted either as the data map decoded from the JSON result or as the raw response text.
 */
package com.xiaomi.bbs.model.api;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;

public class CmsApi {
    public static final String module = "cms";

    public static Observable<Map> welcome() {
        return ApiManager.get(module, "welcome", "6", null)
                .map(responseBody -> {
                    Map map = null;
                    try {
                        Type type = new TypeToken<BaseResult<Map>>() {
                        }.getType();
                        BaseResult<Map> result = ApiManager.gson.fromJson(responseBody.string(), type);
                        map = result.data;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return map;
                });
    }

    public static Observable<String> welcomeNew() {
        return ApiManager.get(module, "welcome", "6", null)
                .map(responseBody -> {
                    String map = null;
                    try {
                        map = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block closes the body even when reading fails, in which case
                        // null is emitted.
                        responseBody.close();
                    }
                    return map;
                });
    }
}
