/*
 * Reacts to a BaseErrorHandleTask's lifecycle. On start it calls onPreTask. On completion it asks
 * onPostTask whether to continue, then sends result.mError either to success handling or through
 * dispatch methods chosen by exception class, and then calls handleTaskFinalize. Each dispatch
 * step reduces the exception to a string resource id and an error code. The handlers then build a
 * message, which ends in the abstract handleError(String, int, result). mContext resolves those
 * string resources, and subclasses may override the hooks at any level.
 */
package com.xiaomi.payment.base;

import android.content.Context;

import com.xiaomi.payment.exception.AccountException;
import com.xiaomi.payment.exception.CertificateDateNotValidException;
import com.xiaomi.payment.exception.ConnectionException;
import com.xiaomi.payment.exception.NetworkException;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;
import com.xiaomi.payment.exception.ServerException;

/**
 * TaskAdapter: 任务处理适配器
 * 在任务执行之前、执行结束之后对任务进行处理，根据不同的任务执行结果分发成功或各类错误的处理。
 */
public abstract class BaseErrorHandleTaskAdapter<TaskType extends BaseErrorHandleTask<Progress, TaskResult>, Progress, TaskResult extends BaseErrorHandleTask.Result> extends TaskAdapter<TaskType, Progress, TaskResult> {

    protected Context mContext;

    public BaseErrorHandleTaskAdapter(Context context, TaskManager taskManager, TaskType task) {
        super(taskManager, task);
        mContext = context;
    }

    /**
     * The method is final, so subclasses put start logic in onPreTask instead.
     */
    @Override
    public final void onTaskStart() {
        onPreTask();
    }

    @Override
    public final void onTaskComplete(TaskResult result) {
        // When onPostTask returns false, none of the success, error or finalize handling runs.
        if (onPostTask()) {
            PaymentException e = result.mError;
            if (e != null) {
                handleTaskError(e, result);
            } else {
                handleTaskSuccess(result);
            }
            // Finalize runs after both the error branch and the success branch.
            handleTaskFinalize(result);
        }
    }

    /**
     * 任务前置操作
     */
    protected void onPreTask() {

    }

    /**
     * 任务完成后置处理
     * @return 任务结果是否继续向下分发
     */
    protected boolean onPostTask() {
        return true;
    }

    /**
     * The checks run in order, so an exception matching several types goes to the first one
     * listed. Anything unmatched falls to dispatchCommonError.
     */
    protected void handleTaskError(PaymentException e, TaskResult result) {
        if (e instanceof NetworkException) {
            dispatchNetworkError((NetworkException) e, result);
        } else if (e instanceof AccountException) {
            dispatchAccountError((AccountException) e, result);
        } else if (e instanceof ServerException) {
            dispatchServerError((ServerException) e, result);
        } else if (e instanceof ResultException) {
            dispatchResultError((ResultException) e, result);
        } else {
            dispatchCommonError(e, result);
        }
    }

    /**
     * When a ConnectionException's cause is a CertificateDateNotValidException, the cause's
     * summary and code are reported instead.
     */
    protected void dispatchNetworkError(PaymentException e, TaskResult result) {
        if (e instanceof ConnectionException) {
            Throwable t = e.getCause();
            if (t != null && t instanceof CertificateDateNotValidException) {
                e = (PaymentException) t;
            }
        }
        handleNetworkError(e.getErrorSummaryRes(), e.getErrorCode(), result);
    }

    /**
     * When the cause is a PaymentException, that cause is unwrapped and sent through
     * handleTaskError again, so it can land in any category. This repeats while each unwrapped
     * cause is again an account exception with a PaymentException cause.
     */
    protected void dispatchAccountError(PaymentException e, TaskResult result) {
        Throwable t = e.getCause();
        if (t != null && t instanceof PaymentException) {
            e = (PaymentException) t;
            handleTaskError(e, result);
        } else {
            handleAccountError(e.getErrorSummaryRes(), e.getErrorCode(), result);
        }
    }

    protected void dispatchServerError(PaymentException e, TaskResult result) {
        // The cast relies on handleTaskError having already matched ServerException; calling this
        // method directly with another type throws ClassCastException.
        ServerException se = (ServerException) e;
        int responseCode = se.getResponseCode();
        handleServerError(e.getErrorSummaryRes(), responseCode, e.getErrorCode(), result);
    }

    protected void dispatchResultError(PaymentException e, TaskResult result) {
        handleResultError(e.getErrorSummaryRes(), e.getErrorCode(), result);
    }

    protected void dispatchCommonError(PaymentException e, TaskResult result) {
        handleCommonError(e.getErrorSummaryRes(), e.getErrorCode(), result);
    }

    protected void handleTaskSuccess(TaskResult result) {

    }

    protected void handleTaskFinalize(TaskResult result) {
    }

    // 网络错误
    protected void handleNetworkError(int errorSummyrRes, int errorCode, TaskResult result) {
        handleError(errorSummyrRes, errorCode, result);
    }

    // 服务端错误
    protected void handleServerError(int errorSummyrRes, int responseCode, int errorCode, TaskResult result) {
        // The response code is appended with no separator; for example, a summary "Error" and code
        // 500 give "Error500". This path calls the String overload directly, so no identifier
        // suffix is added.
        String msg = mContext.getResources().getString(errorSummyrRes) + responseCode;
        handleError(msg, errorCode, result);
    }

    // 结果错误
    protected void handleResultError(int errorSummyrRes, int errorCode, TaskResult result) {
        handleError(errorSummyrRes, errorCode, result);
    }

    // 账号错误
    protected void handleAccountError(int errorSummyrRes, int errorCode, TaskResult result) {
        handleError(errorSummyrRes, errorCode, result);
    }

    // 通用错误
    protected void handleCommonError(int errorSummyrRes, int errorCode, TaskResult result) {
        handleError(errorSummyrRes, errorCode, result);
    }

    protected final void handleError(int errorSummyrRes, int erroCode, TaskResult result) {
        // This builds "summary[id]" from result.mError.getFullIdentifier(), not from the exception
        // passed down. After unwrapping in dispatchNetworkError or dispatchAccountError, the id is
        // therefore still the outer exception's. It requires result.mError to be non-null, which
        // holds on the path from onTaskComplete.
        String msg = mContext.getResources().getString(errorSummyrRes) + "[" + result.mError.getFullIdentifier() + "]";
        handleError(msg, erroCode, result);
    }

    /**
     * 处理错误信息
     */
    protected abstract void handleError(String errorMsg, int errorCode, TaskResult result);
}
