/*
 * Marks a processor as HTTP_POST and leaves prepare to subclasses; its visit returns null without
 * issuing any request.
 */
package com.xiaomi.bbs.network;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class HttpPostProcessor extends HttpProcessor {
    public HttpPostProcessor() {
        super(HTTP_POST);
    }

    @Override
    public String visit(Context context, String url, List<NameValuePair> params) throws IOException {
        return null;
    }

}
