/*
 * Turns an ALIPAY method entry into an AlipayRechargeMethod. It reads the money limits, optional
 * warning value and preset amounts from the entry's data object, then copies them into the mibi
 * fields, so money and mibi numbers match for this channel.
 */
package com.xiaomi.payment.recharge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayRechargeMethodParser extends BaseRechargeMethodParser {
    @Override
    public RechargeMethod parse(String channel, JSONObject jsonMethod) throws JSONException {
        // The cast expects the base parse to return the AlipayRechargeMethod that
        // newRechargeMethod below creates.
        AlipayRechargeMethod alipayMethod = (AlipayRechargeMethod) super.parse(channel, jsonMethod);
        JSONObject jsonData = jsonMethod.getJSONObject("data");
        alipayMethod.mMinMoneyValue = jsonData.getLong("minValue");
        alipayMethod.mMaxMoneyValue = jsonData.getLong("maxValue");
        // optLong gives 0 when warnValue is absent, while a missing minValue, maxValue or values
        // array throws JSONException.
        alipayMethod.mWarnValue = jsonData.optLong("warnValue");
        JSONArray jsonValues = jsonData.getJSONArray("values");
        for (int j = 0; j < jsonValues.length(); j++) {
            alipayMethod.mMoneyValues.add(jsonValues.getLong(j));
        }
        alipayMethod.mMinMibiValue = alipayMethod.mMinMoneyValue;
        alipayMethod.mMaxMibiValue = alipayMethod.mMaxMoneyValue;
        alipayMethod.mWarnMibiValue = alipayMethod.mWarnValue;
        // The mibi list becomes the same list object as the money list, so a change to one shows
        // in the other.
        alipayMethod.mMibiValues = alipayMethod.mMoneyValues;
        return alipayMethod;
    }
    
    @Override
    public RechargeMethod newRechargeMethod() {
        return new AlipayRechargeMethod();
    }
}
