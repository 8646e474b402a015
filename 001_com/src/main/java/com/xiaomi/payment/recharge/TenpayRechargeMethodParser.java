/*
 * Reads a Tenpay channel entry. The base fields come first, then a money range, a warning value
 * and preset amounts from the nested data object, copied unchanged into the Mibi fields.
 */
package com.xiaomi.payment.recharge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TenpayRechargeMethodParser extends BaseRechargeMethodParser {

    @Override
    public RechargeMethod newRechargeMethod() {
        return new TenpayRechargeMethod();
    }

    @Override
    public RechargeMethod parse(String channel, JSONObject json) throws JSONException {
        // The cast needs super.parse to return the object made by newRechargeMethod; any other
        // type throws ClassCastException.
        TenpayRechargeMethod tenpayRechargeMethod = (TenpayRechargeMethod) super.parse(channel, json);
        JSONObject data = json.getJSONObject("data");
        tenpayRechargeMethod.mMinMoneyValue = data.getLong("minValue");
        tenpayRechargeMethod.mMaxMoneyValue = data.getLong("maxValue");
        // A missing warnValue yields 0, but a missing minValue, maxValue or values throws
        // JSONException.
        tenpayRechargeMethod.mWarnValue = data.optLong("warnValue");
        JSONArray valuesJsonArray = data.getJSONArray("values");
        for (int j = 0; j < valuesJsonArray.length(); j++) {
            tenpayRechargeMethod.mMoneyValues.add(valuesJsonArray.getLong(j));
        }
        tenpayRechargeMethod.mMinMibiValue = tenpayRechargeMethod.mMinMoneyValue;
        tenpayRechargeMethod.mMaxMibiValue = tenpayRechargeMethod.mMaxMoneyValue;
        tenpayRechargeMethod.mWarnMibiValue = tenpayRechargeMethod.mWarnValue;
        // This shares the list object rather than copying it, so a change through either field
        // shows in both.
        tenpayRechargeMethod.mMibiValues = tenpayRechargeMethod.mMoneyValues;
        return tenpayRechargeMethod;
    }

}
