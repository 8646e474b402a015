package com.xiaomi.payment.exception;

/**
 * The server's answer could not be used: a field is missing, empty or malformed.
 */
public class ResultException extends PaymentException {

    public ResultException(String message) {
        super(message);
    }

    public ResultException(Throwable cause) {
        super(cause);
    }

    public ResultException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String getIdentifier() {
        // Appears in full identifiers, for example after the identifier of the task that wrapped
        // it.
        return "RT";
    }
}
