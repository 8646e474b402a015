/*
 * Recharges a fixed mibi amount through Alipay. On first creation only, an AlipayTask sends the
 * process id, the converted money amount and an isApk flag, and a progress dialog shows while it
 * connects. On success, the returned order info goes to the Alipay SDK's PayTask on a background
 * thread. The result string comes back as a message to a Handler, which shows the result page,
 * finishes on cancel, or shows an error. Every error shown here also finishes the fragment.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.xiaomi.payment.R;
import com.xiaomi.payment.alipay.ResultChecker;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.AlipayTask;

public class AlipayFragment extends BaseRechargeMethodFragment {
    /**
     * Tags the pay-result message; the handler ignores messages with any other code.
     */
    private static final int RQF_PAY = 1;
    private long mDenominationMibi;

    @Override
    protected boolean handleArguments(Bundle bundle) {
        mDenominationMibi = bundle.getLong("payment_denomination_mibi");
        // An absent argument reads as 0, so a missing or non-positive amount throws before the
        // base class handles the bundle.
        if (mDenominationMibi <= 0) {
            throw new IllegalArgumentException("mDenominationMibi should > 0");
        }
        return super.handleArguments(bundle);
    }


    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);

        // After recreation the saved state is non-null and the task is not started again.
        if (savedInstanceState == null) {
            AlipayTaskAdapter taskAdapter = new AlipayTaskAdapter(
                    getActivity(), getSession(), getTaskManager());
            taskAdapter.start();
        }
    }


    /**
     * PayTask.pay blocks, so it runs on a new thread, and its result is posted to the handler's
     * own thread. Once the thread starts this always returns true; a failure before that surfaces
     * as an exception caught in startPaytool.
     */
    private boolean pay(final String orderInfo, final Activity activity, final Handler handler) {
        Thread payThread = new Thread() {
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(orderInfo);
                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        payThread.start();
        return true;
    }

    @Override
    protected void showError(String errorDesc, int errorCode) {
        super.showError(errorDesc, errorCode);
        // Every error path, including those from the task and the pay callback, closes the
        // fragment after the error is shown.
        finish();
    }


    private class AlipayTaskAdapter extends BasePaymentTaskAdapter<AlipayTask, Void, AlipayTask.Result> {

        public AlipayTaskAdapter(Context context, Session session, TaskManager manager) {
            super(context, manager, new AlipayTask(context, session));
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter parameter = new SortedParameter();
            parameter.add("processId", mProcessId);
            parameter.add("chargeFee", mibiToMoney(mDenominationMibi));
            parameter.add("isApk", true);
            return parameter;
        }

        @Override
        protected void onPreConnection() {
            String message = getString(R.string.mibi_progress_paytool_creating,
                    getString(R.string.mibi_paytool_alipay));
            showProgressDialog(message, false);
        }

        @Override
        protected boolean onPostConnection() {
            dismissProgressDialog();
            return true;
        }

        @Override
        protected void handleError(String errorDesc, int errorCode, AlipayTask.Result result) {
            showError(errorDesc, errorCode);
        }


        @Override
        protected void handleProcessExpiredErrorCode(String errorDesc, AlipayTask.Result result) {
            showProcessErrorDialog();
        }


        @Override
        protected void handleSuccess(AlipayTask.Result result) {
            // The notification is shown whether or not the pay tool started. A failed start then
            // shows a server error with code 6.
            boolean startSucc = startPaytool(result);
            showNotification(mDenominationMibi);
            if (!startSucc) {
                showError(R.string.mibi_error_server_summary, 6);
            }
        }

        private boolean startPaytool(AlipayTask.Result result) {
            // Null or empty order info counts as a failed start, and pay is never called.
            boolean started = !TextUtils.isEmpty(result.mOrderInfo);
            if (started) {
                try {
                    // Any exception raised while starting the pay thread is turned into a failed
                    // start.
                    started = pay(result.mOrderInfo, getActivity(), new AlipayCallback(mDenominationMibi, mibiToMoney(mDenominationMibi)));
                } catch (Exception e) {
                    started = false;
                }
            }
            return started;
        }

        private class AlipayCallback extends Handler {
            private long mDenominationMibi;
            private long mDenominationMoney;

            public AlipayCallback(long denominationMibi, long denominationMoney) {
                mDenominationMibi = denominationMibi;
                mDenominationMoney = denominationMoney;
            }

            @Override
            public void handleMessage(Message msg) {
                // A result that arrives after the fragment is detached is dropped, since the UI
                // calls below need an attached fragment.
                if (isAdded() && msg.what == RQF_PAY) {
                    String result = (String) msg.obj;
                    try {
                        ResultChecker resultChecker = new ResultChecker(result);
                        String tradeStatus = resultChecker.getTradeStatus();
                        String success = resultChecker.getSuccess();
                        // Success needs both fields to match exactly. mIsDirectPay then picks
                        // which of the two result screens is shown.
                        if (TextUtils.equals(tradeStatus, "{9000}")
                                && TextUtils.equals(success, "true")) {
                            if (mIsDirectPay) {
                                showDirectProgressResult(mDenominationMibi, mDenominationMoney);
                            } else {
                                showProgressResult(mDenominationMibi, mDenominationMoney);
                            }
                        } else if (TextUtils.equals(tradeStatus, "{6001}")) {
                            // cancelled by user
                            finish();
                        } else {
                            // pay failed
                            String paytoolName = getString(R.string.mibi_paytool_alipay);
                            // Both an unknown status and a parse exception below end in the same
                            // error, with code 11.
                            showError(getString(R.string.mibi_paytool_error_msp, paytoolName), 11);
                        }
                    } catch (Exception e) {
                        // pay failed
                        String paytoolName = getString(R.string.mibi_paytool_alipay);
                        showError(getString(R.string.mibi_paytool_error_msp, paytoolName), 11);
                    }
                }
            }
        }
    }

}
