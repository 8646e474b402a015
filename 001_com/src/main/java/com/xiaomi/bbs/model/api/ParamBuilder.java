/*
 * Builds request path text from key/value pairs, optionally followed by an extra path suffix. A
 * caller creates it with a url, adds pairs with put, may set extPath, and then reads the result
 * with build, buildPath or buildQueryPath. Pairs are stored in one flat list that alternates key
 * and value. buildQueryPath instead reads the last map passed to put(Map). The url only appears in
 * warning messages.
 */
package com.xiaomi.bbs.model.api;

import android.text.TextUtils;

import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 参数构建器。
 *
 */
public class ParamBuilder {
//    整个路径使用"/"符号链接时使用此构造器,
//    如:"module/item"
//    使用此构造器需调用put()方法

    private String TAG                     = ParamBuilder.class.getSimpleName();
    /**
     * Alternates key, value, key, value; each accepted key adds exactly two entries, so the size
     * is always even.
     */
    private List<String>                   mParams;
    /**
     * Last map given to put(Map), kept as a reference; pairs added only through put(key, value)
     * never reach this map.
     */
    private Map<String, String>            mOriginalParams;
    private String                         url;
    private String                         extPath;

    public ParamBuilder(String url) {
        this.url = url;
        mParams = new ArrayList<>();
    }

    /**
     * Keeps a reference to the map for buildQueryPath, and adds its pairs in the map's iteration
     * order. A null map adds nothing but still replaces the stored map.
     */
    public ParamBuilder put(Map<String, String> params) {
        mOriginalParams = params;
        if(params != null) {
            for (String key : params.keySet()) {
                put(key, params.get(key));
            }
        }
        return this;
    }

    /**
     * A null or empty key is logged and dropped together with its value. An empty value keeps the
     * key and stores "", so put("a","") then put("b","c") joins to "a//b/c".
     */
    public ParamBuilder put(String key, String value) {
        if (checkKey(key)) {
            mParams.add(key);
//            值置空。如:"module//ACTION/filters"
            if (checkValue(value)) {
                mParams.add(value);
            } else {
                LogUtil.w(TAG, String.format("Request path=%s , expressing key=%s value not null!", url, key));
                mParams.add("");
            }
        } else {
            LogUtil.w(TAG, String.format("Request path=%s params key is null!", url));
        }
        return this;
    }

    public ParamBuilder extPath(String path) {
        extPath = path;
        return this;
    }

    public List<String> build() {
        return mParams;
    }

    /**
     * With no pairs, the result is extPath minus one leading slash ("/x/y" gives "x/y"), or ""
     * when extPath is null. Otherwise the list is joined with "/" and extPath is appended
     * unchanged, so ["a","1"] with "/z" gives "a/1/z".
     */
    public String buildPath() {
        String path = "";
        if(mParams.size() == 0) {
            if (extPath != null) {
                path += (extPath.indexOf("/") == 0 ? extPath.substring(1, extPath.length()) : "" + extPath);
            }
        } else  {
            if(TextUtils.isEmpty(extPath)) {
                path = TextUtils.join("/", mParams);
            } else {
                path = TextUtils.join("/", mParams) + extPath;
            }
        }
        return path;
    }

    /**
     * The empty case matches buildPath. Otherwise the emptiness test uses mParams, but the pairs
     * come from mOriginalParams in its iteration order, giving "?k1=v1&k2=v2" followed by any
     * extPath.
     */
    public String buildQueryPath() {
        String path = "";
        if(mParams.size() == 0) {
            if (extPath != null) {
                path += (extPath.indexOf("/") == 0 ? extPath.substring(1, extPath.length()) : "" + extPath);
            }
        } else  {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : mOriginalParams.entrySet()) {
                if(sb.length() == 0) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                sb.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
            }
            if(TextUtils.isEmpty(extPath)) {
                path = sb.toString();
            } else {
                path = sb.toString() + extPath;
            }
        }
        return path;
    }

    private boolean checkKey(String key) {
        return !TextUtils.isEmpty(key);
    }

    private boolean checkValue(String value) {
        return !TextUtils.isEmpty(value);
    }
}
