/*
 * Describes where a tapped item leads: an action type string plus the parameters that type needs,
 * read from a JSON object. The constructor copies four common keys and then uses the type to
 * decide which further keys to read. The fields of other types are left null or false. Several
 * fields are shared between types, so a reader must check action_type before trusting any of them.
 */
package com.xiaomi.bbs.model;

import org.json.JSONObject;

public class DispatchActionEntity {

    public static final String ACTION_THREAD = "thread";
    public static final String ACTION_ESSAY = "feeling";
    public static final String ACTION_WEBVIEW = "webview";
    public static final String ACTION_PLUGIN_PROCESS = "plugin:process";
    public static final String ACTION_PLUGIN = "plugin";
    public static final String ACTION_ACTIONVIEW = "actionview";
    public static final String ACTION_FORUM = "forum";
    public static final String ACTION_INTENT = "intent";
    public static final String ACTION_GALLERY_ACTIVITY = "gallery_activity";
    public static final String ACTION_GALLERY_DETAIL = "gallery_detail";
    public static final String ACTION_GALLERY_AUTHOR = "gallery_author";
    public static final String ACTION_SLAVE = "slave";
    public static final String ACTION_TAB = "tab";
    public static final String ACTION_FRAGMENT = "fragment";
    public static final String ACTION_ACTIVITY = "activity";
    public static final String ACTION_SHOP_SDK = "shop_sdk";

    /**
     * action_type selects which of the fields below are filled. An absent key gives an empty
     * string.
     */
    public String action_type;
    public boolean need_login;

    // thread
    public String tid;

    // webview
    public String url;

    // plugin process slave
    public String id;
    /**
     * uri is read for the plugin, plugin:process, slave and actionview types. extra is read for
     * the first three of those plus fragment, activity and shop_sdk, and header only for the two
     * plugin types.
     */
    public String uri;
    public boolean header;
    public JSONObject extra;

    // forum
    public String fid;
    public String name;
    public String navimg;

    // actionview
    public String packagename;

    // intent
    public String intent;

    // gallery_activity
    public String aid;
    public String cover;

    // gallery_detail
    public String w;
    /**
     * Like w, h is kept as the raw string from the JSON. gallery_detail also fills the shared url
     * field.
     */
    public String h;
    public String pid;

    // gallery_author
    public String authorId;

    // tab
    public String tabName;

    // fragment
    public String fragment;

    public String title;
    public String log_code;

    /**
     * Builds an empty action with every field null or false.
     */
    public DispatchActionEntity() {

    }
    /**
     * A null object leaves the entity empty. need_login is true when either "need_login" or
     * "Need_login" is true, and optBoolean also accepts the string "true" in any case. title and
     * log_code are read for every type.
     */
    public DispatchActionEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            action_type = jsonObject.optString("action_type");
            need_login = jsonObject.optBoolean("need_login") || jsonObject.optBoolean("Need_login");
            title = jsonObject.optString("title");
            log_code = jsonObject.optString("log_code");
            // action_type is never null here, because optString returns an empty string for a
            // missing key, so the switch cannot throw. An empty or unlisted type, such as feeling,
            // matches no case and keeps only the common fields.
            switch (action_type) {
                case ACTION_THREAD:
                    tid = jsonObject.optString("tid");
                    break;
                case ACTION_WEBVIEW:
                    url = jsonObject.optString("url");
                    break;
                // The plugin:process and plugin types read the same four keys.
                case ACTION_PLUGIN_PROCESS:
                case ACTION_PLUGIN:
                    id = jsonObject.optString("id");
                    uri = jsonObject.optString("uri");
                    header = jsonObject.optBoolean("header");
                    extra = jsonObject.optJSONObject("extra");
                    break;
                case ACTION_FORUM:
                    fid = jsonObject.optString("fid");
                    name = jsonObject.optString("name");
                    navimg = jsonObject.optString("navimg");
                    break;
                // actionview writes the same uri field that the plugin and slave types use.
                case ACTION_ACTIONVIEW:
                    uri = jsonObject.optString("uri");
                    packagename = jsonObject.optString("packagename");
                    break;
                case ACTION_INTENT:
                    intent = jsonObject.optString("intent");
                    break;
                case ACTION_GALLERY_ACTIVITY:
                    aid = jsonObject.optString("aid");
                    cover = jsonObject.optString("cover");
                    break;
                case ACTION_GALLERY_DETAIL:
                    url = jsonObject.optString("url");
                    w = jsonObject.optString("w");
                    h = jsonObject.optString("h");
                    pid = jsonObject.optString("pid");
                    break;
                case ACTION_GALLERY_AUTHOR:
                    authorId = jsonObject.optString("author_id");
                    break;
                // slave reads the plugin keys except header, which stays false.
                case ACTION_SLAVE:
                    id = jsonObject.optString("id");
                    uri = jsonObject.optString("uri");
                    extra = jsonObject.optJSONObject("extra");
                    break;
                case ACTION_TAB:
                    tabName = jsonObject.optString("tab_name");
                    break;
                case ACTION_FRAGMENT:
                    fragment = jsonObject.optString("fragment");
                    extra = jsonObject.optJSONObject("extra");
                    break;
                case ACTION_SHOP_SDK:
                    extra = jsonObject.optJSONObject("extra");
                    break;
                // activity reads the same keys as fragment.
                case ACTION_ACTIVITY:
                    fragment = jsonObject.optString("fragment");
                    extra = jsonObject.optJSONObject("extra");
                    break;
            }
        }
    }

    @Override
    public String toString() {
        return "DispatchActionEntity{" +
                "action_type='" + action_type + '\'' +
                ", need_login='" + need_login + '\'' +
                ", tid='" + tid + '\'' +
                ", url='" + url + '\'' +
                ", id='" + id + '\'' +
                ", uri='" + uri + '\'' +
                ", header=" + header +
                ", extra=" + extra +
                ", fid='" + fid + '\'' +
                ", name='" + name + '\'' +
                ", navimg='" + navimg + '\'' +
                ", packagename='" + packagename + '\'' +
                ", intent='" + intent + '\'' +
                ", aid='" + aid + '\'' +
                ", cover='" + cover + '\'' +
                ", w='" + w + '\'' +
                ", h='" + h + '\'' +
                ", pid='" + pid + '\'' +
                ", authorId='" + authorId + '\'' +
                ", log_code='" + log_code + '\'' +
                '}';
    }
}
