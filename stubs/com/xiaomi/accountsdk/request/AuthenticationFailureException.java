/*
 * Stand-in for the vendor account SDK's AuthenticationFailureException, which can't be had here: what a request to the
 * account server throws when the server answers that way.
 */
package com.xiaomi.accountsdk.request;

public class AuthenticationFailureException extends Exception {
    public AuthenticationFailureException(String message) {
        super(message);
    }
}
