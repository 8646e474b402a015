/*
 * Runs one request through a caller-supplied HttpProcessor. It first checks connectivity, then
 * calls prepare, then visit. Any early stop or IOException yields null instead of a response.
 */
package com.xiaomi.bbs.network;

import android.content.Context;

import com.xiaomi.bbs.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class HttpHelper {

    public static String httpRequest(Context context, String url, List<NameValuePair> paramsInput, HttpProcessor processor) {
        // Defaults the cache flag to true.
        return httpRequest(context, url, paramsInput, processor, true);
    }

    public static String httpRequest(Context context, String url, List<NameValuePair> paramsInput, HttpProcessor processor, boolean cache) {

        String result = null;
        // Without a connection the processor is never called, so the result is null.
        if(!Utils.Network.isNetWorkConnected(context)) return result;
        // Set Parameters
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(paramsInput);
        // The processor works on a copy of the caller's list. Its prepare returning false ends the
        // call with null before visit runs.
        try {
            // Prepare
            if(!processor.prepare(context, url, params)) return result;

            // Execute
            result = processor.visit(context, url, params);
        } catch (IOException e) {
            // The error is only printed. result is still null here, because visit never returned a
            // value.
            e.printStackTrace();
        }

        return result;
    }


}
