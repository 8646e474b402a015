package com.xiaomi.accountsdk.activate;

/** The activation service failed the request, with its error code. */
public class CloudServiceFailureException extends Exception {

    public CloudServiceFailureException(Throwable cause) {
        super(cause);
    }

    public CloudServiceFailureException(String message, int errorCode) {
        super((message == null ? "" : message + " ") + "(error " + errorCode + ")");
    }
}
