/*
 * Stand-in for the vendor account SDK's SimpleRequestForAccount, which can't be had here: requests
 * to the account server, with the device's cookies added. The stand-in has no device id or fid
 * nonce to add, so the helpers hand back the maps they are given (an empty one for null).
 */
package com.xiaomi.accountsdk.request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SimpleRequestForAccount {

    public static Map<String, String> addAppInfoUAInHeaderIfNeeded(Map<String, String> headers) {
        return headers == null ? new HashMap<String, String>() : headers;
    }

    public static Map<String, String> addDeviceIdInCookieIfNeeded(Map<String, String> cookies) {
        return cookies == null ? new HashMap<String, String>() : cookies;
    }

    public static Map<String, String> addFidNonceInCookieIfNeeded(Map<String, String> cookies) {
        return cookies == null ? new HashMap<String, String>() : cookies;
    }

    public static SimpleRequest.StringContent postAsString(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return SimpleRequest.postAsString(url, params, addDeviceIdInCookieIfNeeded(cookies), readBody);
    }
}
