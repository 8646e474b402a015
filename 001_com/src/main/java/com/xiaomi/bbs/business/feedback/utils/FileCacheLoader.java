/*
 * Combines a file cache with a Volley request: onStartLoading fills mResult from the file when
 * nothing is held, decides whether a request is due, and lets RemoteLoader deliver and request.
 * onRemoteLoad sends the cookie-carrying request, whose listeners write the file and deliver.
 * mResult, shared with RemoteLoader, decides whether failures are reported.
 */
package com.xiaomi.bbs.business.feedback.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.qanda.qandalist.CookieRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A server loader that keeps the last answer in a file. On the first start the file's content is
 * delivered; the server is asked when there is no file, when it is older than the interval, or when
 * setNeedRequest was called. A good answer replaces the file; a failed one leaves the cached data.
 */
public abstract class FileCacheLoader extends RemoteLoader<String> {
    private final String url;
    private final File cacheFile;
    /**
     * Milliseconds a cached file stays fresh; with 0 any start that reads the file asks the server
     * again, since the file's age is at least 0.
     */
    private final long interval;
    /**
     * Volley tag of the requests, so a screen can cancel its own.
     */
    protected String mRequestTag;

    public FileCacheLoader(Context context, String url, File cacheFile) {
        this(context, url, cacheFile, 0);
    }

    public FileCacheLoader(Context context, String url, File cacheFile, long interval) {
        super(context);
        this.url = url;
        this.cacheFile = cacheFile;
        this.interval = interval;
    }

    @Override
    protected void onStartLoading() {
        if (mResult == null) {
            String cached = readCache();
            if (cached != null) {
                mResult = parseContent(cached);
            }
            // Example: interval 60000 and a file written 30000 ms ago give 30000 < 60000, so no
            // request unless the file failed to parse.
            if (mResult == null || System.currentTimeMillis() - cacheFile.lastModified() >= interval) {
                setNeedRequest();
            }
        }
        // RemoteLoader's start then delivers mResult if any and sends the request when one was
        // asked for or nothing is held.
        super.onStartLoading();
    }

    @Override
    public void onRemoteLoad() {
        // The application object must be a BbsApp, or this cast throws.
        RequestQueue queue = ((BbsApp) getContext().getApplicationContext()).getQueue();
        CookieRequest request = new CookieRequest(url, BbsAccountManager.getInstance().getAccountCookie(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Object data = parseContent(response);
                        if (data != null) {
                            writeCache(response);
                            deliver(data);
                        } else if (mResult == null) {
                            deliver(null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are reported only when no data is held, so cached content
                        // silently survives a failed refresh.
                        if (mResult == null) {
                            onFailureResponse(error);
                        }
                    }
                });
        if (mRequestTag != null) {
            request.setTag(mRequestTag);
        }
        queue.add(request);
    }

    private String readCache() {
        if (cacheFile == null || !cacheFile.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(cacheFile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private void writeCache(String content) {
        if (cacheFile == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(cacheFile)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            // A failed write removes the file, so a partly written copy isn't read on the next
            // start.
            cacheFile.delete();
        }
    }
}
