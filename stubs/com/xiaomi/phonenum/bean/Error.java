/*
 * Stand-in for the phone-number SDK's Error (the vendor's SDK, which can't be had here): why a
 * phone number couldn't be had; result() gives that answer as a PhoneNum.
 */
package com.xiaomi.phonenum.bean;

public enum Error {
    NONE,
    UNKNOW,
    IO_EXCEPTION,
    NO_READ_PHONE_STATE_PERMISSION,
    SIM_NOT_READY,
    NOT_SUPPORT;

    public PhoneNum result() {
        return result(null);
    }

    public PhoneNum result(String message) {
        return new PhoneNum(null, null, this, message);
    }
}
