/*
 * Issues distinct task ids from a shared counter, and gen is the only way to create one. Two
 * instances are equal exactly when their numbers match, so they can serve as map keys and
 * cancellation handles.
 */
package com.xiaomi.bbs.base.asynctask;

import java.util.concurrent.atomic.AtomicInteger;

public class MessageSequenceId implements NoProguard {
    private static final int INITIAL_VALUE = 1000000;

    /**
     * Starts at 1000000 and is incremented before each use, so the first id gen returns is
     * 1000001.
     */
    private static AtomicInteger sequenceCounter = new AtomicInteger(INITIAL_VALUE);

    /**
     * 任务序列
     */
    private int sequenceNumber = 0;

    private MessageSequenceId() {
    }

    public static synchronized MessageSequenceId gen() {
        MessageSequenceId seq = new MessageSequenceId();
        seq.sequenceNumber = sequenceCounter.incrementAndGet();
        return seq;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o != null) {
            if (o == this) {
                ret = true;
            } else if (o instanceof MessageSequenceId) {
                ret = ((MessageSequenceId) o).sequenceNumber == this.sequenceNumber;
            }
        }

        return ret;
    }

    @Override
    public int hashCode() {
        return sequenceNumber;
    }

    public int getId() {
        return sequenceNumber;
    }
}
