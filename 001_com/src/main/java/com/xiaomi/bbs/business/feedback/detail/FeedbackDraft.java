/*
 * Holds one feedback submission (fid, typeid, subject, options JSON, attachment Uris and an
 * optional bug-report Uri) and turns it into a Gson JSON string and back, so the activity can pass
 * it to SyncService as an intent extra.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xiaomi.bbs.qanda.util.GsonUtil;
import com.xiaomi.bbs.base.asynctask.NoProguard;

public class FeedbackDraft implements NoProguard {
    public static final String DEFAULT_FID = "-1";
    private String fid;
    private String subject;
    private String options;
    private Uri[] attachUris;
    private String typeId;

    /**
     * This constructor leaves typeId null, and that null is carried into the JSON.
     */
    public FeedbackDraft(String fid, String subject, String options, Uri[] uris) {
        this.fid = fid;
        this.subject = subject;
        this.options = options;
        this.attachUris = uris;
    }

    /**
     * Throws JsonSyntaxException when the text is not valid JSON for this class.
     */
    public static FeedbackDraft fromJson(String json) throws JsonSyntaxException {
        Gson gson = GsonUtil.newGson();
        return gson.fromJson(json, FeedbackDraft.class);
    }

    public FeedbackDraft(String fid, String typeid, String subject, String options, Uri[] attachUris) {
        this.fid = fid;
        this.typeId = typeid;
        this.subject = subject;
        this.options = options;
        this.attachUris = attachUris;
    }

    public String getFid() {
        return fid;
    }

    public String getSubject() {
        return subject;
    }

    public String getOptions() {
        return options;
    }

    public Uri[] getAttachUris() {
        return attachUris;
    }

    /**
     * Not set by either constructor; it stays null until setBugreport is called.
     */
    private Uri bugreport;

    public Uri getBugreport() {
        return bugreport;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setBugreport(Uri bugreport) {
        this.bugreport = bugreport;
    }

    /**
     * Returns an empty string when GsonUtil.newGson returns null, so callers get "" rather than
     * null.
     */
    public String toJson() {
        String json = "";
        Gson gson = GsonUtil.newGson();
        if (gson != null) {
            json = gson.toJson(this);
        }

        return json;
    }

}
