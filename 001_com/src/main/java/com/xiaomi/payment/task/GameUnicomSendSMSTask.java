/*
 * Sends a Unicom game payment SMS through SendSMSTask, then polls a status URL until the order is
 * ready. After the base send, a RESULT_OK code starts up to twelve polls five seconds apart. An
 * order_status of 3 ends the task with the code still OK. Using up all polls replaces the code
 * with 206, and a cancel stops polling while keeping the current code.
 */
package com.xiaomi.payment.task;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.SortedParameter;

import org.json.JSONObject;

public class GameUnicomSendSMSTask extends
        SendSMSTask<GameUnicomSendSMSTask.Result> {
    private static final String ACTION_UNICOM_GAME_SMS = "com.xiaomi.payment.unicom.game";
    private static final int STATUS_IS_READY = 3;
    private static final int ORDER_NOT_READY = 206;
    /**
     * Twelve polls at five seconds each give roughly a minute of waiting before the order is
     * reported as not ready.
     */
    private static final int TOTLE_COUNTS = 12;
    private String mCheckStatusUrl;

    public static class Result extends SendSMSTask.Result {
    }

    public GameUnicomSendSMSTask(Context context, String phoneNumber,
            String smsText, String checkStatusUrl, Class<Result> clazz) {
        super(context, phoneNumber, smsText, ACTION_UNICOM_GAME_SMS, clazz);
        mCheckStatusUrl = checkStatusUrl;
    }

    public GameUnicomSendSMSTask(Context context, String phoneNumber,
            String smsText, String checkStatusUrl, Class<Result> clazz,
            boolean isThreadPoolTask) {
        super(context, phoneNumber, smsText, ACTION_UNICOM_GAME_SMS, clazz,
                isThreadPoolTask);
        mCheckStatusUrl = checkStatusUrl;
    }

    @Override
    protected void doInBackground(SortedParameter params, Result result) {
        super.doInBackground(params, result);
        // check status
        if (result.mResultCode == Activity.RESULT_OK) {
            // Polling happens only after a successful send; any other result code from the base
            // task is returned unchanged.
            int totleCounts = TOTLE_COUNTS;
            while (totleCounts > 0 && !isCancelled()) {
                try {
                    Thread.sleep(5000);
                    if (getOrderStatus() == STATUS_IS_READY) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totleCounts--;
                // Only the last attempt sets the not-ready code, so a cancel after, for example,
                // five attempts leaves RESULT_OK in place.
                if (totleCounts <= 0) {
                    result.mResultCode = ORDER_NOT_READY;
                }
            }
        }
    }

    /**
     * Issues a GET to the status URL given at construction; a missing or non-integer order_status
     * throws, which the polling loop catches.
     */
    private int getOrderStatus() throws Exception {
        Connection orderConn = ConnectionFactory
                .createConnection(mCheckStatusUrl);
        orderConn.setUseGet(true);
        JSONObject statusJson = orderConn.requestJSON();
        return statusJson.getInt("order_status");
    }

}
