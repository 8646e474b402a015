/*
 * Parses one splash screen entry from JSON into a SplashInfo: a start/end window, an image, a
 * duration, a full-screen flag and an optional SplashAction for what a tap opens. parse is the
 * only builder here. It reads the common fields, rejects entries without an image, and then fills
 * only the SplashAction fields that belong to the action_type of the "action" object. SplashAction
 * also carries Gson @SerializedName keys. Under Gson, plugin_extra arrives as a raw Map instead of
 * the Bundle that parse builds.
 */
package com.xiaomi.bbs.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SplashInfo {
    /**
     * start and end are read with optLong, so a missing key gives 0; parse copies the numbers as
     * sent and does not convert them.
     */
    public long start;
    public long end;
    public String img;
    /**
     * 0 when "duration" is missing.
     */
    public int duration;
    /**
     * parse reads the lowercase key "fullscreen" and defaults to true when it is absent; an
     * instance built any other way starts as false.
     */
    public boolean fullScreen;

    public SplashAction action;

    /**
     * Returns null for a null object or an empty img. Otherwise it returns a SplashInfo whose
     * action is null when there is no "action" object. Example:
     * {"img":"a.png","action":{"action_type":1,"url":"u"}} gives img "a.png", fullScreen true, and
     * an action with only actionType 1 and url "u" set.
     */
    public static SplashInfo parse(JSONObject object) {
        if (object == null) return null;
        SplashInfo splashInfo = new SplashInfo();
        splashInfo.start = object.optLong("start");
        splashInfo.end = object.optLong("end");
        splashInfo.duration = object.optInt("duration");
        splashInfo.img = object.optString("img");
        splashInfo.fullScreen = object.optBoolean("fullscreen", true);
        // The image check runs after the other fields are read, so a missing image throws them
        // away. optString turns a missing "img" into an empty string, which this check catches.
        if (TextUtils.isEmpty(splashInfo.img)) return null;
        JSONObject actionObj = object.optJSONObject("action");
        if (actionObj == null) return splashInfo;
        SplashAction action = new SplashAction();
        // A missing action_type reads as 0. Neither 0 nor an unknown value matches any branch
        // below, so the action then carries only its type.
        action.actionType = actionObj.optInt("action_type");
        // The blocks are independent ifs over distinct constants, so at most one of them runs. URL
        // and GALLERY_DETAIL both write url, and THREAD and GALLERY_AUTHOR both write authorId.
        if (action.actionType == SplashAction.ACTION_TYPE_URL) {
            action.url = actionObj.optString("url");
        }
        if (action.actionType == SplashAction.ACTION_TYPE_THREAD) {
            action.tid = actionObj.optString("tid");
            action.boardName = actionObj.optString("board_name");
            action.authorId = actionObj.optString("author_id");
        }

        if (action.actionType == SplashAction.ACTION_TYPE_PLUGIN || action.actionType == SplashAction.ACTION_TYPE_PLUGIN_PROCESS
                || action.actionType == SplashAction.ACTION_TYPE_SLAVE) {
            // A plugin_id of 0, whether sent or missing, becomes an empty string; any other value
            // becomes its decimal text, e.g. 42 gives "42".
            long temp = actionObj.optLong("plugin_id", 0);
            action.pluginId = temp == 0 ? "" : String.valueOf(temp);
            action.pluginUrl = actionObj.optString("plugin_url");
            // The header flag defaults to true when plugin_header is absent.
            action.pluginHeader = actionObj.optBoolean("plugin_header", true);
            JSONObject extraObj = actionObj.optJSONObject("plugin_extra");
            Bundle bundle = new Bundle();
            // pluginExtra is set only for a non-empty plugin_extra object; otherwise it stays null
            // rather than holding an empty Bundle.
            if (extraObj != null && extraObj.length() != 0) {
                Iterator<String> iterator = extraObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Only Integer, String, Boolean and Double values are copied, each under its
                    // own key; nested objects, arrays and other value types are skipped. Example:
                    // {"n":3,"s":"x","f":1.5} stores int n=3, string s="x" and double f=1.5.
                    if (extraObj.opt(key) instanceof Integer) {
                        bundle.putInt(key, extraObj.optInt(key));
                    }
                    if (extraObj.opt(key) instanceof String) {
                        bundle.putString(key, extraObj.optString(key));
                    }
                    if (extraObj.opt(key) instanceof Boolean) {
                        bundle.putBoolean(key, extraObj.optBoolean(key));
                    }
                    if (extraObj.opt(key) instanceof Double) {
                        bundle.putDouble(key, extraObj.optDouble(key));
                    }
                }
                action.pluginExtra = bundle;
            }
        }
        if (action.actionType == SplashAction.ACTION_TYPE_FORUM) {
            action.fid = actionObj.optString("fid");
            action.fname = actionObj.optString("fname");
            action.navimg = actionObj.optString("navimg");
        }
        if (action.actionType == SplashAction.ACTION_TYPE_ACTIONVIEW) {
            action.uri = actionObj.optString("uri");
            action.packagename = actionObj.optString("packagename");
        }
        if (action.actionType == SplashAction.ACTION_TYPE_INTENT) {
            action.intent = actionObj.optString("intent");
        }
        if (action.actionType == SplashAction.ACTION_TYPE_GALLERY_ACTIVITY) {
            action.aid = actionObj.optString("aid");
            action.cover = actionObj.optString("cover");
        }
        if (action.actionType == SplashAction.ACTION_TYPE_GALLERY_DETAIL) {
            action.url = actionObj.optString("url");
            action.w = actionObj.optString("w");
            action.h = actionObj.optString("h");
            action.pid = actionObj.optString("pid");
        }
        if (action.actionType == SplashAction.ACTION_TYPE_GALLERY_AUTHOR) {
            action.authorId = actionObj.optString("author_id");
        }
        // The action is attached even when its type matched no branch.
        splashInfo.action = action;
        return splashInfo;
    }

    @Override
    public String toString() {
        // fullScreen is not included in the debug string.
        return "SplashInfo{" +
                "start=" + start +
                ", end=" + end +
                ", img='" + img + '\'' +
                ", duration=" + duration +
                ", action=" + action +
                '}';
    }

    /**
     * Tap target of a splash. actionType decides which of the other fields hold data; the rest
     * stay null, false or 0.
     */
    public static class SplashAction {
        public static final int ACTION_TYPE_URL = 1;
        public static final int ACTION_TYPE_THREAD = 2;
        public static final int ACTION_TYPE_PLUGIN = 3;
        public static final int ACTION_TYPE_PLUGIN_PROCESS = 4;
        public static final int ACTION_TYPE_FORUM = 5;
        public static final int ACTION_TYPE_ACTIONVIEW = 6;
        public static final int ACTION_TYPE_INTENT = 7;
        public static final int ACTION_TYPE_GALLERY_ACTIVITY = 8;
        public static final int ACTION_TYPE_GALLERY_DETAIL = 9;
        public static final int ACTION_TYPE_GALLERY_AUTHOR = 10;
        public static final int ACTION_TYPE_SLAVE = 11;

        /**
         * Gson maps the "action_type" key into this field, and parse reads the same key by hand.
         */
        @SerializedName("action_type")
        public int actionType;
        public String url;
        public String tid;
        @SerializedName("board_name")
        public String boardName;
        @SerializedName("author_id")
        public String authorId;
        @SerializedName("plugin_id")
        public String pluginId;
        @SerializedName("plugin_url")
        public String pluginUrl;
        @SerializedName("plugin_header")
        public boolean pluginHeader;
        /**
         * Filled only through Gson, since parse never sets it; toString also leaves it out.
         */
        @SerializedName("plugin_extra")
        public Map extraMap;
        /**
         * Gson reads plugin_extra into extraMap instead, so only parse fills this field.
         */
        public Bundle pluginExtra; // 插件参数

        public String fid;
        public String fname;
        public String navimg;
        public String packagename;
        public String intent;
        public String uri;

        // 图库活动, start
        public String aid; // activity id
        public String cover;
        // end

        // 图库详情, start
        public String w; // width
        public String h; // height
        public String pid; // picture id
        // end

        @Override
        public String toString() {
            return "SplashAction{" +
                    "actionType=" + actionType +
                    ", url='" + url + '\'' +
                    ", tid='" + tid + '\'' +
                    ", boardName='" + boardName + '\'' +
                    ", authorId='" + authorId + '\'' +
                    ", pluginId='" + pluginId + '\'' +
                    ", pluginUrl='" + pluginUrl + '\'' +
                    ", pluginHeader=" + pluginHeader +
                    ", pluginExtra=" + pluginExtra +
                    ", fid='" + fid + '\'' +
                    ", fname='" + fname + '\'' +
                    ", navimg='" + navimg + '\'' +
                    ", uri='" + uri + '\'' +
                    ", packagename='" + packagename + '\'' +
                    ", intent='" + intent + '\'' +
                    ", aid='" + aid + '\'' +
                    ", cover='" + cover + '\'' +
                    ", w='" + w + '\'' +
                    ", h='" + h + '\'' +
                    ", pid='" + pid + '\'' +
                    '}';
        }
    }

}
