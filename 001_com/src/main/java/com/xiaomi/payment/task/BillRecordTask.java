/*
 * Fetches one page of the account's bill records with a GET request carrying "pageNo" and
 * "pageSize", and turns the JSON answer into a Result holding the total count plus one item per
 * record. Before the request, onHandleParameters records where the requested page starts in the
 * whole list. Callers read that offset with getCurPageStart and move it back with
 * backStepPageStart. The offset lives only in this task and is never sent to the server, which
 * sees just the page number and size.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.base.PageableTask;
import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the account's bill records, newest first, with the number of records in all.
 */
public class BillRecordTask extends PageableTask<BillRecordTask.Result> {

    /**
     * The item list starts empty and parsing only appends to it, so items keep the order of the
     * answer's "records" array.
     */
    public static class Result extends BasePaymentTask.Result {
        /**
         * Being Serializable, a whole record can be put into a Bundle or Intent with
         * putSerializable.
         */
        public static class BillRecordItem implements Serializable {
            public String mBillId;
            /** "charge" for a recharge, "trade" for a payment. */
            public String mBillRecordType;
            public String mBillRecordDesc;
            public long mBillFee;
            public long mBillTime;
            public String mChargeType;
            public String mBenefitID;
            public String mPayUserID;
            /**
             * Both gift card amounts are read with optLong, so a record without them shows 0.
             */
            public long mMibiGiftCardConsume;
            public long mPartnerGiftCardConsume;
            public String mPartnerGiftCardName;
        }

        public long mTotalNum;
        public ArrayList<BillRecordItem> mBillItemsList = new ArrayList<BillRecordItem>();
    }

    /** Where the page last asked for starts in the whole list, less the records deleted before it. */
    private int mPageStart;

    public BillRecordTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected void onHandleParameters(SortedParameter params) {
        super.onHandleParameters(params);
        // pageNo counts from 1: pageNo 3 with pageSize 20 gives 40, the index of the page's first
        // record; pageNo 1 gives 0.
        mPageStart = (params.getInt("pageNo") - 1) * params.getInt("pageSize");
    }

    public int getCurPageStart() {
        return mPageStart;
    }

    /** A record before the current page's start was deleted: the page starts one earlier. */
    public void backStepPageStart() {
        // Each deletion before the page needs its own call: a page starting at 40 with two records
        // deleted ahead of it starts at 38.
        mPageStart--;
    }

    @Override
    protected Connection getConnection(SortedParameter params) {
        // The session's account connection; only the page number and size are added, and they are
        // sent as GET query parameters.
        Connection conn = ConnectionFactory.createAccountConnection(PaymentUtils.URL_MILI_CENTER_BILL_RECORD, mSession);
        Connection.Parameter param = conn.getParameter();
        param.add("pageNo", params.getInt("pageNo"));
        param.add("pageSize", params.getInt("pageSize"));
        conn.setUseGet(true);
        return conn;
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, Result result) throws PaymentException {
        try {
            // "total" and "records" are required: if either is missing, the JSONException becomes
            // a ResultException and the task fails instead of returning a partial page.
            result.mTotalNum = json.getLong("total");
            JSONArray records = json.getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = records.getJSONObject(i);
                Result.BillRecordItem item = new Result.BillRecordItem();
                // id, type, desc, fee and time are required for each record, so one record missing
                // any of them fails the whole page.
                item.mBillId = r.getString("id");
                item.mBillRecordType = r.getString("type");
                item.mBillRecordDesc = r.getString("desc");
                item.mBillFee = r.getLong("fee");
                item.mBillTime = r.getLong("time");
                // optString with no fallback gives "" rather than null for an absent field, so
                // these strings are never null.
                item.mChargeType = r.optString("chargeType");
                item.mBenefitID = r.optString("benefitId");
                item.mPayUserID = r.optString("payUserId");
                item.mMibiGiftCardConsume = r.optLong("giftcardConsume");
                item.mPartnerGiftCardConsume = r.optLong("partnerGiftcardConsume");
                item.mPartnerGiftCardName = r.optString("partnerGiftcardName");
                result.mBillItemsList.add(item);
            }
        } catch (JSONException e) {
            throw new ResultException(e);
        }
    }
}
