/*
 * Extends the message pay task with Unicom fields on both the request and the reply. getConnection
 * keeps the connection the parent builds and appends imei and mac from the caller's parameters.
 * parseResultInSuccess lets the parent parse first, then reads eight string keys from
 * result.mOrderInfoJson. Any missing key becomes a ResultException through the caught
 * JSONException, and a failing PaymentUtils.checkStrings over all eight values also throws. The
 * nested Result carries those eight values across a Parcel in one fixed order.
 */
package com.xiaomi.payment.task;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unicom Wo message payment task. Adds the device's imei and mac to the request
 * and reads the Unicom billing fields from the returned order info.
 */
public class WoUnicomMSGPayTask extends MessagePayTask<WoUnicomMSGPayTask.Result> {

	public WoUnicomMSGPayTask(Context context, Session session) {
		super(context, session, Result.class);
	}

    @Override
    protected Connection getConnection(SortedParameter params) {
        // Starting from the parent's connection keeps whatever parameters it already added, with
        // imei and mac appended after them.
        Connection conn = super.getConnection(params);
        Connection.Parameter param = conn.getParameter();
        param.add("imei", params.get("imei"));
        param.add("mac", params.get("mac"));
        return conn;
    }
    
    @Override
    protected void parseResultInSuccess(JSONObject json, Result result) throws PaymentException {
    	// Runs first so the parent's parsing is done before the Unicom fields are read from
    	// result.mOrderInfoJson below.
    	super.parseResultInSuccess(json, result);
        try {
            // getString throws when a key is absent, so one missing key fails the whole parse
            // rather than leaving a null field. Non-string values are coerced, so "money": 100 is
            // stored as the string "100".
            result.mAppId = result.mOrderInfoJson.getString("appid");
            result.mCPId = result.mOrderInfoJson.getString("cpid");
            result.mChannelId = result.mOrderInfoJson.getString("channel_id");
            result.mGameName = result.mOrderInfoJson.getString("game");
            result.mSoftCode = result.mOrderInfoJson.getString("softcode");
            result.mProps = result.mOrderInfoJson.getString("props");
            result.mMoney = result.mOrderInfoJson.getString("money");
            result.mOrderId = result.mOrderInfoJson.getString("order_id");
        } catch (JSONException e) {
            throw new ResultException(e);
        }
        // This second check runs only after all eight reads succeeded. Its failure is reported
        // with the same generic message as other result errors.
        if (!PaymentUtils.checkStrings(
            		result.mAppId,
            		result.mCPId,
            		result.mChannelId,
            		result.mGameName,
            		result.mSoftCode,
            		result.mProps,
            		result.mMoney,
            		result.mOrderId)) {
        	throw new ResultException("result has error");
        }
    }


	/**
	 * Only the eight Unicom fields declared below are written to and read from the Parcel; fields
	 * inherited from MessagePayTask.Result are not included.
	 */
	public static class Result extends MessagePayTask.Result implements Parcelable {
		public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
			@Override
			public Result createFromParcel(Parcel in) {
				// Reads the fields in exactly the order writeToParcel writes them. Reordering one
				// side without the other would shift each value into the wrong field.
				Result result = new Result();
                result.mAppId = in.readString();
                result.mCPId = in.readString();
                result.mChannelId = in.readString();
                result.mGameName = in.readString();
                result.mSoftCode = in.readString();
                result.mProps = in.readString();
                result.mMoney = in.readString();
                result.mOrderId = in.readString();
				return result;
			}

			@Override
			public Result[] newArray(int size) {
				return new Result[size];
			}
		};
        public String mAppId;
        public String mCPId;
        public String mChannelId;
        public String mGameName;
        public String mSoftCode;
        public String mProps;
        public String mMoney;
        public String mOrderId;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in CREATOR.createFromParcel.
            dest.writeString(mAppId);
            dest.writeString(mCPId);
            dest.writeString(mChannelId);
            dest.writeString(mGameName);
            dest.writeString(mSoftCode);
            dest.writeString(mProps);
            dest.writeString(mMoney);
            dest.writeString(mOrderId);
		}
        
	}

}
