/*
 * Builds the account-session request that checks a payment for a process. The "payment_is_qr"
 * flag, false by default, picks both the endpoint and the identifier sent: the QR check URL with
 * "url", or the normal check URL with "order". Response handling is inherited, as nothing here
 * overrides it.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;

public class CheckPaymentTask extends
        BaseCheckPaymentTask<BaseCheckPaymentTask.Result> {

    public CheckPaymentTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected Connection getConnection(SortedParameter sortedParams) {
        String processId = sortedParams.getString("processId");
        Boolean isQr = sortedParams.getBoolean("payment_is_qr", false);
        String order = sortedParams.getString("order");
        String qrOrderUrl = sortedParams.getString("url");
        String url = isQr ? PaymentUtils.URL_THD_QR_CHECK_PAYMENT
                : PaymentUtils.URL_THD_CHECK_PAYMENT;
        Connection conn = ConnectionFactory.createAccountConnection(
                url, mSession);
        Connection.Parameter param = conn.getParameter();
        param.add("processId", processId);
        // Exactly one of the two identifiers read above is sent; with isQr true the request
        // carries processId and url, and the order value is dropped.
        if (isQr) {
            param.add("url", qrOrderUrl);
        } else {
            param.add("order", order);
        }
        return conn;
    }
}
