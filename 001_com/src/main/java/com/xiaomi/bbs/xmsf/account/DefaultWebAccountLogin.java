package com.xiaomi.bbs.xmsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.passport.accountmanager.MiAccountManager;

/**
 * Answers a web page's request to sign in (WebViewClient.onReceivedLoginRequest) with the signed-in
 * account: the account system is asked for a "weblogin:" token of the page's arguments, which is
 * the address that signs the page in, and the web view loads it. When there is no account or no
 * such address, the page is simply shown again.
 */
public class DefaultWebAccountLogin {
    private static final String TAG = "DefaultWebAccountLogin";
    public static final String WEB_LOGIN_PREFIX = "weblogin:";

    private final Activity activity;
    private final WebView webView;

    public DefaultWebAccountLogin(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void login(String realm, String account, String args) {
        MiAccountManager am = LoginManager.getInstance().getMiAccountManager();
        Account xiaomiAccount = am.getXiaomiAccount();
        // The page is answered only for the account system's account type, only when an account is
        // signed in, and only when the page named no account or named this one. Otherwise the page
        // is shown again without a sign-in.
        if (!MiAccountManager.XIAOMI_ACCOUNT_TYPE.equals(realm) || xiaomiAccount == null
                || (!TextUtils.isEmpty(account) && !account.equals(xiaomiAccount.name))) {
            onLoginPageFinished();
            return;
        }
        // The requested token type is the prefix followed by the page's arguments; the token that
        // comes back is the sign-in address.
        am.getAuthToken(xiaomiAccount, WEB_LOGIN_PREFIX + args, null, activity, future -> {
            String url = null;
            try {
                Bundle result = future.getResult();
                url = result == null ? null : result.getString(AccountManager.KEY_AUTHTOKEN);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
            // Only http and https addresses are loaded. A null token or any other scheme shows the
            // page again.
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                webView.loadUrl(url);
            } else {
                onLoginPageFinished();
            }
        }, null);
    }

    /** The sign-in page has loaded (or there was none): the web view is shown again. */
    public void onLoginPageFinished() {
        webView.setVisibility(View.VISIBLE);
    }
}
