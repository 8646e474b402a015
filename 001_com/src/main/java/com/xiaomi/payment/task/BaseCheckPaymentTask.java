/*
 * Base for tasks whose server response describes an order together with the user's balance and
 * gift card amounts. Each subclass supplies its own connection, and this class parses the JSON
 * into Result. On success every field is read into locals and checked before any is copied, so a
 * JSONException or failed check leaves the result untouched. On error the task keeps only the
 * nested "result" object, stored as a string.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCheckPaymentTask<TaskResult extends BaseCheckPaymentTask.Result> extends BasePaymentTask<Void, TaskResult> {

    public BaseCheckPaymentTask(Context context, Session session, Class<TaskResult> clazz) {
        super(context, session, clazz);
    }

    /**
     * Left abstract so each concrete task builds its own request; this class only parses the
     * reply.
     */
    @Override
    protected abstract Connection getConnection(SortedParameter parameter);

    @Override
    protected void parseResultInError(JSONObject data, TaskResult result) throws PaymentException {
        // optJSONObject returns null when "result" is missing or is not an object, and mResult
        // then stays null.
        JSONObject payResultJson = data.optJSONObject("result");
        if (payResultJson != null) {
            // A string, unlike a JSONObject, keeps the Serializable Result serializable.
            result.mResult = payResultJson.toString();
        }
    }

    @Override
    protected void parseResultInSuccess(JSONObject data, TaskResult result) throws PaymentException {
        // Locals hold the values so nothing in result changes unless every read and the string
        // check pass.
        long balance, giftcardValue, partnerGiftcardValue;
        boolean useGiftcard, usePartnerGiftcard;
        String partnerGiftcardName;
        String title;
        long price;
        String marketType;
        String tradeId;
        try {
            balance = data.getLong("balance");
            giftcardValue = data.getLong("giftcardValue");
            partnerGiftcardValue = data.getLong("partnerGiftcardValue");
            // Only these two flags have defaults, and both default to true. Every other key is
            // required, and a missing one throws JSONException.
            useGiftcard = data.optBoolean("useGiftcard", true);
            usePartnerGiftcard = data.optBoolean("usePartnerGiftcard", true);
            partnerGiftcardName = data.getString("partnerGiftcardName");
            title = data.getString("title");
            price = data.getLong("price");
            marketType = data.getString("marketType");
            tradeId = data.getString("tradeId");
        } catch (JSONException e) {
            throw new ResultException(e);
        }
        // Only title, marketType and tradeId are checked here; partnerGiftcardName is not passed
        // to this check.
        if (!PaymentUtils.checkStrings(title, marketType, tradeId)) {
            throw new ResultException("result has error");
        }
        result.mBalance = balance;
        result.mGiftcardValue = giftcardValue;
        result.mPartnerGiftcardValue = partnerGiftcardValue;
        result.mUseGiftcard = useGiftcard;
        result.mUsePartnerGiftcard = usePartnerGiftcard;
        result.mPartnerGiftcardName = partnerGiftcardName;
        result.mOrderTitle = title;
        result.mOrderPrice = price;
        result.mServerMarketType = marketType;
        result.mTradeId = tradeId;
    }

    /**
     * On success every field except mResult is filled, and on error only mResult may be set.
     */
    public static class Result extends BasePaymentTask.Result implements Serializable {
        public String mOrderTitle;
        public long mOrderPrice;
        public String mServerMarketType;
        public String mTradeId;
        public long mBalance;
        public long mGiftcardValue;
        public long mPartnerGiftcardValue;
        public boolean mUseGiftcard;
        public boolean mUsePartnerGiftcard;
        public String mPartnerGiftcardName;
        public String mResult;
    }

}
