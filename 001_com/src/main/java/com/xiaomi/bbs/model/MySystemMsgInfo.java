/*
 * The constructor sets the public fields once. create_time stays an unparsed string, a missing key
 * gives an empty string, and a null object leaves all four null.
 */
package com.xiaomi.bbs.model;

import org.json.JSONObject;

/**
 * One system message ("messagelist"), read with the keys of SystemMsgInfo.SystemMessage.
 */
public class MySystemMsgInfo {
    public String id;
    public String title;
    public String message;
    public String createTime;

    public MySystemMsgInfo(JSONObject json) {
        if (json != null) {
            id = json.optString("id");
            title = json.optString("title");
            message = json.optString("message");
            createTime = json.optString("create_time");
        }
    }
}
