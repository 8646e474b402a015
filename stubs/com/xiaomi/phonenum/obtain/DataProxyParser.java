/*
 * Stand-in for the phone-number SDK's parsers (the vendor's SDK, which can't be had here): each
 * step of the carrier gateway's answer hands on to the next. There is no gateway here.
 */
package com.xiaomi.phonenum.obtain;

public class DataProxyParser {
    private DataProxyParser mNext;

    public DataProxyParser(EncryptHttpClient.HttpFactory httpFactory) {
    }

    public void setNext(DataProxyParser next) {
        mNext = next;
    }
}
