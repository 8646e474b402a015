/*
 * Parses a recommendation payload into a flat list of RecommendInfo entries. Each entry pairs an
 * optional list of image entries with a DispatchActionEntity built from its "action" object. The
 * constructor walks data.recommend_list and appends one entry per array element, so the list keeps
 * the array order.
 */
package com.xiaomi.bbs.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurverRecommendInfo {

    /**
     * Starts empty and grows only in the constructor, so a null input or a missing array leaves an
     * empty list rather than null.
     */
    public List<RecommendInfo> mRecommendInfoList = new ArrayList<RecommendInfo>();

    public SurverRecommendInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                JSONArray recommendArray = dataObject.optJSONArray("recommend_list");
                if (recommendArray != null && recommendArray.length() > 0) {
                    for (int index = 0; index < recommendArray.length(); index++) {
                        RecommendInfo recommendInfo = new RecommendInfo();
                        JSONObject recommendObject = recommendArray.optJSONObject(index);
                        // extra stays null when the array is missing or empty, so callers must
                        // check it for null and not only for size.
                        JSONArray extraArray = recommendObject.optJSONArray("extra");
                        if (extraArray != null && extraArray.length() > 0) {
                            recommendInfo.extra = new ArrayList<RecommendData>();
                            for (int i = 0; i < extraArray.length(); i++) {
                                JSONObject extraObject = extraArray.optJSONObject(i);
                                RecommendData recommendData = new RecommendData();
                                recommendData.img = extraObject.optString("img");
                                // optInt turns a missing width or height into 0.
                                recommendData.width = extraObject.optInt("width");
                                recommendData.height =  extraObject.optInt("height");
                                recommendInfo.extra.add(recommendData);
                            }
                        }
                        JSONObject actionObject = recommendObject.optJSONObject("action");
                        // An action is created for every entry, even when "action" is absent, in
                        // which case null is passed to the DispatchActionEntity constructor.
                        recommendInfo.action = new DispatchActionEntity(actionObject);
                        mRecommendInfoList.add(recommendInfo);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "SurverRecommendInfo{" +
                "mRecommendInfoList=" + mRecommendInfoList +
                '}';
    }

    /**
     * One recommendation: image entries in array order plus the action that belongs to them.
     */
    public static class RecommendInfo {
        public List<RecommendData> extra;
        public DispatchActionEntity action;

        @Override
        public String toString() {
            return "RecommendInfo{" +
                    "extra=" + extra +
                    ", action=" + action +
                    '}';
        }
    }

    /**
     * One image entry: its img string and its integer width and height, as sent.
     */
    public static class RecommendData {
        public String img;
        public int width;
        public int height;

        @Override
        public String toString() {
            return "RecommendData{" +
                    "img='" + img + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }
}
