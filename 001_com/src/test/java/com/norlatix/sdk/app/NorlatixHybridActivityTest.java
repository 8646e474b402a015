/*
 * Checks the web activity against the page it is opened with; open() starts NorlatixWebActivity
 * with that address in its intent extra. The first test drives the WebView's clients by hand
 * through the start and finish of a page load, watching the loading indicator. It then answers a
 * JavaScript alert through its dialog. The second test signs an account in, sets an account
 * provider and raises a login request. It follows the resulting sign-in address over real HTTP
 * connections, finishes the load, checks the indicator is gone, and at the end clears the provider
 * and signs out.
 */
package com.norlatix.sdk.app;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;

import com.xiaomi.bbs.TestSupport;
import com.xiaomi.payment.mipay.AccountProvider;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NorlatixHybridActivityTest {
    private static final String PAGE = "https://forum.example/app/wallet";

    private NorlatixWebActivity open() {
        Intent intent = new Intent().putExtra(NorlatixWebActivity.EXTRA_URL, PAGE);
        // setup runs the activity through create, start and resume, so the WebView has already
        // been told to load the page.
        return Robolectric.buildActivity(NorlatixWebActivity.class, intent).setup().get();
    }

    @Test
    public void loadsThePageAndShowsAJsAlert() {
        NorlatixWebActivity activity = open();
        // Robolectric's WebView loads nothing; its shadow records the loaded address and the
        // clients set on it, and the test calls those clients itself.
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());
        web.getWebViewClient().onPageStarted(activity.webView, PAGE, null);
        assertTrue(activity.isLoadingShown());
        web.getWebViewClient().onPageFinished(activity.webView, PAGE);
        assertFalse(activity.isLoadingShown());

        boolean[] answer = new boolean[1];
        // The JsResult callback stores whether the alert was confirmed; the positive button must
        // confirm it.
        JsResult result = new JsResult(r -> answer[0] = r.getResult());
        // Returning true from onJsAlert means the activity handles the alert with its own dialog.
        assertTrue(web.getWebChromeClient().onJsAlert(activity.webView, PAGE, "Paid", result));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Idling lets the dialog's click handling run before the callback's value is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer[0]);
    }

    /**
     * The page asks to sign in: the wallet's account provider asks the sign-in service for a
     * "weblogin:" token, the address that the page then loads; the account server stand-in answers
     * it with the account's cookie for the page's host and leads back to the page, now signed in.
     */
    @Test
    public void expiredSignInIsRefreshed() throws Exception {
        // The server must run and the account must be signed in before the activity and its
        // provider are created.
        ForumServer.start();
        TestSupport.signInAccount("10001");
        NorlatixWebActivity activity = open();
        // The provider is built with the activity, so it can only be set once the activity exists.
        AccountProviderHolder.set(new AccountProvider(activity));
        ShadowWebView web = shadowOf(activity.webView);
        web.getWebViewClient().onPageFinished(activity.webView, PAGE);
        // The request's args carry the page address, URI-encoded, as its callback.
        web.getWebViewClient().onReceivedLoginRequest(activity.webView, "com.xiaomi", null, "callback=" + Uri.encode(PAGE));
        String address = web.getLastLoadedUrl();
        // The address itself is the failure message, so a failed assert shows what was loaded.
        assertTrue(address, address.startsWith("https://forum.example/sts?"));
        assertTrue(activity.isLoadingShown());

        HttpURLConnection signIn = (HttpURLConnection) new URL(address).openConnection();
        // With redirects not followed, the 302 and its Location and Set-Cookie headers can be read
        // from this response.
        signIn.setInstanceFollowRedirects(false);
        assertEquals(302, signIn.getResponseCode());
        assertEquals(PAGE, signIn.getHeaderField("Location"));
        HttpURLConnection page = (HttpURLConnection) new URL(PAGE).openConnection();
        // Only the name=value part before the first ';' is sent back, as a browser would send it.
        page.setRequestProperty("Cookie", signIn.getHeaderField("Set-Cookie").split(";")[0]);
        try (InputStream in = page.getInputStream()) {
            // The page shows the account's name, Tester, only when the cookie is accepted as a
            // signed-in session.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Tester"));
        }

        // This is the WebView side of the same flow: the sign-in address starts loading and the
        // page finishes.
        web.getWebViewClient().onPageStarted(activity.webView, address, null);
        web.getWebViewClient().onPageFinished(activity.webView, PAGE);
        // A second of looper time lets posted and delayed work run before the indicator is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(activity.isLoadingShown());
        // The holder and the sign-in are set through static calls, so they are reset here to keep
        // this account out of other tests.
        AccountProviderHolder.set(null);
        TestSupport.signOut();
    }
}
