/*
 * Decides whether a server response asks the client to upload its logs, by looking for a "SUML"
 * cookie whose value parses as true, and if so starts a log upload through the shared uploader
 * using the application context. It can work either from a live HTTPS connection or from a string
 * response that has already been read. One shared instance serves both paths.
 */
package com.xiaomi.accountsdk.request;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.utils.LogAutoUploader;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

class UploadLogCookieHandler {
    private static final String UPLOAD_LOG_COOKIE_KEY = "SUML";

    private static final UploadLogCookieHandler sInstance = new UploadLogCookieHandler();

    private UploadLogCookieHandler() {
    }

    static UploadLogCookieHandler getInstance() {
        return sInstance;
    }

    void handleCookie(HttpsURLConnection connection) {
        if (isUploadLogCookieTrue(connection)) {
            LogAutoUploader.getInstance().uploadLog(XMPassportSettings.getApplicationContext());
        }
    }

    void handleCookie(SimpleRequest.StringContent responseData) {
        if (isUploadLogCookieTrue(responseData)) {
            LogAutoUploader.getInstance().uploadLog(XMPassportSettings.getApplicationContext());
        }
    }

    /**
     * 若 Cookie 返回 SUML=true，则需要自动上传客户端日志
     */
    boolean isUploadLogCookieTrue(SimpleRequest.StringContent responseData) {
        // Boolean.valueOf gives true only for "true" in any letter case, so a null value or any
        // other value means no upload.
        return responseData.getCookieKeys().contains(UPLOAD_LOG_COOKIE_KEY)
                && Boolean.valueOf(responseData.getHeader(UPLOAD_LOG_COOKIE_KEY));
    }

    boolean isUploadLogCookieTrue(HttpsURLConnection connection) {
        boolean uploadLogCookieResult = false;

        if (connection != null) {
            try {
                URI uri = connection.getURL().toURI();
                Map<String, List<String>> responseHeaderMap = connection.getHeaderFields();
                if (responseHeaderMap != null) {
                    // A fresh CookieManager parses this response's Set-Cookie headers in its own
                    // in-memory store, scoped to the request URI, and drops them after the check.
                    CookieManager cookieManager = new CookieManager();
                    cookieManager.put(uri, responseHeaderMap);
                    Map<String, String> uriCookies = SimpleRequest.parseCookies(cookieManager.getCookieStore().get(uri));
                    if (uriCookies != null && uriCookies.containsKey(UPLOAD_LOG_COOKIE_KEY) &&
                            Boolean.valueOf(uriCookies.get(UPLOAD_LOG_COOKIE_KEY))) {
                        uploadLogCookieResult = true;
                    }
                }
            } catch (URISyntaxException | IOException e) {
                // do nothing
            }
        }
        // Stays false for a null connection, missing headers, a URL that cannot become a URI, or
        // an IOException raised while parsing the cookies.
        return uploadLogCookieResult;
    }
}
