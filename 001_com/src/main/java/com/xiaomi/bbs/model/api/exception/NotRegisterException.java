/*
 * Unchecked marker exception; its only constructor sets no message or cause.
 */
package com.xiaomi.bbs.model.api.exception;

public class NotRegisterException extends RuntimeException{
    public NotRegisterException() {
        super();
    }
}
