/*
 * An abstract fragment that hosts a WebView with JavaScript, app cache, DOM storage and zoom
 * turned on, and exposes a script bridge named "webevent" to the page. The URL of the current page
 * is kept in mPageUrl. It is set by loadUrl and again at each page start, and the bridge checks it
 * against BbsUrlAnalyzer's white list before passing events to the subclass's handleEvent. Load
 * errors show a cover with the error text, and a registered listener hears only of loads that
 * finished without error. onCreateView must run before any other method here, since it assigns the
 * WebView and cover views.
 */
package com.xiaomi.bbs.plugin.webview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.plugin.PluginBackCallback;
import com.xiaomi.bbs.plugin.webview.R;
import com.xiaomi.bbs.util.BbsUrlAnalyzer;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.io.File;

public abstract class WebFragment extends InterceptFragment implements PluginBackCallback {

    private static final String TAG = WebFragment.class.getSimpleName();

    protected WebView mWebView;
    protected ProgressBar mProgressBar;

    /**
     * Null until setWebViewLoadingListener is called; while null, finished loads go unreported.
     */
    private WebViewLoadingListener mLoadingListener;
    // the page shown, whose host decides whether its script reaches the bridge
    private volatile String mPageUrl;

    // shown when the page fails to load
    private View errorCover;
    private TextView errorInfo;

    /**
     * Forwards resume and pause to the WebView; mWebView is assigned only in onCreateView, so both
     * assume the view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_webview, container, false);
        mWebView = (WebView) root.findViewById(R.id.browser);
        errorCover = root.findViewById(R.id.cover_container);
        errorInfo = (TextView) root.findViewById(R.id.error_info);

        // The cover image is looked up by its resource name at runtime rather than through a
        // generated R field.
        int resId = Utils.Resources.getDrawableId(getActivity(), "all_icon_vacancy_info");
        ((ImageView) root.findViewById(R.id.cover)).setImageDrawable(getResources().getDrawable(resId));

        // Must follow the findViewById of the browser, because it configures mWebView; the clients
        // tolerate mProgressBar being assigned afterwards by null-checking it.
        initWebViewSettings();
        mProgressBar = (ProgressBar) root.findViewById(R.id.browser_progress_bar);
        return root;
    }

    /**
     * Subclasses may override this; enabling JavaScript is what lets page script reach the bridge
     * registered below.
     */
    protected void initWebViewSettings() {
        WebSettings webSettings = mWebView.getSettings();

        //enable javascript
        webSettings.setJavaScriptEnabled(true);

        //save cache
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        configureAppCache(webSettings);
        configureDOMStorage(webSettings);

        //Zoom
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        //enable H5 view port tag
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        mWebView.setWebViewClient(new BbsWebViewClient());
        mWebView.setWebChromeClient(new BbsWebChromeClient());
        // Page script sees this object as a global named webevent, so it can call
        // webevent.trigger(event, data) or webevent.showMessage(msg).
        mWebView.addJavascriptInterface(new WebEvent(), "webevent");
        mWebView.requestFocus();
    }

    protected void configureAppCache(WebSettings webSettings) {
        webSettings.setAppCacheEnabled(true);
        String rootPath = getActivity().getApplicationContext().
                getDir("cache", Context.MODE_PRIVATE).getPath();
        //make sure root path is already existed
        ensureExistence(rootPath);
        webSettings.setAppCachePath(rootPath);
    }

    protected void configureDOMStorage(WebSettings webSettings) {
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        String rootPath = getActivity().getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(rootPath);
    }

    private void ensureExistence(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void setWebViewLoadingListener(WebViewLoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * Returns true only when the WebView had history and went back; unlike onBackPressed, it
     * neither null-checks mWebView nor updates the title.
     */
    public boolean handleBackPressed() {
        boolean handled = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
        }
        return handled;
    }

    private class WebEvent {

        /**
         * WebView calls bridge methods on its own background thread, not the UI thread, which the
         * thread name logged here shows.
         */
        @JavascriptInterface
        public void showMessage(String msg) {
            LogUtil.d(TAG, "thread:" + Thread.currentThread().getName());
            ToastUtil.show(msg);
        }

        @JavascriptInterface
        public void setupMenu(String res) {

        }
        /**
         * Returns false without calling the subclass when the current page is not white-listed;
         * otherwise the page's script gets handleEvent's result. Because this runs off the UI
         * thread, it reads the volatile mPageUrl.
         */
        @JavascriptInterface
        public boolean trigger(final String event, final String data) {
            LogUtil.d(TAG, "get event '" + event + "', data:" + data);
            if (!BbsUrlAnalyzer.isInWhiteList(mPageUrl)) {
                return false;
            }
            return WebFragment.this.handleEvent(event, data);
        }
    }

    /**
     * Hides any cover left by an earlier failure, and records the URL before loading, so the
     * bridge checks the new page even before onPageStarted fires.
     */
    public void loadUrl(String url) {
        LogUtil.d(TAG, "loadUrl: " + url);
        errorCover.setVisibility(View.GONE);
        mPageUrl = url;
        mWebView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private class BbsWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Once progress reaches 100 the bar is hidden, and nothing in this class shows it
            // again for later loads.
            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);

                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The cast assumes the fragment sits in a BaseActivity.
            super.onReceivedTitle(view, title);
            ((BaseActivity) view.getContext()).setTitle(title);
        }
    }

    private class BbsWebViewClient extends WebViewClient {
        /**
         * Reset at each page start and set on error, so at finish it tells whether this load
         * failed.
         */
        private boolean mReceivedError;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mReceivedError = false;
            // Re-recording the URL on every start means redirects and link clicks are judged by
            // the page actually loading, not by the one passed to loadUrl.
            mPageUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mReceivedError = true;
            errorCover.setVisibility(View.VISIBLE);
            // Appending "" turns a null description into the text "null" instead of passing null
            // to setText.
            errorInfo.setText(description + "");
            LogUtil.w(TAG, "onReceivedError.");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mLoadingListener != null && !mReceivedError) {
                mLoadingListener.onLoadFinished();
            }
            LogUtil.w(TAG, "onPageFinished:" + url);
        }
    }

    public interface WebViewLoadingListener{
        void onLoadFinished();
    }

    /**
     * Back-press entry point: null-safe, and after going back it pushes the history title to the
     * activity.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
            ((BaseActivity) getActivity()).setTitle(getCurrentTitle());
        }
        return handled;
    }

    /**
     * Gives "" when the history has at most one entry. For example, with 3 entries and current
     * index 1, it returns the title of entry 1, which may itself be null.
     */
    public String getCurrentTitle() {
        String title = "";
        WebBackForwardList forwardList = mWebView.copyBackForwardList();
        if (forwardList != null && forwardList.getSize() > 1) {
            WebHistoryItem item = forwardList.getItemAtIndex(forwardList.getCurrentIndex());
            if (item != null) {
                title = item.getTitle();
            }
        }
        return title;
    }

    /**
     * Receives only events from white-listed pages, on the bridge thread, so implementations must
     * hand any UI work to the main thread.
     */
    public abstract boolean handleEvent(final String event, final String data);
}
