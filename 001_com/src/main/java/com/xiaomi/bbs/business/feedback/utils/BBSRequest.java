/*
 * Volley request that keeps the response body as a String and converts it to a typed result only
 * when it is delivered. Callers fill the parameter, header and cookie maps through the mutators
 * before queuing, and getHeaders and getParams read those same maps when the request runs.
 * parseNetworkResponse decodes the body and stores the X-Error-Code and Link headers in fields.
 * deliverResponse then passes them to the ResponseListener, either raw for list requests or parsed
 * by Gson into responseClass. Subclasses supply the timeout and retry count, which the constructor
 * reads.
 */
package com.xiaomi.bbs.business.feedback.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.base.ResponseListener;
import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.qanda.util.GsonUtil;
import com.xiaomi.bbs.qanda.util.HttpUtil;
import com.xiaomi.bbs.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 社区通用网络请求
 */
public abstract class BBSRequest<T extends BBSBaseResult> extends Request<String> {
    /**
     * Sent as the body parameters by getParams and, for GET, also merged into the header map;
     * addParam and removeParam change it.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    private Map<String, String> headers = new HashMap<String, String>();
    private Class<T> responseClass = null;
    private ResponseListener<T> listener; // response listener
    /**
     * Set from the X-Error-Code header in parseNetworkResponse and handed to the listener together
     * with every result.
     */
    private int errorCode = -1;
    /**
     * The first URL cut from the Link header; it stays empty when the header is absent and is
     * passed only to list responses.
     */
    private String link = "";
    private boolean isListRequest = false;
    private boolean needCache;

    /**
     * @param method        请求方法，目前可以是Method.GET, Method.POST
     * @param url
     * @param listener      响应监听
     * @param errorListener
     */
    public BBSRequest(int method, String url, Class<T> responseClass,
                      ResponseListener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseClass = responseClass;
        this.listener = listener;
        // getRequestTimeout and getRetryCount are called during the superclass constructor, before
        // a subclass's own field initializers run, so overrides should not depend on subclass
        // fields.
        this.setRetryPolicy(new DefaultRetryPolicy(getRequestTimeout(), getRetryCount(), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * @param url
     * @param listener      响应监听
     * @param errorListener
     */
    public BBSRequest(String url, Class<T> responseClass,
                      ResponseListener<T> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, responseClass, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Default headers are added into the same map on every call, and for GET each parameter is
        // also copied in; cookies and setHeaderList entries already in the map are kept.
        HttpUtil.addDefaultHeader(BbsApp.getContext(), headers);
        // GET请求的参数同时放入header
        if (getMethod() == Request.Method.GET) {
            headers.putAll(params);
        }
        return headers;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset from Content-Type and falls back to the platform default if that
            // charset is unsupported.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // Both header values are stored in fields rather than returned, and deliverResponse later
        // reads them from there.
        errorCode = FormatUtil.parseInt(response.headers.get("X-Error-Code"));
        parseLinkHeader(response.headers.get("Link"));
        return Response.success(parsed,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Strips every '<' and cuts at the first '>': for example "<p2>; rel=next, <p9>; rel=last"
     * becomes "p2". A non-empty header therefore needs at least one '>'.
     */
    private void parseLinkHeader(String linkHeader) {
        if (StringUtils.notEmpty(linkHeader)) {
            linkHeader = linkHeader.replace("<", "");
            linkHeader = linkHeader.substring(0, linkHeader.indexOf(">"));
            link = linkHeader;
        }
    }

    @Override
    protected void deliverResponse(String data) {
        // Nothing is delivered when no listener was supplied; an OutOfMemoryError on the first
        // dispatch leads to one more attempt with the same data.
        if (listener != null) {
            try {
                dispatchResponse(data);
            } catch (OutOfMemoryError e) {
                dispatchResponse(data);
            }
        }
    }

    /**
     * List requests receive the raw string and the link; other requests are parsed into
     * responseClass first. Any exception from parsing or from the listener is wrapped in a
     * VolleyError and passed to deliverError, so the error listener can fire after a success
     * callback has partly run.
     */
    private void dispatchResponse(String data) throws OutOfMemoryError {
        try {
            if (isListRequest) {
                listener.onResponseList(errorCode, data, link);
            } else {
                listener.onResponse(errorCode, parse(data));
            }
        } catch (Exception e) {
            deliverError(new VolleyError(e));
        }

    }

    /**
     * 设置响应是列表格式返回
     */
    public void setIsListRequest(boolean request) {
        this.isListRequest = request;
    }

    /**
     * 记录是否需要cache，并关闭volley自身的缓存
     */
    public void setNeedCacheRequest(boolean needCache) {
        this.needCache = needCache;
        setShouldCache(false);
    }

    /**
     * 添加cookie
     */
    public void addCookie(Map<String, String> cookiePairs) {
        HttpUtil.addCookie(headers, cookiePairs);
    }


    /**
     * 添加post参数 String格式
     *
     * @param key
     * @param value
     */
    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * 添加post参数 int格式
     *
     * @param key
     * @param value
     */
    public void addParam(String key, int value) {
        params.put(key, String.valueOf(value));
    }


    /**
     * 批量添加post 参数
     *
     * @param list
     */
    public void addParam(Map<String, String> list) {
        params.putAll(list);
    }

    /**
     * 批量添加headers,和addParam(Map<String, String> list)区别在于，这个是加在header中，不是加载参数中
     *
     * @param list
     */
    public void setHeaderList(Map<String, String> list) {
        if (list != null) {
            headers.putAll(list);
        }
    }

    /**
     * 移除某个参数
     *
     * @param key
     */
    public void removeParam(String key) {
        params.remove(key);
    }

    /**
     * Headers are overlaid by params, so a key present in both shows the param value.
     */
    public String getRequestParamsString() {
        Map<String, String> all = new HashMap<>(headers);
        all.putAll(params);
        return all.toString();
    }

    /**
     * Overridable hook for non-list responses; by default GsonUtil resolves the JSON into the
     * class given to the constructor.
     */
    protected T parse(String data) throws Exception {
        return GsonUtil.gsonResolve(data, responseClass);
    }

    public abstract int getRequestTimeout();

    public abstract int getRetryCount();
}
