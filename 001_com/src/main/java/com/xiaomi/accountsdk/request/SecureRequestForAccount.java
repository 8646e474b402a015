package com.xiaomi.accountsdk.request;

import com.xiaomi.accountsdk.utils.CryptCoder;

import java.io.IOException;
import java.util.Map;

/**
 * A secure request close to {@link SecureRequest}.
 * Used for account communication.
 */
public class SecureRequestForAccount {

    /**
     * Do an HTTP GET to specified host name with cookies and parameters, verify and
     * decode server response as a string.
     *
     * @param uri the URI to request
     * @param parameters query parameters to be signed, may be null
     * @param cookies cookies to be signed, may be null
     * @param shouldSignParamsAndCookies if false, sign security token only;
     *            otherwise sign all parameters and cookies
     * @param serviceId used to encrypt request key and decrypt response, this
     *            argument should be provided for all account requests, while null value
     *            only reserved for compatible migration
     * @return response
     */
    public static SimpleRequest.StringContent getAsString(String uri, Map<String, String> parameters, Map<String, String> cookies,
            boolean shouldSignParamsAndCookies, String serviceId) throws IOException, CipherException,
            AccessDeniedException, InvalidResponseException, AuthenticationFailureException {
        // Delegates with no crypt coder and no read timeout, so the handling of both nulls is left
        // to SecureRequest.getAsString.
        return getAsString(uri, parameters, cookies, shouldSignParamsAndCookies, serviceId, (CryptCoder)null, (Integer)null);
    }

    /**
     * Do an HTTP GET to specified host name with cookies and parameters, verify
     * and decode server response as a string.
     *
     * @param uri the URI to request
     * @param parameters query parameters to be signed, may be null
     * @param cookies cookies to be signed, may be null
     * @param shouldSignParamsAndCookies if false, sign security token only;
     *            otherwise sign all parameters and cookies
     * @param serviceId used to encrypt request key and decrypt response, this
     *            argument should be provided for all account requests, while null value
     *            only reserved for compatible migration
     * @param cryptCoder the crypt algorithm implementation
     * @return response
     */
    public static SimpleRequest.StringContent getAsString(String uri, Map<String, String> parameters, Map<String, String> cookies,
            boolean shouldSignParamsAndCookies, String serviceId, CryptCoder cryptCoder) throws IOException, CipherException,
            AccessDeniedException, InvalidResponseException, AuthenticationFailureException {
        // Same as the variant without a coder, but forwards the given coder; the read timeout
        // stays null.
        return getAsString(uri, parameters, cookies, shouldSignParamsAndCookies, serviceId, cryptCoder, (Integer)null);
    }

    /**
     * Do an HTTP GET to specified host name with cookies and parameters, verify
     * and decode server response as a string.
     *
     * @param uri the URI to request
     * @param parameters query parameters to be signed, may be null
     * @param cookies cookies to be signed, may be null
     * @param shouldSignParamsAndCookies if false, sign security token only;
     *            otherwise sign all parameters and cookies
     * @param serviceId used to encrypt request key and decrypt response, this
     *            argument should be provided for all account requests, while null value
     *            only reserved for compatible migration
     * @param cryptCoder the crypt algorithm implementation
     * @param readTimeout the read timeout
     * @return response
     */
    public static SimpleRequest.StringContent getAsString(String uri, Map<String, String> parameters, Map<String, String> cookies,
            boolean shouldSignParamsAndCookies, String serviceId, CryptCoder cryptCoder, Integer readTimeout) throws IOException,
            CipherException, AccessDeniedException, InvalidResponseException, AuthenticationFailureException {
        // Headers start as null and are only what the UA helper returns, so callers cannot add
        // headers of their own through this class.
        Map<String, String> headers = null;
        // The helper receives null here and its result, possibly still null, is passed straight to
        // SecureRequest as the header map.
        headers = SimpleRequestForAccount.addAppInfoUAInHeaderIfNeeded(headers);
        // The cookie helpers nest: the device id helper runs first on the caller's cookies, and
        // the fid nonce helper then works on whatever map that call returns. Swapping the nesting
        // changes which helper sees the other's entries. The cookies are signed when
        // shouldSignParamsAndCookies is true, so the added entries are covered by the signature
        // too.
        return SecureRequest.getAsString(uri, parameters,
                SimpleRequestForAccount.addFidNonceInCookieIfNeeded(SimpleRequestForAccount.addDeviceIdInCookieIfNeeded(cookies)),
                shouldSignParamsAndCookies, serviceId, cryptCoder, readTimeout, headers);
    }

    /**
     * Do an HTTP GET to specified host name with cookies and parameters, verify and
     * decode server response as a map.
     *
     * @param uri the URI to request
     * @param parameters query parameters to be signed, may be null
     * @param cookies cookies to be signed, may be null
     * @param shouldSignParamsAndCookies if false, sign security token only; otherwise
     *            sign all parameters and cookies
     * @param serviceId used to encrypt request key and decrypt response, this
     *            argument should be provided for all account requests, while null
     *            value only reserved for compatible migration
     * @return response
     */
    public static SimpleRequest.MapContent getAsMap(String uri, Map<String, String> parameters, Map<String, String> cookies, boolean shouldSignParamsAndCookies,
            String serviceId) throws IOException, CipherException, AccessDeniedException, InvalidResponseException,
            AuthenticationFailureException {

        // Delegates with a null coder; the coder-taking overload then adds the UA header and the
        // cookies.
        return getAsMap(uri, parameters, cookies, shouldSignParamsAndCookies, serviceId, (CryptCoder)null);
    }

    /**
     * Do an HTTP GET to specified host name with cookies and parameters, verify and
     * decode server response as a map.
     *
     * @param uri the URI to request
     * @param parameters query parameters to be signed, may be null
     * @param cookies cookies to be signed, may be null
     * @param shouldSignParamsAndCookies if false, sign security token only; otherwise
     *            sign all parameters and cookies
     * @param serviceId used to encrypt request key and decrypt response, this
     *            argument should be provided for all account requests, while null
     *            value only reserved for compatible migration
     * @param cryptCoder the crypt algorithm implementation
     * @return response
     */
    public static SimpleRequest.MapContent getAsMap(String uri, Map<String, String> parameters, Map<String, String> cookies, boolean shouldSignParamsAndCookies,
            String serviceId, CryptCoder cryptCoder) throws IOException, CipherException, AccessDeniedException,
            InvalidResponseException, AuthenticationFailureException {
        // As in getAsString, the header map comes only from the UA helper and starts from null.
        Map<String, String> headers = null;
        headers = SimpleRequestForAccount.addAppInfoUAInHeaderIfNeeded(headers);
        // This path has no timeout parameter, so null is always passed for the read timeout.
        // Cookies are extended in the same order as the GET string path: device id first, then fid
        // nonce.
        return SecureRequest.getAsMap(uri, parameters,
                SimpleRequestForAccount.addFidNonceInCookieIfNeeded(SimpleRequestForAccount.addDeviceIdInCookieIfNeeded(cookies)),
                shouldSignParamsAndCookies, serviceId, cryptCoder, (Integer)null, headers);
    }

    /**
     * Do an HTTP POST to specified host name with cookies and parameters, verify and
     * decode server response as a map.
     *
     * @param uri the URI to request
     * @param parameters query parameters to be signed, may be null
     * @param cookies cookies to be signed, may be null
     * @param shouldSignParamsAndCookies if false, sign security token only; otherwise
     *            sign all parameters and cookies
     * @param serviceId used to encrypt request key and decrypt response, this
     *            argument should be provided for all account requests, while null
     *            value only reserved for compatible migration
     * @return response
     */
    public static SimpleRequest.MapContent postAsMap(String uri, Map<String, String> parameters, Map<String, String> cookies, boolean shouldSignParamsAndCookies,
            String serviceId) throws IOException, AccessDeniedException, InvalidResponseException, CipherException,
            AuthenticationFailureException {
        // Delegates with a null coder so the UA header and cookie additions are done in one place.
        return postAsMap(uri, parameters, cookies, shouldSignParamsAndCookies, serviceId, (CryptCoder)null);
    }

    /**
     * Do an HTTP POST to specified host name with cookies and parameters, verify and
     * decode server response as a map.
     *
     * @param uri the URI to request
     * @param parameters query parameters to be signed, may be null
     * @param cookies cookies to be signed, may be null
     * @param shouldSignParamsAndCookies if false, sign security token only; otherwise
     *            sign all parameters and cookies
     * @param serviceId used to encrypt request key and decrypt response, this
     *            argument should be provided for all account requests, while null
     *            value only reserved for compatible migration
     * @param cryptCoder the crypt algorithm implementation
     * @return response
     */
    public static SimpleRequest.MapContent postAsMap(String uri, Map<String, String> parameters, Map<String, String> cookies, boolean shouldSignParamsAndCookies,
            String serviceId, CryptCoder cryptCoder) throws IOException, AccessDeniedException,
            InvalidResponseException, CipherException, AuthenticationFailureException {
        // The header map comes only from the UA helper, starting from null.
        Map<String, String> headers = null;
        headers = SimpleRequestForAccount.addAppInfoUAInHeaderIfNeeded(headers);
        // The cookie wrapping order matches the GET paths, so signed cookie sets have the same
        // helper order for GET and POST.
        return SecureRequest.postAsMap(uri, parameters,
                SimpleRequestForAccount.addFidNonceInCookieIfNeeded(SimpleRequestForAccount.addDeviceIdInCookieIfNeeded(cookies)),
                shouldSignParamsAndCookies, serviceId, cryptCoder, (Integer)null, headers);
    }

    /**
     * Do an HTTP POST to specified host name with cookies and parameters, verify and
     * decode server response as a string.
     *
     * @param uri the URI to request
     * @param parameters query parameters to be signed, may be null
     * @param cookies cookies to be signed, may be null
     * @param shouldSignParamsAndCookies if false, sign security token only; otherwise
     *            sign all parameters and cookies
     * @param serviceId used to encrypt request key and decrypt response, this
     *            argument should be provided for all account requests, while null
     *            value only reserved for compatible migration
     * @return response
     */
    public static SimpleRequest.StringContent postAsString(String uri, Map<String, String> parameters, Map<String, String> cookies, boolean shouldSignParamsAndCookies,
            String serviceId) throws IOException, CipherException, AccessDeniedException,
            InvalidResponseException, AuthenticationFailureException {
        // Unlike the other public methods, this one passes a null header map directly, along with
        // a null coder and timeout. Only the cookie helpers are applied here.
        return SecureRequest.postAsString(uri, parameters,
                SimpleRequestForAccount.addFidNonceInCookieIfNeeded(SimpleRequestForAccount.addDeviceIdInCookieIfNeeded(cookies)),
                shouldSignParamsAndCookies, serviceId, (CryptCoder) null, (Integer) null, (Map) null);
    }
}
