/*
 * Stand-in for the hybrid SDK's JS bridge core (outside code): it ties a web page to its activity
 * and is told of the activity's life cycle; it holds no native features to offer the page.
 */
package com.hybrid.bridge.core;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

public class JsBridge {
    private final Activity activity;
    private final WebView webView;

    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
