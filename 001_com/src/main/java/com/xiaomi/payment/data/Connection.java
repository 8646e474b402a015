/*
 * Sends one HTTP request built from a name-sorted parameter map and optional cookies, and returns
 * the reply body as a UTF-8 string or as a parsed JSON object. A caller fills getParameter(), may
 * switch to GET with setUseGet, then calls requestString or requestJSON. onPrepare runs first
 * inside requestString, so a subclass such as ConnectionFactory's account connection can add
 * cookies and parameters just before they are encoded. Any status other than 200 raises
 * ServerException, and I/O failures become ConnectionException.
 */
package com.xiaomi.payment.data;

import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.payment.exception.ConnectionException;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;
import com.xiaomi.payment.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * One HTTP request to the payment server: parameters sent as a query (GET) or a form (POST), the
 * answer read as text or JSON.
 */
public class Connection {
    private static final int TIMEOUT = 30000;

    protected final URL mUrl;
    protected final Parameter mParameter = new Parameter();
    /**
     * Kept sorted by name, so the Cookie header lists its pairs in a fixed order; subclasses fill
     * it in onPrepare.
     */
    protected final Map<String, String> mCookies = new TreeMap<String, String>();
    private boolean mUseGet;

    public Connection(String url) {
        try {
            mUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("bad url: " + url, e);
        }
    }

    /**
     * Joins a base URL and a path with one slash between them.
     */
    public static String connect(String base, String path) {
        if (TextUtils.isEmpty(base)) {
            return path;
        }
        if (TextUtils.isEmpty(path)) {
            return base;
        }
        // Examples: ("a/", "/b") drops one slash to give "a/b"; ("a/", "b") and ("a", "/b") are
        // joined as they are; ("a", "b") gets one slash inserted, giving "a/b".
        boolean slashEnd = base.endsWith("/");
        boolean slashStart = path.startsWith("/");
        if (slashEnd && slashStart) {
            return base + path.substring(1);
        }
        return slashEnd || slashStart ? base + path : base + "/" + path;
    }

    public Parameter getParameter() {
        return mParameter;
    }

    public void setUseGet(boolean useGet) {
        mUseGet = useGet;
    }

    /**
     * Called just before the request goes out, once all parameters are set.
     */
    protected void onPrepare() {
    }

    public String requestString() throws PaymentException {
        // Runs before toQuery, so parameters a subclass adds here, such as an account connection's
        // signature, are part of the encoded query.
        onPrepare();
        String query = mParameter.toQuery();
        HttpURLConnection conn = null;
        try {
            URL url = mUrl;
            if (mUseGet && query.length() > 0) {
                url = new URL(mUrl.toString() + (mUrl.getQuery() == null ? "?" : "&") + query);
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            if (!mCookies.isEmpty()) {
                StringBuilder cookie = new StringBuilder();
                for (Map.Entry<String, String> e : mCookies.entrySet()) {
                    if (cookie.length() > 0) {
                        cookie.append("; ");
                    }
                    // Pairs are joined with "; " into one header, e.g. serviceToken=t; userId=u.
                    cookie.append(e.getKey()).append('=').append(e.getValue());
                }
                conn.setRequestProperty("Cookie", cookie.toString());
            }
            if (mUseGet) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // For POST the same encoded query is the UTF-8 body, and it is written before
                // getResponseCode sends the request.
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status but 200, other 2xx codes included, is reported with the base URL, not the
            // GET URL with its query.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ServerException(code, mUrl);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new ConnectionException(mUrl, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public JSONObject requestJSON() throws PaymentException {
        String text = requestString();
        try {
            // A body that isn't a JSON object, such as an empty body or an array, fails here and
            // is reported as ResultException.
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new ResultException(e);
        }
    }

    /**
     * The request's parameters, kept sorted by name.
     */
    public static class Parameter {
        private final TreeMap<String, String> mParams = new TreeMap<String, String>();

        public Parameter add(String key, Object value) {
            // A null value is stored as an empty string, so the key still appears as "key=" in the
            // query and in signatures; adding an existing key replaces its value.
            mParams.put(key, value == null ? "" : String.valueOf(value));
            return this;
        }

        public String get(String key) {
            return mParams.get(key);
        }

        public Map<String, String> getParams() {
            return mParams;
        }

        public String toQuery() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are encoded with Uri.encode and joined in name order, e.g. {b="x
                // y", a="1"} gives a=1&b=x%20y.
                sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
            }
            return sb.toString();
        }
    }
}
