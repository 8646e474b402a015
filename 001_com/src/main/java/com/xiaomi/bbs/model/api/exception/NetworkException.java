/*
 * Checked exception for network failures, with the four standard Exception constructors.
 */
package com.xiaomi.bbs.model.api.exception;

public class NetworkException extends Exception {
    public NetworkException() {super();}

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }
    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetworkException(Throwable throwable) {
        super(throwable);
    }
}
