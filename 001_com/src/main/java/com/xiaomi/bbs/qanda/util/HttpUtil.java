package com.xiaomi.bbs.qanda.util;

import android.content.Context;

import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the Cookie and default headers of the app's requests.
 */
public class HttpUtil {

    /**
     * "name=value" for each cookie that has a value; null when none has.
     */
    public static String[] buildCookieArray(Map<String, String> cookies) {
        if (cookies == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            // Null values are dropped, but an empty value stays, as "a=".
            if (e.getValue() != null) {
                list.add(e.getKey() + "=" + e.getValue());
            }
        }
        return list.isEmpty() ? null : list.toArray(new String[list.size()]);
    }

    /**
     * One Cookie header value: "a=1; b=2"; "" for no cookies.
     */
    public static String buildCookie(Map<String, String> cookies) {
        String[] array = buildCookieArray(cookies);
        return array == null ? "" : android.text.TextUtils.join("; ", array);
    }

    /**
     * Adds the cookies to the Cookie header, after any that it already holds.
     */
    public static void addCookie(Map<String, String> headers, Map<String, String> cookies) {
        String cookie = buildCookie(cookies);
        if (headers == null || cookie.isEmpty()) {
            return;
        }
        String old = headers.get("Cookie");
        // For example, an old "a=1" and cookies {b=2} give "a=1; b=2". The key is looked up as
        // "Cookie" exactly.
        headers.put("Cookie", StringUtils.isEmpty(old) ? cookie : old + "; " + cookie);
    }

    public static void addDefaultHeader(Context context, Map<String, String> headers) {
        if (headers != null) {
            // Replaces any User-Agent the map already holds.
            headers.put("User-Agent", "MbbsApp_" + Device.BBS_VERSION);
        }
    }
}
