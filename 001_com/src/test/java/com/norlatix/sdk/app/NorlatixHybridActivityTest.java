package com.norlatix.sdk.app;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JsResult;

import com.norlatix.sdk.INorlatixAccountProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NorlatixHybridActivityTest {
    private static final String PAGE = "https://hybrid.example/wallet";

    private NorlatixWebActivity open() {
        Intent intent = new Intent().putExtra(NorlatixWebActivity.EXTRA_URL, PAGE);
        return Robolectric.buildActivity(NorlatixWebActivity.class, intent).setup().get();
    }

    @Test
    public void loadsThePageAndShowsAJsAlert() {
        NorlatixWebActivity activity = open();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());
        web.getWebViewClient().onPageStarted(activity.webView, PAGE, null);
        assertTrue(activity.isLoadingShown());
        web.getWebViewClient().onPageFinished(activity.webView, PAGE);
        assertFalse(activity.isLoadingShown());

        boolean[] answer = new boolean[1];
        JsResult result = new JsResult(r -> answer[0] = r.getResult());
        assertTrue(web.getWebChromeClient().onJsAlert(activity.webView, PAGE, "Paid", result));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer[0]);
    }

    @Test
    public void expiredSignInIsRefreshed() {
        AccountProviderHolder.set(new INorlatixAccountProvider() {
            @Override
            public Account[] getAccountsByType(String type) {
                return new Account[] {new Account("10001", type)};
            }

            @Override
            public AccountManagerFuture<Bundle> getAuthToken(Account account, String tokenType, Bundle options,
                    boolean notify, AccountManagerCallback<Bundle> callback, Handler handler) {
                Bundle bundle = new Bundle();
                bundle.putString("authtoken", "https://account.example/sts?" + tokenType);
                AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
                    public boolean cancel(boolean b) { return false; }
                    public boolean isCancelled() { return false; }
                    public boolean isDone() { return true; }
                    public Bundle getResult() { return bundle; }
                    public Bundle getResult(long t, TimeUnit u) { return bundle; }
                };
                callback.run(future);
                return future;
            }
        });
        NorlatixWebActivity activity = open();
        ShadowWebView web = shadowOf(activity.webView);
        web.getWebViewClient().onPageFinished(activity.webView, PAGE);
        web.getWebViewClient().onReceivedLoginRequest(activity.webView, "com.xiaomi", null, "wallet");
        assertEquals("https://account.example/sts?weblogin:wallet", web.getLastLoadedUrl());
        assertTrue(activity.isLoadingShown());

        web.getWebViewClient().onPageStarted(activity.webView, web.getLastLoadedUrl(), null);
        web.getWebViewClient().onPageFinished(activity.webView, web.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(activity.isLoadingShown());
        AccountProviderHolder.set(null);
    }
}
