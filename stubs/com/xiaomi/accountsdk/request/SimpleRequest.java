/*
 * Stand-in for the vendor account SDK's SimpleRequest, which can't be had here: plain HTTP GETs
 * and form POSTs with cookies, answered as text (with the headers and cookies set), as a JSON map,
 * or as a stream. A status other than 200 is thrown as AccessDeniedException (403) or
 * AuthenticationFailureException (401), else as IOException.
 */
package com.xiaomi.accountsdk.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleRequest {

    private static final int TIMEOUT = 30000;

    public static class StringContent {
        private final String mBody;
        private final Map<String, String> mHeaders = new HashMap<String, String>();
        private final Map<String, String> mCookies = new HashMap<String, String>();

        StringContent(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }

        public String getHeader(String name) {
            return mHeaders.get(name);
        }

        public Set<String> getCookieKeys() {
            return mCookies.keySet();
        }
    }

    public static class MapContent {
        private final JSONObject mBody;

        MapContent(JSONObject body) {
            mBody = body;
        }

        public Object getFromBody(String key) {
            return mBody.opt(key);
        }
    }

    public static class StreamContent {
        private final InputStream mStream;

        StreamContent(InputStream stream) {
            mStream = stream;
        }

        public InputStream getStream() {
            return mStream;
        }
    }

    public static StringContent getAsString(String url, Map<String, String> params, Map<String, String> cookies,
            boolean readBody) throws IOException, AccessDeniedException, AuthenticationFailureException {
        return read(open(url, params, cookies, false), readBody);
    }

    public static StringContent postAsString(String url, Map<String, String> params, Map<String, String> cookies,
            boolean readBody) throws IOException, AccessDeniedException, AuthenticationFailureException {
        return read(open(url, params, cookies, true), readBody);
    }

    public static MapContent getAsMap(String url, Map<String, String> params, Map<String, String> cookies)
            throws IOException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException {
        return toMap(getAsString(url, params, cookies, true));
    }

    public static MapContent postAsMap(String url, Map<String, String> params, Map<String, String> cookies)
            throws IOException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException {
        return toMap(postAsString(url, params, cookies, true));
    }

    public static StreamContent getAsStream(String url, Map<String, String> params, Map<String, String> cookies)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        HttpURLConnection conn = open(url, params, cookies, false);
        check(conn);
        return new StreamContent(conn.getInputStream());
    }

    public static Map<String, String> parseCookies(List<HttpCookie> cookies) {
        Map<String, String> map = new HashMap<String, String>();
        for (HttpCookie cookie : cookies) {
            if (!cookie.hasExpired()) {
                map.put(cookie.getName(), cookie.getValue());
            }
        }
        return map;
    }

    private static MapContent toMap(StringContent content) throws InvalidResponseException {
        try {
            return new MapContent(new JSONObject(content.getBody()));
        } catch (JSONException e) {
            throw new InvalidResponseException("not a JSON object: " + e.getMessage());
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String url, Map<String, String> params, Map<String, String> cookies,
            boolean post) throws IOException {
        String query = encode(params);
        if (!post && query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setInstanceFollowRedirects(false);
        if (cookies != null && !cookies.isEmpty()) {
            StringBuilder cookie = new StringBuilder();
            for (Map.Entry<String, String> e : cookies.entrySet()) {
                if (cookie.length() > 0) {
                    cookie.append("; ");
                }
                cookie.append(e.getKey()).append('=').append(e.getValue());
            }
            conn.setRequestProperty("Cookie", cookie.toString());
        }
        if (post) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        return conn;
    }

    private static void check(HttpURLConnection conn)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new AccessDeniedException("access denied, status " + code);
        } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new AuthenticationFailureException("authentication failed, status " + code);
        } else if (code != HttpURLConnection.HTTP_OK && code / 100 != 3) {
            throw new IOException("unexpected http status " + code);
        }
    }

    private static StringContent read(HttpURLConnection conn, boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        try {
            check(conn);
            String body = null;
            if (readBody) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                body = out.toString("UTF-8");
            }
            StringContent content = new StringContent(body);
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() == null || e.getValue().isEmpty()) {
                    continue;
                }
                content.mHeaders.put(e.getKey(), e.getValue().get(0));
                if ("Set-Cookie".equalsIgnoreCase(e.getKey())) {
                    for (String header : e.getValue()) {
                        for (HttpCookie cookie : HttpCookie.parse(header)) {
                            content.mCookies.put(cookie.getName(), cookie.getValue());
                        }
                    }
                }
            }
            return content;
        } finally {
            if (!readBody) {
                conn.disconnect();
            }
        }
    }
}
