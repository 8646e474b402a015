/*
 * Sends one HTTP request for the forum API and classifies its outcome as one of the STATUS_*
 * codes. Callers configure the method, headers and params, call getStatus, then read the parsed
 * body with requestJSON or the saved ETag with getEtag. getStatus opens the connection with
 * getConn, which adds a Cookie header from buildCookieHeader and the User-Agent. For POST it then
 * writes the signed form body from getParams. Cookies from successful responses go into a static
 * CookieManager shared by all instances, and the service cookie string is cached statically as
 * well.
 */
package com.xiaomi.bbs.request;

import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.network.HttpV1Utils;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Constants;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    /*
     * HTTP 请求超时的时间
     */
    protected static final int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;
    /*
     * 延迟时间
     */
    protected static final int HTTP_REQUEST_DELAY_MS = 5 * 1000;
    /**
     * 请求成功
     */
    public static final int STATUS_OK = 0;
    /**
     * Returned by getStatus for 400, 403, 406 and any 5xx response.
     */
    public static final int STATUS_SERVER_ERROR = 1;
    public static final int STATUS_CLIENT_ERROR = 2;

    public static final int STATUS_PARAM_ERROR = 3;
    /**
     * 网络不可用
     */
    public static final int STATUS_NETWORK_UNAVAILABLE = 4;
    /**
     * Initial value in getStatus, kept when a timeout, JSON error or I/O error occurs while the
     * network is still connected.
     */
    public static final int STATUS_SERVICE_UNAVAILABLE = 5;
    /**
     * 其他未知异常
     */
    public static final int STATUS_UNKNOWN_ERROR = 6;
    /**
     * 未修改
     */
    public static final int STATUS_NOT_MODIFIED = 7;

    /**
     * 用户Cookie过期
     */
    public static final int STATUS_AUTH_ERROR = 8;
    private static final String logTag = "Request";

    /**
     * Set only when a 200 response parses as JSON; a later failed call leaves the earlier value in
     * place, and it is null before any success.
     */
    private JSONObject responseJson;


    /**
     * Created on the first addParam call; null means no caller params.
     */
    private List<NameValuePair> params;

    private HashMap<String, String> headers;

    protected String mRequestUrl;

    /**
     * Compared exactly with "POST" everywhere, so any other string, including "post", follows the
     * GET path for URL, body and signing.
     */
    private String httpMethod;

    /**
     * Shared in-memory store for all requests; the null store argument selects the default store,
     * and ACCEPT_ALL keeps every cookie regardless of domain.
     */
    private static final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    private String etag;
    private static String cachedUserAgent;


    /**
     * Instance-level cache keys compared against LoginManager's current values. A new Request
     * starts with null here, so its first buildCookieHeader call always resets the static
     * cachedServiceCookie.
     */
    private String cachedUserId;
    private ExtendedAuthToken cachedAuthToken;
    private static String cachedServiceCookie;

    public Request(String requestUrl) {
        this.mRequestUrl = requestUrl;
        this.httpMethod = "POST";
        headers = new HashMap<String, String>();
    }

    /**
     * These headers are set after Cookie and User-Agent in getConn, so a header with the same name
     * replaces those values.
     */
    public Request addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Must be called before getStatus; it decides the URL form, whether a body is written and
     * whether the params are signed.
     */
    public Request setHttpMethod(String method) {
        this.httpMethod = method;
        return this;
    }

    /**
     * BasicNameValuePair equality compares both name and value, so an identical pair is skipped
     * but the same key with a new value is added again.
     */
    public void addParam(String key,String value){
         if(params == null){
             params = new ArrayList<NameValuePair>();
         }
         BasicNameValuePair pair = new BasicNameValuePair(key,value);
         if(!params.contains(pair)){
            params.add(new BasicNameValuePair(key,value));
         }
    }
    public void clearParams(){
        if(params != null){
            params.clear();
        }
    }
    /**
     * Returns null when the URL is empty, and may return null or a partly configured connection if
     * opening it throws.
     */
    protected HttpURLConnection getConn(){
        URL url = null;
        HttpURLConnection conn = null;
        String requestUrl = getMiliaoRequestUrl();
        if(TextUtils.isEmpty(requestUrl)){
            return conn;
        }
        try{
            LogUtil.d(logTag,"url:"+requestUrl);
            url = new URL(requestUrl);
            conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(HTTP_REQUEST_TIMEOUT_MS);
            conn.setConnectTimeout(HTTP_REQUEST_TIMEOUT_MS);
            conn.setRequestMethod(httpMethod);
            // Output must be enabled before getStatus can call getOutputStream for the POST body.
            if(TextUtils.equals(httpMethod,"POST")) {
                conn.setDoOutput(true);
                conn.setUseCaches(false);
            }
            String cookieString = buildCookieHeader();
            if (!TextUtils.isEmpty(cookieString)) {
                conn.setRequestProperty("Cookie", buildCookieHeader());
            }
            conn.setRequestProperty("User-Agent",getUserAgent());
            if(headers != null && headers.size() > 0){
                Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return conn;
    }

    public int getStatus(){
        if(!Utils.Network.isNetWorkConnected(BbsApp.getContext())){
            return STATUS_NETWORK_UNAVAILABLE;
        }
        int status = STATUS_SERVICE_UNAVAILABLE;
        BufferedReader in = null;
        HttpURLConnection conn = null;
        try{
            conn = getConn();
            // The body is written before getResponseCode, because reading the response code sends
            // the request.
            conn.connect();
            if(TextUtils.equals(httpMethod,"POST")){
                DataOutputStream output=new DataOutputStream(conn.getOutputStream());
                output.writeBytes(getParams());
                output.flush();
            }
            int responseCode = conn.getResponseCode();
            if( responseCode == HttpStatus.SC_OK ){
                String etag = conn.getHeaderField("etag");
                if (!TextUtils.isEmpty(etag)) {
                    this.etag = etag;
                }

                String headerCompress = conn.getHeaderField(HostManager.Parameters.Keys.COMPRESS_HEADER);
                // Cookies are stored only from 200 responses, and before the body is read.
                storeCookies(conn.getHeaderFields());
                InputStream is = conn.getInputStream();
                if (headerCompress != null && headerCompress.equals(HostManager.Parameters.Keys.COMPRESS)) {
                    // The true flag selects raw deflate data with no zlib header or trailer, used
                    // only when the compress header carries the COMPRESS value.
                    Inflater inflater = new Inflater(true);
                    is = new InflaterInputStream(is, inflater);
                }
                in = new BufferedReader(new InputStreamReader(is));

                StringBuilder sb=new StringBuilder();
                String line;
                // readLine drops line breaks, so the lines are joined with nothing between them
                // before JSON parsing.
                while((line=in.readLine())!=null) {
                    sb.append(line);
                }
                LogUtil.d(logTag,"sb.toString():"+sb.toString());
                responseJson = new JSONObject(sb.toString());
                status = STATUS_OK;
            } else if(responseCode == HttpStatus.SC_NOT_MODIFIED){
                status = STATUS_NOT_MODIFIED;
            } else if (isServerError(responseCode)) {
                // A 401 also invalidates the stored auth token, so the next buildCookieHeader sees
                // a changed or empty token.
                if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
                    LoginManager.getInstance().invalidAuthToken();
                    status = STATUS_AUTH_ERROR;
                } else {
                    status = STATUS_SERVER_ERROR;
                }
            } else {
                status = STATUS_UNKNOWN_ERROR;
            }
        }catch (SocketTimeoutException e){
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure becomes NETWORK_UNAVAILABLE only if connectivity is gone now;
            // otherwise the default SERVICE_UNAVAILABLE stands.
            if(!Utils.Network.isNetWorkConnected(BbsApp.getContext())){
                status = STATUS_NETWORK_UNAVAILABLE;
            }
        } finally{
            // Runs on every path, so the reader is closed and the connection released even after a
            // parse or I/O error.
            try{
                if(in!=null){
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(conn!=null){
                conn.disconnect();
            }
        }
        return status;
    }

    public JSONObject requestJSON(){
        return responseJson;
    }

    protected boolean isServerError(int status) {
        // status / 100 == 5 covers the whole 5xx range, for example 503 / 100 = 5.
        return (status == HttpStatus.SC_BAD_REQUEST
                || status == HttpStatus.SC_UNAUTHORIZED
                || status == HttpStatus.SC_FORBIDDEN
                || status == HttpStatus.SC_NOT_ACCEPTABLE
                || status / 100 == 5);
    }

    protected String getParams() {
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        if (params != null) {
            paramList.addAll(params);
        }
        // These four client fields are appended to every request, after the caller params.
        paramList.add(new BasicNameValuePair(HostManager.Parameters.Keys.COMPRESS, "1"));
        paramList.add(new BasicNameValuePair(HostManager.Parameters.Keys.CLIENT_ID, HostManager.Parameters.Values.CLIENT_ID));
        paramList.add(new BasicNameValuePair(HostManager.Parameters.Keys.DEVICE_DENSITY, String.valueOf(Device.DISPLAY_DENSITY)));
        paramList.add(new BasicNameValuePair(HostManager.Parameters.Keys.VERSION, String.valueOf(Device.BBS_VERSION)));

        if (TextUtils.equals(httpMethod,"POST")) {
            // The timestamp is part of the signed values, so two otherwise identical POSTs get
            // different signatures.
            paramList.add(new BasicNameValuePair("app_rdm", String.valueOf(System.currentTimeMillis())));
            ArrayList<String> keyList = new ArrayList<String>();
            StringBuffer otherParams = new StringBuffer();
            for(int i=0;i<paramList.size();i++){
                keyList.add(paramList.get(i).getName());
            }
            // Keys are sorted, then each key's value is appended in that order, so insertion order
            // does not matter: params b=2 and a=1 give "12" for those two keys. Empty values add
            // nothing.
            Collections.sort(keyList);
            for(int i=0;i<keyList.size();i++){
                for(int j=0;j<paramList.size();j++){
                    if(TextUtils.equals(keyList.get(i),paramList.get(j).getName())){
                        if(!TextUtils.isEmpty(paramList.get(j).getValue())){
                            otherParams.append(paramList.get(j).getValue());
                        }
                        // Only the first pair with a matching name contributes for each key entry.
                        // A key added twice appears twice in keyList and contributes that first
                        // value twice.
                        break;
                    }
                }
            }
            // The token's security value is used as the signing key when present; otherwise the
            // literal fallback is appended.
            String securityKey = "appsign";
            if(cachedAuthToken != null && !TextUtils.isEmpty(cachedAuthToken.security)){
                securityKey = cachedAuthToken.security;
            }
            String sign = Coder.encodeMD5(otherParams.append(securityKey).toString());
            paramList.add(new BasicNameValuePair("app_sign",sign));
        }
        // Encoded as UTF-8 form data; used as the POST body and as the GET query string.
        return URLEncodedUtils.format(paramList, HTTP.UTF_8);
    }
    /**
     * Only the caller params are used here, without the client fields or signature, and the
     * helper's output is appended directly to the URL.
     */
    protected String getMiliaoParams(){
        List<NameValuePair> paramList = params;
        if (paramList == null) {
            paramList = new ArrayList<NameValuePair>();
        }
        return HttpV1Utils.fromParamListToRestStringLite(paramList);
    }

    public String getRequestUrl(){
        String requestUrl;
        if(TextUtils.equals(httpMethod,"POST")){
            // POST URLs carry a fresh random value of 32 hex characters (the dashes are removed)
            // and no other params, since those travel in the body.
            requestUrl = mRequestUrl + "?random=" + UUID.randomUUID().toString().replaceAll("-", "");
        }else{
            String params = getParams();
            if(TextUtils.isEmpty(params)) {
                requestUrl = mRequestUrl;
            }else{
                requestUrl = String.format("%s?%s",mRequestUrl,params);
            }
        }
        return requestUrl;
    }
    /**
     * This is the URL getConn actually opens; POST uses the bare URL.
     */
    public String getMiliaoRequestUrl(){
        String requestUrl;
        if(TextUtils.equals(httpMethod,"POST")){
            requestUrl = mRequestUrl;
        }else {
            String params = getMiliaoParams();
            requestUrl = String.format("%s%s", mRequestUrl,params);
        }
        return requestUrl;
    }

    /**
     * Built lazily once per process as "MbbsApp_" plus the version, for example "MbbsApp_5" for
     * version 5.
     */
    public static String getUserAgent() {
        if (cachedUserAgent == null) {
            StringBuilder ua = new StringBuilder();
            ua.append("MbbsApp").append("_");
            ua.append(Device.BBS_VERSION);
            cachedUserAgent = ua.toString();
        }

        return cachedUserAgent;
    }

    private void storeCookies(Map<String, List<String>> headerFields) {
        try {
            // Cookies are recorded against the base URL without its query string.
            cookieManager.put(URI.create(mRequestUrl), headerFields);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String buildCookieHeader() {
        String userId = LoginManager.getInstance().getUserId();
        ExtendedAuthToken authToken = LoginManager.getInstance().getExtendedAuthToken(Constants.Account.DEFAULT_SERVICE_ID);
        if (authToken == null) {
            // A placeholder token with empty fields lets the equals comparison below run without a
            // null check.
            authToken = ExtendedAuthToken.build("", "");
        }

        // A change in user id or token drops the static service cookie so it is rebuilt from the
        // new credentials.
        if (!TextUtils.equals(userId, cachedUserId) || !authToken.equals(cachedAuthToken)) {
            cachedUserId = userId;
            if (TextUtils.isEmpty(authToken.authToken)) {
                //if null, it must not match the cache
                cachedAuthToken = null;
            } else {
                cachedAuthToken = authToken;
            }
            // userId or auth token is changed, need to recompute serviceCookie cache.
            cachedServiceCookie = null;
        }

        // The service cookie is built only when both a user id and a non-empty token exist. It
        // takes the form SERVICE_TOKEN=<URL-encoded token>; USER_ID=<id>.
        if (!TextUtils.isEmpty(cachedUserId) && cachedAuthToken != null && !TextUtils.isEmpty(cachedAuthToken.authToken) && cachedServiceCookie == null) {
            StringBuilder cookieBuilder = new StringBuilder();
            String authTokenString = URLEncoder.encode(cachedAuthToken.authToken);
            cookieBuilder.append(HostManager.Parameters.Keys.SERVICE_TOKEN).append("=").append(authTokenString).append("; ");
            cookieBuilder.append(HostManager.Parameters.Keys.USER_ID).append("=").append(cachedUserId);
            cachedServiceCookie = cookieBuilder.toString();
        }

        List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        String cookieString = cachedServiceCookie;

        if (cookies != null && cookies.size() != 0) {
            StringBuilder cookieBuilder = new StringBuilder();
            for (HttpCookie cookie : cookies) {
                String host = URI.create(mRequestUrl).getHost();
                // A stored cookie is sent when its domain string occurs anywhere inside the
                // request host, and each one is written as "name=value; ".
                if (TextUtils.indexOf(host, cookie.getDomain()) >= 0) {
                    cookieBuilder.append(cookie.getName());
                    cookieBuilder.append("=");
                    cookieBuilder.append(cookie.getValue());
                    cookieBuilder.append("; ");
                }
            }

            // The service cookie always comes last, after any matching stored cookies.
            cookieBuilder.append(cachedServiceCookie);
            cookieString = cookieBuilder.toString();
        }

        return cookieString;
    }

    /**
     * Holds the last non-empty ETag from a 200 response; responses without one leave the earlier
     * value unchanged.
     */
    public String getEtag() {
        return etag;
    }
}
