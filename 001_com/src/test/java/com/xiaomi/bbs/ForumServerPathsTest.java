package com.xiaomi.bbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.model.api.BaseApi;
import com.xiaomi.bbs.qanda.utility.DownloadVolleyRequest;

import forumserver.ForumServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/** The app's requests reach the forum server stand-in through the hosts file, over each HTTP path. */
@RunWith(RobolectricTestRunner.class)
public class ForumServerPathsTest {

    private static JsonObject find(JsonObject data, String list, String key, String value) {
        for (com.google.gson.JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** OkHttp and Retrofit, over HTTPS, through the app's BaseApi: the day's sign-in is recorded. */
    @Test
    public void retrofitPostOverHttpsChangesTheServersData() throws Exception {
        JsonObject user = find(ForumServer.start().data, "users", "uid", "10001");
        int total = user.get("sign_total").getAsInt();
        // the cookie that model.api.ApiManager's interceptor adds for a signed-in user
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().addHeader("Cookie", "serviceToken=token-10001").build())).build();
        BaseApi api = new Retrofit.Builder().baseUrl(BaseApi.RELEASE_HOST).client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(BaseApi.class);

        Response<ResponseBody> response = api.rxPost("user", "addsign", "5", "op/sign", new HashMap<>())
                .toBlocking().first();

        assertEquals(200, response.code());
        assertEquals(total + 1, user.get("sign_total").getAsInt());
    }

    /** Volley over HTTP (HttpURLConnection underneath), through the app's DownloadVolleyRequest: an attachment is counted. */
    @Test
    public void volleyDownloadOverHttpCountsTheAttachment() throws Exception {
        JsonObject attachment = find(ForumServer.start().data, "attachments", "aid", "201");
        int downloads = attachment.get("downloads").getAsInt();
        AtomicReference<Object> body = new AtomicReference<>();
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());

        queue.add(new DownloadVolleyRequest(Request.Method.GET,
                "http://cdn.forum.example/b2c-bbs/cn/attachment/welcome.jpg", body::set, body::set, null));
        for (long end = System.currentTimeMillis() + 20000; body.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf((byte[]) body.get(), 4));
        assertEquals(downloads + 1, attachment.get("downloads").getAsInt());
    }
}
