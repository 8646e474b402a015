/*
 * Builds the request that deletes one bill record. It uses an account connection tied to this
 * task's session and aimed at the bill delete URL. The record type and id come from the caller's
 * parameters and are forwarded under the same keys. The reply is parsed into the plain base
 * Result, with no extra fields.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;

public class BillRecordDeleteTask extends BasePaymentTask<Void, BasePaymentTask.Result> {

    public BillRecordDeleteTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected Connection getConnection(SortedParameter parameter) {
        // No check is made here: whatever getString returns for either key is sent as is.
        String billRecordType = parameter.getString("billRecordType");
        String billRecordId = parameter.getString("billRecordId");
        Connection connection = ConnectionFactory.createAccountConnection(PaymentUtils.URL_MILI_CENTER_BILL_DELETE_RECORD, mSession);
        Connection.Parameter connectionParameter = connection.getParameter();
        connectionParameter.add("billRecordType", billRecordType);
        connectionParameter.add("billRecordId", billRecordId);
        return connection;
    }

}
