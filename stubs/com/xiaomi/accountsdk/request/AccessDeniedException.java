/*
 * Stand-in for the vendor account SDK's AccessDeniedException, which can't be had here: what a request to the
 * account server throws when the server answers that way.
 */
package com.xiaomi.accountsdk.request;

public class AccessDeniedException extends Exception {
    public AccessDeniedException(String message) {
        super(message);
    }
}
