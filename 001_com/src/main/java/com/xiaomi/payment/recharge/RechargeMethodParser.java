/*
 * Contract for turning one channel's JSON entry into a RechargeMethod object.
 */
package com.xiaomi.payment.recharge;

import org.json.JSONException;
import org.json.JSONObject;

public interface RechargeMethodParser {
    RechargeMethod parse(String channel, JSONObject data) throws JSONException;
}
