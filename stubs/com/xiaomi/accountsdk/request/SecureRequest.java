/*
 * Stand-in for the vendor account SDK's SecureRequest, which can't be had here. The real one signs
 * and encrypts with the service's security key; this stand-in sends the parameters, cookies and
 * headers as they are through SimpleRequest, and the crypt coder and read timeout go unused.
 */
package com.xiaomi.accountsdk.request;

import com.xiaomi.accountsdk.utils.CryptCoder;

import java.io.IOException;
import java.util.Map;

public class SecureRequest {

    public static SimpleRequest.StringContent getAsString(String uri, Map<String, String> parameters,
            Map<String, String> cookies, boolean shouldSignParamsAndCookies, String serviceId, CryptCoder cryptCoder,
            Integer readTimeout, Map<String, String> headers) throws IOException, CipherException,
            AccessDeniedException, InvalidResponseException, AuthenticationFailureException {
        return SimpleRequest.getAsString(uri, parameters, cookies, true);
    }

    public static SimpleRequest.StringContent postAsString(String uri, Map<String, String> parameters,
            Map<String, String> cookies, boolean shouldSignParamsAndCookies, String serviceId, CryptCoder cryptCoder,
            Integer readTimeout, Map<String, String> headers) throws IOException, CipherException,
            AccessDeniedException, InvalidResponseException, AuthenticationFailureException {
        return SimpleRequest.postAsString(uri, parameters, cookies, true);
    }

    public static SimpleRequest.MapContent getAsMap(String uri, Map<String, String> parameters,
            Map<String, String> cookies, boolean shouldSignParamsAndCookies, String serviceId, CryptCoder cryptCoder,
            Integer readTimeout, Map<String, String> headers) throws IOException, CipherException,
            AccessDeniedException, InvalidResponseException, AuthenticationFailureException {
        return SimpleRequest.getAsMap(uri, parameters, cookies);
    }

    public static SimpleRequest.MapContent postAsMap(String uri, Map<String, String> parameters,
            Map<String, String> cookies, boolean shouldSignParamsAndCookies, String serviceId, CryptCoder cryptCoder,
            Integer readTimeout, Map<String, String> headers) throws IOException, CipherException,
            AccessDeniedException, InvalidResponseException, AuthenticationFailureException {
        return SimpleRequest.postAsMap(uri, parameters, cookies);
    }
}
