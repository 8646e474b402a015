/*
 * Sends analytics events to a statistics host as GET requests, using a Retrofit client that the
 * static initializer builds once and shares through `api`. `track2` checks its arguments and
 * collects the event fields together with device, session, location, version, time and user values
 * into an ordered map. It then sends the request asynchronously, and its empty callbacks leave the
 * result unhandled. `track` only logs the event name. `buildTrackParams` builds the common fields
 * as a name/value list, and `toQueryString` turns such a list into an encoded query string.
 */
package com.xiaomi.bbs.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class TrackUtil {
  private static final boolean enabled = true;
  private static String TAG = TrackUtil.class.getSimpleName();
  public static TrackApi api;
  private static LinkedList<NameValuePair> paramList;
  private static String jsUrl;

  static {
    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
    // Level NONE makes the interceptor log nothing, so request and response details never reach
    // the log.
    interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

    OkHttpClient client = new OkHttpClient.Builder()
        .addInterceptor(interceptor)
        .build();
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl("http://stats.example")
        .client(client).build();

    // This is created once when the class loads, so every call to `track2` shares the same client
    // and connection pool.
    api = retrofit.create(TrackApi.class);

    jsUrl = "http://stats.example/js/mstr.js";
  }

  public static void track(String event, @Nullable Map<String, String> params) {
    LogUtil.d(TAG, "" + event);
  }


  public static void track2(String event, String data, String spare) {
    // Only `event` and `spare` are required; `data` may be empty or null and is still put under
    // "e".
    if (TextUtils.isEmpty(event) || TextUtils.isEmpty(spare)) {
      LogUtil.w(TAG, "track param is null");
      return;
    }
    // LinkedHashMap keeps the order of the `put` calls, so the query parameters are sent in this
    // order.
    Map<String, String> params = new LinkedHashMap<>();
    params.put("t", event);
    params.put("e", data);
    params.put("d", spare);
    params.put("a", Device.UUID);
    String stringPref = Utils.Preference.getStringPref(BbsApp.getContext(), "sessionId", "");
    params.put("b", stringPref);
    params.put("c", "130");
    // "0,0" is sent whenever the location manager has not been initialized.
    String g_param = "0,0";
    if (LocationManager.isInitialized()) {
      LocationManager locator = LocationManager.getInstance();
      g_param = locator.getLat() + "," + locator.getLng();
    }
    params.put("g", g_param);
    params.put("h", Device.getDevice_MODEL());
    params.put("v", Device.BBS_VERSION_STRING);
    params.put("f", System.currentTimeMillis() + "");
    LoginManager loginManager = LoginManager.getInstance();
    // The "u" key is always present: it is empty when there is no manager or no user id.
    params.put("u", loginManager == null || loginManager.getUserId() == null ? "" : loginManager.getUserId());

    // Enqueue runs the request on OkHttp's background threads, so the caller never blocks.
    api.track(params).enqueue(new Callback() {
      @Override
      public void onResponse(Call call, Response response) {

      }

      @Override
      public void onFailure(Call call, Throwable t) {

      }
    });
  }

  @NonNull
  private static LinkedList<NameValuePair> buildTrackParams() {
    // This local list hides the static `paramList` field, which stays untouched.
    LinkedList<NameValuePair> paramList = new LinkedList<NameValuePair>();
    paramList.add(new BasicNameValuePair("a", Device.UUID));
    String stringPref = Utils.Preference.getStringPref(BbsApp.getContext(), "sessionId", "");
    paramList.add(new BasicNameValuePair("b", stringPref));
    paramList.add(new BasicNameValuePair("c", "130"));

    String g_param = "0,0";
    if (LocationManager.isInitialized()) {
      LocationManager locator = LocationManager.getInstance();
      g_param = locator.getLat() + "," + locator.getLng();
    }
    paramList.add(new BasicNameValuePair("g", g_param));
    paramList.add(new BasicNameValuePair("h", Device.getDevice_MODEL()));

    paramList.add(new BasicNameValuePair("v", Device.BBS_VERSION_STRING));
    return paramList;
  }

  @NonNull
  private static String toQueryString(List<NameValuePair> params) throws UnsupportedEncodingException {
    StringBuilder paramStrBuilder = new StringBuilder();
    paramStrBuilder.append("?");
    for (NameValuePair param : params) {
      // URLEncoder uses form encoding, so [a="x y", b="1"] becomes "?a=x+y&b=1&" before the trim.
      paramStrBuilder.append(param.getName() + "=" + URLEncoder.encode(param.getValue(), "utf-8") + "&");
    }
    // Drops the trailing '&'. With an empty list it drops the '?' and returns "".
    paramStrBuilder.deleteCharAt(paramStrBuilder.length() - 1);
    LogUtil.d(TAG, "pms\n" + paramStrBuilder);
    return paramStrBuilder.toString();
  }

  interface TrackApi {
    @GET("js/mstr.js")
    Call<ResponseBody> track(@QueryMap Map<String, String> paramList);
  }
}
