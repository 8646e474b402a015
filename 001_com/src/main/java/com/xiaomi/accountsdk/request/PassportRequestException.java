package com.xiaomi.accountsdk.request;

/**
 * The passport server answered, but not with a usable answer (an HTTP status other than 200).
 */
public class PassportRequestException extends Exception {
    private final int mStatusCode;

    /**
     * statusCode is the HTTP status the server answered, such as 404.
     */
    public PassportRequestException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
