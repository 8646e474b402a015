/*
 * Turns a PAYPAL method entry into a PaypalRechargeMethod. It reads the money limits, optional
 * warning value and preset amounts from the entry's data object, then copies them into the mibi
 * fields, so money and mibi numbers match for this channel.
 */
package com.xiaomi.payment.recharge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaypalRechargeMethodParser extends BaseRechargeMethodParser {
    @Override
    public RechargeMethod parse(String channel, JSONObject jsonMethod) throws JSONException {
        // The cast expects the base parse to return the PaypalRechargeMethod that
        // newRechargeMethod below creates.
        PaypalRechargeMethod paypalMethod = (PaypalRechargeMethod) super.parse(channel, jsonMethod);
        JSONObject jsonData = jsonMethod.getJSONObject("data");
        paypalMethod.mMinMoneyValue = jsonData.getLong("minValue");
        paypalMethod.mMaxMoneyValue = jsonData.getLong("maxValue");
        // optLong gives 0 when warnValue is absent, while a missing minValue, maxValue or values
        // array throws JSONException.
        paypalMethod.mWarnValue = jsonData.optLong("warnValue");
        JSONArray jsonValues = jsonData.getJSONArray("values");
        for (int j = 0; j < jsonValues.length(); j++) {
            paypalMethod.mMoneyValues.add(jsonValues.getLong(j));
        }
        paypalMethod.mMinMibiValue = paypalMethod.mMinMoneyValue;
        paypalMethod.mMaxMibiValue = paypalMethod.mMaxMoneyValue;
        paypalMethod.mWarnMibiValue = paypalMethod.mWarnValue;
        // The mibi list becomes the same list object as the money list, so a change to one shows
        // in the other.
        paypalMethod.mMibiValues = paypalMethod.mMoneyValues;
        return paypalMethod;
    }
    
    @Override
    public RechargeMethod newRechargeMethod() {
        return new PaypalRechargeMethod();
    }
}
