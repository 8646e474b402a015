package com.xiaomi.bbs.model;

import org.json.JSONObject;

/**
 * One dialogue of the private message list ("dialoglist"), read with the keys of
 * PrivateMsgInfo.DialogMsgInfo. It is read unless "is_new" is nonzero.
 */
public class MyPrivateMsgInfo {
    private int isNew;

    public MyPrivateMsgInfo(JSONObject json) {
        if (json != null) {
            isNew = json.optInt("is_new");
        }
    }

    /**
     * True when is_new is 0 or absent, and for a null object.
     */
    public boolean isReaded() {
        return isNew == 0;
    }
}
