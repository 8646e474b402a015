/*
 * Describes one HTTP request through a fluent builder: URL and path key, headers, cookies, params,
 * timeout, retries, prompt style, and flags for caching, list paging and error pages. Instances
 * come from the create factories, which resolve the URL from the path key through ApiManager and
 * UriUtil unless a URL is given. clone gives each call its own header, cookie and param maps.
 * getCacheKey derives the cache key from the URL when caching is on.
 */
package com.xiaomi.bbs.base;

import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.qanda.api.ApiManager;
import com.xiaomi.bbs.qanda.util.GsonUtil;
import com.xiaomi.bbs.qanda.util.MD5Utils;
import com.xiaomi.bbs.qanda.util.UriUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkRequestBean implements IRequest, Cloneable {

    /**
     * Timeout used unless setRequestTimeout is called: 10 * 1000 = 10000.
     */
    private static final int DEFAULT_TIMEOUT = 10 * 1000;
    private int requestTimeout = DEFAULT_TIMEOUT;
    private int urlRequestType = 0x01;
    // 请求提示类型，包括dailog,page,toast
    private PromptType promptType = PromptType.Toast;
    private int requestMethod = 0;
    private int retryCount = 0;
    /**
     * LinkedHashMap keeps headers, cookies and params in insertion order, and clone copies them
     * into LinkedHashMaps as well.
     */
    private Map<String, String> headers = new LinkedHashMap<String, String>();
    private Map<String, String> cookies = new LinkedHashMap<String, String>();
    private Map<String, String> params = new LinkedHashMap<String, String>();
    protected String mUrl;
    private String pathKey;
    private boolean shouldCache = false;
    private boolean showErrorPage = true;
    private boolean listRequest = false;
    private boolean refresh = true;
    private boolean useSelfListUrl = false;

    private NetworkRequestBean() {

    }

    /**
     * Copy used when super.clone fails. It copies the URL, path key, timeout, retries, the cache,
     * list and refresh flags, and any non-empty maps, which go into HashMaps.
     */
    private NetworkRequestBean(NetworkRequestBean requestBean) {

        if (requestBean != null) {
            mUrl = requestBean.mUrl;
            pathKey = requestBean.pathKey;
            requestTimeout = requestBean.getRequestTimeout();
            retryCount = requestBean.getRetryCount();
            shouldCache = requestBean.shouldCache;
            listRequest = requestBean.listRequest;
            refresh = requestBean.refresh;

            if (requestBean.headers != null && !requestBean.headers.isEmpty()) {
                headers = new HashMap<String, String>(requestBean.headers);
            }
            if (requestBean.cookies != null && !requestBean.cookies.isEmpty()) {
                cookies = new HashMap<String, String>(requestBean.cookies);
            }
            if (requestBean.params != null && !requestBean.params.isEmpty()) {
                params = new HashMap<String, String>(requestBean.params);
            }

        }
    }

    protected NetworkRequestBean(String path, String url) {
        this.pathKey = path;
        this.mUrl = url;
        this.urlRequestType = 0x01;
    }

    protected NetworkRequestBean(String pathKey) {

        // Looks up the path for the key in ApiManager and turns it into the full URL with UriUtil.
        this(pathKey, UriUtil.buildUri(ApiManager.getInstance().getPath(pathKey)).toString());
    }

    public static NetworkRequestBean create(@NonNull String pathKey) {

        return new NetworkRequestBean(pathKey);
    }

    public static NetworkRequestBean create(@NonNull String pathKey, @NonNull String url) {

        return new NetworkRequestBean(pathKey, url);
    }

    @Override
    public NetworkRequestBean clone() {

        NetworkRequestBean requestBean;
        try {
            // Fields are copied first, then each non-empty map is replaced with a fresh copy, so
            // the clone and the original can gain params without affecting each other.
            requestBean = (NetworkRequestBean) super.clone();
            if (headers != null && !headers.isEmpty()) {
                requestBean.headers = new LinkedHashMap<String, String>(headers);
            }
            if (cookies != null && !cookies.isEmpty()) {
                requestBean.cookies = new LinkedHashMap<String, String>(cookies);
            }
            if (params != null && !params.isEmpty()) {
                requestBean.params = new LinkedHashMap<String, String>(params);
            }
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here; the copy
            // constructor serves as a fallback.
            requestBean = new NetworkRequestBean(this);
        }

        return requestBean;
    }

    public NetworkRequestBean setPromptType(PromptType promptType) {

        this.promptType = promptType;
        return this;
    }

    public PromptType getPromptType() {

        return promptType;
    }

    public NetworkRequestBean setUrlRequestType(int urlRequestType) {

        this.urlRequestType = urlRequestType;
        return this;
    }

    public int getUrlRequestType() {

        return urlRequestType;
    }

    public NetworkRequestBean setRequestTimeout(int requestTimeout) {

        this.requestTimeout = requestTimeout;
        return this;
    }

    public int getRequestTimeout() {

        return requestTimeout;
    }

    public NetworkRequestBean setRetryCount(int retryCount) {

        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {

        return retryCount;
    }

    public void setRequestMethod(int requestMethod) {

        this.requestMethod = requestMethod;
    }

    public int getRequestMethod() {

        return requestMethod;
    }

    public NetworkRequestBean setIsRefresh(boolean refresh) {

        this.refresh = refresh;
        return this;
    }

    public boolean isRefresh() {

        return refresh;
    }

    /**
     * This is the only way to clear showErrorPage, which starts true.
     */
    public NetworkRequestBean shouldNotShowErrorPage() {

        this.showErrorPage = false;
        return this;
    }

    public boolean isShowErrorPage() {

        return this.showErrorPage;
    }

    public NetworkRequestBean shouldIsListRequest() {

        this.listRequest = true;
        return this;
    }

    public boolean isListRequest() {

        return listRequest;
    }

    public NetworkRequestBean shouldUseSelfListUrl() {

        this.useSelfListUrl = true;
        return this;
    }

    public boolean isUseSelfListUrl() {

        return this.useSelfListUrl;
    }

    /**
     * A null map is replaced with an empty one, so the call adds nothing and still returns this.
     */
    public NetworkRequestBean addHeader(@NonNull Map<String, String> extraHeaders) {

        if (extraHeaders == null) {
            extraHeaders = new LinkedHashMap<String, String>();
        }
        headers.putAll(extraHeaders);
        return this;
    }

    public NetworkRequestBean addCookie(@NonNull Map<String, String> extraCookies) {

        if (extraCookies != null) {
            cookies.putAll(extraCookies);
        }
        return this;
    }

    public Map<String, String> getHeaders() {

        return headers;
    }

    public Map<String, String> getCookie() {

        return cookies;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public NetworkRequestBean addParam(@NonNull String key, @NonNull String value) {

        params.put(key, value);
        return this;
    }

    public NetworkRequestBean addParams(@NonNull Map<String, String> params) {

        if (params != null) {
            this.params.putAll(params);
        }

        return this;
    }

    /**
     * Turns caching on; NetworkModel then reads the cache for this request when offline.
     */
    public NetworkRequestBean shouldCache() {

        this.shouldCache = true;
        return this;
    }

    public String getUrl() {

        return mUrl;
    }

    /**
     * Re-creates an empty map if params is null, so callers always receive a map they can add to.
     */
    public Map<String, String> getParams() {

        if (params == null) {
            params = new LinkedHashMap<String, String>();
        }
        return params;
    }

    public String getPathKey() {

        return pathKey;
    }

    public boolean isShouldCache() {

        return shouldCache;
    }

    public boolean isNotShouldCache() {

        return !shouldCache;
    }

    /**
     * Returns null unless shouldCache() was called. Otherwise the key comes from
     * MD5Utils.toUTF8MD5 on the URL, falling back to MD5Utils.toMD5 if that throws. Params take no
     * part, so two requests to one URL with different params share a key.
     */
    public String getCacheKey() {

        if (!shouldCache) {
            return null;
        }

        String url = new StringBuilder(mUrl).toString();
        String md5 = null;

        try {
            md5 = MD5Utils.toUTF8MD5(url);
        } catch (Exception e) {
            md5 = MD5Utils.toMD5(mUrl);
        }

        return md5;
    }

    /**
     * Parses a JSON array into an ArrayList through GsonUtil. T is erased, so the TypeToken
     * carries only ArrayList, and clazz supplies the element type.
     */
    public <T> ArrayList<T> parseList(String response, final Class<T> clazz) {

        return GsonUtil.fromJsonToArrayList(response, new TypeToken<ArrayList<T>>() {
        }.getType(), clazz);
    }

}
