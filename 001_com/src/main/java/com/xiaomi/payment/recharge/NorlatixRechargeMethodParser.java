/*
 * Turns a UMQUICKBANKPAY entry into a NorlatixRechargeMethod. It reads min, max and preset amounts
 * from the data object and mirrors them into the mibi fields. Unlike the Alipay and PayPal parsers
 * it reads no warnValue, so mWarnValue and mWarnMibiValue keep their default of 0.
 */
package com.xiaomi.payment.recharge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NorlatixRechargeMethodParser extends BaseRechargeMethodParser {
    @Override
    public RechargeMethod parse(String channel, JSONObject jsonMethod) throws JSONException {
        NorlatixRechargeMethod norlatixMethod = (NorlatixRechargeMethod) super.parse(channel, jsonMethod);
        JSONObject jsonData = jsonMethod.getJSONObject("data");
        norlatixMethod.mMinMoneyValue = jsonData.getLong("minValue");
        norlatixMethod.mMaxMoneyValue = jsonData.getLong("maxValue");
        JSONArray jsonValues = jsonData.getJSONArray("values");
        for (int j = 0; j < jsonValues.length(); j++) {
            norlatixMethod.mMoneyValues.add(jsonValues.getLong(j));
        }
        norlatixMethod.mMinMibiValue = norlatixMethod.mMinMoneyValue;
        norlatixMethod.mMaxMibiValue = norlatixMethod.mMaxMoneyValue;
        // Money and mibi presets share one list object rather than holding copies.
        norlatixMethod.mMibiValues = norlatixMethod.mMoneyValues;
        return norlatixMethod;
    }
    
    @Override
    public RechargeMethod newRechargeMethod() {
        return new NorlatixRechargeMethod();
    }
}
