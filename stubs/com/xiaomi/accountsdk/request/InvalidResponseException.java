/*
 * Stand-in for the vendor account SDK's InvalidResponseException, which can't be had here: what a request to the
 * account server throws when the server answers that way.
 */
package com.xiaomi.accountsdk.request;

public class InvalidResponseException extends Exception {
    public InvalidResponseException(String message) {
        super(message);
    }
}
