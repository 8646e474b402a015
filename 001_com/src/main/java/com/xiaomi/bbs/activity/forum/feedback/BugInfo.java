/*
 * Holds one bug report entry as read by Gson, mapping the snake_case JSON keys to fields and
 * exposing six of the text fields through getters; there are no setters, so values arrive only
 * through deserialization.
 */
package com.xiaomi.bbs.activity.forum.feedback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BugInfo {


    /**
     * Every field carries Expose, so a Gson instance that excludes unannotated fields still reads
     * all ten; the two time fields are boxed Long, so they stay null when their key is absent.
     */
    @Expose
    @SerializedName("bug_description")
    private String bugDescription;
    @Expose
    @SerializedName("dateline")
    private Long dateline;
    @Expose
    @SerializedName("expiration")
    private Long expiration;
    @Expose
    @SerializedName("tid")
    private String tid;
    @Expose
    @SerializedName("fid")
    private String fid;
    @Expose
    @SerializedName("phone_models")
    private String phoneModels;
    @Expose
    @SerializedName("miui_version")
    private String miuiVersion;
    @Expose
    @SerializedName("version_number")
    private String versionNumber;
    @Expose
    @SerializedName("bug_probability")
    private String bugProbability;
    @Expose
    @SerializedName("bug_retest")
    private String bugRetest;


    public String getPhoneModels() {
        return phoneModels;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public String getMiuiVersion() {
        return miuiVersion;
    }

    public String getBugDescription() {
        return bugDescription;
    }

    public String getBugProbability() {
        return bugProbability;
    }

    public String getBugRetest() {
        return bugRetest;
    }
}
