package com.xiaomi.payment.exception;

/**
 * The device has no network connection, found before any request is made.
 */
public class NotConnectedException extends NetworkException {

    @Override
    public String getIdentifier() {
        // This identifier appears in PaymentException's full identifier chain.
        return "NC";
    }
}
