package com.xiaomi.bbs;

import static com.xiaomi.bbs.TestSupport.serverRecord;
import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.activity.MyProfileActivity;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.api.BaseApi;
import com.xiaomi.bbs.qanda.utility.DownloadVolleyRequest;
import com.xiaomi.bbs.widget.crop.Crop;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import forumserver.ForumServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/** The app's requests reach the forum server stand-in through the hosts file, over each HTTP path. */
@RunWith(RobolectricTestRunner.class)
public class ForumServerPathsTest {

    /**
     * Both sign-in paths keep state beyond this test, so both are undone after every test.
     */
    @After
    public void signOut() {
        LoginManager.getInstance().logout();
        MiAccountManager.get(RuntimeEnvironment.getApplication()).signOut();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // a frame's time passes, so that laid-out views attach and ask for their pictures
        TestSupport.waitFor(done, Duration.ofMillis(20));
    }

    /** OkHttp and Retrofit, over HTTPS, through the app's BaseApi: the day's sign-in is recorded. */
    @Test
    public void retrofitPostOverHttpsChangesTheServersData() throws Exception {
        // The record is read again after the request and shows the change, so it is the server's
        // own data rather than a copy.
        JsonObject user = serverRecord("users", "uid", "10001");
        int total = user.get("sign_total").getAsInt();
        // the cookie that model.api.ApiManager's interceptor adds for a signed-in user
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().addHeader("Cookie", "serviceToken=token-10001").build())).build();
        BaseApi api = new Retrofit.Builder().baseUrl(BaseApi.RELEASE_HOST).client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(BaseApi.class);

        // Kept whole so that the finally block can put back the three sign-in fields the request
        // changes.
        JsonObject before = user.deepCopy();
        try {
            // Blocks until the single response arrives.
            Response<ResponseBody> response = api.rxPost("user", "addsign", "5", "op/sign", new HashMap<>())
                    .toBlocking().first();

            assertEquals(200, response.code());
            assertEquals(total + 1, user.get("sign_total").getAsInt());
        } finally {
            // the day's sign-in is left to the sign-in screens' own tests
            for (String key : new String[]{"sign_total", "sign_days", "signed_on"}) user.add(key, before.get(key));
        }
    }

    /** Volley over HTTP (HttpURLConnection underneath), through the app's DownloadVolleyRequest: an attachment is counted. */
    @Test
    public void volleyDownloadOverHttpCountsTheAttachment() throws Exception {
        JsonObject attachment = serverRecord("attachments", "aid", "201");
        int downloads = attachment.get("downloads").getAsInt();
        AtomicReference<Object> body = new AtomicReference<>();
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());

        // The same setter takes either a response or an error, so either ends the wait. An error
        // leaves a non-byte value, and the cast below then fails.
        queue.add(new DownloadVolleyRequest(Request.Method.GET,
                "http://cdn.forum.example/b2c-bbs/cn/attachment/welcome.jpg", body::set, body::set, null));
        // Volley delivers on the main thread, so the main looper is idled while waiting, for 20
        // seconds at most.
        for (long end = System.currentTimeMillis() + 20000; body.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The first four bytes of a PNG file: the server sent the image itself.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf((byte[]) body.get(), 4));
        assertEquals(downloads + 1, attachment.get("downloads").getAsInt());
    }

    /**
     * HttpURLConnection, straight from the app's network.HttpV1Utils (HTTPS, the fields encrypted
     * and signed with the account's security): the nickname is changed on the server.
     */
    @Test
    public void signedPostOverHttpUrlConnectionRenamesTheUser() throws Exception {
        JsonObject user = serverRecord("users", "uid", "10001");
        String name = user.get("name").getAsString();
        signInOnOwnThread("10001");
        try {
            BbsApiManager.ModifyNickNameResult result = BbsApiManager.modifyUserName("Renamed");

            assertEquals(200, result.code);
            assertEquals("Renamed", user.get("name").getAsString());
        } finally {
            // The server's record is shared with other tests, so the old nickname is put back.
            user.addProperty("name", name);
        }
    }

    /**
     * Apache HttpClient and Universal Image Loader, through the profile screen: a cropped picture
     * is uploaded as a multipart form (BbsApiManager.sendAvatar), becomes the user's avatar on the
     * server, and the screen fetches the new avatar from it.
     */
    @Test
    public void avatarUploadOverHttpClientIsShownThroughImageLoader() throws Exception {
        JsonObject data = ForumServer.start().data;
        JsonObject user = serverRecord("users", "uid", "10001");
        String avatar = user.get("avatar").getAsString();
        signInOnOwnThread("10001");
        try {
            // what the my tab has loaded before its profile entry opens this screen
            LoginManager.getInstance().updateBbsUserInfoDetail(BbsApiManager.getUserInfoDetail("10001"));
            MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
            // Both files are copies of the placeholder image, so the "cropped" file already holds
            // a valid picture when it is handed back as the crop's result.
            File picked = new File(activity.getCacheDir(), "picked.png");
            File cropped = new File(activity.getCacheDir(), "cropped");
            Files.copy(new File(ForumServer.PLACEHOLDER_IMAGE).toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.copy(picked.toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);

            // the crop screen (as MyProfileActivity.beginCrop starts it) answers with the cropped file
            Crop.of(Uri.fromFile(picked), Uri.fromFile(cropped)).asSquare().start(activity);
            // Robolectric runs no started activity. The crop screen's intent is taken and answered
            // as that screen would answer it.
            Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                    new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)));

            // Upload and profile update happen off this thread, so the new avatar is waited for.
            waitFor(() -> !avatar.equals(LoginManager.getInstance().mBbsUserInfoDetail.avatar));
            String uploaded = user.get("avatar").getAsString();
            assertEquals(uploaded, LoginManager.getInstance().mBbsUserInfoDetail.avatar);
            // The uploaded avatar is looked up among the attachments by the path of its URL.
            JsonObject attachment = serverRecord("attachments", "path", Uri.parse(uploaded).getPath());
            waitFor(() -> attachment.get("downloads").getAsInt() > 0);
            // Exactly one fetch: the screen loads the new avatar once.
            assertEquals(1, attachment.get("downloads").getAsInt());
        } finally {
            user.addProperty("avatar", avatar);
        }
    }

    /**
     * Fresco, through the OkHttp image pipeline that BbsApp sets up: a thread's picture is fetched
     * from the server (its download counted). Fresco's native memory isn't there under Robolectric,
     * so the picture is never decoded and a view never shows it; the fetch itself is what is tested.
     */
    @Test
    public void threadPictureIsFetchedThroughFresco() throws Exception {
        JsonObject attachment = serverRecord("attachments", "aid", "201");
        int downloads = attachment.get("downloads").getAsInt();

        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().prefetchToDiskCache(
                com.facebook.imagepipeline.request.ImageRequest.fromUri(
                        "http://cdn.forum.example/b2c-bbs/cn/attachment/welcome.jpg"), null);

        // The prefetch runs on Fresco's own threads, so the count is waited for.
        waitFor(() -> attachment.get("downloads").getAsInt() > downloads);
        assertEquals(downloads + 1, attachment.get("downloads").getAsInt());
    }
}
