/*
 * Opens a new payment process on the server and returns its id, which the other tasks here send
 * back as processId. No request parameters are added beyond the account connection built from the
 * session, and the reply must hold a non-empty processId.
 */
package com.xiaomi.payment.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import org.json.JSONException;
import org.json.JSONObject;

public class StartProcessTask extends BasePaymentTask<Void, StartProcessTask.Result> {
    public static class Result extends BasePaymentTask.Result {
        public String mProcessId;
        public boolean mIsPassSet;
    }

    public StartProcessTask(Context context, Session session) {
        super(context, session, StartProcessTask.Result.class);
    }

    @Override
    protected Connection getConnection(SortedParameter params) {
        String url = PaymentUtils.URL_START_PROCESS;
        
        Connection conn = ConnectionFactory.createAccountConnection(url, mSession);
        return conn;
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, StartProcessTask.Result result) throws PaymentException {
        // A missing processId becomes ResultException through the JSONException path, and an empty
        // one is rejected with its own message. mProcessId is therefore only set to a non-empty
        // value.
        String processId = null;
        try {
            processId = json.getString("processId");
        } catch (JSONException e) {
            throw new ResultException(e);
        }
        if (!TextUtils.isEmpty(processId)) {
            result.mProcessId = processId;
        } else {
            throw new ResultException("processId is empty!");
        }
    }
}
