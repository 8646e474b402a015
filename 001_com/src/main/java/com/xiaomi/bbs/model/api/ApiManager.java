/*
 * Wraps a Retrofit BaseApi client in static helpers that issue forum API calls as RxJava
 * observables of the response body. A static initializer builds one OkHttp client whose
 * interceptor attaches a cookie and user agent to every request. When a particular "Token"
 * response header comes back, it refreshes the login token and resends once. The module-based
 * safe_post, rxPost with encrypt set, and upload with encrypt set first replace the parameters
 * with an encrypted, signed map from EncryptParam keyed on the login's security value. Every
 * helper except download and simpleGet ends with schedulerTransformer.
 */
package com.xiaomi.bbs.model.api;

import android.accounts.AuthenticatorException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.model.ArtemisController;
import com.xiaomi.bbs.model.ArtemisMode;
import com.xiaomi.bbs.request.HostManager;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LocationManager;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.schedulers.Schedulers;

public final class ApiManager {

    private static String TAG = ApiManager.class.getSimpleName();

    /**
     * Both interfaces come from the same Retrofit instance, so they share the base URL,
     * interceptor and cookie handling. safe_baseApi serves the encrypted post and the upload
     * calls.
     */
    private static BaseApi safe_baseApi;
    private static BaseApi baseApi;
    public static Gson gson = new GsonBuilder().create();

    static {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE makes the logging interceptor pass traffic through without writing anything.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Adds the login cookie and user agent; retries once after refreshing an expired token
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor((Interceptor.Chain chain) -> {
                    // Headers go onto a copy built from chain.request(), so the original request
                    // is untouched and can be rebuilt after a refresh.
                    Request request = getRequest(chain);
                    Response rawResponse = chain.proceed(request);
                    String token = rawResponse.header("Token");
                    // Only this exact header value triggers the refresh. Any other value, or no
                    // header, returns the first response unchanged.
                    if (!TextUtils.isEmpty(token) && token.equals("20005")) {
                        // The first body is closed before proceeding again so its connection is
                        // released instead of being held by an abandoned response.
                        rawResponse.body().close();
                        refreshToken();
                        // Rebuilding makes getRequest read the service token again, so the resent
                        // request carries whatever token refreshToken left in LoginManager.
                        request = getRequest(chain);
                        return chain.proceed(request);
                    }
                    return rawResponse;
                })
                .addInterceptor(logging)
                .build();

        // Relative paths in BaseApi resolve against RELEASE_HOST. Methods taking @Url can address
        // other URLs.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseApi.RELEASE_HOST)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();

        safe_baseApi = retrofit.create(BaseApi.class);
        baseApi = retrofit.create(BaseApi.class);
    }

    private ApiManager() {
    }

    /**
     * Builds the Cookie value as name=value pairs joined by "; ". With no service token the value
     * starts with "; Manufacturer=", because the token pair is skipped but the separator before
     * Manufacturer is still written.
     */
    private static Request getRequest(Interceptor.Chain chain) throws IOException {
        LoginManager loginManager = LoginManager.getInstance();
        StringBuilder sb = new StringBuilder();
        boolean loginSuccess = loginManager != null && loginManager.getServiceToken() != null;
        if (loginSuccess) {
            // The token is URL-encoded in UTF-8 so characters such as ';' or '=' inside it cannot
            // break the cookie syntax.
            sb.append("serviceToken=").append(URLEncoder.encode(loginManager.getServiceToken(), "UTF-8"));
        }
        sb.append("; Manufacturer=").append(Device.getDeviceManufacturer())
                .append("; DeviceModel=").append(Device.getDevice_MODEL())
                .append("; Lbs=").append(LocationManager.safeGetFormattedString())
                .append("; UUID=").append(Device.UUID);
        return chain.request().newBuilder()
                .addHeader("Cookie", sb.toString())
                .addHeader("User-Agent", "MbbsApp_" + Device.BBS_VERSION)
                .build();
    }

    /**
     * Runs synchronously on the interceptor's thread. The current token is invalidated before a
     * new one is requested.
     */
    private static void refreshToken() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.invalidateServiceToken();
        String newToken = loginManager.refreshServiceToken();
        // An empty or null result skips all storage, leaving preferences and login cookies as they
        // were.
        if (!TextUtils.isEmpty(newToken)) {
            LogUtil.d(TAG, "new extended token refreshed");
            Utils.Preference.setStringPref(BbsApp.getContext(),
                    "pref_extended_token", newToken);
            Utils.Preference.setLongPref(BbsApp.getContext(), "pref_last_refresh_serviceToken_time",
                    System.currentTimeMillis());
            HostManager.setLoginCookies(BbsApp.getContext());
        }
    }

    /**
     * Builds the URL Retrofit will request so that EncryptParam can sign its path. A null path
     * becomes "" and leaves a trailing slash; for example, module "cms", action "a", version "1"
     * gives .../bbsapp/cms/a/v/1/.
     */
    static Observable<ResponseBody> safe_post(String module, String action, String versionCode, String path, @NonNull Map<String, String> params) {
        if (path == null) path = "";
        URL url = null;
        try {
            url = new URL(BaseApi.RELEASE_HOST + "bbsapp/" + module + "/" + action + "/v/" + versionCode + "/" + path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        LoginManager loginManager = LoginManager.getInstance();
        String security = loginManager.getSecurity();
        // Without a security value nothing is sent, and subscribers receive an
        // AuthenticatorException instead.
        if (security == null) {
            return Observable.error(new AuthenticatorException("no login"));
        } else {
            // The plain params are replaced by the map from encryptMap, so only its encrypted
            // fields are posted.
            params = EncryptParam.encryptMap(url, params, security);
            return safe_baseApi.rxPost(module, action, versionCode, path, params).compose(schedulerTransformer());
        }
    }

    /**
     * get
     */
    public static Observable<ResponseBody> get(String module, String action, String version, Map<String, String> params, String extPath) {
        return get(module, action, version, params, extPath, null);
    }

    /**
     * A non-empty host is prefixed to module, so it appears both in the path that ParamBuilder
     * builds and in the {module} segment. A null or empty host leaves module as given.
     */
    public static Observable<ResponseBody> get(String module, String action, String version, Map<String, String> params, String extPath, String host) {
        module = TextUtils.isEmpty(host) ? module : host + module;
        String path = new ParamBuilder(module + "/" + action).put(params).extPath(extPath).buildPath();
        // rxGet's path is declared encoded, so slashes in the built path reach the URL unescaped.
        return baseApi.rxGet(module, action, version, path).compose(schedulerTransformer());
    }

    static Observable<ResponseBody> get(String module, String action, String version, Map<String, String> params) {
        return get(module, action, version, params, null);
    }

    /**
     * Targets a path relative to RELEASE_HOST with params as the query string, without the
     * bbsapp/module/action prefix.
     */
    static Observable<ResponseBody> get(String url, Map<String, String> params) {
        return baseApi.rxGet(url, params).compose(schedulerTransformer());
    }

    /**
     * The multipart body is built only when files is non-null; otherwise params are not used at
     * all.
     */
    static Observable<ResponseBody> upload(String module, String action, String version, String path, File[] files, Map<String, String> params, boolean encrypt) {
        MultipartBody multipartBody = null;
        if (files != null) {
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            for (File file : files) {
                // Each file becomes a "filedata" part with a generic binary media type and the
                // file's own name.
                RequestBody photoRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                bodyBuilder.addFormDataPart("filedata", file.getName(), photoRequestBody);
            }
            if (params != null) {
                // The signed URL has no path segment even when path is set, so the signature
                // covers .../bbsapp/module/action/v/version only.
                if (encrypt) {
                    URL url = null;
                    try {
                        url = new URL(BaseApi.RELEASE_HOST + "bbsapp/" + module + "/" + action + "/v/" + version);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    params = EncryptParam.encryptMap(url, params, LoginManager.getInstance().getSecurity());
                }
                // Form fields are added after all files, one per key of either the plain or the
                // encrypted map.
                for (String key : params.keySet()) {
                    LogUtil.d(TAG, String.format("ApiManager upload - key:%s, value:%s", key, params.get(key)));
                    bodyBuilder.addFormDataPart(key, params.get(key));
                }
            }
            // FORM gives the body the multipart/form-data content type.
            bodyBuilder.setType(MultipartBody.FORM);
            multipartBody = bodyBuilder.build();
        }

        // An empty or null path selects the upload overload without the trailing {path} segment.
        if (TextUtils.isEmpty(path)) {
            return safe_baseApi.upload(module, action, version, multipartBody).compose(schedulerTransformer());
        } else {
            return safe_baseApi.upload(module, action, version, path, multipartBody).compose(schedulerTransformer());
        }
    }

    /**
     * Returns the raw Retrofit response without schedulerTransformer, so status and headers stay
     * available and no executor switch is applied.
     */
    public static Observable<retrofit2.Response<ResponseBody>> download(String url) {
        return baseApi.rxDownload(url);
    }

    public static Observable<retrofit2.Response<ResponseBody>> simpleGet(String url) {
        return baseApi.rxGet(url);
    }

    /**
     * Posts params unencrypted. A null path becomes "" and leaves a trailing slash in the URL.
     */
    public static Observable<ResponseBody> simplePost(String module, String action, String version, String path, Map<String, String> params) {
        if (path == null) path = "";
        return baseApi.rxPost(module, action, version, path, params).compose(schedulerTransformer());
    }

    /**
     * Delegates with encrypt false, so params are posted as given.
     */
    static Observable<ResponseBody> safe_post(String action, Map<String, String> params) {
        action = action == null ? "" : action;
        return rxPost(action, params, false);
    }

    /**
     * action is a path relative to RELEASE_HOST. With encrypt set, the signature is computed over
     * RELEASE_HOST + action, and a missing security value yields an AuthenticatorException error
     * instead of a request.
     */
    public static Observable<ResponseBody> rxPost(String action, Map<String, String> params, boolean encrypt) {
        action = action == null ? "" : action;
        LoginManager loginManager = LoginManager.getInstance();
        if (encrypt) {
            String security = loginManager.getSecurity();
            if (security == null) {
                return Observable.error(new AuthenticatorException("no login"));
            } else {
                try {
                    params = EncryptParam.encryptMap(new URL(BaseApi.RELEASE_HOST + action), params, security);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        return baseApi.rxPost(action, params).compose(schedulerTransformer());
    }

    /**
     * Example: ("cms", "welcome", "6", "") gives "cms/welcome/v/6", and path "x" gives
     * "cms/welcome/v/6/x".
     */
    static String getPath(String module, String action, String version, String path) {
        return TextUtils.isEmpty(path) ? String.format("%s/%s/v/%s", module, action, version) :
                String.format("%s/%s/v/%s/%s", module, action, version, path);
    }

    /**
     * Returns the current time in seconds unless ArtemisMode is present, inside and has a non-zero
     * dummy. In that case milliseconds are divided by that value, so a dummy of 60000 gives whole
     * minutes. The zero check comes before the division, so the division never runs with zero.
     */
    public static String dummy() {
        ArtemisMode am = ArtemisController.getInstance().getAm();
        return am == null || !am.inside() || am.getDummy() == 0 ?
                Long.toString(System.currentTimeMillis() / 1000) : Long.toString(System.currentTimeMillis() / am.getDummy());
    }

    /**
     * Subscribes on BbsApp's level-2 executor and maps each Retrofit response to its body. The
     * cast only fixes the observable's element type.
     */
    public static Observable.Transformer<retrofit2.Response<ResponseBody>, ResponseBody> schedulerTransformer() {
        return observable -> observable
                .subscribeOn(Schedulers.from(BbsApp.getExecutorByLevel(2)))
                .map(response -> response.body())
                .cast(ResponseBody.class);
    }

}
