package com.xiaomi.payment.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;

/**
 * Waits for the sent-status broadcast of one SMS (SendSMSTask): keeps its result code and
 * releases the task waiting on the latch.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    private CountDownLatch mCountDownLatch;
    private int mResult;

    public void setCountDownLatch(CountDownLatch countDownLatch) {
        mCountDownLatch = countDownLatch;
    }

    public void reset() {
        // Sets the result back to 0 so an earlier send's code is not read.
        mResult = 0;
    }

    public int getResult() {
        return mResult;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The code the SMS sender set for this broadcast. It is kept before the latch is released,
        // so the waiting task sees it.
        mResult = getResultCode();
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
        }
    }
}
