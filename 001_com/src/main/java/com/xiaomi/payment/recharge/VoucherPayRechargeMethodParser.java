/*
 * Reads a voucher channel entry. The base fields come first, then the length bounds from the
 * nested data object.
 */
package com.xiaomi.payment.recharge;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherPayRechargeMethodParser extends BaseRechargeMethodParser {

    @Override
    public RechargeMethod newRechargeMethod() {
        return new VoucherPayRechargeMethod();
    }

    @Override
    public RechargeMethod parse(String channel, JSONObject json) throws JSONException {
        VoucherPayRechargeMethod voucherPayRechargeMethod = (VoucherPayRechargeMethod) super.parse(channel, json);
        JSONObject data = json.getJSONObject("data");
        // Both bounds are required: a missing key throws JSONException instead of defaulting.
        voucherPayRechargeMethod.mMinLen = data.getLong("minLen");
        voucherPayRechargeMethod.mMaxLen = data.getLong("maxLen");
        return voucherPayRechargeMethod;
    }

}
