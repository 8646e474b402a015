/*
 * A Volley request that hands back the raw response body bytes to a listener and keeps the
 * response headers. Form parameters come from the map given to the constructor, and caching is
 * turned off. Volley calls parseNetworkResponse first and then deliverResponse, so responseHeaders
 * is set before the listener runs.
 */
package com.xiaomi.bbs.qanda.utility;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class DownloadVolleyRequest extends Request {

    public Map<String, String> responseHeaders;
    private Map<String, String> params;
    private final Response.Listener responseListener;

    public DownloadVolleyRequest(int method, String url, Response.Listener responseListener,
                                 Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, errorListener);
        this.params = params;
        this.responseListener = responseListener;
        // Disabled so every request goes to the network and no stored body is replayed.
        setShouldCache(false);
    }

    /**
     * A public accessor for the same map that the protected getParams hands to Volley.
     */
    public Map<String,String> getmParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected void deliverResponse(Object response) {
        responseListener.onResponse(response);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        // Written on Volley's worker thread and replaced on each response.
        responseHeaders = response.headers;
        // The body goes through unchanged as a byte array.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
