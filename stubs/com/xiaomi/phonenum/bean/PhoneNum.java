/*
 * Stand-in for the phone-number SDK's PhoneNum (the vendor's SDK, which can't be had here): a
 * SIM's phone number, or the error that kept it from being had.
 */
package com.xiaomi.phonenum.bean;

public class PhoneNum {
    public final String iccid;
    public final String number;
    public final Error error;
    public final String errorMsg;

    public PhoneNum(String iccid, String number) {
        this(iccid, number, Error.NONE, null);
    }

    PhoneNum(String iccid, String number, Error error, String errorMsg) {
        this.iccid = iccid;
        this.number = number;
        this.error = error;
        this.errorMsg = errorMsg;
    }
}
