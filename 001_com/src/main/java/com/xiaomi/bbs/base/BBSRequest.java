/*
 * Volley request that keeps the response body as a string and captures the X-Error-Code and Link
 * headers while parsing. On delivery it hands list requests the raw string plus the next-page
 * link. Other requests are first parsed into the result class with Gson. Any exception during
 * delivery is logged and rerouted to the error listener. Timeout and retry count come from
 * subclasses and are fixed into the retry policy at construction.
 */
package com.xiaomi.bbs.base;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.qanda.util.GsonUtil;
import com.xiaomi.bbs.qanda.util.HttpUtil;
import com.xiaomi.bbs.qanda.util.LogUtils;
import com.xiaomi.bbs.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class BBSRequest<T extends BBSBaseResult> extends Request<String> {
  private Class<T> mDataClass = null;
  private Map<String, String> mHeaders = new HashMap<String, String>();
  private HashMap<String, String> mParams = new HashMap<String, String>();
  // 是否将get请求缓存
  private boolean needCacheRequest;
  private ResponseListener<T> mListener;
  private int mErrorCode = -1;
  private String mNextLink = "";
  private boolean mIsListRequest = false;

  public BBSRequest(String url, Class<T> dataClass, ResponseListener<T> listener,
                    Response.ErrorListener errorListener) {
    this(Request.Method.GET, url, dataClass, listener, errorListener);
  }

  public BBSRequest(int method, String url, Class<T> dataClass, ResponseListener<T> listener,
                    Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    mDataClass = dataClass;
    mListener = listener;
    // getRequestTimeout and getRetryCount are called from this constructor, so implementations
    // cannot rely on fields the subclass initializes itself.
    setRetryPolicy(new DefaultRetryPolicy(getRequestTimeout(), getRetryCount(), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    HttpUtil.addDefaultHeader(BbsApp.getContext(), mHeaders);
    // For GET the parameters are also copied into the headers; the same map is mutated and
    // returned on every call.
    if (getMethod() == Method.GET) {
      mHeaders.putAll(mParams);
    }
    return mHeaders;
  }

  @Override
  public Map<String, String> getParams() throws AuthFailureError {
    return mParams;
  }

  @Override
  protected Response<String> parseNetworkResponse(NetworkResponse response) {
    String parsed;
    try {
      parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    } catch (UnsupportedEncodingException e) {
      parsed = new String(response.data);
    }
    // Stored in fields for the later delivery step; the error code is judged by the listener, so
    // the string is returned as a success whatever its value.
    mErrorCode = FormatUtil.parseInt(response.headers.get("X-Error-Code"));
    parseLinkHeader(response.headers.get("Link"));

    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
  }

  /**
   * Keeps the text before the first '>' once every '<' is removed: a header of <next?p=2>;
   * rel="next" becomes next?p=2. A missing or empty header leaves the previous value, initially
   * empty.
   */
  private void parseLinkHeader(String server) { // 解析链接，获得下次查询所要提交url
    if (StringUtils.notEmpty(server)) {
      String truncate = server.replace("<", "");
      mNextLink = truncate.substring(0, truncate.indexOf(">"));
    }
  }

  @Override
  protected void deliverResponse(String response) {
    if (mListener == null) return;
    try {
      deliverToListener(response);
    } catch (OutOfMemoryError in) { // OOM 只尝试一次
      // The second attempt is not caught, so a repeated OutOfMemoryError propagates.
      deliverToListener(response);
    }
  }

  private void deliverToListener(String response) throws OutOfMemoryError {
    try {
      if (mIsListRequest) {
        mListener.onResponseList(mErrorCode, response, mNextLink);
      } else {
        mListener.onResponse(mErrorCode, parse(response));
      }
    } catch (Exception e) {
      LogUtils.errorReport("BBSRequest", "BBSRequest.deliverResponseByType", null, null, e.getMessage());
      // Routes parse and listener failures to the error listener, which NetworkCall reports as
      // code -3.
      deliverError(new VolleyError(e));
    }
  }

  protected T parse(String response) throws Exception {
    return GsonUtil.gsonResolve(response, mDataClass);
  }

  // List请求处理无需解析
  public void setIsListRequest(boolean isList) {
    mIsListRequest = isList;
  }

  public abstract int getRequestTimeout();

  public abstract int getRetryCount();

  // 设置是否将get请求缓存
  public void setNeedCacheRequest(boolean needCacheRequest) {
    this.needCacheRequest = needCacheRequest;
    // Volley's own response cache is turned off whichever value is passed.
    setShouldCache(false);
  }

  public void addCookie(Map<String, String> cookieList) {
    HttpUtil.addCookie(mHeaders, cookieList);
  }

  public void addParam(String key, String value) {
    mParams.put(key, value);
  }

  public void addParam(String key, int value) {
    mParams.put(key, String.valueOf(value));
  }

  public void addParam(Map<String, String> params) {
    mParams.putAll(params);
  }

  public void setHeaderList(Map<String, String> headers) {
    if (headers != null) {
      mHeaders.putAll(headers);
    }
  }

  public void removeParam(String key) {
    mParams.remove(key);
  }

  public String getRequestParamsString() {
    // Params are added after headers, so a parameter hides a header with the same key in this
    // string.
    Map<String, String> allParams = new HashMap<String, String>(mHeaders);
    allParams.putAll(mParams);
    return allParams.toString();
  }
}
