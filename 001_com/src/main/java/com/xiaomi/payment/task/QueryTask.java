/*
 * Queries the outcome of a recharge process by its process id and adds optional banner data to the
 * result. The base query parse runs first, and only when result.mSuccess is true are the banner
 * picture and target URLs read. mHasBanner records whether PaymentUtils.checkStrings accepts both
 * URLs.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;

import org.json.JSONObject;

public class QueryTask extends BaseQueryTask<QueryTask.Result> {
    public static class Result extends BaseQueryTask.Result {
        public String mBannerPicUrl;

        public String mBannerToUrl;

        public boolean mHasBanner;
    }

    public QueryTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected Connection getConnection(SortedParameter params) {
        String processId = params.getString("processId");

        Connection conn = ConnectionFactory.createAccountConnection(PaymentUtils.URL_RECHARGE_RESULT, mSession);
        conn.getParameter().add("processId", processId);
        return conn;
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, QueryTask.Result result) throws PaymentException {
        // Must run first, since the banner step below reads result.mSuccess after it. When that
        // flag is false, the banner fields keep their defaults, null and false.
        super.parseResultInSuccess(json, result);
        if (result.mSuccess) {
            // optString returns an empty string rather than throwing when a key is absent, so a
            // reply without banner keys still parses.
            result.mBannerPicUrl = json.optString("bannerPicUrl");
            result.mBannerToUrl = json.optString("bannerToUrl");

            if (PaymentUtils.checkStrings(result.mBannerPicUrl, result.mBannerToUrl)) {
                result.mHasBanner = true;
            } else {
                result.mHasBanner = false;
            }
        }
    }
}
