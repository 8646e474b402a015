package com.xiaomi.bbs.widget;

import org.json.JSONObject;

/**
 * One rating of a thread: who rated it, when (seconds), the score and the comment. Read from a
 * "rate_list" entry, by hand or by Gson under the same keys.
 */
public class BbsRateItemInfo {
    /**
     * Field names match the JSON keys so Gson can fill them; renaming one breaks that path.
     */
    private String author;
    private String authorid;
    private int uviptype;
    private int uviplevel;
    private long dateline;
    private String message;
    private int score;

    /**
     * A null object leaves every field at its default: null strings, zero numbers.
     */
    public BbsRateItemInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        // optString gives "" for a missing key, so an object without it has "" here, not null.
        author = json.optString("author");
        authorid = json.optString("authorid");
        uviptype = json.optInt("uviptype");
        uviplevel = json.optInt("uviplevel");
        dateline = json.optLong("dateline");
        message = json.optString("message");
        score = json.optInt("score");
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorid() {
        return authorid;
    }

    public int getUviptype() {
        return uviptype;
    }

    public int getUviplevel() {
        return uviplevel;
    }

    public long getDateline() {
        return dateline;
    }

    public String getMessage() {
        return message;
    }

    public int getScore() {
        return score;
    }
}
