/*
 * Wraps the gallery endpoints of the "pai" module. Each method fills a parameter map, calls
 * ApiManager at version 4, 5 or 10, and maps the response through mFunc1 with a TypeToken for the
 * expected BaseResult payload. Reads go through ApiManager.get, the image upload through
 * ApiManager.upload and the comment through ApiManager.safe_post. Numeric ids and pages are turned
 * into strings with + "" or String.valueOf.
 */
package com.xiaomi.bbs.model.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.model.GalleryInfoList;
import com.xiaomi.bbs.model.GalleryMatch;
import com.xiaomi.bbs.model.GalleryPhoto;
import com.xiaomi.bbs.model.GalleryPhotoDetail;
import com.xiaomi.bbs.model.GalleryResult;
import com.xiaomi.bbs.model.GalleryUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class GalleryApi {
    public final static String module = "pai";

    /**
     * Version strings are public and not final, unlike module.
     */
    public static String VERSION_V4 = "4";
    public static String VERSION_V5 = "5";
    public static String VERSION_V10 = "10";

    /**
     * Gallery home list at version 5, with the page number as its only parameter.
     */
    public static Observable<BaseResult> galleryHome(int page) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("page", page + "");
        return ApiManager.get(module, "homepage", VERSION_V5, params, null).map(
                new mFunc1<BaseResult<GalleryInfoList>>(
                        new TypeToken<BaseResult<GalleryInfoList>>() {
                        })
        );
    }

    /**
     * 画廊详情
     *
     * @param page
     * @param photoId
     * @return
     */
    public static Observable<BaseResult> detail(int page, int photoId) {
        // Page and photo id go out as "page" and "pid", and the payload parses into a
        // GalleryPhotoDetail.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("page", page + "");
        params.put("pid", photoId + "");
        return ApiManager.get(module, "photodetail", VERSION_V4, params, null).map(
                new mFunc1<BaseResult<GalleryPhotoDetail>>(
                        new TypeToken<BaseResult<GalleryPhotoDetail>>() {
                        })
        );
    }

    /**
     * 点赞
     *
     * @param photoId
     * @return
     */
    public static Observable<BaseResult> like(int photoId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("pid", photoId + "");
        // The like endpoint also serves likeList; "mod" picks the action, "like" here and "check"
        // there, and the payload is a string map.
        params.put("mod", "like");
        return ApiManager.get(module, "like", VERSION_V4, params, null).map(
                new mFunc1<BaseResult<Map<String, String>>>(
                        new TypeToken<BaseResult<Map<String, String>>>() {
                        })
        );
    }

    /**
     * 检查是否点过赞
     *
     * @param pids
     * @return
     */
    public static Observable<BaseResult> likeList(ArrayList<Integer> pids) {
        Observable<BaseResult> observable;
        // With no ids no request is sent: Observable.empty() completes without emitting, so
        // subscribers receive no BaseResult at all.
        if (pids == null || pids.size() == 0) {
            observable = Observable.empty();
        } else {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("mod", "check");
            // Ids are joined with commas, so [3, 7] is sent as "3,7"; the payload maps keys to
            // integers.
            params.put("pids", TextUtils.join(",", pids));
            observable = ApiManager.get(module, "like", VERSION_V4, params, null).map(
                    new mFunc1<BaseResult<Map<String, Integer>>>(
                            new TypeToken<BaseResult<Map<String, Integer>>>() {
                            })
            );
        }
        return observable;
    }

    /**
     * 活动详情
     *
     * @param aid
     * @return
     */
    public static Observable<BaseResult> activityDetail(int aid) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("aid", aid + "");
        // The activity endpoint serves both this call and activityPhoto, with "mod" set to
        // "detail" or "photos"; here the payload is parsed into a raw Map.
        params.put("mod", "detail");
        return ApiManager.get(module, "activity", VERSION_V4, params, null).map(
                new mFunc1<BaseResult<Map>>(
                        new TypeToken<BaseResult<Map>>() {
                        })
        );
    }

    /**
     * 作者详情
     *
     * @param authorId
     * @param page
     * @return
     */
    public static Observable<BaseResult> authorDetail(long authorId, int page) {
        Map<String, String> params = new LinkedHashMap<>();
        // authorId is a long and is sent as its decimal text.
        params.put("authorid", authorId + "");
        params.put("page", page + "");
        return ApiManager.get(module, "userdetail", VERSION_V4, params, null).map(
                new mFunc1<BaseResult<GalleryUserInfo>>(
                        new TypeToken<BaseResult<GalleryUserInfo>>() {
                        })
        );
    }

    /**
     * 活动照片列表
     *
     * @param aid
     * @param page
     * @return
     */
    public static Observable<BaseResult> activityPhoto(int aid, int page) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("aid", aid + "");
        params.put("page", page + "");
        params.put("mod", "photos");
        return ApiManager.get(module, "activity", VERSION_V4, params, null).map(
                new mFunc1<BaseResult<List<GalleryPhoto>>>(
                        new TypeToken<BaseResult<List<GalleryPhoto>>>() {
                        })
        );
    }

    /**
     * 获取上传类型
     *
     * @return
     */
    public static Observable<BaseResult> getType() {
        // Sends no parameters; the upload types come back as a GalleryMatch.
        return ApiManager.get(module, "getuploadtype", VERSION_V4, null, null).map(
                new mFunc1<BaseResult<GalleryMatch>>(
                        new TypeToken<BaseResult<GalleryMatch>>() {
                        })
        );
    }

    public static Observable<BaseResult> sendGallery(File image, Map<String, String> params) {
        // The single image is wrapped in a one-element File array for ApiManager.upload at version
        // 10, with an empty string and true passed as given.
        return ApiManager.upload(module, "upload", VERSION_V10, "", new File[]{image}, params, true).map(
                new mFunc1<BaseResult<GalleryResult>>(
                        new TypeToken<BaseResult<GalleryResult>>() {
                        })
        );
    }

    public static Observable<BaseResult> sendReply(String msg, int quoteId) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // quoteId is sent as "pid", and the reply goes through safe_post with an empty string
        // argument; the payload is a plain String.
        params.put("pid", String.valueOf(quoteId));
        params.put("message", msg);
        return ApiManager.safe_post(module, "comment", VERSION_V4, "", params).map(new mFunc1<BaseResult<String>>(new TypeToken<BaseResult<String>>() {
        }));
    }

}
