package com.xiaomi.payment.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks how a recharge of the process stands: its status ("TRADE_SUCCESS", "WAIT_BUYER_PAY",
 * "TRADE_CLOSED" or "TRADE_FAIL"), the amount recharged, the balance now, and an optional hint
 * with its link.
 */
public abstract class BaseQueryTask<TaskResult extends BaseQueryTask.Result>
        extends BasePaymentTask<Void, TaskResult> {

    public static class Result extends BasePaymentTask.Result {
        public String mChargeStatus;
        public long mRechargeFee;
        public long mBalance;
        public String mHint;
        public String mHintUrl;
        /** The recharge is paid. */
        public boolean mSuccess;
    }

    public BaseQueryTask(Context context, Session session, Class<TaskResult> resultClass) {
        super(context, session, resultClass);
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, TaskResult result) throws PaymentException {
        try {
            // "chargeStatus" is the only required key. Without it the whole answer fails as a
            // ResultException.
            result.mChargeStatus = json.getString("chargeStatus");
        } catch (JSONException e) {
            throw new ResultException(e);
        }
        // Absent amounts read as 0, and an absent hint or link stays null.
        result.mRechargeFee = json.optLong("rechargeFee");
        result.mBalance = json.optLong("balance");
        result.mHint = json.optString("hint", null);
        result.mHintUrl = json.optString("hintUrl", null);
        // The match is exact and case-sensitive. Every status other than "TRADE_SUCCESS", such as
        // "WAIT_BUYER_PAY", leaves this false.
        result.mSuccess = TextUtils.equals(result.mChargeStatus, "TRADE_SUCCESS");
    }
}
