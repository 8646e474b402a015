/*
 * Shared HTTP helpers for the forum client: a cached user agent, fixed timeouts, and doGet. doGet
 * checks connectivity, builds a cookie from the login token and device details, and hands the URL
 * to Network.downloadXml. The class also declares download outcome constants and the callback and
 * result types used by downloaders and uploaders such as DownloadProgressComposer.
 */
package com.xiaomi.bbs.network;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LocationManager;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";
    /**
     * Built on first use and reused; buildUserAgent is synchronized, so concurrent first calls
     * still build it once.
     */
    private static String userAgent = null;

    public static synchronized String buildUserAgent(Context context) {
        if (userAgent == null) {
            StringBuilder builder = new StringBuilder();
            // The value is the fixed prefix, an underscore and Device.BBS_VERSION.
            builder.append("MbbsApp").append("_");
            builder.append(Device.BBS_VERSION);
            userAgent = builder.toString();
        }
        return userAgent;
    }

    public static void setConnectionTimeout(HttpURLConnection connection) {
        // Times are in milliseconds: 10 seconds to connect and 15 seconds between reads.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
    }

    public static String doGet(String url,
                               List<NameValuePair> params, Context context, HashMap<String, String> postMap, Network.HttpHeaderInfo headerInfo) throws MalformedURLException, IOException {
        // With no connection this returns an empty string instead of attempting a request.
        if (!Utils.Network.isNetWorkConnected(context)) {
            LogUtil.e(TAG, "没有网络，不进行http连接");
            return "";
        }
        try {
            String result;
            String serviceToken = null;
            if (params == null) {
                params = new ArrayList<NameValuePair>();
            }
            LoginManager instance = LoginManager.getInstance();
            // The cookie is sent only for a logged-in user with a non-empty token, and besides the
            // URL-encoded token it carries manufacturer, model, formatted location and device UUID
            // as name=value pairs joined by semicolons.
            if (instance != null && instance.getServiceToken() != null && !TextUtils.isEmpty(instance.getServiceToken())) {
                serviceToken = "serviceToken" + "=" + URLEncoder.encode(instance.getServiceToken(), "UTF-8")
                        + "; Manufacturer=" + Device.getDeviceManufacturer()
                        + "; DeviceModel=" + Device.getDevice_MODEL()
                        + "; Lbs=" + LocationManager.safeGetFormattedString() + "; UUID=" + Device.UUID;
            }
            // The cookie carries the service token, so only its presence is logged
            LogUtil.d(TAG, "NetworkUtil cookie set=" + (serviceToken != null));
            // Without parameters the URL is fetched as is with an explicit UTF-8 charset; with
            // parameters their encoded form is appended to the URL, and only this branch forwards
            // postMap and headerInfo.
            if (params == null || params.size() == 0) {
                result = Network.downloadXml(context, new URL(url), true, buildUserAgent(context), "UTF-8", serviceToken);
            } else {
                url += HttpV1Utils.fromParamListToRestStringLite(params);
                result = Network.downloadXml(context, new URL(url), buildUserAgent(context), serviceToken, postMap, headerInfo);
            }
            LogUtil.d(TAG, "http get from " + url + ", params = " + params + ", result=" + result);
            return result;
        } catch (IOException e) {
            LogUtil.e(TAG, "error to call url:" + url + " error:" + e.getMessage());
            throw e;
        }
    }

    public static final int DOWNLOAD_STATE_CANCEL = 1;
    public static final int DOWNLOAD_STATE_FAILED = 2;
    public static final int DOWNLOAD_STATE_SUCCESS = 3;

    /**
     * Download callbacks: progress reports downloaded against total bytes, and the other three
     * report a completed file path, cancellation or failure.
     */
    public interface OnDownloadProgress {
        public void onDownloaded(long downloadedBytes, long totalBytes);

        public void onCompleted(String downloadFile);

        public void onCanceled();

        public void onFailed();
    }

    /**
     * Holder for a download's HTTP response code, outcome, byte count and any exception raised;
     * all fields are public and mutable.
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
     * Upload callbacks for start, bytes uploaded, completion and failure.
     */
    public interface OnUploadProgress {
        public void onStart();
        public void onUploaded(long uploadedBytes);
        public void onCompleted();
        public void onFailed();
    }
}
