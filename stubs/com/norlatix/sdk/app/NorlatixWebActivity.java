/*
 * Stand-in for the hybrid SDK's web page screen (outside code): a WebView with the SDK's web and
 * chrome clients and its JS bridge, showing the url the intent gives.
 */
package com.norlatix.sdk.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class NorlatixWebActivity extends NorlatixHybridActivity {
    public static final String EXTRA_URL = "url";

    enum PageState {
        LOAD_ING, LOAD_FINISHED, LOGIN_ING, LOGIN_FINISHING, LOGIN_FINISHED
    }

    WebView webView;
    PageState pageState = PageState.LOAD_ING;
    FileChooser fileChooser;
    final AccountTokenCallback accountCallback = new AccountTokenCallback(this);
    private ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new NorlatixWebViewClient(this));
        webView.setWebChromeClient(new NorlatixWebChromeClient(this));
        initBridge(webView);
        loading = new ProgressBar(this);
        loading.setVisibility(View.GONE);
        root.addView(webView);
        root.addView(loading);
        setContentView(root);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    boolean isLoadingShown() {
        return loading.getVisibility() == View.VISIBLE;
    }
}
