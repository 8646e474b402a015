/*
 * Fetches one page of filtered replies for a thread with a GET request and parses the JSON into a
 * result object. It returns null when tid is empty, when the body is empty, or when the request
 * itself throws. Otherwise the result carries the response code. A code of 200 fills the paging
 * fields and the reply list from "data"; any other code keeps the "data" string as an error
 * description.
 */
package com.xiaomi.bbs.plugin.reply.hide.util;

import android.text.TextUtils;

import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.network.HttpV1Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyHideApiHelper {
    private final static String GET_THIDER_REPLY_INFO = "https://api.forum.example/bbsapp/thread/gethidereply/v/4";

    public static ForumViewerActivity.BbsThreadDetailInfoResult getReplyHideApiHelper(String tid, int page, int size) {
        ForumViewerActivity.BbsThreadDetailInfoResult result = null;
        if (!TextUtils.isEmpty(tid)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("tid", tid));
            params.add(new BasicNameValuePair("page", String.valueOf(page)));
            // The page size is sent under the name "offset".
            params.add(new BasicNameValuePair("offset", String.valueOf(size)));
            params.add(new BasicNameValuePair("forceOrder", "1"));
            // The current time in seconds goes out as the dummy parameter, so each request carries
            // a different query string.
            long stamp = System.currentTimeMillis() / 1000;
            params.add(new BasicNameValuePair("dummy", String.valueOf(stamp)));
            String json;
            try {
                json = HttpV1Utils.doHttpGetV1Simple(GET_THIDER_REPLY_INFO, params);
                if (!TextUtils.isEmpty(json)) {
                    JSONObject root = new JSONObject(json);
                    result = new ForumViewerActivity.BbsThreadDetailInfoResult();
                    // optInt yields 0 when the field is missing, so such a response takes the
                    // error branch.
                    result.code = root.optInt("code");
                    if (result.code == 200) {
                        JSONObject retJson = root.optJSONObject("data");
                        if (retJson != null) {
                            result.page = retJson.optInt("page");
                            result.pageCount = retJson.optInt("page_count");
                            result.location = retJson.optInt("location");
                            result.hideCount = retJson.optInt("hide_count");
                            // threadList stays unset when forum_data is missing or empty, which is
                            // why callers check it for null.
                            JSONArray array = retJson.optJSONArray("forum_data");
                            if (array != null) {
                                int len = array.length();
                                if (len > 0) {
                                    ArrayList<BbsThreadDetailInfo> detailInfoList = new ArrayList<BbsThreadDetailInfo>();
                                    result.threadList = detailInfoList;
                                    for (int i = 0; i < len; i++) {
                                        // getJSONObject throws when an element is not an object.
                                        // The catch then returns the result already created,
                                        // holding the rows parsed before that element.
                                        JSONObject obj = array.getJSONObject(i);
                                        BbsThreadDetailInfo detailInfo = new BbsThreadDetailInfo(obj);
                                        // A record is kept only when its fragment list is
                                        // non-null. Each kept record is stamped with the page
                                        // number from the response.
                                        if(detailInfo.getMsgFragList() != null && detailInfo.getMsgFragList().size() >= 0) {
                                            detailInfo.setPage(result.page);
                                            detailInfoList.add(detailInfo);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // On other codes "data" is read as a string. An empty string leaves
                        // errorDescription unset.
                        String retString = root.optString("data");
                        if (!TextUtils.isEmpty(retString)) {
                            result.errorDescription = retString;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
