/*
 * Counts down from the "count" parameter about once per second, reporting each remaining value as
 * progress.
 */
package com.xiaomi.payment.task;

import com.xiaomi.payment.base.Task;
import com.xiaomi.payment.data.SortedParameter;

public class CountDownTask extends Task<Integer, Void> {

    public CountDownTask() {
        this(false);
    }

    public CountDownTask(boolean runInThreadPool) {
        super(null, runInThreadPool);
    }

    @Override
    protected void doInBackground(SortedParameter sortedParams, Void result) {
        int count = sortedParams.getInt("count");

        // Stops early on cancel. An interrupted sleep is ignored, so that tick is shorter but
        // still counted. From count 3 it reports 2, 1 and 0; a count of zero or less reports
        // nothing.
        while (count > 0 && !isCancelled()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            updateProgress(--count);
        }
    }
}
