/*
 * GET request strategy that fixes the type to HTTP_GET and runs visit through NetworkUtil.doGet
 * with the header info given at construction and no post map, leaving prepare to subclasses.
 */
package com.xiaomi.bbs.network;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class HttpGetProcessor extends HttpProcessor {
    private Network.HttpHeaderInfo headerInfo;

    public HttpGetProcessor(Network.HttpHeaderInfo headerInfo) {
        super(HTTP_GET);
        this.headerInfo = headerInfo;
    }

    @Override
    public String visit(Context context, String url, List<NameValuePair> params) throws IOException {
        return NetworkUtil.doGet(url, params, context, null, headerInfo);
    }
}
