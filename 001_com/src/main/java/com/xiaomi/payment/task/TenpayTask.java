/*
 * Tenpay variant of the pay-tool recharge task. It points the shared request at the Tenpay
 * endpoint and adds one required reply field, returnUrlPath, on top of the charge order id and url
 * the base class demands.
 */
package com.xiaomi.payment.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import org.json.JSONException;
import org.json.JSONObject;

public class TenpayTask extends PaytoolTask<TenpayTask.Result> {
    public static class Result extends PaytoolTask.Result {

        public String mReturnUrlPath;

    }

    public TenpayTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected String getConnectUrl() {
        //财付通充值
        return PaymentUtils.URL_TENPAY;
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, Result result) throws PaymentException {
        // The base parse throws first if chargeOrderId or url is missing or empty, so
        // returnUrlPath is only checked on a reply that already passed those checks.
        super.parseResultInSuccess(json, result);
        String returnUrlPath = null;
        try {
            returnUrlPath = json.getString("returnUrlPath");
        } catch (JSONException e) {
            throw new ResultException(e);
        }
        if (!TextUtils.isEmpty(returnUrlPath)) {
            result.mReturnUrlPath = returnUrlPath;
        } else {
            throw new ResultException("result has error");
        }
    }
}
