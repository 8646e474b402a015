/*
 * Builds and parses recharge requests for an external pay tool, where a subclass supplies only the
 * endpoint through getConnectUrl. getConnection copies processId and chargeFee from the caller's
 * parameters onto an account connection for that endpoint. parseResultInSuccess then stores the
 * charge order id and url in the result.
 */
package com.xiaomi.payment.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaytoolTask<TaskResult extends PaytoolTask.Result> extends BasePaymentTask<Void, TaskResult> {
    public PaytoolTask(Context context, Session session, Class<TaskResult> resultClazz) {
        super(context, session, resultClazz);
    }

    /**
     * Called from getConnection each time a connection is built, so every subclass decides the
     * endpoint while reusing the same parameters and parsing.
     */
    protected abstract String getConnectUrl();

    public static class Result extends BasePaymentTask.Result {
        public String mChargeOrderId;
        public String mUrl;
    }

    @Override
    protected Connection getConnection(SortedParameter params) {
        String processId = params.getString("processId");
        long denominationMoney = params.getLong("chargeFee");

        Connection conn = ConnectionFactory.createAccountConnection(getConnectUrl(), mSession);
        Connection.Parameter param = conn.getParameter();
        param.add("processId", processId);
        param.add("chargeFee", denominationMoney);
        return conn;
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, PaytoolTask.Result result) throws PaymentException {
        // Both keys are required: getString throws JSONException when a key is absent, which is
        // rethrown as ResultException. A present but empty value also fails the check below, so
        // the result is filled only when both are non-empty.
        String chargeOrderId = null, url = null;
        try {
            chargeOrderId = json.getString("chargeOrderId");
            url = json.getString("url");
        } catch (JSONException e) {
            throw new ResultException(e);
        }
        if (!TextUtils.isEmpty(chargeOrderId)
                && !TextUtils.isEmpty(url)) {
            result.mChargeOrderId = chargeOrderId;
            result.mUrl = url;
        } else {
            throw new ResultException("result has error");
        }
    }
}
