/*
 * Base for account failures, derived from PaymentException, with error code 5, the auth summary
 * string resource and identifier "AT". The three constructors pass nothing, a cause, or a message
 * to the superclass.
 */
package com.xiaomi.payment.exception;

import com.xiaomi.payment.R;

/**
 * use this exception to indicate Account problems
 */
public class AccountException extends PaymentException {
    public AccountException() {
        super();
    }
    public AccountException(Throwable cause) {
        super(cause);
    }
    
    public AccountException(String message) {
        super(message);
    }
    
    @Override
    public int getErrorCode() {
        return 5;
    }

    @Override
    public int getErrorSummaryRes() {
        return R.string.mibi_error_auth_summary;
    }

    @Override
    public String getIdentifier() {
        return "AT";
    }
}
