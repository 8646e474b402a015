/*
 * Hosts a scrollable web view in the pull-to-refresh layout and sets up its settings. Page events
 * pass through an inner client that records load errors and closes the refresh header. A pull
 * reloads the page when the network is up; otherwise it shows a toast and ends the refresh. A page
 * error sets loadError and swaps the web view for an optional empty view. When progress reaches
 * 100 with no error, the empty view is hidden and the web view shown again. loadError is cleared
 * by loadUrl and by an online reload, and while it is set onPageFinished is not passed on to the
 * client.
 */
package com.xiaomi.bbs.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.util.ActionUtil;
import com.xiaomi.bbs.qanda.util.Build;
import com.xiaomi.bbs.qanda.util.UiUtil;
import com.xiaomi.bbs.qanda.utility.Util;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class RefreshWebView extends RefreshableViewBase<ScrollableWebView> implements
        View.OnLongClickListener {
    private ProgressBar progressBar;
    private ScrollableWebView webView;
    private DelegatingWebViewClient webViewClient;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> filePathCallback;
    private View emptyView;
    /**
     * Set by onReceivedError and cleared by loadUrl and by a reload made while online.
     */
    private boolean loadError = false;
    private static int centerGravity = Gravity.CENTER;

    /**
     * Hands only the URL to ActionUtil; user agent, MIME type and length are not used.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            ActionUtil.startDownload(getContext(), url);
            if("mi_market".equals("english")){
                ((Activity)getContext()).finish();
            }
        }
    };

    public RefreshWebView(Context context) {
        this(context, null);
        // A view built in code is not inflated from XML, so the framework never calls
        // onFinishInflate. Calling it here wires up the web view.
        onFinishInflate();
    }

    public RefreshWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.refresh_webview, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        webView = getRefreshableView();
        webView.setDownloadListener(downloadListener);
        // With no delegate, this client only tracks errors and ends the refresh until
        // setWebViewClient supplies one.
        webViewClient = new DelegatingWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setOnLongClickListener(this);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        // Extends the default user agent rather than replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + " XiaoMi/HybridView/");
        settings.setTextZoom(getResources().getInteger(R.integer.webpage_text_zoom_rate));

        // Remote contents debugging is enabled only for debuggable apps at API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, mixed content loads in compatibility mode.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Both values are positive, so the framework part of the check asks only about scrolling
        // right. They match the horizontal codes ScrollableWebView.setScrollable accepts, so a
        // page that raised its horizontal flag blocks the pull. A pull is also allowed only at
        // scroll top.
        boolean canHorizontalScroll = webView.canScrollHorizontally(1);
        canHorizontalScroll = canHorizontalScroll || webView.canScrollHorizontally(3);
        return isRefreshable() && !canHorizontalScroll && webView.getScrollY() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        reload();
    }

    @Override
    public boolean onLongClick(View v) {
        // Not consumed, so the web view's default long-click handling still runs.
        return false;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Hidden until a load error shows it.
        this.emptyView.setVisibility(View.GONE);
    }

    public boolean isEmpty() {
        // isShown is true only when the view and all its ancestors are visible.
        if (emptyView != null && emptyView.isShown()) {
            return true;
        }
        return false;
    }

    public void setWebViewClient(WebViewClient client) {
        // Passing null installs no client at all, which stops error tracking and the
        // refreshComplete call on page finish.
        webViewClient = client == null ? null : new DelegatingWebViewClient(client);
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Only six callbacks reach the delegate: URL override, request interception, page start, login
     * request, error and page finish. All other callbacks get default WebViewClient behavior.
     */
    private class DelegatingWebViewClient extends WebViewClient {
        private WebViewClient delegate;

        public DelegatingWebViewClient() {
        }

        public DelegatingWebViewClient(WebViewClient delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (delegate != null) {
                return delegate.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (delegate != null) {
                return delegate.shouldInterceptRequest(view, url);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (delegate != null) {
                delegate.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            if (delegate != null) {
                delegate.onReceivedLoginRequest(view, realm, account, args);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Error state and the view swap happen before the delegate is told, so they apply even
            // without a delegate.
            loadError = true;
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
            if (delegate != null) {
                delegate.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Closes the header on every finished page, including failed ones. The delegate is not
            // told of a finish that follows an error.
            refreshComplete();
            if (delegate != null && !loadError) {
                delegate.onPageFinished(view, url);
            }
        }
    }

    public void reload() {
        if (Util.isNetworkConnected(getContext())) {
            // Stops any load in progress first. loadError is cleared right after the call returns,
            // before the reload's own callbacks arrive.
            webView.stopLoading();
            webView.reload();
            loadError = false;
        } else {
            UiUtil.showToast(R.string.network_is_unavailable);
            // Offline, the header closes at once because no page callback will come.
            refreshComplete();
        }
    }

    public void loadUrl(String url) {
        loadError = false;
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void destroy() {
        UiUtil.terminateWebView(webView);
        // Any later call that uses webView will fail with a NullPointerException.
        webView = null;
    }

    private class ProgressChromeClient extends WebChromeClient {
        /**
         * Progress value WebChromeClient reports for a fully loaded page.
         */
        private final static int progressComplete = 100;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                // The bar is made visible on every update and hidden again at 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            if (newProgress == progressComplete) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // The web view comes back only if no error was recorded since the last load.
                if (!loadError && emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

}
