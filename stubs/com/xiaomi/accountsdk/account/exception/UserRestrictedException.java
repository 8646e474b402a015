/*
 * Stand-in for the vendor account SDK's UserRestrictedException, which can't be had here: the phone number may not register.
 */
package com.xiaomi.accountsdk.account.exception;

public class UserRestrictedException extends Exception {
    public UserRestrictedException(String message) {
        super(message);
    }
}
