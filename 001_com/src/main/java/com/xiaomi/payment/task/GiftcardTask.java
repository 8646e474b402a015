/*
 * Loads one page of the account's gift cards. getConnection builds a GET request to the gift card
 * endpoint with the page number and size taken from the parameters, and parseResultInSuccess turns
 * the JSON reply into a total value and a list of items. Each item is flagged as frozen or as
 * expired-or-empty from its status, expiry time and balance at the moment of parsing. A missing
 * required key, or an item whose id or description fails PaymentUtils.checkStrings, makes the
 * whole page fail with a ResultException.
 */
package com.xiaomi.payment.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.base.PageableTask;
import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftcardTask extends PageableTask<GiftcardTask.Result> {

    /**
     * Compared case-sensitively with each item's status string.
     */
    private String STATUS_FROZEN = "froze";

    public static class Result extends BasePaymentTask.Result {
        public static class GiftcardItem implements Serializable {
            public String mGiftcardId;
            public long mGiftcardTotalBalance;
            public long mGiftcardAvailableBalance;
            public String mActivityDesc;
            public long mExpiredTime;
            public boolean mIsFrozen;
            public boolean mIsExpiredOrEmpty;
            public String mAppTitle;
            public String mPackageName;
        }

        public long mGiftcardValue;//礼品卡总额
        public ArrayList<GiftcardItem> mGiftcards;//礼品卡金额列表

        public Result() {
            mGiftcards = new ArrayList<GiftcardItem>();
        }
    }

    public GiftcardTask(Context context, Session session) {
        super(context, session, Result.class);
    }
    
    @Override
    protected Connection getConnection(SortedParameter params) {
        // Both paging values are read from the task parameters and forwarded to the request
        // unchanged.
        int pageNo = params.getInt("pageNo");
        int pageSize = params.getInt("pageSize");
        Connection conn = ConnectionFactory.createAccountConnection(PaymentUtils.URL_GIFTCARD, mSession);
        Connection.Parameter param = conn.getParameter();
        param.add("pageNo", pageNo);
        param.add("pageSize", pageSize);
        conn.setUseGet(true);
        return conn;
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, Result result) throws PaymentException {
        try {
            // getLong, getJSONArray and getString throw JSONException for a missing key, which the
            // catch turns into ResultException; appName and package use optString and so fall back
            // to an empty string.
            result.mGiftcardValue = json.getLong("giftcardValue");
            JSONArray array = json.getJSONArray("giftcardList");
            for (int i = 0; i < array.length(); i++) {
                Result.GiftcardItem item = new Result.GiftcardItem();
                JSONObject obj = array.getJSONObject(i);
                item.mGiftcardId = obj.getString("id");
                item.mGiftcardTotalBalance = obj.getLong("giftcardTotalBalance");
                item.mGiftcardAvailableBalance = obj.getLong("giftcardAvailableBalance");
                item.mActivityDesc = obj.getString("activityDesc");
                item.mExpiredTime = obj.getLong("expireTime");
                String status = obj.getString("status");
                item.mIsFrozen = TextUtils.equals(STATUS_FROZEN, status);
                item.mAppTitle = obj.optString("appName");
                item.mPackageName = obj.optString("package");
                // Expiry is judged against the device clock in milliseconds at parse time, so
                // expireTime must use the same unit: a card whose expiry is in the past, or one
                // with total 5000 but available balance 0, counts as expired-or-empty.
                long timeMillis = System.currentTimeMillis();
                item.mIsExpiredOrEmpty = timeMillis > item.mExpiredTime || item.mGiftcardAvailableBalance == 0;
                // A single invalid item rejects the whole page, although items parsed before it
                // have already been added to the list.
                if (PaymentUtils.checkStrings(item.mGiftcardId, item.mActivityDesc)) {
                    result.mGiftcards.add(item);
                } else {
                    throw new ResultException("result has error");
                }
            }
        } catch (JSONException e) {
            throw new ResultException(e);
        }
    }

}
