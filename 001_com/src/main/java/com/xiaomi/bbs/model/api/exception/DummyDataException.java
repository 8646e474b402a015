/*
 * Unchecked marker exception that carries no message or cause.
 */
package com.xiaomi.bbs.model.api.exception;

public class DummyDataException extends RuntimeException {
    public DummyDataException() {
        super();
    }
}
