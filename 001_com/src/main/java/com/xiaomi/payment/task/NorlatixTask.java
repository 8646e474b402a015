/*
 * Uses the paytool flow against its own endpoint, then makes a second GET request to result.mUrl
 * and keeps the response body as mOrderInfo. super.parseResultInSuccess must run first so that the
 * base fields, mUrl included, are parsed before the url is used.
 */
package com.xiaomi.payment.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import org.json.JSONObject;

public class NorlatixTask extends PaytoolTask<NorlatixTask.Result> {
    public static class Result extends PaytoolTask.Result {
        public String mOrderInfo;
    }

    public NorlatixTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected String getConnectUrl() {
        return PaymentUtils.URL_NORLATIX_APK;
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, Result result) throws PaymentException {
        super.parseResultInSuccess(json, result);
        Connection conn = null;
        String orderInfo = null;
        try {
            // An error while building the connection becomes a ResultException, and an empty or
            // null response body is rejected too, so mOrderInfo is only ever set to a non-empty
            // string.
            conn = ConnectionFactory.createConnection(result.mUrl);
        } catch (Exception e) {
            throw new ResultException(e);
        }
        conn.setUseGet(true);
        orderInfo = conn.requestString();
        if (TextUtils.isEmpty(orderInfo)) {
            throw new ResultException("result has error");   
        }
        result.mOrderInfo = orderInfo;
        return;
    }
}
