package com.xiaomi.payment.exception;

import android.util.Log;

import com.xiaomi.payment.R;

/**
 * The base of every error a payment task reports: an error code (the codes of
 * braneto.payment.XmsfPaymentManager), a summary text shown to the user and a short identifier.
 */
public class PaymentException extends Exception {

    public PaymentException() {
        super();
    }

    public PaymentException(String message) {
        super(message);
    }

    public PaymentException(Throwable cause) {
        super(cause);
    }

    public PaymentException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Code 1, an exception in general.
     */
    public int getErrorCode() {
        // Subclasses override this with their own codes.
        return 1;
    }

    public int getErrorSummaryRes() {
        return R.string.mibi_error_common_summary;
    }

    public String getIdentifier() {
        return "PM";
    }

    /**
     * This error's identifier followed by those of the payment errors it wraps, e.g. "AT-CN".
     */
    public String getFullIdentifier() {
        StringBuilder sb = new StringBuilder(getIdentifier());
        Throwable t = getCause();
        // The walk stops at the first cause that is not a PaymentException; such a cause adds
        // nothing.
        while (t instanceof PaymentException) {
            sb.append('-').append(((PaymentException) t).getIdentifier());
            t = t.getCause();
        }
        return sb.toString();
    }

    public void print() {
        // Logs the full identifier together with the stack trace.
        Log.e("PaymentException", getFullIdentifier(), this);
    }
}
