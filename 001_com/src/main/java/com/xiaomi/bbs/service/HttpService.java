package com.xiaomi.bbs.service;

import com.xiaomi.bbs.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One plain HTTP call to a URL: its body read as JSON, or saved to a file. POST unless told GET. */
public class HttpService {
    private static final String TAG = "HttpService";
    /**
     * Applies separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 15000;

    public enum ErrorCode {
        OK,
        /** The server could not be reached or the transfer broke off. */
        NETWORK_ERROR,
        /** The server answered with a status other than 200. */
        SERVER_ERROR,
        /** The body wasn't what was asked for (JSON), or the file couldn't be written. */
        RESULT_ERROR
    }

    private final String url;
    private boolean useGet;
    private JSONObject response;

    public HttpService(String url) {
        this.url = url;
    }

    public void setUseGet(boolean useGet) {
        this.useGet = useGet;
    }

    /** The JSON body of the last successful {@link #requestJSON()}. */
    public JSONObject getResponse() {
        return response;
    }

    public ErrorCode requestJSON() {
        // Cleared first, so that after any failure getResponse() is null.
        response = null;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ErrorCode code = request(body);
        if (code != ErrorCode.OK) {
            return code;
        }
        try {
            // The body is decoded as UTF-8 whatever charset the server names.
            response = new JSONObject(body.toString("UTF-8"));
            return ErrorCode.OK;
        } catch (JSONException | IOException e) {
            LogUtil.e(TAG, e);
            return ErrorCode.RESULT_ERROR;
        }
    }

    /**
     * Saves the body to the file, which it replaces whole once the body is all there, one save to a
     * file at a time (the plug-in host's fetch of a package waits on the same lock); on any failure
     * the file stays as it was.
     */
    public ErrorCode requestFile(File dest) {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The body goes to a sibling ".part" file first, so dest is never seen half written.
        File part = new File(dest.getPath() + ".part");
        ErrorCode code;
        // Interned, so that every caller locking the same absolute path holds the same object.
        synchronized (dest.getAbsolutePath().intern()) {
            try (OutputStream out = new FileOutputStream(part)) {
                code = request(out);
            } catch (IOException e) {
                LogUtil.e(TAG, e);
                code = ErrorCode.RESULT_ERROR;
            }
            // The rename comes after the try has closed the stream, so the whole body is on disk
            // by then.
            if (code == ErrorCode.OK && !part.renameTo(dest)) {
                code = ErrorCode.RESULT_ERROR;
            }
            if (code != ErrorCode.OK) {
                part.delete();
            }
        }
        return code;
    }

    private ErrorCode request(OutputStream out) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(useGet ? "GET" : "POST");
            if (!useGet) {
                conn.setDoOutput(true);
                // A POST with an empty body: the output stream is opened and closed at once.
                conn.getOutputStream().close();
            }
            // Any status other than 200, even another 2xx, is a SERVER_ERROR.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.w(TAG, url + " answered " + conn.getResponseCode());
                return ErrorCode.SERVER_ERROR;
            }
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return ErrorCode.OK;
        } catch (IOException e) {
            LogUtil.e(TAG, e);
            return ErrorCode.NETWORK_ERROR;
        } finally {
            if (conn != null) {
                // Releases the connection whatever the outcome.
                conn.disconnect();
            }
        }
    }
}
