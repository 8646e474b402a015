/*
 * Builds request parameters for forum, board, plugin and home-page endpoints, sends them through
 * ApiManager, and emits each response as a typed result on an rx Observable. Most calls pass the
 * module name "forum", an endpoint name and a version string. They then map the response through
 * mFunc1 with a TypeToken for the expected BaseResult payload. The thread-list and CMS home-page
 * calls instead read the body themselves and fill their result objects by hand with org.json,
 * using the three analyze helpers for the CMS lists. Both home-page methods write the raw JSON of
 * a successful first page to the same CmsHomeDao cache.
 */
package com.xiaomi.bbs.model.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.dao.CmsHomeDao;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsPostInfo;
import com.xiaomi.bbs.model.BoardInfoList;
import com.xiaomi.bbs.model.CmsApiManager;
import com.xiaomi.bbs.model.CmsGalleryEntity;
import com.xiaomi.bbs.model.CmsGridEntity;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.ForumListItemInfo;
import com.xiaomi.bbs.model.NewBbsBoardTopInfo;
import com.xiaomi.bbs.model.NewBbsNewsListTopInfo;
import com.xiaomi.bbs.model.ThreadTypeList;
import com.xiaomi.bbs.plugin.PluginInfo;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class ForumApi {
    /**
     * Module name passed as the first argument of the module-based ApiManager.get calls here; it
     * is also readable from outside as ForumApi.module.
     */
    public static final String module = "forum";
    private static String TAG = "ForumApi";

    /**
     * Page size sent as "offset" by getThreadListByBoardId; the home-page calls send a literal
     * "20" as "size" instead.
     */
    private static int DEFAULT_LOAD_SIZE = 20;
    /**
     * Value of the JSON "code" field that counts as success in the hand-parsed responses.
     */
    private static int CODE_SUCCESS = 200;
    /**
     * Endpoint version strings; each method picks one, so the same endpoint name is called at
     * different versions, as boardlist at 10 and 11 or statistics at 4 and 11.
     */
    private static String VERSION_V4 = "4";
    private static String VERSION_V5 = "5";
    private static String VERSION_V8 = "8";
    private static String VERSION_V10 = "10";
    private static String VERSION_V11 = "11";

    /**
     * Fetches the thread type list of one board, sent as "fid", at version 4.
     */
    public static Observable<BaseResult> getBoardTypeList(String boardId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("fid", boardId);
        return ApiManager.get(module, "typelist", VERSION_V4, params).map(
                new mFunc1<BaseResult<ThreadTypeList>>(
                        new TypeToken<BaseResult<ThreadTypeList>>() {
                        })
        );
    }

    /**
     * Fetches the statistics shown above a board's news list; same endpoint name as
     * getBoardTopNumbers but at version 11 and with the board id.
     */
    public static Observable<BaseResult> getNewsListTopNumbers(String boardId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("fid", boardId);
        return ApiManager.get(module, "statistics", VERSION_V11, params).map(
                new mFunc1<BaseResult<NewBbsNewsListTopInfo>>(
                        new TypeToken<BaseResult<NewBbsNewsListTopInfo>>() {
                        })
        );
    }

    /**
     * Loads one page of a board's threads and parses the body by hand into a BbsPostInfoResult
     * rather than through a TypeToken.
     */
    public static Observable<BbsApiManager.BbsPostInfoResult> getThreadListByBoardId(String boardId, String typeId, int page, String isDigest) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", Integer.toString(page));
        params.put("offset", Integer.toString(DEFAULT_LOAD_SIZE));
        params.put("fid", boardId);

        // typeId is sent only when non-empty, so null or "" leaves the type filter out of the
        // request.
        if (!TextUtils.isEmpty(typeId)) {
            params.put("typeId", typeId);
        }
        // getHomePage adds the same dummy parameter from ApiManager.dummy().
        params.put("dummy", ApiManager.dummy());
        // isDigest is passed to ApiManager.get as a separate argument rather than put into params.
        return ApiManager.get(module, "threadlist", VERSION_V11, params, isDigest)
                .map(body -> {
                    String value;
                    JSONObject result = null;
                    try {
                        value = body.string();
                    } catch (IOException e) {
                        // A body that cannot be read maps to null instead of a result.
                        return null;
                    }

                    try {
                        result = new JSONObject(value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The remaining fields of ret are filled only when code equals 200 and "data"
                    // is present; otherwise ret carries just the code.
                    BbsApiManager.BbsPostInfoResult ret = new BbsApiManager.BbsPostInfoResult();
                    ret.code = result.optInt("code");
                    if (ret.code == CODE_SUCCESS) {
                        JSONObject data = result.optJSONObject("data");

                        if (data != null) {
                            String page_count = data.optString("page_count");
                            // page_count and page arrive as strings and are turned into ints with
                            // Integer.parseInt.
                            int pageCount = Integer.parseInt(page_count);
                            ret.page = Integer.parseInt(data.optString("page"));
                            ret.allowdirectpost = data.optInt("allowdirectpost");//是否允许快速回复
                            // isLastPage is set only when both numbers are positive and page has
                            // reached page_count: page 3 of page_count 3 is last, page 2 of 3 is
                            // not, and page_count 0 never marks a last page.
                            if (pageCount > 0 && ret.page > 0) {
                                if (ret.page >= pageCount) {
                                    ret.isLastPage = true;
                                }
                            }
                            JSONArray retArray = data.optJSONArray("forum_data");
                            // retList is created whenever data exists, so a missing forum_data
                            // array yields an empty list, not null.
                            ret.retList = new ArrayList<>();

                            if (retArray != null) {
                                int length = retArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject item = retArray.optJSONObject(i);
                                    // Each array element is wrapped in a BbsPostInfo, keeping the
                                    // server's order.
                                    ret.retList.add(new BbsPostInfo(item));
                                }
                            }
                            for (BbsPostInfo item : ret.retList) {
                            }
                        }
                    }
                    return ret;
                });
    }

    /**
     * Lists a forum's threads through the path-style endpoint v1/forum/threadlist, with no module
     * or version arguments; cond is sent as given.
     */
    public static Observable<BaseResult> getThreadListByFid(String forumId, int page, String cond) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("page", Integer.toString(page));
        params.put("forum_id", forumId);
        params.put("cond", cond);
        return ApiManager.get( "v1/forum/threadlist", params)
                .map(
                        new mFunc1<BaseResult<ForumListItemInfo>>(
                                new TypeToken<BaseResult<ForumListItemInfo>>() {
                                })
                );
    }

    /**
     * Fetches board statistics with no parameters, then unwraps the "topNumbers" list from the map
     * payload in a second step.
     */
    public static Observable<BaseResult> getBoardTopNumbers() {
        return ApiManager.get(module, "statistics", VERSION_V4, null).map(
                new mFunc1<BaseResult<Map<String, List<NewBbsBoardTopInfo>>>>(
                        new TypeToken<BaseResult<Map<String, List<NewBbsBoardTopInfo>>>>() {
                        })
        ).map(result -> {
            // A fresh BaseResult is returned; code, msg and data are copied only when data is a
            // Map holding a "topNumbers" list, so any other shape yields a result with none of
            // them copied.
            BaseResult baseResult = new BaseResult<>();
            if (result.data != null) {
                if (result.data instanceof Map) {
                    Map map = (Map) result.data;
                    // The cast is unchecked; the list was built by Gson from the TypeToken above,
                    // which names NewBbsBoardTopInfo as the element type.
                    List<NewBbsBoardTopInfo> boardTopNumbers = (List<NewBbsBoardTopInfo>) map.get("topNumbers");
                    if (boardTopNumbers != null) {
                        baseResult.code = result.code;
                        baseResult.msg = result.msg;
                        baseResult.data = boardTopNumbers;
                    }
                }
            } else {
                // With null data only that null is carried over; code and msg are not copied in
                // this branch.
                baseResult.data = result.data;
            }
            return baseResult;
        });

    }

    /**
     * Board list at version 10; getBbsBoardListNew is the same call at version 11, and both parse
     * into BoardInfoList.
     */
    public static Observable<BaseResult> getBbsBoardList() {
        return ApiManager.get(module, "boardlist", VERSION_V10, null, null).map(
                new mFunc1<BaseResult<BoardInfoList>>(
                        new TypeToken<BaseResult<BoardInfoList>>() {
                        })
        );
    }

    public static Observable<BaseResult> getBbsBoardListNew() {
        return ApiManager.get(module, "boardlist", VERSION_V11, null, null).map(
                new mFunc1<BaseResult<BoardInfoList>>(
                        new TypeToken<BaseResult<BoardInfoList>>() {
                        })
        );
    }

    /**
     * Queries the submodule endpoint for a named plugin and sends the app's Device.BBS_VERSION as
     * "pv".
     */
    public static Observable<BaseResult> getPluginInfo(String plugin) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("plugin", plugin);
        params.put("pv", String.valueOf(Device.BBS_VERSION));
        return ApiManager.get(module, "submodule", VERSION_V4, params, null).map(new mFunc1<BaseResult<PluginInfo>>(new TypeToken<BaseResult<PluginInfo>>() {
        }));
    }

    /**
     * Loads a page of the home list from v1/home/gethomelist, parses it with Gson into HomeBean
     * and emits only its data part.
     */
    public static Observable<HomeBean.DataBody> requestHomePage(int page, String offset) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("offset", offset);
        params.put("size", "20");
        return ApiManager.get("v1/home/gethomelist", params)
                .map(
                body -> {
                    // A read failure is printed and null passes on to the next step, which then
                    // emits null.
                    String pageInfo = null;
                    try {
                        pageInfo = body.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return pageInfo;
                })
                .map(pageInfo -> {
                    HomeBean result = null;
                    try {
                        // Null and empty bodies skip parsing and end as null.
                        if (pageInfo != null && !TextUtils.isEmpty(pageInfo)) {
                            Gson gson = new Gson();
                            result = gson.fromJson(pageInfo, HomeBean.class);
                            boolean success = result != null && result.isRequestSuccess();
                            // 只有第一页需要缓存
                            if (page == 1 && success) {
                                // The raw JSON is cached only after it parsed and the request
                                // succeeded.
                                CmsHomeDao.getInstance().insert(pageInfo, true);
                            }
                            // Emits null when Gson produced nothing or isRequestSuccess() is
                            // false.
                            return success ? result.data : null;
                        }
                    } catch (NumberFormatException e) {
                        LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
                    }
                    return null;
                });
    }

    /**
     * Loads a page of the CMS home page from the forum module at version 8 and builds a
     * CmsListInfoResult field by field.
     */
    public static Observable<CmsApiManager.CmsListInfoResult> getHomePage(int page, int offset) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("offset", String.valueOf(offset));
        params.put("size", "20");
        params.put("dummy", ApiManager.dummy());
        return ApiManager.get(module, "homepage", VERSION_V8, params)
                .map(
                        body -> {
                            String pageInfo = null;
                            try {
                                pageInfo = body.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return pageInfo;
                        })
                .map(pageInfo -> {
                    CmsApiManager.CmsListInfoResult result = null;
                    try {
                        // An unreadable or empty body leaves result null.
                        if (pageInfo != null && !TextUtils.isEmpty(pageInfo)) {
                            JSONObject pageJson = new JSONObject(pageInfo);
                            result = new CmsApiManager.CmsListInfoResult();
                            result.code = pageJson.optInt("code");
                            // A non-200 code returns a result with only code set.
                            if (result.code == CODE_SUCCESS) {
                                // 只有第一页需要缓存
                                if (page == 1) {
                                    // As in requestHomePage, the first page is cached only after its
                                    // code is checked, and both methods write to the same cache.
                                    CmsHomeDao.getInstance().insert(pageInfo, true);
                                }
                                JSONObject retJson = pageJson.optJSONObject("data");
                                // A missing "data" object leaves the lists and page unset even
                                // though the code was 200.
                                if (retJson != null) {
                                    result.galleryList = analyzeGalleryPart(retJson, "gallery_list");
                                    result.gridList = analyzeGridPart(retJson, "grid_list");
                                    // section_list is parsed with the grid helper, so its items
                                    // become CmsGridEntity like grid_list.
                                    result.sectionList = analyzeGridPart(retJson, "section_list");
                                    result.mainList = analyzeMainPart(retJson, "digest_list");
                                    result.page = retJson.optInt("page");
                                    result.sectionBackground = retJson.optString("section_bg");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
                    } catch (NumberFormatException e) {
                        LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
                    }
                    return result;
                });
    }

    // 解析出错时返回已解析的部分
    private static ArrayList<CmsGalleryEntity> analyzeGalleryPart(JSONObject homepage, String name) {
        // A null object gives null, and so does a missing or non-array field; an empty array gives
        // an empty list, so callers can tell an absent part from an empty one.
        if (homepage != null) {
            ArrayList<CmsGalleryEntity> galleryList = null;
            try {
                JSONArray galleryListJson = homepage.optJSONArray(name);
                if (galleryListJson == null) {
                    return null;
                }
                int len = galleryListJson.length();
                if (len <= 0) {
                    return new ArrayList<CmsGalleryEntity>();
                }
                galleryList = new ArrayList<CmsGalleryEntity>();
                for (int i = 0; i < len; i++) {
                    // getJSONObject throws for a non-object element; the catch then returns
                    // galleryList holding the entries added before it.
                    JSONObject entry = galleryListJson.getJSONObject(i);
                    galleryList.add(new CmsGalleryEntity(entry));
                }
                return galleryList;
            } catch (JSONException e) {

                LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
            }
            return galleryList;
        }
        return null;
    }

    /**
     * Same steps as analyzeGalleryPart, building CmsGridEntity items: null for a missing field, an
     * empty list for an empty array, and the entries built so far when an element is not an
     * object.
     */
    private static ArrayList<CmsGridEntity> analyzeGridPart(JSONObject homepage, String name) {
        if (homepage != null) {
            ArrayList<CmsGridEntity> gridList = null;
            try {
                JSONArray gridListJson = homepage.optJSONArray(name);
                if (gridListJson == null) {
                    return null;
                }
                int len = gridListJson.length();
                if (len <= 0) {
                    return new ArrayList<CmsGridEntity>();
                }
                gridList = new ArrayList<CmsGridEntity>();
                for (int i = 0; i < len; i++) {
                    JSONObject entry = gridListJson.getJSONObject(i);
                    gridList.add(new CmsGridEntity(entry));
                }
                return gridList;
            } catch (JSONException e) {
                LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
            }
            return gridList;
        }
        return null;
    }

    /**
     * Same steps again for CmsMainEntity items, used here for digest_list.
     */
    private static ArrayList<CmsMainEntity> analyzeMainPart(JSONObject homepage, String name) {
        if (homepage != null) {
            ArrayList<CmsMainEntity> mainList = null;
            try {
                JSONArray mainListJson = homepage.optJSONArray(name);
                if (mainListJson == null) {
                    return null;
                }
                int len = mainListJson.length();
                if (len <= 0) {
                    return new ArrayList<CmsMainEntity>();
                }
                mainList = new ArrayList<CmsMainEntity>();
                for (int i = 0; i < len; i++) {
                    JSONObject entry = mainListJson.getJSONObject(i);
                    mainList.add(new CmsMainEntity(entry));
                }
                return mainList;
            } catch (JSONException e) {
                LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
            }
            return mainList;
        }
        return null;
    }
}
