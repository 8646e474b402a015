/*
 * Builds three read-only requests to the "wan" module at version "1". Each one turns the raw
 * ResponseBody into a model by reading it fully as text and passing an org.json JSONObject to the
 * model's constructor. Parsing runs inside map, once for each body that ApiManager.get emits. If
 * reading or parsing fails, the activities and recommend mappers fall back to a model built from
 * an empty JSONObject, but the homepage mapper emits null, so its subscribers must handle a null
 * item.
 */
package com.xiaomi.bbs.model.api;

import com.xiaomi.bbs.model.PublicSurveyInfo;
import com.xiaomi.bbs.model.SurverRecommendInfo;
import com.xiaomi.bbs.model.SurveyCmsInfo;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class WanApi {
    /**
     * Shared by all three methods as the module part of each request path.
     */
    private final static String module = "wan";
    private static final String VERSION_1 = "1";


    public static Observable<PublicSurveyInfo> getPublicSurveyInfo(int page) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        // The page size is fixed at 5 and sent as "offset". The LinkedHashMap keeps insertion
        // order, so page is sent before offset.
        int offset = 5;
        params.put("offset", String.valueOf(offset));
        return ApiManager.get(module, "activities", VERSION_1, params)
                .map(new Func1<ResponseBody, PublicSurveyInfo>() {
                    @Override
                    public PublicSurveyInfo call(ResponseBody body) {
                        try {
                            String jsonString = body.string();
                            JSONObject json = new JSONObject(jsonString);
                            return new PublicSurveyInfo(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Reached only after an IOException or JSONException, so subscribers get a
                        // model built from {} rather than an error.
                        return new PublicSurveyInfo(new JSONObject());
                    }
                });
    }

    public static Observable<SurveyCmsInfo> getSurveyCmsInfo(int page) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        return ApiManager.get(module, "homepage", VERSION_1, params)
                .map(new Func1<ResponseBody, SurveyCmsInfo>() {
                    @Override
                    public SurveyCmsInfo call(ResponseBody body) {
                        try {
                            String jsonString = body.string();
                            JSONObject json = new JSONObject(jsonString);
                            return new SurveyCmsInfo(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Unlike the other two methods, a failure here emits null instead of an
                        // empty-JSON model.
                        return null;
                    }
                });
    }

    public static Observable<SurverRecommendInfo> getSurveyCommend() {
        Map<String, String> params = new LinkedHashMap<>();
        return ApiManager.get(module, "recommend", VERSION_1, params).map(new Func1<ResponseBody, SurverRecommendInfo>() {
            @Override
            public SurverRecommendInfo call(ResponseBody body) {
                // Catches every Exception, not only IO and JSON ones, so an exception thrown
                // inside the model constructor also leads to the empty-JSON fallback.
                try {
                    String surveyString = body.string();
                    JSONObject json = new JSONObject(surveyString);
                    return new SurverRecommendInfo(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new SurverRecommendInfo(new JSONObject());
                }
            }
        });
    }
}
