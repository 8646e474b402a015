package com.xiaomi.payment.recharge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the fields every channel's method has (title and the optional content hint with its link);
 * subclasses make the method object and read their own "data".
 */
public abstract class BaseRechargeMethodParser implements RechargeMethodParser {

    @Override
    public RechargeMethod parse(String channel, JSONObject jsonMethod) throws JSONException {
        RechargeMethod method = newRechargeMethod();
        method.mChannel = channel;
        // The name starts out as the channel.
        method.mName = channel;
        // title is required: a missing one throws JSONException.
        method.mTitle = jsonMethod.getString("title");
        // The optional hint fields are null when absent, not empty.
        method.mContentHint = jsonMethod.optString("contentHint", null);
        method.mContentHintUrl = jsonMethod.optString("contentHintLink", null);
        method.mContentHintTitle = jsonMethod.optString("contentHintLinkTitle", null);
        return method;
    }

    public abstract RechargeMethod newRechargeMethod();
}
