/*
 * Stand-in for the vendor account SDK's NeedCaptchaException, which can't be had here: the server asks for a captcha first.
 */
package com.xiaomi.accountsdk.account.exception;

public class NeedCaptchaException extends Exception {
    public NeedCaptchaException(String message) {
        super(message);
    }
}
