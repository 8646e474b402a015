/*
 * Extends the message-pay flow by reading eight merchant order fields from the order-info JSON
 * that the base class fetched. super.parseResultInSuccess must run first, because it sets the
 * charge order id and mOrderInfoJson that this method reads. A missing key, or a set of values
 * that fails PaymentUtils.checkStrings, becomes a ResultException.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileMSGPayTask extends MessagePayTask<MobileMSGPayTask.Result> {
    public static class Result extends MessagePayTask.Result {
        public String mMerchantId;
        public String mOrderId;
        public String mGoodsId;
        public String mMerDate;
        public String mAmount;
        public String mMerPriv;
        public String mExpand;
        public String mGoodsInfo;
    }

    public MobileMSGPayTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    String url = null;
    String chargeOrderId = null;

    @Override
    protected void parseResultInSuccess(JSONObject json, Result result) throws PaymentException {
        super.parseResultInSuccess(json, result);

        try {
            result.mMerchantId = result.mOrderInfoJson.getString("merId");
            result.mOrderId = result.mOrderInfoJson.getString("orderId");
            result.mGoodsId = result.mOrderInfoJson.getString("goodsId");
            result.mMerDate = result.mOrderInfoJson.getString("merDate");
            result.mAmount = result.mOrderInfoJson.getString("amount");
            result.mMerPriv = result.mOrderInfoJson.getString("merPriv");
            result.mExpand = result.mOrderInfoJson.getString("expand");
            result.mGoodsInfo = result.mOrderInfoJson.getString("goodsInf");
        } catch (JSONException e) {
            throw new ResultException(e);
        }

        // The check covers all eight strings; the success branch is empty, so only a failed check
        // has any effect.
        if (PaymentUtils.checkStrings(result.mMerchantId, result.mGoodsId, result.mOrderId,
                result.mMerDate, result.mAmount, result.mMerPriv, result.mExpand, result.mGoodsInfo)) {
        } else {
            throw new ResultException("result has error");
        }
    }
}
