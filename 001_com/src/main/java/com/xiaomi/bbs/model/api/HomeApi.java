/*
 * Fetches the home-page header entries from v1/home/getentrydata with no parameters. It stores the
 * raw response text through CmsHomeDao.insertHeader, then parses it with mFunc2 into a BaseResult
 * of HomePageHeaderEntity.
 */
package com.xiaomi.bbs.model.api;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.dao.CmsHomeDao;
import com.xiaomi.bbs.model.HomePageHeaderEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;

public class HomeApi {

    public static Observable<BaseResult> getEntryData() {
        Map<String, String> params = new HashMap<>();
        return ApiManager.get("v1/home/getentrydata", params)
                .map(
                        body -> {
                            String content = null;
                            try {
                                content = body.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // On a read failure the body is closed and null is passed
                                // downstream.
                                body.close();
                            }
                            // The doOnNext below caches this text before mFunc2 parses it, so the
                            // header cache holds the raw response whatever the parse gives.
                            return content;
                        })
                .doOnNext(content -> CmsHomeDao.getInstance().insertHeader(content))
                .map(new mFunc2<BaseResult<HomePageHeaderEntity>>(
                        new TypeToken<BaseResult<HomePageHeaderEntity>>() {
                        }));
    }
}
