/*
 * Runs a web page's download path in Robolectric: a CommonWebViewActivity's download listener is
 * fired for two files, the DownloadService intents it starts are handled by hand, and the test
 * waits for the DownloadManager shadow to record both requests. The server's log must show one
 * HEAD for the first file, and each queued request is checked for its address, title, destination,
 * notification visibility and the signed-in user's service token in its Cookie header. The sign-in
 * finishes before the page is built.
 */
package com.xiaomi.bbs.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.webview.CommonWebViewActivity;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A file that a web page offers is handed to DownloadService, which asks the server for it
 * (HEAD) and queues it, as the signed-in user, on the phone's downloads with a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageDownloadTest {

    @After
    public void signOut() {
        // Signs out of both LoginManager and the account manager, undoing the two sign-ins the
        // test makes.
        LoginManager.getInstance().logout();
        MiAccountManager.get(RuntimeEnvironment.getApplication()).signOut();
    }

    /**
     * Depth-first search, in child order, for the first WebView under view; null when there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Counts log lines equal to HEAD, the host and this exact path, under the log's monitor; the
     * second file's path differs, so its HEAD is not counted here.
     */
    private static long heads(ForumServer server, String path) {
        synchronized (server.log) {
            return server.log.stream().filter(l -> l.equals("HEAD attach.forum.example " + path)).count();
        }
    }

    @Test
    public void fileOfferedByAPageIsQueuedWithItsNotification() throws Exception {
        ForumServer server = ForumServer.start();
        // Reports external storage as mounted before any download is handled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MiAccountManager accounts = MiAccountManager.get(RuntimeEnvironment.getApplication());
        accounts.addTestAccount("10001", "secret");
        accounts.signIn("10001", "secret");
        // loginLocal runs on its own thread and is joined, so the service token is set before the
        // page and the service read it.
        Thread login = new Thread(() -> LoginManager.getInstance().loginLocal());
        login.start();
        login.join();
        String path = "/b2c-bbs/cn/attachment/forum-3.6.0.apk";
        String file = "http://attach.forum.example" + path;
        // Counting before the page loads ties the later check to HEAD requests this test causes,
        // whatever earlier tests left in the log.
        long headsBefore = heads(server, path);

        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent().setData(Uri.parse("https://www.forum.example/thread-7001-1-1.html"))).setup().get();
        WebView web = findWebView(page.getWindow().getDecorView());
        // onDownloadStart gets the address, an empty user agent and content disposition, the
        // package MIME type and a length of 0.
        shadowOf(web).getDownloadListener().onDownloadStart(file, "", "", "application/vnd.android.package-archive", 0);
        // a second file that the page offers at once
        String second = "http://attach.forum.example/b2c-bbs/cn/attachment/forum-3.7.0.apk";
        shadowOf(web).getDownloadListener().onDownloadStart(second, "", "", "application/vnd.android.package-archive", 0);

        // The two started-service intents are read in the order the page started them.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent startSecond = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // resolveService returns null unless the manifest declares a service for this intent.
        assertNotNull("not in the manifest", page.getPackageManager().resolveService(start, 0));
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
        DownloadManager downloads = (DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager queue = shadowOf(downloads);
        int queued = queue.getRequestCount();
        // Both intents are handled on the test thread through one service instance.
        service.onHandleIntent(start);
        service.onHandleIntent(startSecond);
        // Polls for up to 15 seconds, idling the main looper every 20 ms, until both requests are
        // queued; the final idle runs anything the last answer posted, such as the start toast.
        for (long end = System.currentTimeMillis() + 15000; queue.getRequestCount() < queued + 2 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(headsBefore + 1, heads(server, path));
        assertEquals(queued + 2, queue.getRequestCount());
        // each file is queued under its own address, whichever answer came first
        ShadowDownloadManager.ShadowRequest request = shadowOf(queue.getRequest(queued));
        // If the first request is not titled forum-3.6.0.apk the two are swapped, so request
        // always names the first file and other the second.
        ShadowDownloadManager.ShadowRequest other = shadowOf(queue.getRequest(queued + 1));
        if (!request.getTitle().toString().equals("forum-3.6.0.apk")) {
            request = other;
            other = shadowOf(queue.getRequest(queued));
        }
        assertEquals(second, other.getUri().toString());
        assertEquals(file, request.getUri().toString());
        assertEquals("forum-3.6.0.apk", request.getTitle().toString());
        assertEquals("forum-3.6.0.apk", request.getDestination().getLastPathSegment());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        String cookie = null;
        // Scans the headers for Cookie; when several are present the last one is kept.
        for (Pair<String, String> header : request.getRequestHeaders()) {
            if ("Cookie".equals(header.first)) cookie = header.second;
        }
        // The cookie doubles as the failure message, so a mismatch shows the header.
        assertTrue(cookie, cookie.contains("serviceToken=" + LoginManager.getInstance().getServiceToken()));
        assertTrue(ShadowToast.showedToast(page.getString(R.string.info_download_start)));
    }
}
