package com.xiaomi.bbs.model;

import org.json.JSONObject;

/**
 * One message of a private dialogue ("messagelist" of the dialogue reply). time is in seconds;
 * type is 1 for the other side's message and 2 for the signed-in user's own.
 */
public class ChatDetailInfo {
    private int type;
    private String avatar;
    private String msg;
    /**
     * Seconds: multiply by 1000 before building a Date or formatting with millisecond APIs.
     */
    private long time;

    public ChatDetailInfo(JSONObject json) {
        if (json != null) {
            // 0 when the key is absent or the object is null, which is neither side's value.
            type = json.optInt("type");
            avatar = json.optString("avatar");
            msg = json.optString("msg");
            time = json.optLong("time");
        }
    }

    public int getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }

    /**
     * Takes the same unit as the reply, seconds, so that getTime stays consistent.
     */
    public void setTime(long time) {
        this.time = time;
    }
}
