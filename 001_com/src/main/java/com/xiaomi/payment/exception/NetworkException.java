/*
 * Base for network failures, derived from PaymentException, with error code 3, the network summary
 * string resource and identifier "NT". ConnectionException and CertificateDateNotValidException
 * extend it. The constructors only pass message and cause on to the superclass.
 */
package com.xiaomi.payment.exception;

import com.xiaomi.payment.R;

/**
 * use this exception to indicate network problems
 */
public class NetworkException extends PaymentException {
    
    public NetworkException() {
        super();
    }
    public NetworkException(Throwable cause) {
        super(cause);
    }
    
    public NetworkException(String message) {
        super(message);
    }
    
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
    
    @Override
    public int getErrorCode() {
        return 3;
    }

    @Override
    public int getErrorSummaryRes() {
        return R.string.mibi_error_network_summary;
    }

    @Override
    public String getIdentifier() {
        return "NT";
    }

}
