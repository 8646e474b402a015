/*
 * Model for the home page response: it extends BaseBean, so the code, error and success check
 * apply, and data holds a list of entries plus an offset string. Each BodyListItem pairs a type
 * string and a pos with a DataBodyItemBean carrying post fields, and that bean's config list holds
 * ConfigItem banners. A ConfigItem's ConfigAction with its optional ActionExtra is what the banner
 * adapter turns into a dispatch entity. All fields are public and mutable; the only logic is the
 * success check and isPluginType.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home;

import com.xiaomi.bbs.activity.main.BaseBean;

import java.util.ArrayList;

public class HomeBean extends BaseBean {
    public DataBody data;

    public static class ActionExtra {
        public int height;
        /**
         * Kept as strings; the banner adapter parses id and plugin_id into ints when dispatching.
         */
        public String id;
        public String plugin_id;
        public boolean showTitle;
        public String url;
        public int width;
    }

    public static class ConfigAction {
        public ActionExtra extra;
        public boolean need_login;
        public String path;
        public String type;

        /**
         * Only an exact "plugin" type matches; a null type gives false.
         */
        public boolean isPluginType() {
            return "plugin".equals(this.type);
        }
    }

    public static class ConfigItem {
        public ConfigAction action;
        public boolean display_order;
        public String img_url;
        public String title;
    }

    public static class ExtraData {
        public String address;
        public int amount;
        public int applynumber;
        public int credit_amount;
        public int credit_limit;
        public long end_time;
        public long expiration;
        public int number;
        public int reply_limit;
        public long start_time;
        public int status;
        public String supplies;
    }

    public static class DataBodyItemBean {
        public String author;
        public String author_group;
        public String authorid;
        public String avatar;
        public String bestanswer;
        public String card;
        public String color;
        /**
         * Holds ConfigItem entries, the element type the banner pager adapter pages over.
         */
        public ArrayList<ConfigItem> config;
        public String cover_path;
        public long dateline;
        public int digest;
        public ExtraData extra;
        public String fav_time;
        public String fid;
        public String forward_times;
        public boolean hasReaded;
        public int image_count;
        public ArrayList<String> images;
        public int is_forward;
        public boolean is_like;
        public int is_vip;
        public long lastpost;
        public String likes;
        public String rec_title;
        public String replies;
        public String reward;
        public String special;
        public String stamp;
        public int stamp_id;
        public int status;
        public String subject;
        public String summary;
        public String tid;
        public int top;
        public int uviplevel;
        public int uviptype;
        public int view_type;
        public String views;
    }

    public static class BodyListItem {
        public DataBodyItemBean data;
        public int pos;
        public String type;
    }

    public static class DataBody {
        public ArrayList<BodyListItem> list;
        public String offset;
    }
}
