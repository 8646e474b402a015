/*
 * Asks the server to resend the SMS verification code for a running payment process, identified by
 * processId from the caller's parameters. No parsing method is overridden here, so the reply is
 * handled as a plain BasePaymentTask.Result with no extra fields.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;

public class RegetSmsCodeTask extends BasePaymentTask<Void, BasePaymentTask.Result> {
    public RegetSmsCodeTask(Context context, Session session) {
        super(context, session, BasePaymentTask.Result.class);
    }

    @Override
    protected Connection getConnection(SortedParameter params) {
        String processId = params.getString("processId");

        Connection conn = ConnectionFactory.createAccountConnection(PaymentUtils.URL_THD_GET_SMS_CODE, mSession);
        conn.getParameter().add("processId", processId);
        return conn;
    }
}
