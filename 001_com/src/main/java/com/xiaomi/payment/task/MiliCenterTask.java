/*
 * Fetches the account's balance summary with a GET request and fills the result with the balance,
 * the gift card total and count, the frozen status, optional discount entries and poster settings.
 * The required numbers use the throwing JSON getters, while status, poster and discount fields are
 * optional and take default values. The reported balance is reduced by the gift card total when it
 * covers it, and discount entries are read only when the discount flag is set.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiliCenterTask extends BasePaymentTask<Void, MiliCenterTask.Result> {
    /**
     * Upper case and compared case-sensitively, unlike the lower-case value GiftcardTask uses for
     * its items.
     */
    private static final String STATUS_FROZEN = "FROZE";

    public static class Result extends BasePaymentTask.Result {
        public static class DiscountsInfo {
            public String mTitle;
            public String mUrl;
        }
        public long mBalance;//米粒中心米粒余额
        public long mGiftcardValue;//未使用的礼品卡的总金额
        public int mGiftcardAvailableNum; //可用礼品卡数目
        public boolean mFrozen;
        //是否有打折活动
        public boolean mHasDiscounts;
        //打折活动信息列表
        public ArrayList<DiscountsInfo> mDiscountsList;
        public String mPosterPath;
        public long mPosterStartTime;
        public long mPosterExpireTime;
        public int mPosterType;
        public String mPosterAction;
    }

    public MiliCenterTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected Connection getConnection(SortedParameter param) {
        Connection conn = ConnectionFactory.createAccountConnection(PaymentUtils.URL_MILI_CENTER_MARKETS, mSession);
        conn.setUseGet(true);
        return conn;
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, Result result) throws PaymentException {
        try {
            result.mBalance = json.getLong("balance");
            result.mGiftcardValue = json.getLong("giftcardValue");
            result.mGiftcardAvailableNum = json.getInt("giftcardNum");
            // optString returns an empty string when the key is absent, which never equals the
            // frozen value, so a missing status means not frozen.
            String status = json.optString("status");
            result.mFrozen = TextUtils.equals(STATUS_FROZEN, status);
            result.mHasDiscounts = json.optBoolean("discount");
            result.mPosterPath = json.optString("posterPath");
            // Missing poster times and type default to 0 through optLong and optInt.
            result.mPosterStartTime = json.optLong("posterStartTime");
            result.mPosterExpireTime = json.optLong("posterExpireTime");
            result.mPosterType = json.optInt("posterType");
            result.mPosterAction = json.optString("posterAction");
            // The gift card total is subtracted only when it is positive and not above the
            // balance, so the balance never goes negative: balance 5000 with giftcardValue 1200
            // gives 3800, while giftcardValue 6000 leaves the balance at 5000.
            if (result.mGiftcardValue > 0 && result.mBalance >= result.mGiftcardValue) {
                result.mBalance -= result.mGiftcardValue;
            }
            if (result.mHasDiscounts) {
                // mDiscountsList stays null when the flag is false or activityData is missing, so
                // readers must null-check it.
                JSONArray discountsJsonArray = json.optJSONArray("activityData");
                if (discountsJsonArray != null) {
                    result.mDiscountsList = new ArrayList<Result.DiscountsInfo>();
                    for (int i = 0; i < discountsJsonArray.length(); i++) {
                        Result.DiscountsInfo info = new Result.DiscountsInfo();
                        JSONObject object = discountsJsonArray.getJSONObject(i);
                        // title and url are required in every entry, and a missing key fails the
                        // whole parse; an entry whose title is empty is simply skipped.
                        info.mTitle = object.getString("title");
                        info.mUrl = object.getString("url");
                        if (!TextUtils.isEmpty(info.mTitle)) {
                            result.mDiscountsList.add(info);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new ResultException(e);
        }
    }
}
