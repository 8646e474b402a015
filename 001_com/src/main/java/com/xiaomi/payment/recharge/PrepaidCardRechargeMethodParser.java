/*
 * Parses a prepaid-card entry whose data object maps each carrier key to that carrier's settings.
 * Each key becomes one CarrierInfo with its title, order, default flag, preset amounts and allowed
 * card and password length pairs. The carriers are then sorted and stored on the method. GYCARDPAY
 * and HEECARDPAY both use this parser.
 */
package com.xiaomi.payment.recharge;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrepaidCardRechargeMethodParser extends BaseRechargeMethodParser {

    @Override
    public RechargeMethod parse(String channel, JSONObject jsonMethod) throws JSONException {
        PrepaidCardRechargeMethod gyCardMethod = (PrepaidCardRechargeMethod) super.parse(
                channel, jsonMethod);
        JSONObject jsonData = jsonMethod.getJSONObject("data");
        // names() lists keys in no fixed order, which is why the collected carriers are sorted at
        // the end.
        JSONArray carrierNames = jsonData.names();
        for (int j = 0; j < carrierNames.length(); j++) {
            String carrierName = carrierNames.getString(j);
            PrepaidCardRechargeMethod.CarrierInfo carrierInfo = new PrepaidCardRechargeMethod.CarrierInfo();
            JSONObject jsonCarrier = jsonData.getJSONObject(carrierNames.getString(j));
            carrierInfo.mName = carrierName;
            carrierInfo.mTitle = jsonCarrier.getString("title");
            carrierInfo.mOrder = jsonCarrier.getInt("order");
            // A carrier without a choose flag is treated as not the default.
            carrierInfo.mIsDefault = jsonCarrier.optBoolean("choose", false);
            JSONArray jsonValues = jsonCarrier.getJSONArray("values");
            for (int k = 0; k < jsonValues.length(); k++) {
                carrierInfo.mMoneyValues.add(jsonValues.getLong(k));
            }
            // Each length entry is one allowed pair; for example {"cardLen":17,"pwdLen":18}
            // becomes a CardPwdLen of 17 and 18.
            JSONArray jsonCardPwdLens = jsonCarrier.getJSONArray("length");
            for (int m = 0; m < jsonCardPwdLens.length(); m++) {
                JSONObject jsonCardPwdLen = jsonCardPwdLens.getJSONObject(m);
                PrepaidCardRechargeMethod.CardPwdLen cardPwdLen = new PrepaidCardRechargeMethod.CardPwdLen();
                cardPwdLen.mCardLen = jsonCardPwdLen.getInt("cardLen");
                cardPwdLen.mPwdLen = jsonCardPwdLen.getInt("pwdLen");
                carrierInfo.mCardPwdLens.add(cardPwdLen);
            }
            gyCardMethod.mCarrierInfos.add(carrierInfo);
        }
        // The order comes from CarrierInfo's own comparison, not from the JSON key order.
        Collections.sort(gyCardMethod.mCarrierInfos);
        return gyCardMethod;
    }
    
    @Override
    public RechargeMethod newRechargeMethod() {
        return new PrepaidCardRechargeMethod();
    }
}
