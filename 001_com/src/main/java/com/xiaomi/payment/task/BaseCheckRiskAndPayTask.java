package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.exception.PaymentException;

import org.json.JSONObject;

/**
 * A request of the pay step (the risk check and the payment itself). When the server asks for
 * more (an SMS code, a bound phone), its answer names the phone the code goes to and the page
 * that binds one; when the balance is short, it carries the account's balance and gift card
 * values.
 */
public abstract class BaseCheckRiskAndPayTask<TaskResult extends BaseCheckRiskAndPayTask.Result>
        extends BasePaymentTask<Void, TaskResult> {

    public BaseCheckRiskAndPayTask(Context context, Session session, Class<TaskResult> resultClass) {
        super(context, session, resultClass);
    }

    /**
     * This only reads the error answer. A missing key never throws here: the strings stay null and
     * the amounts read as 0.
     */
    @Override
    protected void parseResultInError(JSONObject json, TaskResult result) throws PaymentException {
        // Giving null as the fallback keeps an absent phone or page null rather than "".
        result.mPhoneNum = json.optString("phone", null);
        result.mBindPhoneUrl = json.optString("bindPhoneUrl", null);
        result.mBalance = json.optLong("balance");
        result.mGiftcardValue = json.optLong("giftcardValue");
        result.mPartnerGiftcardValue = json.optLong("partnerGiftcardValue");
    }

    public static class Result extends BasePaymentTask.Result {
        public String mPhoneNum;
        public String mBindPhoneUrl;
        public long mBalance;
        public long mGiftcardValue;
        public long mPartnerGiftcardValue;
    }
}
