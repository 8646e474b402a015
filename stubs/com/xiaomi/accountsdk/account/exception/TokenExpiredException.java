/*
 * Stand-in for the vendor account SDK's TokenExpiredException, which can't be had here: the registration token has expired.
 */
package com.xiaomi.accountsdk.account.exception;

public class TokenExpiredException extends Exception {
    public TokenExpiredException(String message) {
        super(message);
    }
}
