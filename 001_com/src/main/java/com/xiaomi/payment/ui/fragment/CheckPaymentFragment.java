/*
 * Runs the opening step of a payment: a chain of background tasks that updates the domain, starts
 * a process and checks the order, then opens the screen that collects payment. Each task adapter's
 * success handler starts the next step, and the process id from the start step is sent with every
 * later request. If the balance and any gift cards in use add up to more than zero, the order
 * screen opens directly; otherwise the pay types are fetched first. Every outcome is reported to
 * the shared session once, guarded by one flag, and a progress dialog stays up until a following
 * screen opens or the fragment finishes.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseErrorHandleTask;
import com.xiaomi.payment.base.BaseErrorHandleTaskAdapter;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Client;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.recharge.RechargeManager;
import com.xiaomi.payment.task.BaseCheckPaymentTask;
import com.xiaomi.payment.task.CheckPaymentTask;
import com.xiaomi.payment.task.RechargeTypeTask;
import com.xiaomi.payment.task.StartProcessTask;
import com.xiaomi.payment.task.UpdateDomainTask;
import com.xiaomi.payment.ui.CommonActivity;
import com.xiaomi.payment.ui.PaymentCommonActivity;

public class CheckPaymentFragment extends BaseFragment {
    /**
     * Both follow-up order screens are opened with this code, and doFragmentResult handles a
     * result only when it carries it.
     */
    protected static final int REQUEST_CODE = 1;
    private CheckPaymentTaskAdapter mCheckPaymentTaskAdapter;
    private StartProcessTaskAdapter mStartProcessTaskAdapter;
    private UpdateDomainTaskAdapter mUpdateDomainTaskAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Set when the start-process task succeeds, then sent by the check and pay-type tasks and
     * passed to the next screen.
     */
    protected String mProcessId;
    private String mOrder;
    /**
     * Decides which one of mOrder or mQrUrl handleArguments fills; the other stays null.
     */
    private Boolean mIsQr;
    private String mQrUrl;
    private String mTradeID;
    /**
     * Copied from the check result and used in the price text of the success notification shown
     * when the session cannot take a response.
     */
    private long mOrderPrice;
    /**
     * Becomes true on the first success or error report, so later calls such as the one in
     * doDestroy do nothing.
     */
    private boolean mAlreadyReturn = false;
    
    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        setShowActionBar(false);
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // A missing flag counts as false, so the fragment reads "payment_pay_order" unless the
        // caller asks for QR mode.
        mIsQr = arguments.getBoolean("payment_is_qr", false);
        if(mIsQr) {
            mQrUrl = arguments.getString("payment_url");
        } else {
            mOrder = arguments.getString("payment_pay_order");
        }
        return super.handleArguments(arguments);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // The task chain starts only on a fresh creation, so a restored fragment does not run it
        // again; the dialog is shown in both cases.
        if (savedInstanceState == null) {
            startConnect();
        }
        showProgressDialog();
    }

    /**
     * Entry point of the task chain; each later step is started from the success handler of the
     * step before it.
     */
    protected void startConnect() {
        updateDomainTask();
    }
    
    private void updateDomainTask() {
        // Each adapter is created on first use and reused after that, the same way as in
        // startProcess and startCheckOrder.
        if (mUpdateDomainTaskAdapter == null) {
            mUpdateDomainTaskAdapter = new UpdateDomainTaskAdapter(getActivity(), mSession,
                    getTaskManager());
        }
        mUpdateDomainTaskAdapter.start();
    }
    
    protected void startProcess() {
        if (mStartProcessTaskAdapter == null) {
            mStartProcessTaskAdapter = new StartProcessTaskAdapter(getActivity(), mSession,
                    getTaskManager());
        }
        mStartProcessTaskAdapter.start();
    }
    
    private void startCheckOrder(){
        if(mCheckPaymentTaskAdapter == null){
            mCheckPaymentTaskAdapter = new CheckPaymentTaskAdapter(getActivity(), mSession, getTaskManager());
        }
        mCheckPaymentTaskAdapter.start();
    }
    
    /**
     * First step of the chain; both the order and the QR URL are sent, and one of them is null
     * depending on the mode.
     */
    private class UpdateDomainTaskAdapter extends
            BaseErrorHandleTaskAdapter<UpdateDomainTask, Void, BaseErrorHandleTask.Result> {

        public UpdateDomainTaskAdapter(Context context, Session session, TaskManager taskManager) {
            super(context, taskManager, new UpdateDomainTask(context, session));
        }
        
        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter sortedParameter = new SortedParameter();
            sortedParameter.add("payment_pay_order", mOrder);
            sortedParameter.add("payment_pay_order_qr_url", mQrUrl);
            return sortedParameter;
        }

        @Override
        protected void handleTaskSuccess(BaseErrorHandleTask.Result result) {
            // The domain update has to finish before the process is started.
            startProcess();
        }

        @Override
        protected void handleError(String errorDescription, int errorCode, BaseErrorHandleTask.Result result) {
            Toast.makeText(mContext, errorDescription, Toast.LENGTH_SHORT).show();
            // A failure at any step shows a toast, reports the error to the session and closes the
            // fragment.
            returnError(errorCode, errorDescription);
            finish();
        }
        
    }

    private class StartProcessTaskAdapter extends
            BasePaymentTaskAdapter<StartProcessTask, Void, StartProcessTask.Result> {

        public StartProcessTaskAdapter(Context context, Session session, TaskManager taskManager) {
            super(context, taskManager, new StartProcessTask(context, session));
        }

        @Override
        protected void handleSuccess(StartProcessTask.Result result) {
            // The id has to be stored before startCheckOrder, because the check task reads it
            // while preparing its parameters.
            mProcessId = result.mProcessId;
            startCheckOrder();
        }

        @Override
        protected void handleError(String errorDescription, int errorCode,
                StartProcessTask.Result result) {
            Toast.makeText(getActivity(), errorDescription, Toast.LENGTH_SHORT).show();
            returnError(errorCode, errorDescription);
            finish();
        }

    }

    /**
     * Runs at the start and again whenever the order screen asks for a refresh; success decides
     * which payment screen opens next.
     */
    protected class CheckPaymentTaskAdapter extends
            BasePaymentTaskAdapter<CheckPaymentTask, Void, BaseCheckPaymentTask.Result> {

        public CheckPaymentTaskAdapter(Context context, Session session,
                TaskManager taskManager) {
            super(context, taskManager, new CheckPaymentTask(context, session));
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter sortedParameter = new SortedParameter();
            sortedParameter.add("processId", mProcessId);
            sortedParameter.add("payment_is_qr", mIsQr);
            sortedParameter.add("order", mOrder);
            sortedParameter.add("url", mQrUrl);
            return sortedParameter;
        }

        @Override
        protected boolean handleServerErrorCode(String serverErrorDescWithCode,
                int serverErrorCode, BaseCheckPaymentTask.Result result) {
            // Map specific server error codes to client error codes
            if (serverErrorCode == 1986) {
                // Only these two server codes are turned into client codes here.
                handleError(serverErrorDescWithCode, 7, result);
                return true;
            } else if (serverErrorCode == 1991) {
                handleError(serverErrorDescWithCode, 13, result);
                return true;
            }
            // Returning false leaves every other server code unhandled by this method.
            return false;
        }
        
        @Override
        protected void handleError(String errorDescription, int errorCode,
                BaseCheckPaymentTask.Result result) {
            Toast.makeText(mContext, errorDescription + ":" + errorCode, Toast.LENGTH_SHORT).show();
            Bundle resultBundle = null;
            // The server's result string is attached only when the check result has one; otherwise
            // the error carries no bundle.
            if (result.mResult != null) {
                resultBundle = new Bundle();
                resultBundle.putString("payment_payment_result", result.mResult);
            }
            returnError(errorCode, errorDescription, resultBundle);
            finish();
        }

        @Override
        protected void handleSuccess(BaseCheckPaymentTask.Result result) {
            mTradeID = result.mTradeId;
            mOrderPrice = result.mOrderPrice;
            Bundle paymentOrderInfoBundle = new Bundle();
            paymentOrderInfoBundle.putSerializable("payment_check_order_result", result);
            paymentOrderInfoBundle.putString("process_id", mProcessId);
            // Gift card values count only when the result says they are used; for example, a
            // balance of 0 plus a used gift card worth 500 makes 500, which opens the order
            // screen.
            long totalBalance = result.mBalance;
            if (result.mUseGiftcard) {
                totalBalance += result.mGiftcardValue;
            }
            if (result.mUsePartnerGiftcard) {
                totalBalance += result.mPartnerGiftcardValue;
            }
            // The dialog is dismissed only after the next screen has been started, so it covers
            // the whole wait.
            if (totalBalance > 0) {
                startFragmentForResult(MibiPaymentOrderFragment.class, paymentOrderInfoBundle, REQUEST_CODE,
                        mProcessId, PaymentCommonActivity.class);
                dismissProgressDialog();
            } else {
                // With nothing to spend (for example, a balance of 0 and no gift cards in use) the
                // full order price goes to the pay-type request, and the order screen opens only
                // once that request succeeds.
                long price = result.mOrderPrice;
                DirectPayTypeTaskAdapter taskAdapter = new DirectPayTypeTaskAdapter(
                        getActivity(), mSession, getTaskManager());
                taskAdapter.start(price, paymentOrderInfoBundle);
            }
        }
    }
    
    /**
     * Each time it is needed a new instance is made, holding the price, the channel list and the
     * order bundle for its single request.
     */
    private class DirectPayTypeTaskAdapter extends
            BasePaymentTaskAdapter<RechargeTypeTask, Void, RechargeTypeTask.Result> {
        private long mPrice;
        private String mChannels;
        private Bundle mPaymentOrderInfoBundle;

        public DirectPayTypeTaskAdapter(Context context, Session session, TaskManager taskManager) {
            super(context, taskManager, new RechargeTypeTask(context, session));
        }

        /**
         * This overload has to be used instead of the plain start(), because it sets the fields
         * that onPrepareParameters reads and the bundle that handleSuccess adds to.
         */
        public void start(long price, Bundle bundle) {
            mChannels = RechargeManager.getChannels(getActivity());
            mPrice = price;
            mPaymentOrderInfoBundle = bundle;
            start();
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter sortedParameter = new SortedParameter();
            sortedParameter.add("processId", mProcessId);
            // The charge fee is the order price given to start, not a balance.
            sortedParameter.add("chargeFee", mPrice);
            sortedParameter.add("platform", Client.PLATFORM);
            sortedParameter.add("package", Client.PACKAGE);
            sortedParameter.add("os", Client.OS);
            sortedParameter.add("miuiVersion", Client.MIUI_VERSION);
            sortedParameter.add("channels", mChannels);
            sortedParameter.add("miuiUiVersionCode", Client.MIUI_UI_VERSION_CODE);
            sortedParameter.add("mncmcc", Client.CARRIER);
            return sortedParameter;
        }

        @Override
        protected void handleError(String errorDescription, int errorCode,
                RechargeTypeTask.Result result) {
            Toast.makeText(
                    mContext,
                    errorDescription + ":"
                            + errorCode, Toast.LENGTH_SHORT).show();
            returnError(errorCode, errorDescription);
            finish();
        }

        @Override
        protected void handleSuccess(RechargeTypeTask.Result result) {
            // The pay types are added to the same bundle as the check result, so the direct order
            // screen gets both.
            mPaymentOrderInfoBundle.putSerializable("pay_type_result", result);
            startFragmentForResult(DirectPaymentOrderFragment.class, mPaymentOrderInfoBundle,
                    REQUEST_CODE, mProcessId, PaymentCommonActivity.class);
            dismissProgressDialog();
        }
    }

    /**
     * Created on first show; because dismissProgressDialog clears the field, the next show builds
     * a new dialog.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.mibi_progress_creating));
            mProgressDialog.setCanceledOnTouchOutside(false);
            // A touch outside does not close the dialog, but it can still be cancelled, and
            // cancelling reports a user cancellation and finishes.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    returnError(4, "cancelled by user");
                    finish();
                }
            });
        }
        
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field lets later dismiss calls, such as the one in finish, do nothing.
            mProgressDialog = null;
        }
    }

    @Override
    public void doJumpBackResult(int resultCode, Bundle data) {
        super.doJumpBackResult(resultCode, data);
        // Only result code 10000 is reported as a cancellation; the fragment finishes whatever the
        // code.
        if (resultCode == 10000) {
            returnError(4, "cancelled by user", null);
        }
        finish();
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        // Cancel, error and success are reported and close the fragment; a refresh runs the order
        // check again with the same process id and keeps the fragment open, and any other result
        // code is ignored.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == PaymentOrderInfoFragment.RESULT_PAY_CANCELED) {
                returnError(4, "cancelled by user", null);
                finish();
            } else if (resultCode == PaymentOrderInfoFragment.RESULT_PAY_ERROR) {
                returnError(data);
                finish();
            } else if (resultCode == PaymentOrderInfoFragment.RESULT_PAY_SUCCESS) {
                returnSuccess(data);
                finish();
            } else if (resultCode == PaymentOrderInfoFragment.RESULT_PAY_REFRESH) {
                startCheckOrder();
            }
        }
    }

    private void returnSuccess(Bundle data) {
        if (!mAlreadyReturn) {
            mAlreadyReturn = true;
            // When the session cannot take a response, the user is told through a notification and
            // a toast instead.
            if (mSession.canResponse()) {
                Bundle bundle = new Bundle();
                if (data != null) {
                    String result = data.getString("payment_result");
                    bundle.putString("payment_payment_result", result);
                }
                mSession.returnResult(bundle);
            } else {
                handleNoResponseResult(true);
            }
        }
    }

    private void returnError(Bundle data) {
        if (!mAlreadyReturn) {
            mAlreadyReturn = true;
            if (mSession.canResponse()) {
                // With no data the error is reported as code 4 with an empty description; with
                // data, a missing "payment_error" also becomes 4.
                int errorCode = 4;
                String errorDesc = "";
                Bundle bundle = new Bundle();
                if (data != null) {
                    errorCode = data.getInt("payment_error", 4);
                    errorDesc= data.getString("payment_error_des");
                    
                    String result = data.getString("payment_result");
                    // The "payment_result" value is passed on under the key
                    // "payment_payment_result", as in returnSuccess.
                    bundle.putString("payment_payment_result", result);
                }
                mSession.returnError(errorCode, errorDesc, bundle);
            } else {
                handleNoResponseResult(false);
            }
        }
    }

    /**
     * Shortcut that reports the error without an extra bundle.
     */
    protected void returnError(int errorCode, String errorDesc) {
        returnError(errorCode, errorDesc, null);
    }
    
    protected void returnError(int errorCode, String errorDesc, Bundle data) {
        // The first report wins; a later success or error is dropped without notice.
        if (!mAlreadyReturn) {
            mAlreadyReturn = true;
            if (mSession.canResponse()) {
                mSession.returnError(errorCode, errorDesc, data);
            } else {
                handleNoResponseResult(false);
            }
        }
    }

    private void handleNoResponseResult(boolean isSuccess) {
        if (isSuccess) {
            // The notification opens the bill record screen for the same session and account.
            Intent intent = new Intent(getActivity(), CommonActivity.class);
            intent.putExtra("payment_session", mSession.getUuid());
            intent.putExtra("payment_account", mSession.getAccount());
            intent.putExtra("payment_fragment", BillRecordFragment.class.getName());

            // FLAG_UPDATE_CURRENT keeps a matching pending intent and replaces its extras with
            // these.
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(),
                    PaymentUtils.getPendingIntentIndex(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Resources res = getResources();
            String title = res.getString(R.string.mibi_mili_center);
            String message = res.getString(R.string.mibi_progress_success_pay_title,
                    PaymentUtils.getSimplePrice(mOrderPrice));
            PaymentUtils.showNotification(getActivity(), title, message, pendingIntent, null);
            Toast.makeText(
                    getActivity(),
                    getResources().getString(R.string.mibi_progress_success_pay_title,
                            PaymentUtils.getSimplePrice(mOrderPrice)), Toast.LENGTH_SHORT).show();
        } else {
            // A failure that the session cannot take is shown only as a toast, with no
            // notification.
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.mibi_progress_error_pay_title),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void doBackPressed() {
        // Back press is reported as a user cancellation unless a result was already reported.
        returnError(4, "cancelled by user", null);
        finish();
    }
    
    @Override
    public void finish() {
        super.finish();
        // The dialog is closed on every path that finishes the fragment, including the error
        // handlers.
        dismissProgressDialog();
    }
    
    @Override
    public void doDestroy() {
        // Reports an unexpected exit only if nothing has been reported yet; after a normal finish
        // the flag is already set, so this does nothing.
        returnError(1, "payment exits unexpectedly");
        super.doDestroy();
    }
}
