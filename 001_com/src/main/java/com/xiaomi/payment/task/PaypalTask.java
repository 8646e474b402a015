/*
 * Uses the paytool flow against its own endpoint and also requires a non-empty returnUrlPath in
 * the same reply, read after the base class has parsed its own fields.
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

public class PaypalTask extends PaytoolTask<PaypalTask.Result> {
    public static class Result extends PaytoolTask.Result {
        public String mReturnUrlPath;
    }

    public PaypalTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, Result result) throws PaymentException {
        super.parseResultInSuccess(json, result);
        
        String returnUrlPath;
        try {
            // A missing key throws JSONException, which becomes a ResultException; an empty value
            // is rejected the same way, so mReturnUrlPath is only ever set to a non-empty string.
            returnUrlPath = json.getString("returnUrlPath");
        } catch (JSONException e) {
            throw new ResultException(e);
        }

        if (TextUtils.isEmpty(returnUrlPath)) {
            throw new ResultException("result has error");
        }
        result.mReturnUrlPath = returnUrlPath;
    }
    
    @Override
    protected String getConnectUrl() {
        return PaymentUtils.URL_PAYPAL;
    }
}
