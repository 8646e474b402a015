package com.xiaomi.bbs.business.feedback.detail;

import com.xiaomi.bbs.base.asynctask.NoProguard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forum a thread stands in, kept as JSON with its "fid" and "name".
 */
public class Forum implements NoProguard {
    private static final String FID = "fid";
    private static final String NAME = "name";
    private String fid;
    private String name;

    public Forum(String fid, String name) {
        this.fid = fid;
        this.name = name;
    }

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for null input; malformed JSON throws.
     */
    public static Forum parseForum(String json) throws JSONException {
        if (json == null) {
            return null;
        }
        JSONObject obj = new JSONObject(json);
        // A missing key gives null, not an empty string.
        return new Forum(obj.optString(FID, null), obj.optString(NAME, null));
    }

    public static String packForum(Forum forum) throws JSONException {
        // put with a null value leaves the key out, and parseForum reads a missing key back as
        // null.
        return forum == null ? null : new JSONObject().put(FID, forum.fid).put(NAME, forum.name).toString();
    }
}
