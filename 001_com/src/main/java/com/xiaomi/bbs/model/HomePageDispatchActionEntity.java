/*
 * Holds one Gson-mapped navigation action for the home page: a kind string, a destination path, a
 * login flag and an optional ExtraBean of identifiers. The ACTION_* constants are candidate values
 * for type, and the TO_* constants are candidate values for path. The entity never compares
 * against either set itself. Fields whose JSON keys are absent keep their Java defaults, so
 * needLogin reads false and extra reads null.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.SerializedName;

public class HomePageDispatchActionEntity {
    public static final String ACTION_FRAGMENT = "fragment";
    public static final String ACTION_ACTIVITY = "activity";
    public static final String ACTION_PLUGIN = "plugin";

    /**
     * Holds the same string as TO_FORUM_VIEW_ACTIVITY, and TO_QANDA repeats
     * TO_ASK_EVERY_BODY_ACTIVITY, so an equality check cannot tell either pair apart.
     */
    public static final String TO_THREAD_OR_ESSAY = "com.xiaomi.bbs.activity.ForumViewerActivity";
    public static final String TO_FORUM_VIEW_ACTIVITY = "com.xiaomi.bbs.activity.ForumViewerActivity";
    public static final String TO_FORUM = "com.xiaomi.bbs.activity.BbsNewsListActivity";
    public static final String TO_ASK_EVERY_BODY_ACTIVITY = "com.xiaomi.bbs.qanda.askeverybody.AskEverybodyActivity";
    public static final String TO_GALLERY = "com.xiaomi.bbs.fragment.GalleryFragment";
    public static final String TO_GALLERY_PHOTO_DETAIL_ACTIVITY = "com.xiaomi.bbs.activity.GalleryPhotoDetailActivity";
    /**
     * Unlike its neighbours, this is a path-style string rather than a fully qualified class name,
     * and TO_SETTING uses the package/.Class component form.
     */
    public static final String TO_WEBVIEW = "/forum/submodule/v/4/plugin/5";
    public static final String TO_QANDA = "com.xiaomi.bbs.qanda.askeverybody.AskEverybodyActivity";
    public static final String TO_SETTING = "com.xiaomi.bbs/.activity.SettingsActivity";
    public static final String TO_SHOP_SDK = "com.xiaomi.bbs.fragment.HomeTabShopFragment";

    @SerializedName("type")
    private String type;
    @SerializedName("path")
    private String path;
    @SerializedName("need_login")
    private boolean needLogin;
    /**
     * Null whenever the payload has no extra object, so readers must check it before calling its
     * getters.
     */
    @SerializedName("extra")
    private ExtraBean extra;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    public void setExtra(ExtraBean extra) {
        this.extra = extra;
    }

    public static class ExtraBean {
        @SerializedName("id")
        private String id;
        @SerializedName("url")
        private String url;
        /**
         * The forum_id key is read as a number, and a missing key leaves fid at 0; plugin_id fills
         * pluginId the same way.
         */
        @SerializedName("forum_id")
        private int fid;
        @SerializedName("plugin_id")
        private int pluginId;

        public int getPluginId() {
            return pluginId;
        }

        public void setPluginId(int pluginId) {
            this.pluginId = pluginId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getFid() {
            return fid;
        }

        public void setFid(int fid) {
            this.fid = fid;
        }
    }
}
