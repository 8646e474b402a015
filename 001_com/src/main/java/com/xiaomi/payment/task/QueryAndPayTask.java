package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;

import org.json.JSONObject;

/**
 * Asks how the recharge of a recharge-and-pay process stands; once it is paid the server pays the
 * process's order with it (and the gift cards chosen) and answers the payment's status (200 paid,
 * else the server's error code), the fee paid and the result to hand back to the merchant.
 */
public class QueryAndPayTask extends BaseQueryTask<QueryAndPayTask.Result> {
    public static class Result extends BaseQueryTask.Result {
        public int mPayStatus;
        public long mPayFee;
        public String mResult;
    }

    public QueryAndPayTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected Connection getConnection(SortedParameter params) {
        Connection conn = ConnectionFactory.createAccountConnection(PaymentUtils.URL_RECHARGE_RESULT, mSession);
        Connection.Parameter p = conn.getParameter();
        p.add("processId", params.getString("processId"));
        // andPay asks the server to pay the process's order once the recharge is paid. The two
        // gift card flags come from the caller's parameters.
        p.add("andPay", true);
        p.add("useGiftcard", params.getBoolean("useGiftcard"));
        p.add("usePartnerGiftcard", params.getBoolean("usePartnerGiftcard"));
        return conn;
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, QueryAndPayTask.Result result) throws PaymentException {
        // The base parse must run first, because it sets mSuccess, which decides whether the pay
        // fields are read.
        super.parseResultInSuccess(json, result);
        // While the recharge is unpaid, mPayStatus and mPayFee stay 0 and mResult stays null.
        // Check mSuccess before reading them.
        if (result.mSuccess) {
            result.mPayStatus = json.optInt("payStatus");
            result.mPayFee = json.optLong("payFee");
            result.mResult = json.optString("result", null);
        }
    }
}
