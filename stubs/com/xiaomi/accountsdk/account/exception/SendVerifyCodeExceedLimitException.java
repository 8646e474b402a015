/*
 * Stand-in for the vendor account SDK's SendVerifyCodeExceedLimitException, which can't be had here: too many verification codes were asked for.
 */
package com.xiaomi.accountsdk.account.exception;

public class SendVerifyCodeExceedLimitException extends Exception {
    public SendVerifyCodeExceedLimitException(String message) {
        super(message);
    }
}
