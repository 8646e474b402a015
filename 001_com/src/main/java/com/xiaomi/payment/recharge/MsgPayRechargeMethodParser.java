/*
 * Base parser for the message-pay channels; subclasses supply only newRechargeMethod, and parse
 * fills the object it returns. It reads the headline mibi and money values, then turns each entry
 * of the values array into a denomination record.
 */
package com.xiaomi.payment.recharge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MsgPayRechargeMethodParser extends BaseRechargeMethodParser {
    @Override
    public RechargeMethod parse(String channel, JSONObject jsonMethod) throws JSONException {
        MsgPayRechargeMethod method = (MsgPayRechargeMethod) super.parse(channel, jsonMethod);
        JSONObject jsonData = jsonMethod.getJSONObject("data");
        // getInt, getLong and getString throw JSONException on a missing key, so one bad
        // denomination fails the whole entry.
        method.mMibi = jsonData.getInt("mibi");
        method.mMoney = jsonData.getInt("money");
        JSONArray jsonValues = jsonData.getJSONArray("values");
        for (int j = 0; j < jsonValues.length(); j++) {
            JSONObject jsonObject = jsonValues.getJSONObject(j);
            MsgPayRechargeMethod.MessagePayDominationInfo dominationInfo = new MsgPayRechargeMethod.MessagePayDominationInfo();
            dominationInfo.mPayId = jsonObject.getString("payId");
            dominationInfo.mMibiAmount = jsonObject.getLong("mibiAmount");
            dominationInfo.mChargeFee = jsonObject.getLong("chargeFee");
            // Each denomination lands in three places: payId by mibi amount, the amount in array
            // order, and the full record. If two entries share mibiAmount 100, the map keeps the
            // later payId, while the list and mInfos hold both.
            method.mPayIdMap.put(dominationInfo.mMibiAmount, dominationInfo.mPayId);
            method.mDenominationMibiList.add(dominationInfo.mMibiAmount);
            method.mInfos.add(dominationInfo);
        }
        return method;
    }
}
