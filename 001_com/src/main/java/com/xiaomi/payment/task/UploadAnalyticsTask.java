package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;

import java.util.Map;

/**
 * Reports a user's choice (an event with its values, e.g. the recharge type chosen) to the
 * payment server's event log; the answer is not used.
 */
public class UploadAnalyticsTask extends BasePaymentTask<Void, BasePaymentTask.Result> {

    public UploadAnalyticsTask(Context context, Session session) {
        super(context, session, BasePaymentTask.Result.class);
    }

    @Override
    protected Connection getConnection(SortedParameter params) {
        Connection conn = ConnectionFactory.createAccountConnection(PaymentUtils.URL_ANALYTICS, mSession);
        Connection.Parameter p = conn.getParameter();
        // Every parameter is sent as it is, so the caller chooses the event name and its values.
        // The answer's body is not parsed here.
        for (Map.Entry<String, Object> e : params.getParams().entrySet()) {
            p.add(e.getKey(), e.getValue());
        }
        return conn;
    }
}
