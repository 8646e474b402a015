/*
 * Declares the Retrofit endpoints, each returning an RxJava observable of a Retrofit response.
 * Templated paths follow bbsapp/{module}/{action}/v/{version_code}/{path} relative to
 * RELEASE_HOST. Methods taking @Url or a bare {path} address a URL or path directly. Overloads
 * differ in whether a trailing path segment is present and whether the body is a form-field map or
 * a raw request body.
 */
package com.xiaomi.bbs.model.api;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface BaseApi {
    /**
     * ApiManager builds its Retrofit client on this base URL. The trailing "/" lets relative paths
     * append to it.
     */
    String RELEASE_HOST = "https://api.bbs.example/";
    String DEBUG_HOST = "http://app-api.test.bbs.example/";

    /**
     * get
     */
    @GET("bbsapp/{module}/{action}/v/{version_code}/{path}")
    Observable<Response<ResponseBody>> rxGet(@Path("module") String module, @Path("action") String action, @Path("version_code") String versionCode, @Path(value = "path", encoded = true) String path);

    @GET
    Observable<Response<ResponseBody>> rxGet(@Url String url);

    @GET
    Observable<Response<ResponseBody>> rxDownload(@Url String url);

    /**
     * FormUrlEncoded sends the FieldMap entries as an application/x-www-form-urlencoded body.
     */
    @FormUrlEncoded
    @POST("bbsapp/{module}/{action}/v/{version_code}/{path}")
    Observable<Response<ResponseBody>> rxPost(@Path("module") String module, @Path("action") String action, @Path("version_code") String versionCode, @Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("{path}")
    Observable<Response<ResponseBody>> rxPost(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> data);

    /**
     * upload
     */
    @POST("bbsapp/{module}/{action}/v/{version_code}")
    Observable<Response<ResponseBody>> upload(@Path("module") String module, @Path("action") String action, @Path("version_code") String versionCode, @Body RequestBody body);

    @POST("bbsapp/{module}/{action}/v/{version_code}/{path}")
    Observable<Response<ResponseBody>> upload(@Path("module") String module, @Path("action") String action, @Path("version_code") String versionCode, @Path(value = "path", encoded = true) String path, @Body RequestBody body);

    @POST
    Observable<Response<ResponseBody>> upload(@Url String url, @Body RequestBody body);

    @GET("{path}")
    Observable<Response<ResponseBody>> rxGet(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

}
