package com.xiaomi.bbs.model;

import org.json.JSONObject;

/**
 * A row of a user's list read as a thread: the thread the row belongs to.
 */
public class MyReplyInfo extends MyThreadInfo {

    /**
     * Reads the same keys as MyThreadInfo and has no fields of its own.
     */
    public MyReplyInfo(JSONObject json) {
        super(json);
    }
}
