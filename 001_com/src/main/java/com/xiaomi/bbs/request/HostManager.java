/*
 * Builds request URLs for the forum API and writes login and platform cookies into the WebView
 * cookie store. The URL getters join the fixed API root with a directory and, for some, a version
 * suffix. Cookie writes funnel through the four-argument setCookie, which formats one "key=value;
 * domain=..." cookie and syncs the store. The login variant reads identity and tokens from the
 * LoginManager singleton and writes only when a user is logged in. The nested Parameters class
 * holds the cookie and request key names and fixed values these methods share.
 */
package com.xiaomi.bbs.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.bbs.business.feedback.utils.BbsAccountManager;
import com.xiaomi.bbs.qanda.utility.Util;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class HostManager{
    private static final String logTag = "HostManager";
    public static final String DOMAIN_BASE = "xiaomi.cn";
    public static final String DOMAIN_ACCOUNT = "account.xiaomi.com";

    public static final String VERSION = "/v/4";
    public static final String VERSION_V5 = "/v/5";
    public static final String DIRECTORY_CHECK_UPDATE = "/forum/getversions";
    public static final String DIRECTORY_CHECK_UPDATE_V5 = "/setting/version";

    public static final String DIRECTORY_SPLASH = "/cms/welcome/v/4/";
    public static final String FORMAL_DOMAIN_APP_BBSAPI = ".bbs.xiaomi.cn";

    public static final String DOMAIN_APP_BBSAPI = ".bbs.xiaomi.cn";
    public static final String URL_XIAOMI_BBSAPI_ROOT = "https://api.xiaomi.cn/bbsapp";

    public static final String DIRECTORY_USERINFO = "/user/getprofilebymiid";
    public static String getSplash() {
        return URL_XIAOMI_BBSAPI_ROOT + DIRECTORY_SPLASH;
    }

    /**
     * Unlike the splash URL, the version segment is appended after the directory, giving
     * ".../bbsapp/user/getprofilebymiid/v/4".
     */
    public static String getUserInfo() {
        return URL_XIAOMI_BBSAPI_ROOT + DIRECTORY_USERINFO + VERSION;
    }
    /**
     * Combines the V5 directory with the V5 version suffix: ".../bbsapp/setting/version/v/5".
     */
    public static String getUpdateURL(){
        return URL_XIAOMI_BBSAPI_ROOT+DIRECTORY_CHECK_UPDATE_V5+VERSION_V5;
    }

    /**
     * Defaults the cookie domain to DOMAIN_BASE.
     */
    public static void setCookie(Context context,String key, String value) {
        setCookie(context,key, value, DOMAIN_BASE);
    }

    public static void setCookie(Context context,String key, String value, String domain) {
        // createInstance runs first because the getInstance().sync() call at the end needs the
        // sync manager to exist.
        CookieSyncManager.createInstance(context);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager
                .getInstance();
        // If there is no cookie manager, the call returns silently and no cookie is written.
        if (cookieManager == null) {
            return;
        }

        // The domain serves as both the URL passed to setCookie and the cookie's domain attribute.
        // For example, key "userId" and value "42" yield "userId=42; domain=xiaomi.cn".
        String cookie = key + "=" + value + "; domain=" + domain;
        cookieManager.setCookie(domain, cookie);
        LogUtil.d(logTag, "set Cookie: " + domain);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Writes nothing when no user is logged in. The user id, bbs domain, encrypted id and service
     * token cookies go to the base domain, and an empty encrypted id or service token is skipped.
     */
    public static void setLoginCookies(Context context){
        LoginManager loginManager = LoginManager.getInstance();
        if(loginManager.hasLogin()){
            setCookie(context, Parameters.Keys.USER_ID, loginManager.getUserId());
            setCookie(context, Parameters.Keys.BBS_DOMAIN, Parameters.Values.COOKIE_VALUE_PAI);

            if (!TextUtils.isEmpty(loginManager.getEncryptedUserId())) {
                setCookie(context, Parameters.Keys.C_USER_ID, loginManager.getEncryptedUserId());
            }

            String serviceToken = null;
            if (LoginManager.getInstance() != null) {
                serviceToken = LoginManager.getInstance().getServiceToken();
            }

            if (!TextUtils.isEmpty(serviceToken)) {
                setCookie(context, Parameters.Keys.SERVICE_TOKEN, serviceToken);
            }

            // A non-empty pass token is stored for the account domain. Only when it is empty does
            // the code fall back to per-domain service token cookies.
            String passToken = loginManager.getPassToken();
            if (!TextUtils.isEmpty(passToken)) {
                setCookie(context, Parameters.Keys.PASS_TOKEN, passToken, DOMAIN_ACCOUNT);
            } else {
                setServiceTokenCookies(context);
            }
        }
    }

    /**
     * Writes the whole account cookie string from BbsAccountManager for the given url instead of
     * setting individual keys, then logs the user id and encrypted id.
     */
    public static void setLoginCookies(Context context,String url){
            LoginManager loginManager = LoginManager.getInstance();
            if(loginManager.hasLogin()) {
                Util.setCookie(context, url, BbsAccountManager.getInstance().getAccountCookie());
            Log.d(logTag,Parameters.Keys.USER_ID + ": " + loginManager.getUserId() +
                    "; " + Parameters.Keys.C_USER_ID + ": " + loginManager.getEncryptedUserId());

            }
    }

    public static void removeLoginCookies(Context context) {
    }

    /**
     * Cached tokens are written first, then the freshly fetched ones. For a domain present in both
     * maps, the later write of the same cookie name is the one left in the store.
     */
    private static void setServiceTokenCookies(Context context) {
        LoginManager loginManager = LoginManager.getInstance();

        Map<String, ExtendedAuthToken> tokens = loginManager.getWebRequiredCachedServiceTokens();
        setCookiesFromTokens(context, tokens);

        tokens = loginManager.getWebRequiredServiceTokens();
        setCookiesFromTokens(context, tokens);
    }

    /**
     * Each map key becomes the cookie domain, and its token is URL-encoded before writing. A null
     * map writes nothing.
     */
    private static void setCookiesFromTokens(Context context, Map<String, ExtendedAuthToken> tokens) {
        if (tokens != null) {
            Set<Map.Entry<String, ExtendedAuthToken>> entrySet = tokens.entrySet();
            for (Map.Entry<String, ExtendedAuthToken> entry : entrySet) {
                String token = URLEncoder.encode(entry.getValue().authToken);
                setCookie(context, Parameters.Keys.SERVICE_TOKEN, token, entry.getKey());
            }
        }
    }

    /**
     * Marks the WebView session with the platform cookie on the base domain.
     */
    public static void initSettingCookies(Context context) {
        setCookie(context,Parameters.Keys.COOKIE_NAME_PLATFORM, Parameters.Values.COOKIE_VALUE_PLATFROM);
    }

    /**
     * Holds the key names used for cookies and request fields, plus the fixed values written under
     * them.
     */
    public static final class Parameters {
        public static final class Keys {
            public static final String REQUEST_DATA = "requestData";
            public static final String COMPRESS = "compressed";
            public static final String DATA = "data";
            public static final String COMPRESS_HEADER = "Compressed";
            public static final String USER_ID = "userId";
            public static final String C_USER_ID = "cUserId";
            public static final String PASS_TOKEN = "passToken";
            public static final String SERVICE_TOKEN = "serviceToken";
            public static final String BBS_DOMAIN = "bbs_domain";
            public static final String PACKAGE = "package";
            public static final String VERSION = "version";
            public static final String DEVICE_DENSITY = "display_density";
            public static final String CLIENT_ID = "client_id";
            public static final String COOKIE_NAME_PLATFORM = "Android_native";
        }

        public static final class Values {
            public static final int PAGESIZE_VALUE = 20;
            /**
             * The bbs_domain cookie value is the API domain suffix ".bbs.xiaomi.cn".
             */
            public static final String COOKIE_VALUE_PAI = DOMAIN_APP_BBSAPI;
            public static final String CLIENT_ID = "";
            public static final String COOKIE_VALUE_PLATFROM = "platform";
        }
    }
}
