/*
 * Gets Alipay order text in two steps. The parent paytool parse fills result.mUrl, then this task
 * opens a GET connection to that URL and keeps the returned string as mOrderInfo. Any failure
 * raises ResultException, so mOrderInfo is set only when non-empty text came back.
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

public class AlipayTask extends PaytoolTask<AlipayTask.Result> {

    public AlipayTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected String getConnectUrl() {
        return PaymentUtils.URL_ALIPAY_APK;
    }

    @Override
    protected void parseResultInSuccess(JSONObject data, Result result) throws PaymentException {
        super.parseResultInSuccess(data, result);
        Connection connection;
        try {
            // Any exception while creating the connection is wrapped as ResultException, so
            // callers see one exception type.
            connection = ConnectionFactory.createConnection(result.mUrl);
        } catch (Exception e) {
            throw new ResultException(e);
        }
        // This switches the request to GET before requestString runs.
        connection.setUseGet(true);
        String orderInfo = connection.requestString();
        // TextUtils.isEmpty treats both null and "" as failure.
        if (TextUtils.isEmpty(orderInfo)) {
            throw new ResultException("result has error");
        }
        result.mOrderInfo = orderInfo;
    }

    /**
     * Paytool result extended with the raw order text fetched from mUrl.
     */
    public static class Result extends PaytoolTask.Result {

        public String mOrderInfo;

    }

}
