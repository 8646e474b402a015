/*
 * Submits the payment for a process to the do-pay URL, telling the server whether to apply the
 * gift card and the partner gift card. The server's "result" object is kept as raw JSON text in
 * Result.mResult. On success that object is required; on error it is copied only when present,
 * after the base class's error parsing.
 */
package com.xiaomi.payment.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import org.json.JSONException;
import org.json.JSONObject;

public class DoPaymentTask extends
        BaseCheckRiskAndPayTask<DoPaymentTask.Result> {

    public static class Result extends BaseCheckRiskAndPayTask.Result {
        /**
         * Holds the "result" object serialized back to a JSON string, not parsed fields.
         */
        public String mResult;
    }

    public DoPaymentTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected Connection getConnection(SortedParameter sortedParams) {
        String processId = sortedParams.getString("processId");
        boolean useGiftcard = sortedParams.getBoolean("useGiftcard");
        boolean usePartnerGiftcard = sortedParams
                .getBoolean("usePartnerGiftcard");
        String url = PaymentUtils.URL_THD_DO_PAY;
        Connection conn = ConnectionFactory.createAccountConnection(
                url, mSession);
        Connection.Parameter param = conn.getParameter();
        param.add("processId", processId);
        param.add("useGiftcard", useGiftcard);
        param.add("usePartnerGiftcard", usePartnerGiftcard);
        return conn;
    }

    @Override
    protected void parseResultInError(JSONObject json, Result baseResult)
            throws PaymentException {
        // Runs the base error parsing first, then adds the optional result object; a missing or
        // non-object "result" leaves mResult null.
        super.parseResultInError(json, baseResult);
        JSONObject payRes = json.optJSONObject("result");
        if (payRes != null) {
            baseResult.mResult = payRes.toString();
        }
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, Result baseResult)
            throws PaymentException {
        try {
            // getJSONObject throws when "result" is absent or not an object, and the catch below
            // turns that into a ResultException.
            JSONObject payRes = json.getJSONObject("result");
            baseResult.mResult = payRes.toString();
            if (TextUtils.isEmpty(baseResult.mResult)) {
                throw new ResultException("result has error");
            }
        } catch (JSONException e) {
            throw new ResultException(e);
        }
    }
}
