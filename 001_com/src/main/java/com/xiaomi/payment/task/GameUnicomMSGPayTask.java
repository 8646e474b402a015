/*
 * Extends the message-pay flow with the fields a Unicom game SMS payment needs. After the base
 * success parse, it reads an optional confirm URL from the top-level response. It also reads three
 * required values, dcnumber, payamount and cpparam, from mOrderInfoJson. The parse fails with
 * ResultException when any of these is missing or rejected by PaymentUtils.checkStrings. The
 * Result is Parcelable but carries only these four strings.
 */
package com.xiaomi.payment.task;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUnicomMSGPayTask extends
        MessagePayTask<GameUnicomMSGPayTask.Result> {

    public static class Result extends MessagePayTask.Result implements Parcelable {
        public String mOrderConfirmUrl;
        public String mDCNumber;
        public String mPayamount;
        public String mCpparam;
        public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
            // Reads the strings in the order writeToParcel writes them: dcnumber, payamount,
            // cpparam, confirm URL. Changing only one of the two orders scrambles the fields.
            // Inherited fields are not parcelled and come back as a new Result has them.
            public Result createFromParcel(Parcel in) {
                Result r = new Result();
                r.mDCNumber = in.readString();
                r.mPayamount = in.readString();
                r.mCpparam = in.readString();
                r.mOrderConfirmUrl = in.readString();
                return r;
            }

            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mDCNumber);
            dest.writeString(mPayamount);
            dest.writeString(mCpparam);
            dest.writeString(mOrderConfirmUrl);
        }
    }

    public GameUnicomMSGPayTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, Result baseResult)
            throws PaymentException {
        // The reads below use mOrderInfoJson, so the base parse has to run before them.
        super.parseResultInSuccess(json, baseResult);
        try {
            // optString yields an empty string, not null, when confirmUrl is absent, while the
            // order-info fields use getString and throw instead.
            baseResult.mOrderConfirmUrl = json.optString("confirmUrl");
            baseResult.mDCNumber = baseResult.mOrderInfoJson
                    .getString("dcnumber");
            baseResult.mPayamount = baseResult.mOrderInfoJson
                    .getString("payamount");
            baseResult.mCpparam = baseResult.mOrderInfoJson
                    .getString("cpparam");
        } catch (JSONException e) {
            throw new ResultException(e);
        }
        // Even when all three keys are present, the parse still fails if checkStrings rejects
        // their values.
        if (!PaymentUtils.checkStrings(baseResult.mDCNumber,
                baseResult.mPayamount, baseResult.mCpparam)) {
            throw new ResultException("result has error");
        }
    }
}
