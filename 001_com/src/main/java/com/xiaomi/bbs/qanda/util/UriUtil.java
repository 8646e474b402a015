/*
 * Builds and reads Android Uri values for the forum API and holds regex patterns for forum, thread
 * and anchor links. The buildUri overloads all funnel into the three-argument form, which starts
 * from a given base or the default http authority, replaces the path and appends query parameters.
 * QueryBuilder gathers those parameters and hands back a read-only map for buildUri.
 * parseValueFromUri and checkUri inspect existing Uri strings.
 */
package com.xiaomi.bbs.qanda.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UriUtil {

    public static final String HTTP = "http";
    public static final String HTTPS = "https";

    /**
     * Captures both numbers, e.g. "forum-12-3.html" gives 12 and 3.
     */
    public static final String PATTERN_FORUM_PATH_SHORT = "forum-([0-9]+)-([0-9]+)\\.html";
    /**
     * Captures only the first two of the three numbers: "thread-55-2-1.html" gives 55 and 2.
     */
    public static final String PATTERN_TOPIC_PATH_SHORT = "thread-([0-9]+)-([0-9]+)-[0-9]+\\.html";
    /**
     * The lazy group captures the href value of one anchor tag.
     */
    public static final String PATTERN_TAG_LINK = "<a .*?href=\"(.*?)\".*?>.*?<\\/a>";
    public static final String PATTERN_FORUM_PATH_SHORT_2 = "type-([0-9]+)-([0-9]+)\\.html";

    public static final String URI_PATH_SEPARATOR = "/";

    /**
     * 构造基础的URI
     */
    public static Uri getRemoteAuthority() {
        return new Uri.Builder().scheme(HTTP).authority("api.xiaomi.cn").build();
    }

    /**
     * 用自定义方式构造URI
     */
    public static Uri buildUri(String path) {
        return buildUri(path, null);
    }

    /**
     * 构造自定义URI 如果URI不存在 则生成标准的URI
     */
    public static Uri buildUri(Uri uri, String path) {
        return buildUri(uri, path, null);
    }

    /**
     * 用自定义方式构造URI
     * By default, we use baseUri+path+params to generate the URI.
     */
    public static Uri buildUri(String path, Map<String, String> params) {
        return buildUri(getRemoteAuthority(), path, params);
    }

    /**
     * 用自定义方式构造自定义URI
     */
    public static Uri buildUri(Uri uri, String path, Map<String, String> params) {
        Uri.Builder builder;
        // A null base falls back to the default authority, so every result has a scheme and host.
        if (uri == null) {
            builder = getRemoteAuthority().buildUpon();
        } else {
            builder = uri.buildUpon();
        }
        // path() replaces the base's whole path, so an empty path keeps the base path as it is.
        if (!TextUtils.isEmpty(path)) {
            builder.path(path);
        }
        // Parameters are appended in map iteration order, which a HashMap from QueryBuilder does
        // not fix.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(),
                        entry.getValue()).build();
            }
        }
        return builder.build();
    }

    /**
     * 解析URI中的参数值
     *
     * @return 如果存在对应的值 返回值 否则 返回null
     */
    public static String parseValueFromUri(Uri uri, String queryKey) {
        String res = null;
        // A missing key gives null, while a key present with no value gives an empty string.
        if (uri.getQueryParameterNames().contains(queryKey)) {
            res = uri.getQueryParameter(queryKey);
        }
        return res;
    }

    /**
     * 方便参数构建
     */
    public static QueryBuilder queryBuilder() {
        return new QueryBuilder();
    }


    public static boolean checkUri(String uriStr) {
        Uri mUri = Uri.parse(uriStr);
        return !(mUri.getScheme() == null && mUri.getAuthority() == null);
    }

    public static class QueryBuilder {
        private final Map<String, String> params;

        public QueryBuilder() {
            params = new HashMap<String, String>();
        }

        public QueryBuilder(final Map<String, String> params) {
            // Copies the entries so later changes to the caller's map do not reach this builder.
            this.params = new HashMap<String, String>();
            this.params.putAll(params);
        }

        public QueryBuilder put(String key, String value) {
            // Null keys or values are dropped silently rather than stored.
            if ((key != null) && (value != null)) {
                params.put(key, value);
            }
            return this;
        }

        public QueryBuilder putArray(String key, String[] value) {
            if (key != null && value != null && value.length > 0) {
                for (int i = 0; i < value.length; i++) {
                    // Expands to indexed keys, e.g. key "ids" with two values gives "ids[0]" and
                    // "ids[1]".
                    params.put(key + "[" + i + "]", value[i]);
                }
            }
            return this;
        }

        public Map<String,String> build() {
            // Returns a read-only view, not a copy, so later put calls on this builder still show
            // through it.
            return Collections.unmodifiableMap(params);
        }
    }

}
