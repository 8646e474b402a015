/*
 * Starts a PayPal top-up for a positive number of mibi. It requests a payment session from the
 * server once, then opens a web payment screen with the URL the server returns. Errors and the
 * result of the next screen both close this fragment, so it never stays on screen after its single
 * request.
 */
package com.xiaomi.payment.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.PaypalTask;

public class PaypalFragment extends BaseRechargeMethodFragment {
    private long mDenominationMibi;
    
    @Override
    protected boolean handleArguments(Bundle arguments) {
        // Rejects zero or negative amounts at once with an exception, so no request is built for
        // an invalid top-up.
        mDenominationMibi = arguments.getLong("payment_denomination_mibi");
        if (mDenominationMibi <= 0) {
            throw new IllegalArgumentException("mDenominationMibi should > 0");
        }
        
        return super.handleArguments(arguments);
    }

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);

        // Starts the request only on a fresh start, not when the fragment is rebuilt from saved
        // state, so recreation does not create a second payment session.
        if (savedInstanceState == null) {
            PaypalTaskAdapter adapter = new PaypalTaskAdapter(getActivity(), getSession(), getTaskManager());
            adapter.start();
        }
    }
    
    @Override
    protected void showError(String summary, int type) {
        super.showError(summary, type);
        
        // Closes the fragment after any error is shown, because this screen has nothing to offer
        // beyond its one request.
        finish();
    }
    
    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle args) {
        super.doFragmentResult(requestCode, resultCode, args);
        
        // Closes once the payment screen it launched returns, whatever the result code.
        finish();
    }

    private class PaypalTaskAdapter extends BasePaymentTaskAdapter<PaypalTask, Void, PaypalTask.Result> {
        
        public PaypalTaskAdapter(Context context, Session session, TaskManager taskManager) {
            super(context, taskManager, new PaypalTask(context, session));
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter p = new SortedParameter();
            // Sends the process id, the amount converted from mibi to money by mibiToMoney, and an
            // isApk flag set to true.
            p.add("processId", mProcessId);
            p.add("chargeFee", mibiToMoney(mDenominationMibi));
            p.add("isApk", true);
            
            return p;
        }

        @Override
        protected void onPreConnection() {
            // Builds a progress message from the PayPal tool name and shows it in a dialog while
            // the session is created; onPostConnection dismisses it.
            String message = getString(R.string.mibi_progress_paytool_creating,
                    getString(R.string.mibi_paytool_paypal));
            showProgressDialog(message, false);
        }
        
        @Override
        protected boolean onPostConnection() {
            dismissProgressDialog();
            return true;
        }

        @Override
        protected void handleError(String desc, int errCode, PaypalTask.Result details) {
            PaypalFragment.this.showError(desc, errCode);
        }
        
        @Override
        protected void handleProcessExpiredErrorCode(String errorDescWithCode, PaypalTask.Result result) {
            // An expired process gets its own dialog instead of the generic error path.
            showProcessErrorDialog();
        }

        @Override
        protected void handleSuccess(PaypalTask.Result result) {
            // Opens the payment screen and shows a notification for the amount. An error with type
            // 6 is shown only if startPaytool reports failure.
            boolean paytool = startPaytool(result);

            showNotification(mDenominationMibi);

            if (!paytool) {
                PaypalFragment.this.showError(R.string.mibi_error_server_summary, 6);
            }
        }

        private boolean startPaytool(PaypalTask.Result result) {
            boolean success = true;

            Bundle arguments = new Bundle();
            // Passes the server's URL and return path, both the mibi and money amounts, and
            // PaytoolWebFragment as the class to open. The finish-on-return flag is added only for
            // direct pay.
            arguments.putString("payment_url", result.mUrl);
            arguments.putString("payment_return_url_path", result.mReturnUrlPath);
            arguments.putLong("payment_denomination_mibi", mDenominationMibi);
            arguments.putLong("payment_denomination_money", mibiToMoney(mDenominationMibi));
            arguments.putSerializable("payment_class", PaytoolWebFragment.class);
            if (mIsDirectPay) {
                arguments.putBoolean("payment_finish_return", true);
            }
            startRechargeFragment(arguments);

            return success;
        }
    }

}
