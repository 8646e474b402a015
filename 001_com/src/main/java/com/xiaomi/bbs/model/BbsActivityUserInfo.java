package com.xiaomi.bbs.model;

import org.json.JSONObject;

/**
 * A user who joined a thread's activity ("list" of the activity's user detail). optString keeps
 * both fields non-null for a parsed object.
 */
public class BbsActivityUserInfo {
    private String username;
    private String avatar;

    public BbsActivityUserInfo(JSONObject json) {
        // A null object leaves both fields null, not "", so the non-null rule holds only for a
        // parsed object.
        if (json != null) {
            username = json.optString("username");
            avatar = json.optString("avatar");
        }
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}
