/*
 * Base for message-based payment tasks. It posts the process id, charge fee, mobile type and pay
 * id to the message-pay endpoint, then reads the charge order id and a follow-up url from the
 * reply. A second GET request to that url fetches JSON that is kept in mOrderInfoJson, and
 * subclasses parse it after calling super.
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

public abstract class MessagePayTask<TaskResult extends MessagePayTask.Result> extends BasePaymentTask<Void, TaskResult> {

    public static class Result extends BasePaymentTask.Result {
        public String mChargeOrderId = null;
        /**
         * Package-private, so only code in this package, such as subclasses parsing the order
         * details, can read it.
         */
        JSONObject mOrderInfoJson = null;
    }

    public MessagePayTask(Context context, Session session, Class<TaskResult> resultClazz) {
        super(context, session, resultClazz);
    }

    @Override
    protected Connection getConnection(SortedParameter params) {
        String processId = params.getString("processId");
        Connection conn = ConnectionFactory.createAccountConnection(PaymentUtils.URL_MSG_PAY, mSession);
        Connection.Parameter param = conn.getParameter();
        param.add("processId", processId);
        // Unlike processId, these values are added through params.get, which passes along whatever
        // object the caller stored.
        param.add("chargeFee", params.get("chargeFee"));
        param.add("mobileType", params.get("mobileType"));
        param.add("payId", params.get("payId"));
        return conn;
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, TaskResult result) throws PaymentException {
        Connection conn = null;
        String url = null;
        try {
            result.mChargeOrderId = json.getString("chargeOrderId");
            url = json.getString("url");
        } catch (JSONException e) {
            throw new ResultException(e);
        }

        // Both the order id and the url must be non-empty before the second request is made.
        if (TextUtils.isEmpty(result.mChargeOrderId) || TextUtils.isEmpty(url)) {
            throw new ResultException("result has error");
        }
        
        try {
            // Only building the connection is wrapped here; requestJSON is called outside the try,
            // so its failures propagate as they are thrown.
            conn = ConnectionFactory.createConnection(url);
        } catch (Exception e) {
            throw new ResultException(e);
        }
        conn.setUseGet(true);
        result.mOrderInfoJson = conn.requestJSON();
    }
}
