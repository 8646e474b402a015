/*
 * Sends one text message, blocks the background thread until the send status is broadcast back,
 * then maps that status to a result code. doInBackground checks the number, content and action,
 * then the SIM card, and registers an SmsBroadcastReceiver for the action. It then sends with a
 * pending intent that fires that action, waits on a latch shared with the receiver, translates the
 * receiver's code and unregisters it.
 */
package com.xiaomi.payment.task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.xiaomi.payment.base.Task;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.receiver.SmsBroadcastReceiver;

import java.util.concurrent.CountDownLatch;

/**
 * 向特定号码发送手机短信；但不涉及获取短信内容
 */
public class SendSMSTask<TaskResult extends SendSMSTask.Result> extends Task<Void, TaskResult> {
    /**
     * Codes the task sets itself; the default branch in doInBackground may instead store a raw
     * code read from the receiver, so mResultCode can hold either kind.
     */
    public static final int NO_SIM = 101;
    public static final int NO_NET = 102;
    public static final int ACTION_FILTER_EMPTY = 105;
    public static final int NUMBER_OR_CONTENT_EMPTY = 104;
    public static final int SEND_FAIL = 103;

    public static class Result {
        public int mResultCode;
    }

    protected String mSMSNumber;

    protected String mSMSContent;

    protected String mSMSAction;

    protected Context mContext;

    public SendSMSTask(Context context, String number, String content, String action, Class<TaskResult> resultClazz) {
        super(resultClazz);
        mContext = context;
        mSMSNumber = number;
        mSMSContent = content;
        mSMSAction = action;
    }

    public SendSMSTask(Context context, String number, String content, String action, Class<TaskResult> resultClazz, boolean runInThreadPool) {
        super(resultClazz, runInThreadPool);
        mContext = context;
        mSMSNumber = number;
        mSMSContent = content;
        mSMSAction = action;
    }

    @Override
    protected void doInBackground(SortedParameter params, TaskResult result) {
        // An empty number or content yields NUMBER_OR_CONTENT_EMPTY. With both present, an empty
        // action yields ACTION_FILTER_EMPTY, because the action names both the sent intent and the
        // receiver's filter.
        if (!mSMSNumber.isEmpty() && !mSMSContent.isEmpty()) {
            if (mSMSAction.isEmpty()) {
                result.mResultCode = ACTION_FILTER_EMPTY;
            } else {
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (!tm.hasIccCard()) {
                    result.mResultCode = NO_SIM;
                } else {
                    Intent sentIntent = new Intent(mSMSAction);
                    // Limiting the broadcast to this app's package means only receivers in this
                    // app get the send status.
                    sentIntent.setPackage(mContext.getPackageName());
                    PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, sentIntent, PendingIntent.FLAG_ONE_SHOT);
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    final IntentFilter filter = new IntentFilter(mSMSAction);
                    SmsBroadcastReceiver receiver = new SmsBroadcastReceiver();
                    //countDownLatch引用被赋给Receiver，用以通知
                    receiver.setCountDownLatch(countDownLatch);
                    receiver.reset();
                    // Registered before sendMessage so the status broadcast cannot arrive before
                    // the receiver is listening, which would leave the await below with nothing to
                    // release it.
                    mContext.registerReceiver(receiver, filter);
                    sendMessage(sentPI);
                    try {
                        // Blocks until the receiver counts the latch down; if interrupted, the
                        // trace is printed and the receiver's result is still read.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int resultCode = receiver.getResult();
                    switch (resultCode) {
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            result.mResultCode = SEND_FAIL;
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            result.mResultCode = NO_NET;
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            result.mResultCode = SEND_FAIL;
                            break;
                        // Other codes, such as RESULT_ERROR_NO_SERVICE, are stored unchanged.
                        default:
                            result.mResultCode = resultCode;
                            break;
                    }
                    mContext.unregisterReceiver(receiver);
                }
            }
        } else {
            result.mResultCode = NUMBER_OR_CONTENT_EMPTY;
        }
    }

    private void sendMessage(PendingIntent sentPI) {
        SmsManager smsManager = SmsManager.getDefault();
        // No service center is given, so the default one is used, and no delivery intent is
        // passed, so only the sent status comes back through sentPI.
        smsManager.sendTextMessage(mSMSNumber, null, mSMSContent, sentPI, null);
    }

}
