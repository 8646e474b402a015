/*
 * A server failure with error code 6, the server summary resource and identifier "SR". It can also
 * carry the HTTP response code and the URL.
 */
package com.xiaomi.payment.exception;

import com.xiaomi.payment.R;

import java.net.URL;

/**
 * use this exception to indicate server problems
 */
public class ServerException extends PaymentException {
    private int mResponseCode;
    private URL mUrl;
    
    
    /**
     * With only a cause, the response code stays 0 and the URL stays null.
     */
    public ServerException(Throwable cause) {
        super(cause);
    }
    
    public ServerException(int responseCode, URL url) {
        // The message is the response code in decimal, so 500 becomes "500".
        super(Integer.toString(responseCode));
        mResponseCode = responseCode;
        mUrl = url;
    }
    
    @Override
    public int getErrorCode() {
        return 6;
    }

    @Override
    public int getErrorSummaryRes() {
        return R.string.mibi_error_server_summary;
    }
    
    public int getResponseCode() {
        return mResponseCode;
    }
    
    public URL getUrl() {
        return mUrl;
    }

    @Override
    public String getIdentifier() {
        return "SR";
    }

}
