/*
 * Stand-in for the vendor account SDK's XMPassport, which can't be had here. The passport server
 * starts each JSON body with a guard prefix; removeSafePrefixAndGetRealBody takes it off. A
 * captcha is fetched from its address: the image, and the "ick" cookie that names it.
 */
package com.xiaomi.accountsdk.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class XMPassport {
    public static final String SAFE_PREFIX = "&&&START&&&";

    public static String removeSafePrefixAndGetRealBody(String body) {
        if (body != null && body.startsWith(SAFE_PREFIX)) {
            return body.substring(SAFE_PREFIX.length());
        }
        return body;
    }

    /** The captcha image at the address and its "ick" cookie, or null when it can't be had. */
    public static Pair<Bitmap, String> getCaptchaImage(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                String ick = null;
                List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
                if (cookies != null) {
                    for (String header : cookies) {
                        for (HttpCookie cookie : HttpCookie.parse(header)) {
                            if ("ick".equals(cookie.getName())) {
                                ick = cookie.getValue();
                            }
                        }
                    }
                }
                InputStream in = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap == null ? null : Pair.create(bitmap, ick);
            } finally {
                conn.disconnect();
            }
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
