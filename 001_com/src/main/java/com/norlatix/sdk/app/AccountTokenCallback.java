/*
 * Receives the result of an account auth-token request and, when the returned bundle holds a
 * non-empty token string, loads that string as a URL in the owning activity's web view.
 */
package com.norlatix.sdk.app;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

class AccountTokenCallback implements AccountManagerCallback<Bundle> {

    final NorlatixWebActivity activity;

    AccountTokenCallback(NorlatixWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            // getResult throws if the request was cancelled or failed; any such exception is
            // logged and nothing is loaded.
            Bundle bundle = future.getResult();
            String stsUrl = bundle.getString("authtoken");
            if (!TextUtils.isEmpty(stsUrl)) {
                activity.webView.loadUrl(stsUrl);
            }
        } catch (Exception e) {
            Log.e("NorlatixWebActivity", "load stsUrl failed", e);
        }
    }
}
