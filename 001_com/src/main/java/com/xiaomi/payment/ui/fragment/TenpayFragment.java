/*
 * Creates a Tenpay payment for a set mibi amount and opens the returned page in
 * PaytoolWebFragment. handleArguments rejects a non-positive amount. On a fresh start,
 * handleOnActivityCreated runs TenpayTaskAdapter. The adapter sends the process id and the money
 * amount, shows a progress dialog while connecting, and on success starts the recharge fragment
 * with the URL data. Errors and returned fragment results both finish this fragment.
 */
package com.xiaomi.payment.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.TenpayTask;

public class TenpayFragment extends BaseRechargeMethodFragment {


    /**
     * The amount in mibi, read from the arguments. It is converted with mibiToMoney wherever a
     * money value is needed.
     */
    private long mDenominationMibi;

    @Override
    protected boolean handleArguments(Bundle args) {
        mDenominationMibi = args.getLong("payment_denomination_mibi");


        // A zero or negative amount, for example 0, throws here before the parent handles the
        // arguments.
        if (mDenominationMibi <= 0) throw new IllegalArgumentException("mDenominationMibi should > 0");

        return super.handleArguments(args);
    }

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);
        // On re-creation, savedInstanceState is non-null and no new task is started, so restoring
        // the fragment does not create a second Tenpay order.
        if (savedInstanceState == null) {

            TenpayTaskAdapter tenpayTaskAdapter = new TenpayTaskAdapter(getActivity(),
                    getSession(), getTaskManager());
            tenpayTaskAdapter.start();
        }


    }

    private class TenpayTaskAdapter extends
            BasePaymentTaskAdapter<TenpayTask, Void, TenpayTask.Result> {

        public TenpayTaskAdapter(Context context,
                               Session session, TaskManager taskManager) {
            super(context, taskManager, new TenpayTask(context, session));

        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter param = new SortedParameter();
            param.add("processId", mProcessId);
            // chargeFee is sent as money, not mibi, using the same conversion as the
            // denomination_money value passed on success.
            param.add("chargeFee", mibiToMoney(mDenominationMibi));
            param.add("isApk", true);
            return param;
        }

        @Override
        protected void onPreConnection() {
            String message = getString(R.string.mibi_progress_paytool_creating,
                    getString(R.string.mibi_paytool_tenpay));
            showProgressDialog(message, false);
        }

        @Override
        protected boolean onPostConnection() {
            // The dialog shown in onPreConnection is dismissed here, and returning true lets the
            // adapter go on to process the response.
            dismissProgressDialog();
            return true;
        }

        @Override
        protected void handleError(String summary, int resultCode, TenpayTask.Result data) {
            showError(summary, resultCode);
        }

        @Override
        protected void handleProcessExpiredErrorCode(String summary,
                                                     TenpayTask.Result data) {
            // An expired process shows the process error dialog instead of a plain error with a
            // result code.
            showProcessErrorDialog();
        }

        @Override
        protected void handleSuccess(TenpayTask.Result data) {
            // The notification is shown after the hand-off. If startPaytool reports false, a
            // server error is shown as well, and that finishes this fragment through the showError
            // override.
            boolean startTenpay = startPaytool(data);
            showNotification(mDenominationMibi);
            if (!startTenpay) {
                showError(R.string.mibi_error_server_summary, 6);
            }
        }

        /**
         * Packs the URL, the return path and the amount in both mibi and money, then names
         * PaytoolWebFragment as the fragment for startRechargeFragment to open.
         */
        private boolean startPaytool(TenpayTask.Result data) {
            Bundle bundle = new Bundle();
            bundle.putString("payment_url", data.mUrl);
            bundle.putString("payment_return_url_path", data.mReturnUrlPath);
            bundle.putLong("payment_denomination_mibi", mDenominationMibi);
            bundle.putLong("payment_denomination_money", mibiToMoney(mDenominationMibi));
            bundle.putSerializable("payment_class", PaytoolWebFragment.class);
            // For direct pay, the web fragment is also told to finish when the payment returns.
            if (mIsDirectPay) {
                bundle.putBoolean("payment_finish_return", true);
            }
            startRechargeFragment(bundle);
            return true;
        }
    }


    /**
     * Every error shown here also finishes the fragment, so it does not stay open after a failure.
     */
    @Override
    protected void showError(String message, int resultCode) {
        super.showError(message, resultCode);
        finish();
    }


    /**
     * Any result coming back from the started fragment finishes this one after the parent has
     * handled that result.
     */
    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        finish();
    }

}
