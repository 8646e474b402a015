/*
 * Builds one hot-forum record from an org.json object, copying each key as a string except
 * threads_total. Most public field names match their JSON keys, so Gson could fill them too;
 * forumId needs @SerializedName because its key differs.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class HotForumInfo {
    private static final String TAG = HotForumInfo.class.getSimpleName();

    @SerializedName("forum_id")
    public String forumId;
    public String name;
    public String type;
    public String icon;
    public String icon_app;
    public String navimg;
    public String fup;
    public String displayorder;
    public long threads_total;

    public HotForumInfo(JSONObject json) {
        // A null json leaves every field at its default, so the strings stay null and
        // threads_total stays 0.
        if (json != null) {
            forumId = json.optString("forum_id");
            name = json.optString("name");
            type = json.optString("type");
            icon = json.optString("icon");
            navimg = json.optString("navimg");
            displayorder = json.optString("displayorder");
            fup = json.optString("fup");
            // A missing threads_total yields -1 rather than 0, so -1 marks an unknown count; for
            // example, {"name":"x"} gives threads_total -1.
            threads_total = json.optLong("threads_total", -1);
        }
    }

    @Override
    public String toString() {
        return "HotForumInfo{" +
                "displayorder='" + displayorder + '\'' +
                ", forumId='" + forumId + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", icon='" + icon + '\'' +
                ", icon_app='" + icon_app + '\'' +
                ", navimg='" + navimg + '\'' +
                ", fup='" + fup + '\'' +
                ", threads_total=" + threads_total +
                '}';
    }
}
