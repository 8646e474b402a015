package com.xiaomi.accountsdk.activate;

/** The activation service failed the request, with its error code (-1 when it gave none). */
public class CloudServiceFailureException extends Exception {
    private final int mErrorCode;

    public CloudServiceFailureException(Throwable cause) {
        super(cause);
        mErrorCode = -1;
    }

    public CloudServiceFailureException(String message, int errorCode) {
        // For example, ("timeout", 3) gives "timeout (error 3)" and (null, 3) gives "(error 3)".
        super((message == null ? "" : message + " ") + "(error " + errorCode + ")");
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
