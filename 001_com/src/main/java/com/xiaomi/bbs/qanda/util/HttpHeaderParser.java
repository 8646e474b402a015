/*
 * Pulls the file name from Content-Disposition and the bare MIME type from Content-Type, matching
 * header names without regard to case.
 */
package com.xiaomi.bbs.qanda.util;

import java.util.Map;

/**
 * Reads the file name and MIME type from response headers.
 */
public class HttpHeaderParser {

    /**
     * The filename of Content-Disposition, without quotes, or null.
     */
    public static String parseFileName(Map<String, String> headers) {
        String disposition = header(headers, "Content-Disposition");
        if (disposition == null) {
            return null;
        }
        for (String part : disposition.split(";")) {
            String p = part.trim();
            // The parameter name is matched without regard to case, and the first filename= part
            // wins; for example, attachment; FileName="a.apk" gives a.apk.
            if (p.toLowerCase().startsWith("filename=")) {
                String name = p.substring("filename=".length()).trim();
                // The length check keeps a lone quote from counting as both ends, so a value of
                // just one quote is returned as it is.
                if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
                    name = name.substring(1, name.length() - 1);
                }
                return name.isEmpty() ? null : name;
            }
        }
        return null;
    }

    /**
     * The type of Content-Type without its parameters, or null.
     */
    public static String parseMimeType(Map<String, String> headers) {
        String type = header(headers, "Content-Type");
        if (type == null) {
            return null;
        }
        // For example, text/html; charset=utf-8 gives text/html, and an empty first part gives
        // null.
        String mime = type.split(";")[0].trim();
        return mime.isEmpty() ? null : mime;
    }

    private static String header(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        // A linear scan lets any capitalisation match; the first matching entry in the map's
        // iteration order is returned.
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }
}
