/*
 * Holds the extra display data of one item, whose shape depends on a numeric type id passed in
 * alongside the JSON. The constructor reads "extra" as an array or an object and fills at most one
 * of imgList, webViewInfo, videoInfo, activityInfo or amount, leaving the rest null or 0. Each
 * nested class copies one JSON object into public fields.
 */
package com.xiaomi.bbs.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DispatchViewEntity {

    public ArrayList<ImgCell> imgList;
    public WebViewInfo webViewInfo;
    public VideoInfo videoInfo;
    public ActivityInfo activityInfo;
    public int amount;

    /**
     * Ids 2, 6, 7, 8 and 11 expect an array of images, and 9, 10 and 3 expect an object. Id 4
     * reads a count from an object. Any other id reads nothing and leaves every field unset, and
     * jsonObject is dereferenced only for the listed ids.
     */
    public DispatchViewEntity(JSONObject jsonObject, int type_id) {
        switch (type_id){
            case 2:
            case 6:
            case 7:
            case 8:
            case 11:
                JSONArray jsonArray = jsonObject.optJSONArray("extra");
                // An absent or empty array leaves imgList null rather than an empty list, so
                // readers must check for null.
                if (jsonArray != null && jsonArray.length() != 0) {
                    imgList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ImgCell imgCell = new ImgCell(jsonArray.optJSONObject(i));
                        imgList.add(imgCell);
                    }
                }
                break;
            case 9:
                JSONObject jsonObjectWb = jsonObject.optJSONObject("extra");
                if (jsonObjectWb != null) {
                    webViewInfo = new WebViewInfo(jsonObjectWb);
                }
                break;
            case 10:
                JSONObject jsonObjectVideo = jsonObject.optJSONObject("extra");
                if (jsonObjectVideo != null) {
                    videoInfo = new VideoInfo(jsonObjectVideo);
                }
                break;
            case 3:
                JSONObject jsonObjectActivity = jsonObject.optJSONObject("extra");
                if (jsonObjectActivity != null) {
                    activityInfo = new ActivityInfo(jsonObjectActivity);
                }
                break;
            case 4:
                JSONObject extra = jsonObject.optJSONObject("extra");
                if (extra != null) {
                    // With type 4 and extra {"amount": 12}, amount becomes 12. A missing extra or
                    // amount leaves it at 0.
                    amount = extra.optInt("amount");
                }
                break;
        }
    }

    /**
     * Missing keys give an empty img and a width and height of 0.
     */
    public static class ImgCell {
        public String img;
        public int width;
        public int height;

        public ImgCell(JSONObject jsonObject) {
            img = jsonObject.optString("img");
            width = jsonObject.optInt("width");
            height = jsonObject.optInt("height");
        }

    }

    public static class WebViewInfo {
        public String wb_url;
        public int wb_width;
        public int wb_height;
        public int wb_margin;

        /**
         * The same fallbacks apply: absent keys give an empty wb_url and zeros.
         */
        public WebViewInfo(JSONObject jsonObject) {
            wb_url = jsonObject.optString("wb_url");
            wb_width = jsonObject.optInt("wb_width");
            wb_height = jsonObject.optInt("wb_height");
            wb_margin = jsonObject.optInt("wb_margin");
        }
    }

    public static class VideoInfo{
        public String img;
        public int width;
        public int height;
        public String videoUrl;
        public String videoTitle;

        /**
         * The JSON keys are snake case (video_url, video_title) while the fields are camel case.
         */
        public VideoInfo(JSONObject jsonObject) {
            img = jsonObject.optString("img");
            width = jsonObject.optInt("width");
            height = jsonObject.optInt("height");
            videoUrl = jsonObject.optString("video_url");
            videoTitle = jsonObject.optString("video_title");
        }
    }

    public static class ActivityInfo{
        public int status;
        public String cover;
        public String time;
        public String address;
        public String users;

        /**
         * status defaults to 0 when absent. time, address and users stay strings as sent.
         */
        public ActivityInfo(JSONObject jsonObject) {
            status = jsonObject.optInt("status");
            cover = jsonObject.optString("cover");
            time = jsonObject.optString("time");
            address =  jsonObject.optString("address");
            users =  jsonObject.optString("users");
        }
    }

}
