/*
 * Pays for a game order by sending an SMS. handleArguments takes the destination number, the
 * message text and an order-confirm URL from the parcelable payment content. Once a charge order
 * id exists, the confirm button starts a send task through an adapter. The adapter blocks the back
 * action while sending and turns each kind of failure into an error message.
 */
package com.xiaomi.payment.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.task.GameUnicomMSGPayTask;
import com.xiaomi.payment.task.GameUnicomSendSMSTask;
import com.xiaomi.payment.ui.SendSMSTaskAdapter;

public class GameUnicomMSGPayFragment extends MessageOrderPayFragment {

    private String mMSGNumber;
    private String mMSGContent;
    private String mOrderStatusUrl;

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);
        // Set after the superclass setup, so this listener is the one the confirm button keeps.
        mButtonConfirm.setOnClickListener(mConfirmClickListener);
    }

    private View.OnClickListener mConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks do nothing until mChargeOrderId is non-empty.
            if (!TextUtils.isEmpty(mChargeOrderId)) {
                GameUnicomSendSMSTaskAdapter adapter = new GameUnicomSendSMSTaskAdapter(
                        getTaskManager(), new GameUnicomSendSMSTask(
                                getActivity(), mMSGNumber, mMSGContent,
                                mOrderStatusUrl, GameUnicomSendSMSTask.Result.class));
                adapter.start();
            }
        }
    };

    @Override
    protected boolean handleArguments(Bundle savedInstanceState) {
        GameUnicomMSGPayTask.Result gameUnicomMSGPayTaskResult = (GameUnicomMSGPayTask.Result) savedInstanceState
                .getParcelable("payment_msg_pay_content");
        mMSGNumber = gameUnicomMSGPayTaskResult.mDCNumber;
        // The message is the amount followed directly by the parameter. For example, "100" and
        // "abc" give "100abc".
        mMSGContent = gameUnicomMSGPayTaskResult.mPayamount
                + gameUnicomMSGPayTaskResult.mCpparam;
        mOrderStatusUrl = gameUnicomMSGPayTaskResult.mOrderConfirmUrl;
        return super.handleArguments(savedInstanceState);
    }

    private class GameUnicomSendSMSTaskAdapter
            extends
            SendSMSTaskAdapter<GameUnicomSendSMSTask, GameUnicomSendSMSTask.Result> {
        
        /**
         * A result code with this value gets the same message as a network failure in
         * onTaskComplete.
         */
        private static final int ORDER_NOT_READY = 206;

        public GameUnicomSendSMSTaskAdapter(TaskManager taskManager,
                GameUnicomSendSMSTask task) {
            super(taskManager, task);
        }

        @Override
        public void onTaskStart() {
            // Shows a notification with the price in mibi, then disables back until onTaskComplete
            // turns it on again.
            showNotification(mGoodsPriceInMibi);
            mButtonConfirm.startProgress();
            setCanBack(false);
        }

        @Override
        public void onTaskComplete(GameUnicomSendSMSTask.Result result) {
            // The button and back state are restored before the superclass handles the result.
            mButtonConfirm.stopProgress();
            setCanBack(true);
            super.onTaskComplete(result);
            if (result.mResultCode == ORDER_NOT_READY) {
                // Shares the second argument 11 with the other send failures. The parameter error
                // uses 2.
                showError(R.string.mibi_msg_send_no_net_error, 11);
            }
        }

        @Override
        public void noSimError() {
            showError(R.string.mibi_msg_send_no_sim_error, 11);
        }

        @Override
        public void noNetError() {
            showError(R.string.mibi_msg_send_no_net_error, 11);
        }

        @Override
        public void sendFailError() {
            showError(R.string.mibi_msg_send_send_fail_error, 11);
        }

        @Override
        public void messageParameterError() {
            showError(R.string.mibi_msg_send_parameter_error, 2);
        }

        @Override
        public void sendSuccess() {
            // A successful send moves to the progress result step with the argument 5.
            showProgressResult(5);
        }
    }
}
