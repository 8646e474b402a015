/*
 * Maps a BasePaymentTask's outcome onto overridable callbacks. The task's pre and post hooks
 * become onPreConnection and onPostConnection. A finished task reaches handleTaskSuccess, which
 * first calls handleServerConnected and then routes server code 200 to handleSuccess. Any other
 * code goes to handleServerErrorCode, falling back to handleCommonServerErrorCode, which sends a
 * few codes to their own hooks and the rest to handleError with fixed numbers.
 */
package com.xiaomi.payment.base;

import android.content.Context;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.Session;

public abstract class BasePaymentTaskAdapter<TaskType extends BasePaymentTask<Progress, TaskResult>, Progress, TaskResult extends BasePaymentTask.Result>
        extends BaseErrorHandleTaskAdapter<TaskType, Progress, TaskResult> {

    protected Session mSession;

    public BasePaymentTaskAdapter(Context context, TaskManager manager, TaskType task) {
        super(context, manager, task);
        // The session comes from the task, so adapter and task share one instance; mTask is set by
        // the superclass constructor.
        mSession = mTask.getSession();
    }

    @Override
    protected void onPreTask() {
        onPreConnection();
    }

    @Override
    protected boolean onPostTask() {
        return onPostConnection();
    }

    @Override
    protected void handleNetworkError(int errorSummary, int errorDetail, TaskResult result) {
        super.handleNetworkError(errorSummary, errorDetail, result);
    }

    @Override
    protected void handleServerError(int errorSummary, int httpStatusCode, int errorCode,
            TaskResult result) {
        super.handleServerError(errorSummary, httpStatusCode, errorCode, result);
    }

    @Override
    protected void handleResultError(int errorSummary, int errorCode, TaskResult result) {
        super.handleResultError(errorSummary, errorCode, result);
    }

    @Override
    protected void handleAccountError(int errorSummary, int errorCode, TaskResult result) {
        super.handleAccountError(errorSummary, errorCode, result);
    }

    @Override
    protected void handleCommonError(int errorSummary, int errorCode, TaskResult result) {
        super.handleCommonError(errorSummary, errorCode, result);
    }

    @Override
    protected void handleTaskSuccess(TaskResult result) {
        // Called for every finished task, before its code is checked.
        handleServerConnected(result);

        int errorCode = result.mErrorCode;
        String errorDesc = result.mErrorDesc;
        if (errorCode != 200) {
            // errorDesc comes from optString and so is non-null; an empty one becomes the generic
            // server summary, e.g. "500 : <summary>".
            if (errorDesc.isEmpty()) {
                errorDesc = mContext.getResources().getString(
                        R.string.mibi_error_server_summary);
            }
            String errorDescWithErrorCode = errorCode + " : " + errorDesc;
            // Subclasses get the first chance; returning true skips the common mapping.
            boolean handled = handleServerErrorCode(errorDescWithErrorCode, errorCode, result);
            if (!handled) {
                handleCommonServerErrorCode(errorDescWithErrorCode, errorCode, result);
            }
        } else {
            handleSuccess(result);
        }
    }

    protected void onPreConnection() {
        // do nothing
    }

    /**
     * return true if want to continue
     */
    protected boolean onPostConnection() {
        return true;
    }

    protected void handleServerConnected(TaskResult result) {
        // do nothing
    }

    protected abstract void handleSuccess(TaskResult result);

    /**
     * Handle the error codes from server. Return true if the error code has
     * been handled here; return false to fall back to the common handling.
     */
    protected boolean handleServerErrorCode(String errorDesWithErrorCode,
            int errorCode, TaskResult result) {
        // do nothing
        return false;
    }

    protected void handleCommonServerErrorCode(String errorDesWithErrorCode,
            int errorCode, TaskResult result) {
        // Each listed code has its own overridable hook, e.g. 1993 goes to
        // handleAccountFrozenErrorCode, which calls handleError with 9; any unlisted code goes to
        // handleError with 6.
        if (errorCode == 1992) {
            handleCallerVerifyErrorCode(errorDesWithErrorCode, result);
        } else if (errorCode == 1993) {
            handleAccountFrozenErrorCode(errorDesWithErrorCode, result);
        } else if (errorCode == 1569) {
            handleOrderExpiredErrorCode(errorDesWithErrorCode, result);
        } else if (errorCode == 8000) {
            handleProcessExpiredErrorCode(errorDesWithErrorCode, result);
        } else {
            handleError(errorDesWithErrorCode, 6, result);
        }
    }

    protected void handleCallerVerifyErrorCode(String errorDesWithErrorCode,
            TaskResult result) {
        handleError(errorDesWithErrorCode, 12, result);
    }

    protected void handleAccountFrozenErrorCode(String errorDesWithErrorCode,
            TaskResult result) {
        handleError(errorDesWithErrorCode, 9, result);
    }

    protected void handleOrderExpiredErrorCode(String errorDesWithErrorCode,
            TaskResult result) {
        handleError(errorDesWithErrorCode, 13, result);
    }

    protected void handleProcessExpiredErrorCode(String errorDesWithErrorCode,
            TaskResult result) {
        handleError(errorDesWithErrorCode, 4, result);
    }
}
