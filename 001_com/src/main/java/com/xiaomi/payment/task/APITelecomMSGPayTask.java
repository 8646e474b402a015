/*
 * Extends the message-pay response parse with two required strings, the message content and the
 * sender number. Both are taken from the order info JSON already held in the result.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import org.json.JSONException;
import org.json.JSONObject;

public class APITelecomMSGPayTask extends MessagePayTask<APITelecomMSGPayTask.Result> {

    public APITelecomMSGPayTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected void parseResultInSuccess(JSONObject data, Result result) throws PaymentException {
        // mOrderInfoJson is read only after the parent parse has run on this same result.
        super.parseResultInSuccess(data, result);
        try {
            result.mMessageContent = result.mOrderInfoJson.getString("message_content");
            result.mSenderNumber = result.mOrderInfoJson.getString("sender_number");
        } catch (JSONException e) {
            // A missing key becomes a ResultException, the same type thrown when the strings fail
            // the check below.
            throw new ResultException(e);
        }
        if (!PaymentUtils.checkStrings(result.mMessageContent, result.mSenderNumber)) {
            throw new ResultException("result has error");
        }
    }

    /**
     * Message-pay result plus the text to send and the number it goes to.
     */
    public static class Result extends MessagePayTask.Result {
        public String mMessageContent;
        public String mSenderNumber;
    }

}
