package com.xiaomi.payment.base;

import android.content.Context;
import android.util.Log;

import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.NotConnectedException;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;
import com.xiaomi.payment.exception.ServiceTokenExpiredException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base task class which used to connect server.
 */
public abstract class BasePaymentTask<Progress, TaskResult extends BasePaymentTask.Result>
        extends BaseErrorHandleTask<Progress, TaskResult> {

    private static final String TAG = "BasePaymentTask";

    /**
     * The session.
     */
    protected Session mSession;

    protected Context mContext;

    public BasePaymentTask(Context context, Session session, Class<TaskResult> resultClass) {
        super(resultClass);
        mContext = context;
        mSession = session;
    }

    public BasePaymentTask(Context context, Session session, Class<TaskResult> resultClass,
            boolean runInThreadPool) {
        super(resultClass, runInThreadPool);
        mContext = context;
        mSession = session;
    }

    @Override
    protected void run(SortedParameter params, TaskResult result)
            throws PaymentException {
        // The connectivity check runs before the session is loaded, so an offline device never
        // touches the session.
        if (!PaymentUtils.isConnected(mContext)) {
            throw new NotConnectedException();
        }
        mSession.load();
        try {
            // An expired token triggers one reload and one retry; a second expiry from the retry
            // propagates to the caller.
            connect(params, result);
        } catch (ServiceTokenExpiredException e) {
            if (PaymentUtils.DEBUG) {
                Log.i(TAG, "service token expired, re-login");
            }
            mSession.reload();
            connect(params, result);
        }
    }

    protected void connect(SortedParameter params, TaskResult result) throws PaymentException {
        mSession.updateDomain(mContext);
        mSession.uploadDevice();
        Connection conn = getConnection(params);
        JSONObject resultObj = conn.requestJSON();
        // Common fields are parsed before errcode is read, so they are filled even when the server
        // reports an error or errcode is missing.
        parseResultInCommon(resultObj, result);

        int errCode;
        try {
            errCode = resultObj.getInt("errcode");
        } catch (JSONException e) {
            throw new ResultException("error code not exists", e);
        }
        String errDesc = resultObj.optString("errDesc");
        result.mErrorCode = errCode;
        result.mErrorDesc = errDesc;

        // service token expired
        if (result.mErrorCode == 1984) {
            throw new ServiceTokenExpiredException();
        }
        // Any code other than 200 is stored in the result and parsed as an error but is not
        // thrown, so the task itself still ends successfully.
        if (errCode != 200) {
            if (PaymentUtils.DEBUG) {
                Log.w(TAG, "result error : error code " + errCode);
                Log.w(TAG, "result error : error desc " + errDesc);
            }
            parseResultInError(resultObj, result);
        } else {
            parseResultInSuccess(resultObj, result);
        }
    }

    /**
     * Get the connection of http.
     */
    protected abstract Connection getConnection(SortedParameter params);

    /**
     * If you need to parse some values in common, just implement this method
     * for your result model.
     */
    protected void parseResultInCommon(JSONObject result, TaskResult taskResult)
            throws PaymentException {
        // do nothing
    }

    /**
     * If you can get some error message(except error code) from server, just
     * implement this method for your model.
     */
    protected void parseResultInError(JSONObject result, TaskResult taskResult)
            throws PaymentException {
        // do nothing
    }

    /**
     * If you can get some success message from server, just implement this
     * method for your model.
     */
    protected void parseResultInSuccess(JSONObject result, TaskResult taskResult)
            throws PaymentException {
        // do nothing
    }

    /**
     * Get the session.
     */
    public Session getSession() {
        return mSession;
    }

    public static class Result extends BaseErrorHandleTask.Result {
        public int mErrorCode;

        public String mErrorDesc;
    }
}
