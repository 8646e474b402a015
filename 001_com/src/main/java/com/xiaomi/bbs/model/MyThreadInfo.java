package com.xiaomi.bbs.model;

import org.json.JSONObject;

/**
 * A thread of a user's thread list ("thread_data" rows). checked is the client's selection mark
 * in the moderator's list.
 */
public class MyThreadInfo {
    private String tid;
    private String subject;
    private String authorid;
    /**
     * Never read from JSON: every row starts unchecked.
     */
    private boolean checked;

    /**
     * A null object leaves the three strings null.
     */
    public MyThreadInfo(JSONObject json) {
        if (json != null) {
            tid = json.optString("tid");
            subject = json.optString("subject");
            authorid = json.optString("authorid");
        }
    }

    public String getTid() {
        return tid;
    }

    public String getSubject() {
        return subject;
    }

    public String getAuthorid() {
        return authorid;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
