/*
 * Reads a positive denomination and, only on a fresh start, runs a task that creates a server
 * order for that amount converted to money. On success the returned order info is passed to the
 * Norlatix SDK and a notification is shown. The SDK's answer comes back through doActivityResult.
 * Code 0 shows the progress result (direct or normal), code 2 just finishes, and anything else
 * shows an error. Every error path also finishes, because showError is overridden to do so.
 */
package com.xiaomi.payment.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.sdk.NorlatixFactory;
import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.mipay.AccountProvider;
import com.xiaomi.payment.task.NorlatixTask;

/**
 * Recharges a fixed mibi denomination through the Norlatix SDK: creates an order on the server, then
 * hands it to the SDK and handles its result.
 */
public class NorlatixFragment extends BaseRechargeMethodFragment {
    private long mDenominationMibi;

    private AccountProvider mAccountProvider;

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // Bundle.getLong returns 0 for a missing key, so a missing denomination also throws here.
        mDenominationMibi = arguments.getLong("payment_denomination_mibi");
        if (mDenominationMibi <= 0) {
            throw new IllegalArgumentException("mDenominationMibi should > 0");
        }
        return super.handleArguments(arguments);
    }

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);

        mAccountProvider = new AccountProvider(getActivity());

        // Skipped when state is restored, so recreating the fragment does not create a second
        // order.
        if (savedInstanceState == null) {
            NorlatixTaskAdapter adapter = new NorlatixTaskAdapter(getActivity(),
                    getSession(), getTaskManager());
            adapter.start();
        }
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);

        // 424 is the request code whose result this fragment reads as the Norlatix result.
        if (requestCode == 424) {
            if (data != null) {
                // A missing "code" extra defaults to 2, so it finishes quietly, like code 2,
                // rather than showing an error.
                int code = data.getIntExtra("code", 2);
                if (code == 0) {
                    // mIsDirectPay from the base class chooses the progress screen; both get the
                    // mibi amount and its money value.
                    if (mIsDirectPay) {
                        showDirectProgressResult(mDenominationMibi, mibiToMoney(mDenominationMibi));
                    } else {
                        showProgressResult(mDenominationMibi, mibiToMoney(mDenominationMibi));
                    }
                } else if (code == 2) {
                    finish();
                } else {
                    // Any code other than 0 or 2 reports error 11, the same as a null result
                    // intent.
                    showError(R.string.mibi_norlatix_error, 11);
                }
            } else {
                showError(R.string.mibi_norlatix_error, 11);
            }
        }
    }

    @Override
    protected void showError(String errorDesc, int errorCode) {
        // Finishing after every error means a failed order or SDK payment always closes this
        // fragment.
        super.showError(errorDesc, errorCode);
        finish();
    }

    protected class NorlatixTaskAdapter extends
            BasePaymentTaskAdapter<NorlatixTask, Void, NorlatixTask.Result> {

        public NorlatixTaskAdapter(Context context, Session session, TaskManager taskManager) {
            super(context, taskManager, new NorlatixTask(context, session));
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter params = new SortedParameter();
            params.add("processId", mProcessId);
            // The server gets the money amount from mibiToMoney, not the mibi count.
            params.add("chargeFee", mibiToMoney(mDenominationMibi));
            return params;
        }

        @Override
        protected void onPreConnection() {
            showProgressDialog(getString(R.string.mibi_progress_norlatix_creating), false);
        }

        @Override
        protected boolean onPostConnection() {
            dismissProgressDialog();
            return true;
        }

        @Override
        protected void handleProcessExpiredErrorCode(String serverErrorDescWithCode, NorlatixTask.Result result) {
            showProcessErrorDialog();
        }

        @Override
        protected void handleError(String errorDesc, int errorCode, NorlatixTask.Result result) {
            showError(errorDesc, errorCode);
        }

        @Override
        protected void handleSuccess(NorlatixTask.Result result) {
            // The notification is shown right after the SDK is launched, before its result is
            // known.
            startNorlatix(result.mOrderInfo, mDenominationMibi);
            showNotification(mDenominationMibi);
        }

        protected boolean startNorlatix(String orderInfo, long denominationMibi) {
            Bundle extra = new Bundle();
            extra.putBoolean("skipSuccess", true); // 跳过 SDK 内部的支付成功提示界面

            // The fragment itself, not the activity, is passed as the caller; the result is read
            // in doActivityResult under request code 424.
            NorlatixFactory.get(getActivity(), mAccountProvider).pay(NorlatixFragment.this, orderInfo,
                    extra);
            return true;
        }
    }
}
