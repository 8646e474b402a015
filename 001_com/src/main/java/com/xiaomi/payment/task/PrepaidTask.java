/*
 * Submits a prepaid card payment for an ongoing recharge process and reads back the charge order
 * id. getConnection takes the process id, channel, carrier, card number, card password and charge
 * fee from the caller's parameters. It posts them to the prepaid card endpoint on an account
 * connection tied to the session, and parseResultInSuccess then requires a non-empty
 * chargeOrderId.
 */
package com.xiaomi.payment.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值过程中的预付卡支付通道
 */
public class PrepaidTask extends BasePaymentTask<Void, PrepaidTask.Result> {
    public static class Result extends BasePaymentTask.Result {
        public String mChargeOrderId;

        public String mErrorDesc;
    }

    public PrepaidTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected Connection getConnection(SortedParameter params) {
        String processId = params.getString("processId");
        String channel = params.getString("channel");
        String carrier = params.getString("carrier");
        String cardNum = params.getString("cardnum1");
        String password = params.getString("cardnum2");
        // chargeFee is read as a long and added as a number, while every other field is forwarded
        // as the string taken from the parameters.
        long denominationMoney = params.getLong("chargeFee");

        Connection conn = ConnectionFactory.createAccountConnection(PaymentUtils.URL_PREPAIDCARD, mSession);
        Connection.Parameter param = conn.getParameter();
        param.add("processId", processId);
        param.add("channel", channel);
        param.add("carrier", carrier);
        // cardnum1 - 卡号， cardnum2 - 密码
        param.add("cardnum1", cardNum);
        param.add("cardnum2", password);
        param.add("chargeFee", denominationMoney);
        return conn;
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, Result result) throws PaymentException {
        // A missing chargeOrderId raises JSONException, rethrown as ResultException, and an empty
        // one is rejected below with the same exception type. Callers therefore see one failure
        // kind either way, and mChargeOrderId is set only to a non-empty value.
        String chargeOrderId = null;
        try {
            chargeOrderId = json.getString("chargeOrderId");
        } catch (JSONException e) {
            throw new ResultException(e);
        }
        if (!TextUtils.isEmpty(chargeOrderId)) {
            result.mChargeOrderId = chargeOrderId;
        } else {
            throw new ResultException("result has error");
        }
    }

}
