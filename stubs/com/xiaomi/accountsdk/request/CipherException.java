/*
 * Stand-in for the vendor account SDK's CipherException, which can't be had here: a coder failed
 * to encrypt or decrypt.
 */
package com.xiaomi.accountsdk.request;

public class CipherException extends Exception {
    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
