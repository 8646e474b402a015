/*
 * Builds a voucher-code recharge request and reads the reply. getConnection takes processId and
 * voucherCode from the sorted parameters and adds them to an account connection for the voucher
 * recharge URL. parseResultInSuccess copies chargeOrderId and denomination from the JSON into a
 * Result. It raises ResultException when either key is missing or unreadable, or when the order id
 * is empty.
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

public class VoucherTask extends
		BasePaymentTask<Void, VoucherTask.Result> {

	public VoucherTask(Context context, Session session) {
		super(context, session, Result.class);
	}
	
	@Override
	protected Connection getConnection(SortedParameter params) {
        String processId = params.getString("processId");
        String voucherCode = params.getString("voucherCode");
        Connection conn = ConnectionFactory.createAccountConnection(PaymentUtils.URL_VOUCHER_CODE_RECHARGE, mSession);
        Connection.Parameter param = conn.getParameter();
        param.add("processId", processId);
        param.add("voucherCode", voucherCode);
        return conn;
	}
	
    @Override
    protected void parseResultInSuccess(JSONObject json, Result result) throws PaymentException {
        String chargeOrderId;
        long denominationMibi;
        try {
            chargeOrderId = json.getString("chargeOrderId");
            // getLong also accepts a numeric string, so "denomination":"100" is read as 100.
            denominationMibi = json.getLong("denomination");
        } catch (JSONException e) {
            throw new ResultException(e);
        }
        // A present but empty id still counts as failure, so
        // {"chargeOrderId":"","denomination":100} throws instead of filling the result.
        if (TextUtils.isEmpty(chargeOrderId)) {
        	throw new ResultException("result has error");
        }
        // Fields are set only after every check passes, so a failed parse leaves the result
        // untouched.
        result.mChargeOrderId = chargeOrderId;
        result.mDenominationMibi = denominationMibi;
    }

	public static class Result extends BasePaymentTask.Result {
		public String mChargeOrderId;
		public String mErrorDesc;
		public long mDenominationMibi;
	}

}
