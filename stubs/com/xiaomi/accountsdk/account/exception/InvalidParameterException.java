/*
 * Stand-in for the vendor account SDK's InvalidParameterException, which can't be had here: a request parameter (a password, a name) is not accepted.
 */
package com.xiaomi.accountsdk.account.exception;

public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
