/*
 * Drives the web activity's page state from WebView navigation events and starts account login
 * when a page asks for it. A login request sets LOGIN_ING and requests a token, which the
 * activity's account callback loads as a URL. The next page start moves the state to
 * LOGIN_FINISHING, and that page's finish moves it to LOGIN_FINISHED, hiding the loading indicator
 * 500 ms later. In LOAD_ING, a page start shows the indicator, and the page finish hides it and
 * sets LOAD_FINISHED.
 */
package com.norlatix.sdk.app;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlatix.sdk.INorlatixAccountProvider;

class NorlatixWebViewClient extends WebViewClient {

    final NorlatixWebActivity activity;

    NorlatixWebViewClient(NorlatixWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.pageState == NorlatixWebActivity.PageState.LOGIN_FINISHING) {
            activity.pageState = NorlatixWebActivity.PageState.LOGIN_FINISHED;
            activity.webView.postDelayed(new LoginRefreshTask(this), 500);
        } else if (activity.pageState == NorlatixWebActivity.PageState.LOAD_ING) {
            activity.hideLoading();
            activity.pageState = NorlatixWebActivity.PageState.LOAD_FINISHED;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (activity.pageState == NorlatixWebActivity.PageState.LOAD_ING) {
            activity.showLoading();
        } else if (activity.pageState == NorlatixWebActivity.PageState.LOGIN_ING) {
            activity.pageState = NorlatixWebActivity.PageState.LOGIN_FINISHING;
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account,
            String args) {
        // Login requests for any other realm are ignored.
        if (!TextUtils.equals(realm, "com.xiaomi")) {
            return;
        }

        INorlatixAccountProvider accountProvider = AccountProviderHolder.get();
        if (accountProvider == null) {
            return;
        }

        // The state is set before the account lookup, so when no account exists it stays LOGIN_ING
        // and no loading indicator is shown.
        activity.pageState = NorlatixWebActivity.PageState.LOGIN_ING;
        Account[] accountArray = accountProvider.getAccountsByType("com.xiaomi");
        Account firstAccount = accountArray.length == 0 ? null : accountArray[0];
        if (firstAccount == null) {
            return;
        }

        activity.showLoading();
        // For example, args "a=1" gives the token type "weblogin:a=1".
        String authTokenType = "weblogin:" + args;
        accountProvider.getAuthToken(firstAccount, authTokenType, null, true,
                activity.accountCallback, null);
    }

}
