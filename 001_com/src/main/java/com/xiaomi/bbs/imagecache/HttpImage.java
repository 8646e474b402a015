/*
 * Provides an image whose bitmap is decoded from a disk LRU cache entry keyed by a sanitized form
 * of its URL, downloading it over HTTP into that cache when needed. init checks whether the disk
 * entry exists and sets getFromHttp. getBitmap reads the disk cache and, if that misses and the
 * flag is set, hands off to getHttpBitmap. getHttpBitmap tries the entry for cacheUrl, then
 * downloads through diskCacheDownloadFile and downloadToStream, decodes again and applies the
 * optional filter. Static helpers also download into a caller's stream or into a file with resume
 * and cancel, and report through listener interfaces and DownloadResponse results.
 */
package com.xiaomi.bbs.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.request.Request;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpImage extends BaseImage {
    /**
     * Handed out unchanged by getLoadingBitmap.
     */
    public Bitmap loadingBitmap;

    /**
     * Source of both cache keys, so it must be non-null whenever a key is built, because diskKey
     * throws on null. The default empty string fails isValidUrl, so getBitmap and getHttpBitmap
     * return null for it.
     */
    public String url = "";
    /**
     * Secondary URL whose disk entry getHttpBitmap tries before any download is made.
     */
    private String cacheUrl = "";
    public BitmapFilter filter = null;
    /**
     * Width and height are part of the memory key and are passed to every disk decode as the
     * target size.
     */
    public int width = 100;
    public int height = 100;
    public Bitmap.Config config;
    private DownloadCompletedListener completedListener;
    private OnDownloadDiskCacheProgress downloadProgress = null;
    /**
     * Set only by init when no disk file exists. It picks the async level (3 or 1), is inverted by
     * needGetFromHttp, and decides whether getBitmap falls through to the network.
     */
    public boolean getFromHttp = false;
    public boolean isOutLink = false;

    public HttpImage() {
    }

    public HttpImage(String url) {
        this(url, null);
    }

    public HttpImage(String url, String cacheUrl) {
        this(url, cacheUrl, null);
    }

    public HttpImage(String url, String cacheUrl, Bitmap.Config config) {
        this.url = url;
        this.config = config;
        this.cacheUrl = cacheUrl;
    }

    /**
     * Should run before getBitmap so the flag matches the disk state. A null cache leaves the flag
     * as it was, and the flag is never cleared here.
     */
    public void init(ImageCache cache) {
        if (cache != null && TextUtils.isEmpty(cache.getDiskLruCache().getCacheFilePath(getDiskCacheKey()))) {
            getFromHttp = true;
        }
    }

    /**
     * Memoizes URL-to-key conversions under a budget of 1 MiB, where sizeOf counts only the
     * value's bytes in the default charset. Keys cost nothing toward the budget.
     */
    private static final LruCache<String, String> diskKeyCache = new LruCache<String, String>(1 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, String val) {
            return entrySize(key, val);
        }

        protected int entrySize(String key, String paramV) {
            return paramV == null ? 0 : paramV.getBytes().length;
        }
    };

    public static String diskKey(String url) {
        // Holding the lock makes the lookup, computation and insert one step, so two threads
        // cannot interleave between get and put.
        synchronized (diskKeyCache) {
            if (url == null) {
                throw new RuntimeException("Null url passed in");
            } else {
                String result = diskKeyCache.get(url);
                if (result == null) {
                    result = url.replaceAll("[.:/,%?&= ]", "+").replaceAll("[+]+", "+");
                    diskKeyCache.put(url, result);
                }
                return result;
            }
        }
    }

    @Override
    public String getMemCacheKey() {
        // Includes the filter id and the size, so the filtered and unfiltered variants, and each
        // size, are cached separately. For url "u" with no filter at 100x100 the key is
        // "u#width100height100".
        return url + "#" + (filter == null ? "" : filter.getId()) + "width" + String.valueOf(width) + "height" + String.valueOf(height);
    }

    @Override
    public String getDiskCacheKey() {
        // Derived from url only. Images that differ in size or filter share one disk entry.
        return diskKey(url);
    }

    @Override
    public Bitmap getBitmap(ImageCache cache) {
        Bitmap bitmap = null;
        try {
            if (isValidUrl(url)) {
                //去硬盘取bitmap
                bitmap = cache.getBitmapFromDiskCache(getDiskCacheKey(), width, height, config);
                if (null == bitmap && getFromHttp) {
                    return getHttpBitmap(cache);
                }
                if (bitmap != null) {
                    if (filter != null) {//需要进行filter
                        bitmap = filter.filter(bitmap, BbsApp.getContext());
                    }
                }
            }
        } catch (OutOfMemoryError oom) {
        }
        return bitmap;
    }

    /**
     * Builds a one-element list holding url and returns true on the first attempt that reports
     * success, otherwise false.
     */
    public boolean downloadFile(DiskLruCache cache) {
        List<String> urls = new ArrayList<String>();
        urls.add(urls.size(), url);
        for (String url : urls) {
            long start = System.currentTimeMillis();
            HttpImage.DownloadResponse response = downloadFile(cache, url);
            if (response.result == HttpImage.DOWNLOAD_STATE_SUCCESS) {
                return true;
            }
        }
        return false;
    }


    /**
     * Fetches the given URL but always stores it under this image's own disk key, not under one
     * derived from the url argument.
     */
    public DownloadResponse downloadFile(DiskLruCache cache, final String url) {
        return HttpImage.diskCacheDownloadFile(url, getDiskCacheKey(), cache, downloadProgress, null);
    }

    @Override
    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    @Override
    public void processImageView(ImageView imageView, Bitmap bitmap) {
        // Does nothing to the view itself; the bitmap reaches the view only through the listener,
        // if one is set.
        if (completedListener != null) {
            completedListener.onComplete(imageView, bitmap);
        }
    }

    public void setDownloadCompletedListener(DownloadCompletedListener completedListener) {
        this.completedListener = completedListener;
    }

    @Override
    public int getAsyncLoadLevel() {
        // Returns 3 when init found no disk file, otherwise 1.
        return getFromHttp ? 3 : 1;
    }

    public void setOnDownloadProgress(OnDownloadDiskCacheProgress downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    @Override
    public Bitmap getHttpBitmap(ImageCache cache) {
        Bitmap bitmap = null;
        try {
            if (isValidUrl(url)) {
                //从cacheUrl走
                if (bitmap == null) {
                    if (!TextUtils.isEmpty(cacheUrl)) {
                        bitmap = cache.getBitmapFromDiskCache(diskKey(cacheUrl), width, height, config);
                    }
                    if (bitmap == null) {
                        DiskLruCache diskLruCache = cache.getDiskLruCache();
                        if (diskLruCache != null) {
                            boolean isDownload = downloadFile(diskLruCache);
                            if (isDownload) {
                                bitmap = cache.getBitmapFromDiskCache(getDiskCacheKey(), width, height, config);
                            }
                        }
                    }
                }

                if (bitmap != null) {
                    if (filter != null) {//需要进行filter
                        bitmap = filter.filter(bitmap, BbsApp.getContext());
                    }
                }

            }
        } catch (OutOfMemoryError oom) {
        }
        return bitmap;
    }

    @Override
    public boolean needGetFromHttp() {
        // True unless init flagged a disk miss, which includes the case where init was never
        // called.
        return !getFromHttp;
    }

    /**
     * Only checks that java.net.URL can parse the string; no network access happens. A missing or
     * unknown protocol, or an empty string, yields false.
     */
    public static boolean isValidUrl(String url) {
        try {
            if (url != null) {
                new URL(url);
                return true;
            }
        } catch (MalformedURLException e) {
        }
        return false;
    }

    /**
     * The responseCode is -1 when no usable HTTP status was obtained. The result holds one of the
     * DOWNLOAD_STATE_* constants, and downloadBytes is narrowed from long to int.
     */
    public static class DownloadResponse {
        public int responseCode;
        public int result;
        public int downloadBytes;
        public Exception e;

        public DownloadResponse(int responseCode, int result, int downloadBytes, Exception e) {
            this.responseCode = responseCode;
            this.result = result;
            this.downloadBytes = downloadBytes;
            this.e = e;
        }

    }

    /**
     * When edit returns null, no listener is called and the generic failure at the end is
     * returned. Any unsuccessful stream result is also replaced by that generic -1 response, so
     * its status code is lost. The finally block aborts any edit still open, discarding partial
     * bytes.
     */
    public static DownloadResponse diskCacheDownloadFile(String urlStr, String key,
                                                         DiskLruCache cache, OnDownloadDiskCacheProgress progress, OnDiskLruCacheDownloadedTask task) {
        DiskLruCache.Editor editor = null;
        try {
            editor = cache.edit(key);
            if (editor != null) {
                BufferedOutputStream out = new BufferedOutputStream(editor.newOutputStream(0), 8192);
                DownloadResponse response = downloadToStream(BbsApp.getContext(), urlStr, out, cache.get(key), progress, task);
                if (response.result == HttpImage.DOWNLOAD_STATE_SUCCESS) {
                    // The buffered stream must be closed before commit so its last 8 KB buffer
                    // reaches the entry file.
                    out.close();
                    editor.commit();
                    // the committed edit must not be aborted afterwards
                    editor = null;
                    if (task != null) {
                        // Both callbacks receive a snapshot read after the commit, so they see the
                        // complete entry.
                        task.doThis(cache.get(key));
                    }
                    if (progress != null) {
                        progress.onCompleted(cache.get(key));
                    }
                    return response;
                } else {
                    if (progress != null) {
                        progress.onFailed();
                    }
                }
            }
        } catch (IOException e) {
            if (progress != null) {
                progress.onFailed();
            }
            // Only IOException is carried back in the response. Other throwables fall through to
            // the generic failure below.
            return new DownloadResponse(-1, HttpImage.DOWNLOAD_STATE_FAILED, 0, e);
        } catch (Throwable e) {
            if (progress != null) {
                progress.onFailed();
            }
        } finally {
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
        }
        return new DownloadResponse(-1, HttpImage.DOWNLOAD_STATE_FAILED, 0, null);
    }

    /**
     * Has no listener, snapshot or task. The caller owns out and must close it, since it is left
     * open.
     */
    public static DownloadResponse downloadFile(Context context, String urlStr, OutputStream out) {
        return downloadToStream(context, urlStr, out, null, null, null);
    }

    /**
     * HTTP errors with a status of 400 or above make getInputStream throw in HttpURLConnection,
     * which lands in the IOException branch as a failure with the status kept. The output stream
     * is not closed here.
     */
    private static DownloadResponse downloadToStream(Context context, String urlStr, OutputStream out,
                                                     DiskLruCache.Snapshot snapshot, OnDownloadDiskCacheProgress progress, OnDiskLruCacheDownloadedTask task) {
        int responseCode = 0;
        InputStream in = null;
        long time = System.currentTimeMillis();
        long downloadBytes = 0;
        long blockMills = 0;
        try {
            URL url = new URL(urlStr);
            String host = url.getHost();
            // This setting is static, so it applies to every HttpURLConnection in the process, not
            // just this one.
            HttpURLConnection.setFollowRedirects(true);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent", Request.getUserAgent());
            urlConnection.setRequestProperty("Connection", "Keep-Alive");

            setConnectionTimeout(urlConnection);
            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();

            // HttpURLConnection reports -1 when the response is not valid HTTP.
            if (responseCode == -1) {
                return new DownloadResponse(-1, HttpImage.DOWNLOAD_STATE_FAILED, 0, null);
            }

            long contentLength = urlConnection.getContentLength();

            in = new DoneHandlerInputStream(urlConnection.getInputStream());

            final byte[] bytes = new byte[10240];
            int length;
            while ((length = in.read(bytes)) != -1) {
                out.write(bytes, 0, length);
                downloadBytes += length;
                if (progress != null) {
                    // The total may be -1 when the server sends no Content-Length.
                    progress.onDownloaded(downloadBytes, contentLength);
                }
            }
            blockMills = System.currentTimeMillis() - time;

            return new DownloadResponse(responseCode, HttpImage.DOWNLOAD_STATE_SUCCESS, (int) downloadBytes,
                    null);
        } catch (IOException e) {
            blockMills = System.currentTimeMillis() - time;
            return new DownloadResponse(responseCode, HttpImage.DOWNLOAD_STATE_FAILED, (int) downloadBytes, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Fails fast with response code 0 when the SD card is busy or the network is down. The cancel
     * argument is read once per chunk: when true, the loop stops after the first read without
     * writing it.
     */
    public static DownloadResponse downloadFile(Context context, String urlStr, String md5, File toFile,
                                                HttpImage.OnDownloadProgress progress, boolean cancel, boolean resumable) {

        if (Device.isSDCardBusy() || !Utils.Network.isNetWorkConnected(context)) {
            if (progress != null) {
                progress.onFailed();
            }
            return new DownloadResponse(0, HttpImage.DOWNLOAD_STATE_FAILED, 0, null);
        }

        InputStream in = null;
        FileOutputStream out = null;
        long blockMills = 0;
        long time = System.currentTimeMillis();
        int responseCode = 0;
        long downloadBytes = 0;
        boolean canceled = false;
        boolean success = true;
        IOException error = null;

        try {
            URL url = new URL(urlStr);
            String host = url.getHost();
            HttpURLConnection.setFollowRedirects(true);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent", Request.getUserAgent());
            urlConnection.setRequestProperty("Connection", "Keep-Alive");

            long fileLength = toFile.length();

            boolean resume = false;
            if (resumable && fileLength != 0) {
                resume = true;
                downloadBytes = fileLength;
                // A 5000-byte partial file sends "bytes=5000-".
                urlConnection.setRequestProperty("Range", String.format("bytes=%d-", fileLength));
            }

            setConnectionTimeout(urlConnection);
            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();

            if (responseCode == -1) {
                // Returns before the finally-based listener notification below, so no progress
                // callback fires in this case.
                return new DownloadResponse(-1, HttpImage.DOWNLOAD_STATE_FAILED, 0, null);
            }

            // A server that ignores the range (for example by answering 200 with the full body)
            // forces a restart: the partial file is deleted and counting starts from zero.
            if (resume && fileLength > 0 && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                resume = false;
                downloadBytes = 0;
                fileLength = 0;
                if (toFile.exists() && toFile.isFile()) {
                    toFile.delete();
                }

            }
            // A 206 response's length covers only the remaining bytes, so the bytes on disk are
            // added. For example, 5000 on disk plus 3000 remaining gives 8000.
            final int contentLength = resume ? urlConnection.getContentLength() + (int) fileLength : urlConnection
                    .getContentLength();
            if (progress != null) {
                // The first report reflects bytes already on disk, which is 0 for a fresh
                // download.
                progress.onDownloaded(fileLength, contentLength);
            }

            in = new DoneHandlerInputStream(urlConnection.getInputStream());

            final byte[] bytes = new byte[10240];
            int length;
            // Appends when resuming, otherwise truncates.
            out = new FileOutputStream(toFile, resume);

            while ((length = in.read(bytes)) != -1) {
                canceled = cancel;
                if (canceled) {
                    break;
                }

                out.write(bytes, 0, length);
                downloadBytes += length;
                if (progress != null) {
                    progress.onDownloaded(downloadBytes, contentLength);
                }
            }
        } catch (IOException ee) {
            error = ee;
            success = false;
        } finally {
            blockMills = System.currentTimeMillis() - time;

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failed close may mean unflushed bytes, so the download counts as failed.
                    success = false;
                }
            }
        }

        // Exactly one terminal callback fires, and cancellation takes priority over failure.
        if (progress != null) {
            if (canceled) {
                progress.onCanceled();
            } else if (!success) {
                progress.onFailed();
            } else {
                progress.onCompleted(toFile.getAbsolutePath());
            }
        }

        return new DownloadResponse(responseCode, canceled ? HttpImage.DOWNLOAD_STATE_CANCEL
                : (success ? HttpImage.DOWNLOAD_STATE_SUCCESS : HttpImage.DOWNLOAD_STATE_FAILED),
                (int) downloadBytes, error);
    }



    public static void setConnectionTimeout(HttpURLConnection connection) {
        // 10 s to connect, 15 s between reads.
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(15 * 1000);
    }


    /**
     * Once the wrapped stream reports end of stream, later reads return -1 without touching it
     * again. FilterInputStream routes read(byte[]) through this method, but single-byte read() is
     * not overridden.
     */
    public static final class DoneHandlerInputStream extends FilterInputStream {

        private boolean done;

        public DoneHandlerInputStream(final InputStream stream) {
            super(stream);
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            if (!done) {
                int result = in.read(buffer, byteOffset, byteCount);
                if (result != -1) {
                    return result;
                } else {
                    // If we get to EOF for the first time, set to done
                    done = true;
                }
            }

            return -1;
        }
    }

    public interface OnDownloadProgress {
        /**
         * sofar includes bytes resumed from disk, and total may be invalid when the server omits
         * the length.
         */
        void onDownloaded(final long sofar, final long total);

        void onCompleted(final String localPath);

        void onFailed();

        void onCanceled();
    }

    /**
     * OnDownloadProgress.全部下载完成之后的操作
     */
    public static interface OnDiskLruCacheDownloadedTask {
        /**
         * Runs after a successful commit, before the progress listener's onCompleted.
         */
        public void doThis(DiskLruCache.Snapshot snapshot);
    }
    /**
     * DiskLruCache下载OnDownloadProgress
     */
    public interface OnDownloadDiskCacheProgress {
        /**
         * Called per chunk. The total may be -1 when the length is unknown.
         */
        public void onDownloaded(final long sofar, final long total);

        public void onCompleted(DiskLruCache.Snapshot snapshot);

        public void onFailed();
    }

    public static interface DownloadCompletedListener {
        /**
         * Invoked from processImageView with the view and the loaded bitmap.
         */
        public void onComplete(ImageView imageView, Bitmap bitmap);
    }

    /**
     * CANCEL is produced only by the file download path.
     */
    public static final int DOWNLOAD_STATE_CANCEL = 1;
    public static final int DOWNLOAD_STATE_FAILED = 2;
    public static final int DOWNLOAD_STATE_SUCCESS = 3;
}
