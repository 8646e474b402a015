/*
 * Pays a telecom charge order by sending an SMS. handleArguments takes the SMS number and text
 * from different argument keys depending on the channel. The confirm button then runs a
 * SendSMSTask through TelecomSendSMSTaskAdapter, whose callbacks start and stop the button's
 * progress, block and restore the back action, and show an error or the progress result.
 */
package com.xiaomi.payment.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.recharge.RechargeManager;
import com.xiaomi.payment.task.SendSMSTask;
import com.xiaomi.payment.ui.SendSMSTaskAdapter;

public class TelecomMSGPayFragment extends MessageOrderPayFragment {
    /**
     * This action string is passed to SendSMSTask with each send.
     */
    private static final String ACTION_TELECOM_SMS = "com.xiaomi.payment.telecom";
    private String mMSGNumber;
    private String mMSGContent;


    private View.OnClickListener mConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a charge order id, tapping confirm does nothing and no SMS is sent.
            if (!TextUtils.isEmpty(mChargeOrderId)) {
                TelecomSendSMSTaskAdapter adapter = new TelecomSendSMSTaskAdapter(getTaskManager(),
                        new SendSMSTask<SendSMSTask.Result>(getActivity(),
                                mMSGNumber, mMSGContent, ACTION_TELECOM_SMS, SendSMSTask.Result.class));
                adapter.start();
            }
        }
    };

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);
        mButtonConfirm.setOnClickListener(mConfirmClickListener);
    }

    @Override
    protected boolean handleArguments(Bundle args) {
        // The two channels keep the SMS fields under different keys. Any other channel leaves
        // mMSGNumber and mMSGContent unset, which means null for a new fragment.
        String channel = args.getString("payment_msgpay_channel");
        if (TextUtils.equals(channel, RechargeManager.CHANNELS.TELCOMMSGPAY.getChannel())) {
            mMSGContent = args.getString("sms_message");
            mMSGNumber = args.getString("sms_number");
        } else if (TextUtils.equals(channel, RechargeManager.CHANNELS.APITELCOMMSGPAY.getChannel())) {
            mMSGContent = args.getString("message_content");
            mMSGNumber = args.getString("sender_number");
        }

        return super.handleArguments(args);
    }

    private class TelecomSendSMSTaskAdapter extends
            SendSMSTaskAdapter<SendSMSTask<SendSMSTask.Result>, SendSMSTask.Result> {

        public TelecomSendSMSTaskAdapter(TaskManager taskManager,
                                         SendSMSTask<SendSMSTask.Result> task) {
            super(taskManager, task);
        }

        @Override
        public void onTaskStart() {
            // Back is blocked while the SMS is being sent and is allowed again in onTaskComplete,
            // before the parent adapter's completion handling runs.
            showNotification(mGoodsPriceInMibi);
            mButtonConfirm.startProgress();
            setCanBack(false);
        }

        @Override
        public void onTaskComplete(SendSMSTask.Result result) {
            // Progress is stopped and back is restored before super.onTaskComplete, so this
            // happens whatever result the parent goes on to report.
            mButtonConfirm.stopProgress();
            setCanBack(true);
            super.onTaskComplete(result);
        }

        @Override
        public void noSimError() {
            // Each SMS failure callback shows its own message; the codes passed here are the ones
            // this fragment gives showError.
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
            showProgressResult(5);
        }

    }
}
