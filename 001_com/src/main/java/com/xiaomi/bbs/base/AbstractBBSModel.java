/*
 * Base for request models that run one call at a time: execute cancels and drains every queued
 * call, asks the subclass's createCall for a new one and runs it once it is queued.
 */
package com.xiaomi.bbs.base;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

abstract class AbstractBBSModel<T extends IRequest, R> implements IBBSModel<T, R> {

    protected final Queue<ICall> mCallQueue = new LinkedList<ICall>();

    protected Class<R> mDataClass;

    public AbstractBBSModel(@NonNull Class<R> dataClass) {

        mDataClass = dataClass;
    }

    @Override
    public void execute(T entity, ICallback<T, R> callback) {

        // Earlier calls are cancelled before the new one is queued; if createCall then returns
        // null, the queue stays empty and nothing runs.
        cancelAll();

        ICall call = createCall(entity, callback);
        if (call != null && mCallQueue.offer(call)) {
            call.execute();
        }
    }

    protected abstract ICall createCall(T entity,
                                        ICallback<T, R> callback);

    @Override
    public void cancelAll() {

        while (!mCallQueue.isEmpty()) {
            try {
                ICall call = mCallQueue.poll();
                if (call != null) {
                    call.cancel();
                }
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            }
        }
    }

}
