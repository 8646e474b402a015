/*
 * Signs in by posting the user name, password and service id to the login endpoint and takes the
 * auth value from the Location header of the reply. run first requires a network connection, then
 * wraps each request failure in an AccountException around a connection or server exception. When
 * neither header spelling has a value, mAuth stays unset and no error is raised.
 */
package com.xiaomi.payment.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.payment.base.BaseErrorHandleTask;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.AccountException;
import com.xiaomi.payment.exception.ConnectionException;
import com.xiaomi.payment.exception.NotConnectedException;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;
import com.xiaomi.payment.exception.ServerException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoginTask extends BaseErrorHandleTask<Void, LoginTask.Result> {
    private Context mContext;
    
    public static class Result extends BaseErrorHandleTask.Result {
        public String mAuth;
    }
    
    public LoginTask(Context context) {
        super(Result.class);
        this.mContext = context;
    }

    @Override
    protected void run(SortedParameter sortedParams, Result result) throws PaymentException {
        // Fails with NotConnectedException before any request is built.
        if (!PaymentUtils.isConnected(mContext)) {
            throw new NotConnectedException();
        }
        String user = sortedParams.getString("userName");
        String pwd = sortedParams.getString("password");
        Map<String, String> parameter_map = new HashMap<String, String>();
        parameter_map.put("user", user);
        parameter_map.put("pwd", pwd);
        parameter_map.put("sid", PaymentUtils.SERVICE_ID);
        
        SimpleRequest.StringContent content = null;
        try {
            // IO failures become connection errors, and access-denied and authentication failures
            // become server errors, all wrapped in AccountException so callers see a single
            // account error type.
            content = SimpleRequest.postAsString(PaymentUtils.URL_LOGIN_AUTH, parameter_map, null, false);
        } catch (IOException e) {
            throw new AccountException(new ConnectionException(e));
        } catch (AccessDeniedException e) {
            throw new AccountException(new ServerException(e));
        } catch (AuthenticationFailureException e) {
            throw new AccountException(new ServerException(e));
        }
        
        // A null reply is treated as a malformed result rather than as a network failure.
        if (content == null) {
            throw new AccountException(new ResultException("result has error"));
        }
        
        // Both capitalisations are tried in case the header lookup is case-sensitive; the
        // lower-case form is read only when the first lookup is empty.
        String auth = content.getHeader("Location");
        if (TextUtils.isEmpty(auth)) {
            auth = content.getHeader("location");
        }

        // An empty auth leaves mAuth null, so callers must check it to tell that the login
        // returned no redirect.
        if (!TextUtils.isEmpty(auth)) {
            result.mAuth = auth;
        }
    }

}
