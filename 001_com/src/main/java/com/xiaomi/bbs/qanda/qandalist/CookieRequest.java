/*
 * Volley string request that sends a caller-supplied cookie map plus the app's default headers
 * with every request. It also carries optional form params and an overridable body content type.
 * Both constructors install the same retry policy, built from DEFAULT_TIMEOUT with Volley's
 * default retry count and backoff multiplier. The two literals in DEFAULT_TIMEOUT differ, so it
 * evaluates to 2500 ms.
 */
package com.xiaomi.bbs.qanda.qandalist;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.qanda.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 包装请求对象，便于传递cookies
 */
public class CookieRequest extends StringRequest {
    /**
     * 默认的超时时间，单位：毫秒。
     */
    public static final int DEFAULT_TIMEOUT = "mi_market".equals("english")
            ? (int)TimeUnit.SECONDS.toMillis(10) : 2500;

    protected final Map<String, String> mCookies;
    private final Map<String, String> params;
    private String contentType;

    public CookieRequest(String url, Map<String, String> cookies,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, new WeakReference<>(listener).get(), new WeakReference<>(errorListener).get());
        mCookies = cookies;
        // The URL-only constructor starts with an empty map, so getParams never returns null for
        // it. The other constructor keeps whatever map the caller passes, null included.
        params = new HashMap<>();
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public CookieRequest(int method, String url, Map<String, String> params,
                         Map<String, String> cookies,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, new WeakReference<>(listener).get(), new WeakReference<>(errorListener).get());
        mCookies = cookies;
        this.params = params;
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley's base implementation returns an immutable empty map. A null or empty result is
        // therefore replaced by a HashMap before cookies and default headers are written in, while
        // a non-empty map is modified in place.
        Map<String, String> headers = super.getHeaders();

        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }

        HttpUtil.addCookie(headers, mCookies);
        HttpUtil.addDefaultHeader(BbsApp.getContext(), headers);

        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }



    @Override
    public String getBodyContentType() {
        // Null means no override, which keeps Volley's form-encoded default.
        return contentType == null ? super.getBodyContentType() : contentType;
    }

    @Override
    public void cancel() {
        super.cancel();
        // onFinish is invoked directly after super.cancel(), so its cleanup runs at the moment of
        // cancelling.
        onFinish();
    }
}
