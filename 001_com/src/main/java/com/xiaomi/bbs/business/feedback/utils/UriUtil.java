/*
 * Reads the fid and typeid query parameters from a Uri, and builds Uris for local files and for
 * the remote API host. The one- and two-argument buildUri overloads pass through to the
 * three-argument one, so all defaulting of authority, path and query happens there. The regex
 * constants are plain pattern strings; nothing in this class compiles or applies them.
 */
package com.xiaomi.bbs.business.feedback.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

public class UriUtil {

    public static final String URI_PATH_SEPARATOR = "/";

    /**
     * Group 1 captures the href value of an anchor tag; the lazy quantifiers stop a match from
     * running on into the next tag.
     */
    public static final String PATTERN_TAG_LINK = "<a .*?href=\"(.*?)\".*?>.*?<\\/a>";

    /**
     * Captures the first two numeric runs, e.g. thread-12-3-1.html yields 12 and 3; the third
     * number must be present but is not captured.
     */
    public static final String PATTERN_TOPIC_PATH_SHORT = "thread-([0-9]+)-([0-9]+)-[0-9]+\\.html";
    public static final String PATTERN_FORUM_PATH_SHORT = "forum-([0-9]+)-([0-9]+)\\.html";
    public static final String PATTERN_FORUM_PATH_SHORT_2 = "type-([0-9]+)-([0-9]+)\\.html";

    /**
     * Returns null when the query has no fid key; for a query such as fid= the value is an empty
     * string rather than null.
     */
    public static String parseFidFromUriParams(Uri uri) {
        String fid = null;
        Set<String> params = uri.getQueryParameterNames();
        if (params.contains("fid")) {
            fid = uri.getQueryParameter("fid");
        }
        return fid;
    }

    public static String parseTypeIdFromUriParams(Uri uri) {
        String typeId = null;
        Set<String> params = uri.getQueryParameterNames();
        if (params.contains("typeid")) {
            typeId = uri.getQueryParameter("typeid");
        }
        return typeId;
    }

    public static Uri buildFileUri(String path) {
        return new Uri.Builder().scheme("file").path(path).build();
    }

    public static Uri buildUri(String path) {
        return buildUri(path, null);
    }

    public static Uri getRemoteAuthority() {
        return new Uri.Builder().scheme("http").authority("api.bbs.example").build();
    }

    public static Uri buildUri(String path, Map<String, String> params) {
        return buildUri(UriUtil.getRemoteAuthority(), path, params);
    }

    /**
     * A null authority falls back to the remote host. An empty path keeps the path the authority
     * Uri already had. Each map entry is appended in the map's iteration order, so a key already
     * present in the query is added a second time rather than replaced.
     */
    public static Uri buildUri(Uri authority, String path, Map<String, String> params) {
        Uri.Builder builder;
        if (authority == null) {
            builder = UriUtil.getRemoteAuthority().buildUpon();
        } else {
            builder = authority.buildUpon();
        }
        if (!TextUtils.isEmpty(path)) {
            builder.path(path);
        }
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue()).build();
            }
        }
        return builder.build();
    }

}
