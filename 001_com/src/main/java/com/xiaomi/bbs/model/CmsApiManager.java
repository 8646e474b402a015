/*
 * Fetches paged content lists from two remote endpoints and turns the JSON replies into a
 * CmsListInfoResult. getCmsInfoList and getActivityCmsInfoList build the same query, fetch the
 * body through HttpV1Utils and pass it to analyzeCmsListAllInfo. That method reads the status code
 * and then splits the "data" object into gallery, grid, section and main lists through three
 * parsers of the same shape. Only the home fetch stores its first page through CmsHomeDao. All
 * methods are static and keep no state, and network or parse failures come back as null rather
 * than as exceptions.
 */
package com.xiaomi.bbs.model;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.bbs.dao.CmsHomeDao;
import com.xiaomi.bbs.network.HttpV1Utils;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsApiManager {
    private static final String TAG = CmsApiManager.class.getSimpleName();

    public static final int CODE_SUCCESS = 200;
    public static final String VERSION = "/v/8";

    private static final String GET_HOMEPAGE = "https://api.community.example/bbsapp/forum/homepage/v/8";
    public static final String VERSION_7 = "/v/7";
    private static final String GET_ACTIVITYPAGE = "https://api.community.example/bbsapp/forum/activitypage/v/7";

    /**
     * Returns null when the request throws or the body is null, empty or not JSON. Otherwise it
     * returns the parsed result, whose lists are filled only when the reply code is 200.
     */
    public static CmsListInfoResult getCmsInfoList(int page, int offset) {
        CmsListInfoResult result = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        // The dummy value is the current time in whole seconds, so two calls within the same
        // second send identical queries.
        params.add(new BasicNameValuePair("dummy", String.valueOf(System.currentTimeMillis() / 1000)));
        try {
            String jsonStr = HttpV1Utils.doHttpGetV1Lite(GET_HOMEPAGE, params);
            // The cache write happens before the reply code is checked, so a first page that is
            // valid JSON but has a non-200 code is still stored. Pages other than 1 are never
            // cached here.
            if (page == 1 && jsonStr != null) {
                try {
                    // only cache the first page when it is valid JSON
                    new JSONObject(jsonStr);
                    CmsHomeDao.getInstance().insert(jsonStr, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            result = analyzeCmsListAllInfo(jsonStr);
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }
    /**
     * Uses the same query and error handling as getCmsInfoList, against the activity endpoint.
     * Nothing is cached, and the raw body is written to the debug log before parsing.
     */
    public static CmsListInfoResult getActivityCmsInfoList(int page, int offset) {
        CmsListInfoResult result = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        params.add(new BasicNameValuePair("dummy", String.valueOf(System.currentTimeMillis() / 1000)));
        try {
            String jsonStr = HttpV1Utils.doHttpGetV1Lite(GET_ACTIVITYPAGE, params);
            Log.d(TAG, "getActivityCmsInfoList: \n" + jsonStr);
            result = analyzeCmsListAllInfo(jsonStr);
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    /**
     * Returns null for null or empty input and for text that is not a JSON object, because the
     * result is created only after parsing succeeds. A reply whose "code" is missing or not 200
     * yields a result holding just that code, with every list null and page 0. A 200 reply without
     * a "data" object gives the same result.
     */
    public static CmsListInfoResult analyzeCmsListAllInfo(String result) {
        CmsListInfoResult cmsListInfoResult = null;

        try {
            if (result == null || TextUtils.isEmpty(result)) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(result);
            cmsListInfoResult = new CmsListInfoResult();
            cmsListInfoResult.code = jsonObject.optInt("code");

            if (cmsListInfoResult.code == CODE_SUCCESS) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    cmsListInfoResult.galleryList = analyzeGalleryPart(dataObject, "gallery_list");
                    // grid_list and section_list share one item shape, so both go through
                    // analyzeGridPart.
                    cmsListInfoResult.gridList = analyzeGridPart(dataObject, "grid_list");
                    cmsListInfoResult.sectionList = analyzeGridPart(dataObject, "section_list");
                    cmsListInfoResult.mainList = analyzeMainPart(dataObject, "digest_list");
                    // optInt and optString fall back to 0 and an empty string when "page" or
                    // "section_bg" is absent.
                    cmsListInfoResult.page = dataObject.optInt("page");
                    cmsListInfoResult.sectionBackground = dataObject.optString("section_bg");
                }
            }

        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }


        return cmsListInfoResult;
    }

    /**
     * Returns null when the key is missing or is not an array, an empty list when the array has no
     * items, and otherwise one entity per element in order. If an element is not a JSON object,
     * parsing stops there. With elements [obj, "x", obj] the list holds one entity, and a bad
     * first element gives an empty list rather than null.
     */
    private static ArrayList<CmsGalleryEntity> analyzeGalleryPart(JSONObject jsonObject, String key) {
        if (jsonObject != null) {
            ArrayList<CmsGalleryEntity> result = null;
            try {
                JSONArray jsonArray = jsonObject.optJSONArray(key);
                if (jsonArray == null) {
                    return null;
                }
                int size = jsonArray.length();
                if (size > 0) {
                    result = new ArrayList<CmsGalleryEntity>();
                    for (int i = 0; i < size; i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        CmsGalleryEntity mainEntity = new CmsGalleryEntity(itemObject);
                        result.add(mainEntity);
                    }

                    return result;
                } else {
                    return new ArrayList<CmsGalleryEntity>();
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
                // items parsed before the failure are kept
                return result;
            }
        }

        return null;
    }

    /**
     * Follows the same null, empty and partial-list rules as analyzeGalleryPart, building
     * CmsGridEntity items.
     */
    private static ArrayList<CmsGridEntity> analyzeGridPart(JSONObject jsonObject, String key) {
        if (jsonObject != null) {
            ArrayList<CmsGridEntity> result = null;
            try {
                JSONArray jsonArray = jsonObject.optJSONArray(key);
                if (jsonArray == null) {
                    return null;
                }
                int size = jsonArray.length();
                if (size > 0) {
                    result = new ArrayList<CmsGridEntity>();
                    for (int i = 0; i < size; i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        CmsGridEntity mainEntity = new CmsGridEntity(itemObject);
                        result.add(mainEntity);
                    }

                    return result;
                } else {
                    return new ArrayList<CmsGridEntity>();
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
                // items parsed before the failure are kept
                return result;
            }
        }

        return null;
    }

    /**
     * Follows the same rules as analyzeGalleryPart, building CmsMainEntity items from the digest
     * list.
     */
    private static ArrayList<CmsMainEntity> analyzeMainPart(JSONObject jsonObject, String key) {
        if (jsonObject != null) {
            ArrayList<CmsMainEntity> result = null;
            try {
                JSONArray jsonArray = jsonObject.optJSONArray(key);
                if (jsonArray == null) {
                    return null;
                }

                int size = jsonArray.length();
                if (size > 0) {
                    result = new ArrayList<CmsMainEntity>();
                    for (int i = 0; i < size; i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        CmsMainEntity mainEntity = new CmsMainEntity(itemObject);
                        result.add(mainEntity);
                    }

                    return result;
                } else {
                    return new ArrayList<CmsMainEntity>();
                }

            } catch (JSONException e) {
                LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
                // items parsed before the failure are kept
                return result;
            }
        }

        return null;
    }
    /**
     * A holder filled only by analyzeCmsListAllInfo in this class. A null list means the key was
     * absent or the reply was not a success, while an empty list means the server sent an empty
     * array.
     */
    public static class CmsListInfoResult {
        public int code;                                 //200表示正常
        public String msg;

        public ArrayList<CmsGalleryEntity> galleryList;
        public ArrayList<CmsGridEntity> sectionList;
        public ArrayList<CmsGridEntity> gridList;
        public ArrayList<CmsMainEntity> mainList;

        public String sectionBackground;
        public int page;                                 //当前页码
    }
}
