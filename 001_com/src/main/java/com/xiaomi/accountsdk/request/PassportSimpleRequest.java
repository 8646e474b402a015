/*
 * Sends an HTTP request built from PassportRequestArguments and turns the reply into a typed
 * result. GetAsString, the one kind here, GETs the URL with the params as the query and the
 * cookies in a single Cookie header. It rejects any status but 200 with a PassportRequestException
 * carrying that status. Otherwise it returns the body decoded as UTF-8.
 */
package com.xiaomi.accountsdk.request;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A plain request to the passport server; each subclass says how it is sent and what it answers.
 */
public abstract class PassportSimpleRequest<T> {
    /**
     * In milliseconds, and used for both the connect and the read timeout, so a stalled server
     * fails after 30 seconds at either stage.
     */
    private static final int TIMEOUT = 30000;

    protected final PassportRequestArguments mArguments;

    protected PassportSimpleRequest(PassportRequestArguments arguments) {
        mArguments = arguments;
    }

    public abstract T execute() throws IOException, PassportRequestException;

    /**
     * GETs the URL with the arguments' parameters and cookies and answers the body as text.
     */
    public static class GetAsString extends PassportSimpleRequest<String> {

        public GetAsString(PassportRequestArguments arguments) {
            super(arguments);
        }

        @Override
        public String execute() throws IOException, PassportRequestException {
            Uri.Builder uri = Uri.parse(mArguments.getUrl()).buildUpon();
            // The params are a HashMap, so the query parameters come out in no fixed order.
            // appendQueryParameter encodes each key and value.
            for (Map.Entry<String, String> e : mArguments.getParams().entrySet()) {
                uri.appendQueryParameter(e.getKey(), e.getValue());
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            try {
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                StringBuilder cookie = new StringBuilder();
                for (Map.Entry<String, String> e : mArguments.getCookies().entrySet()) {
                    // Joins the pairs as a=1; b=2, with the separator only between pairs.
                    if (cookie.length() > 0) {
                        cookie.append("; ");
                    }
                    cookie.append(e.getKey()).append('=').append(e.getValue());
                }
                // With no cookies, no Cookie header is sent at all.
                if (cookie.length() > 0) {
                    conn.setRequestProperty("Cookie", cookie.toString());
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new PassportRequestException(code, "http status " + code);
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                return out.toString("UTF-8");
            } finally {
                // Also runs when a non-200 status throws or the read fails, so the connection is
                // released on every path.
                conn.disconnect();
            }
        }
    }
}
