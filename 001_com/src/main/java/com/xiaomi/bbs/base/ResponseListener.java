/*
 * Receives a status with either one result, or list text and a next-page URL.
 */
package com.xiaomi.bbs.base;

public interface ResponseListener<T> {
    public void onResponse(int status, T mData);
    public void onResponseList(int status, String mData, String nextUrl);
}
