/*
 * The constructor builds one feed card from an org.json object, reading every field once; there
 * are no setters, so the card does not change afterwards. Missing keys give the optX defaults: 0
 * for numbers and an empty string for text. The card's nested view and action parts are parsed by
 * DispatchViewEntity and DispatchActionEntity from the same object.
 */
package com.xiaomi.bbs.model;

import org.json.JSONObject;

/**
 * One card of the CMS feeds (home, digest list, survey threads and banner). view_type picks the
 * card; "extra" is read by DispatchViewEntity according to it. A null object leaves every field
 * at its default.
 */
public class CmsMainEntity {
    private int view_type;
    private String author;
    private String avatar;
    private String subject;
    private String summary;
    private String color;
    private String bg_color;
    private int uviptype;
    private int uviplevel;
    /**
     * Stored in seconds, as received; the getters return milliseconds.
     */
    private long dateline;
    private long lastpost;
    private String views;
    private String replies;
    private int digest;
    private int top;
    private int stamp_id;
    private DispatchViewEntity viewEntity;
    private DispatchActionEntity actionEntity;

    public CmsMainEntity(JSONObject json) {
        if (json == null) {
            return;
        }
        view_type = json.optInt("view_type");
        author = json.optString("author");
        avatar = json.optString("avatar");
        subject = json.optString("subject");
        summary = json.optString("summary");
        color = json.optString("color");
        bg_color = json.optString("bg_color");
        uviptype = json.optInt("uviptype");
        uviplevel = json.optInt("uviplevel");
        dateline = json.optLong("dateline");
        lastpost = json.optLong("lastpost");
        // views and replies stay strings as received, so a non-numeric value is kept exactly as
        // given.
        views = json.optString("views");
        replies = json.optString("replies");
        digest = json.optInt("digest");
        top = json.optInt("top");
        stamp_id = json.optInt("stamp_id");
        // view_type must already be set at this point, because the view entity is built from the
        // whole object together with that type.
        viewEntity = new DispatchViewEntity(json, view_type);
        // optJSONObject gives null when "action" is missing or is not an object, and that null is
        // what DispatchActionEntity receives.
        actionEntity = new DispatchActionEntity(json.optJSONObject("action"));
    }

    public int getView_type() {
        return view_type;
    }

    public String getAuthor() {
        return author;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSubject() {
        return subject;
    }

    public String getSummary() {
        return summary;
    }

    public String getColor() {
        return color;
    }

    public String getBg_color() {
        return bg_color;
    }

    public int getUviptype() {
        return uviptype;
    }

    public int getUviplevel() {
        return uviplevel;
    }

    public long getDateline() {
        // Converts seconds to milliseconds in long arithmetic: 1500000000 gives 1500000000000,
        // which would overflow an int. A missing dateline gives 0.
        return dateline * 1000;
    }

    /**
     * lastpost is stored in seconds like dateline and is converted the same way.
     */
    public long getLastpost() {
        return lastpost * 1000;
    }

    public String getViews() {
        return views;
    }

    public String getReplies() {
        return replies;
    }

    public int getDigest() {
        return digest;
    }

    public int getTop() {
        return top;
    }

    public int getStamp_id() {
        return stamp_id;
    }

    public DispatchViewEntity getViewEntity() {
        return viewEntity;
    }

    public DispatchActionEntity getActionEntity() {
        return actionEntity;
    }
}
