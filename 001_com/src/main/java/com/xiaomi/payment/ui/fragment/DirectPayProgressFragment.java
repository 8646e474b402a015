/*
 * Tracks a direct payment until it settles and reports the outcome to the caller as a result code
 * plus a bundle. The base progress fragment does the polling, paced by the table from
 * getQueryInterval, and calls back into the three status methods. Each status method sets a result
 * and then finishes with the "FLAG_RECHARGE" flag. The inner adapter wraps the query-and-pay task
 * so that onQueryBegin and onQueryEnd surround each connection.
 */
package com.xiaomi.payment.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.task.QueryAndPayTask;

public class DirectPayProgressFragment extends BaseProgressFragment {
    /**
     * Seven entries with a leading zero, handed unchanged to the base class by getQueryInterval.
     */
    private int[] QUERY_INTERVAL = { 0, 1, 1, 2, 3, 5, 7 };

    @Override
    protected void onCountBegin(int countDownValue) {
    }

    @Override
    protected void onCountDown(int countDownValue) {
    }

    @Override
    protected void onCountEnd(int countDownValue) {
    }

    @Override
    protected int[] getQueryInterval() {
        return QUERY_INTERVAL;
    }

    @Override
    protected void gotoSuccessStatus(QueryAndPayTask.Result result) {
        Bundle b = new Bundle();
        // The caller reads the server result string under the key "payment_result".
        b.putString("payment_result", result.mResult);
        setResult(RESULT_RECHARGE_SUCCESS_PAY_SUCCESS, b);
        finish("FLAG_RECHARGE", false);
    }
    
    @Override
    public void gotoFailStatus(int errCode, String errDesc, QueryAndPayTask.Result result) {
        Bundle b= new Bundle();
        b.putInt("payment_error", errCode);
        b.putString("payment_error_des", errDesc);
        // Recharge-succeeded-but-pay-failed is reported only in recharge-and-pay mode when the
        // result shows a positive recharge fee. With a fee of 0 the code falls through to
        // RESULT_RECHARGE_FAILED.
        if (mIsRechargeAndPay && result.mRechargeFee > 0) {
            setResult(RESULT_RECHARGE_SUCCESS_PAY_FAIL, b);
        } else {
            setResult(RESULT_RECHARGE_FAILED, b);
        }
        finish("FLAG_RECHARGE", false);
    }
    
    @Override
    protected void gotoTimeoutFailedStatus(long remindsAmount) {
        // The base timeout handling runs first. The outcome is then marked uncertain and the
        // notification keyed by the session UUID is cancelled before finishing.
        super.gotoTimeoutFailedStatus(remindsAmount);
        setResult(RESULT_RECHARGE_UNCERTAIN);
        PaymentUtils.cancelNotification(getActivity(), mSession.getUuid());
        finish("FLAG_RECHARGE", false);
    }
    
    @Override
    protected QueryAndPayTaskAdapter getQueryAndPayTaskAdapter() {
        return new DirectQueryAndPayTask(getActivity(), getSession(), getTaskManager());
    }
    
    private class DirectQueryAndPayTask extends QueryAndPayTaskAdapter {
        public DirectQueryAndPayTask(Context context, Session session,
                TaskManager taskManager) {
            super(context, session, taskManager);
        }

        @Override
        protected void onPreConnection() {
            super.onPreConnection();
            onQueryBegin();
        }

        @Override
        protected boolean onPostConnection() {
            // onQueryEnd pairs with the onQueryBegin in onPreConnection. The method returns true
            // without calling the superclass version.
            onQueryEnd();
            return true;
        }
    }
}
