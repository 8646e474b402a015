/*
 * Base class for tasks where the subclass's run method does the work. Any PaymentException it
 * throws is printed and stored in the result's mError rather than propagated. Success and failure
 * therefore both arrive as a Result, which BaseErrorHandleTaskAdapter inspects to pick a handler.
 */
package com.xiaomi.payment.base;

import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;

import java.io.Serializable;

/**
 * 增加了错误处理功能的任务
 * 
 * Task对象的执行函数不应该有返回值，而是利用自身的成员参数来返回任务的执行信息
 * 
 * 泛型Task的任务执行能够获得强类型的任务处理信息。
 */
public abstract class BaseErrorHandleTask<Progress, TaskResult extends BaseErrorHandleTask.Result> extends Task<Progress, TaskResult> {
    
    public BaseErrorHandleTask(Class<TaskResult> classResultInstantiate) {
        super(classResultInstantiate);
    }

    public BaseErrorHandleTask(Class<TaskResult> classResultInstantiate, boolean isSingleton) {
        super(classResultInstantiate, isSingleton);
    }

    /**
     * 子类定义任务的执行过程，抛出的异常会被记录到结果中
     */
    protected abstract void run(SortedParameter sp, TaskResult result) throws PaymentException;
    
    /**
     * The method is final, so subclasses cannot bypass the catch; run is their only extension
     * point. Exceptions other than PaymentException are not caught here.
     */
    @Override
    protected final void doInBackground(SortedParameter sp, TaskResult result) {
        try {
            run(sp, result);
        } catch (PaymentException e) {
            e.print();
            result.mError = e;
        }
    }

    /**
     * 无论任务执行成功与否，都会返回的结果类型
     */
    public static class Result implements Serializable {

        /**
         * This stays null unless a PaymentException was caught or run set it itself.
         * onTaskComplete in the adapter treats non-null as failure.
         */
        public PaymentException mError;
    }
}
