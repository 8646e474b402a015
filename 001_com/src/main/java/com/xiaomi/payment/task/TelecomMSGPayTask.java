/*
 * Parses a telecom SMS payment order: after the MessagePayTask parse, it pulls the message text
 * and the destination number out of result.mOrderInfoJson and rejects the order if either fails
 * the check.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import org.json.JSONException;
import org.json.JSONObject;

public class TelecomMSGPayTask extends MessagePayTask<TelecomMSGPayTask.Result> {
    public static class Result extends MessagePayTask.Result {
        public String mSMSMessage;

        public String mSMSNumber;
    }

    public TelecomMSGPayTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, Result result) throws PaymentException {
        // Runs first because the lookups below read result.mOrderInfoJson, which this class never
        // fills itself.
        super.parseResultInSuccess(json, result);
        try {
            result.mSMSMessage = result.mOrderInfoJson.getString("sms_message");
            result.mSMSNumber = result.mOrderInfoJson.getString("sms_number");
        } catch (JSONException e) {
            throw new ResultException(e);
        }
        // Rejects the order unless PaymentUtils.checkStrings accepts both the message and the
        // number.
        if (!PaymentUtils.checkStrings(result.mSMSMessage, result.mSMSNumber)) {
            throw new ResultException("result has error");
        }
    }

}
