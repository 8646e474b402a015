/*
 * Adapter for a PageableTask that tracks whether a request is in flight, setting the flag in
 * onPreConnection and clearing it in onPostConnection, and ignores new page queries while the flag
 * is set.
 */
package com.xiaomi.payment.base;

import android.content.Context;

public abstract class PageableTaskAdapter<TaskType extends PageableTask<TaskResult>, TaskResult extends BasePaymentTask.Result>
        extends BasePaymentTaskAdapter<TaskType, Void, TaskResult> {

    private boolean mIsQuerying;

    public PageableTaskAdapter(Context context, TaskManager manager, TaskType task) {
        super(context, manager, task);
    }

    @Override
    protected void onPreConnection() {
        super.onPreConnection();
        mIsQuerying = true;
    }

    @Override
    protected boolean onPostConnection() {
        mIsQuerying = false;
        return super.onPostConnection();
    }

    protected boolean isFirstPage() {
        return mTask.isFirstPage();
    }

    protected boolean isQuerying() {
        return mIsQuerying;
    }

    public void queryFirstPage() {
        if (!mIsQuerying) {
            // 重置到第一页
            mTask.setFirstPage();
            start();
        }
    }

    public void queryNextPage() {
        if (!mIsQuerying) {
            // Reruns the task with its current page without advancing it, so callers call nextPage
            // first to fetch the following page.
            restart();
        }
    }

    public void nextPage() {
        mTask.nextPage();
    }
}
