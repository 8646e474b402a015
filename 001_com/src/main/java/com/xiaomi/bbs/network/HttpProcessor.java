/*
 * Base for request strategies: each holds a fixed request type, HTTP_GET or HTTP_POST, set once in
 * the constructor, and subclasses implement prepare and visit, where visit performs the call and
 * returns the response as text.
 */
package com.xiaomi.bbs.network;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class HttpProcessor {
    public static final int HTTP_GET = 1;
    public static final int HTTP_POST = 2;

    private int requestType;

    public HttpProcessor(int requestType) {
        this.requestType = requestType;
    }

    public int getRequestType() {
        return this.requestType;
    }

    public abstract boolean prepare(Context context, String url, List<NameValuePair> params) throws IOException;

    public abstract String visit(Context context, String url, List<NameValuePair> params) throws IOException;
}
