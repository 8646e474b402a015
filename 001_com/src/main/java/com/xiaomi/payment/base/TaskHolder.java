package com.xiaomi.payment.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The task manager of a fragment or service, following its owner's life cycle: results that end
 * while the owner is being recreated, or while its UI is in an animation, wait until it is ready.
 */
public class TaskHolder extends TaskManager {

    private final List<Runnable> mPendingResults = new ArrayList<Runnable>();
    private boolean mRetained;
    private boolean mUiPending;

    /**
     * A new owner starts with its UI ready; mRetained stays set until doStart, so results held
     * over a recreation wait for the new start.
     */
    public void doCreate() {
        mUiPending = false;
    }

    public void doStart() {
        mRetained = false;
        flush();
    }

    /**
     * The owner is recreated for a configuration change: tasks keep running and their results
     * wait for the new start.
     */
    public void doRetain() {
        mRetained = true;
    }

    public void doStop() {
        // Loops over a copy, so a task leaving mTasks during the loop does not break it.
        for (Task<?, ?> task : new ArrayList<Task<?, ?>>(mTasks)) {
            task.doStop();
        }
    }

    public void doDestory() {
        for (Task<?, ?> task : new ArrayList<Task<?, ?>>(mTasks)) {
            task.unsetTaskListener();
            task.cancel();
            task.doDestory();
        }
        mTasks.clear();
        // Held results are dropped, so none reaches a destroyed owner.
        mPendingResults.clear();
    }

    public void uiPending() {
        mUiPending = true;
    }

    public void uiReady() {
        mUiPending = false;
        flush();
    }

    @Override
    protected void deliver(Runnable result) {
        // Results that cannot run now are queued and later run in arrival order.
        if (!mRetained && !mUiPending) {
            result.run();
        } else {
            mPendingResults.add(result);
        }
    }

    private void flush() {
        // The flags are checked before each result because a callback may call uiPending or
        // doRetain; the rest then stay queued.
        while (!mRetained && !mUiPending && !mPendingResults.isEmpty()) {
            mPendingResults.remove(0).run();
        }
    }
}
