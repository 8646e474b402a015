/*
 * A mutable holder that a request reads when it executes. The getters return the live maps, so a
 * put made after a getter call is still seen through the map it returned.
 */
package com.xiaomi.accountsdk.request;

import java.util.HashMap;
import java.util.Map;

/**
 * What a passport request sends: its URL, query parameters and cookies.
 */
public class PassportRequestArguments {
    private String mUrl;
    /**
     * The maps are keyed by name, so putting the same key twice keeps only the last value.
     */
    private final Map<String, String> mParams = new HashMap<String, String>();
    private final Map<String, String> mCookies = new HashMap<String, String>();

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void putParam(String key, String value) {
        mParams.put(key, value);
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void putCookie(String key, String value) {
        mCookies.put(key, value);
    }

    public Map<String, String> getCookies() {
        return mCookies;
    }
}
