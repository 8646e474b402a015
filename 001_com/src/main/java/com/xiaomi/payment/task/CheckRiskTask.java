/*
 * Builds the account-session request to the auth-check URL for a payment process, sending the
 * process ID plus whatever verification the caller supplied; response handling is inherited.
 */
package com.xiaomi.payment.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;

public class CheckRiskTask extends
        BaseCheckRiskAndPayTask<BaseCheckRiskAndPayTask.Result> {

    public CheckRiskTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected Connection getConnection(SortedParameter sortedParams) {
        String processId = sortedParams.getString("processId");
        String auth = sortedParams.getString("fullAuth");
        String smsCode = sortedParams.getString("smsCode");
        String url = PaymentUtils.URL_THD_CHECK_AUTH;
        Connection conn = ConnectionFactory.createAccountConnection(
                url, mSession);
        Connection.Parameter param = conn.getParameter();
        param.add("processId", processId);
        // fullAuth and smsCode are each optional, and null or empty values are left out rather
        // than sent blank; a call with only smsCode sends processId and smsCode.
        if(!TextUtils.isEmpty(auth)){
            param.add("fullAuth", auth);
        }
        if(!TextUtils.isEmpty(smsCode)){
            param.add("smsCode", smsCode);
        }
        return conn;
    }
}
