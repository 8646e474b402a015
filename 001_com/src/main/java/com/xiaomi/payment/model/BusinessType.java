/*
 * Holds a launch target and opens it from an activity. enter tries three steps in order: the
 * stored intent URI, then launching the app by package name through PaymentUtils, then the
 * package's details page in the market app. openDetailInMarket is only that last fallback. The
 * fields are public and filled from outside; mActivityTime and mIconUrl are not read here.
 */
package com.xiaomi.payment.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.payment.data.PaymentUtils;

import java.net.URISyntaxException;

public class BusinessType {
    private static final String MARKET_HOST = "market://details";
    private static final String MARKET_PACKAGE_NAME = "com.xiaomi.market";
    public String mIntentUri = null;
    public String mPackageName = null;
    public String mMarketName = null;
    public String mMarketType = null;
    public String mActivityTime = "";
    public String mIconUrl = "";

    public void enter(Activity activity) {
        Intent intent = null;
        // A null or empty mIntentUri skips parsing and leaves intent null, so the package-based
        // fallback runs instead.
        if (!TextUtils.isEmpty(mIntentUri)) {
            try {
                intent = Intent.parseUri(mIntentUri, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                // A malformed URI is only logged; intent stays null and control drops to the
                // fallback branch.
                e.printStackTrace();
            }
        }
        // Resolving with MATCH_DEFAULT_ONLY first checks that some activity can take the intent,
        // so startActivity is not handed one that nothing handles.
        if (intent != null && activity.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY) != null) {
            activity.startActivity(intent);
        } else {
            // The market page is tried only when launchApp reports false.
            if (!PaymentUtils.launchApp(activity, mPackageName)) {
                openDetailInMarket(activity, mPackageName);
            }
        }
    }

    private void openDetailInMarket(Activity activity, String packageName) {
        // An empty package name opens nothing at all.
        if (!TextUtils.isEmpty(packageName)) {
            Uri uri = Uri.parse(MARKET_HOST);
            uri = uri.buildUpon().appendQueryParameter("id", packageName)
                    .appendQueryParameter("back", "true").build();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // Pinning the intent to the market package makes resolveInfo null when that app is
            // missing, and then nothing starts.
            intent.setPackage(MARKET_PACKAGE_NAME);
            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null) {
                activity.startActivity(intent);
            }
        }
    }
}
