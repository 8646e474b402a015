/*
 * Hosts a web page in a fragment and connects it to the subclass. onCreateView inflates the
 * subclass's layout, turns on scripts and DOM storage in the web view, and forwards page events
 * from the script bridge to handleEvent. Load progress drives the progress bar, and the page's
 * title becomes the activity's title. loadUrl and handleBackPressed use the web view that
 * onCreateView assigns, so they only work after it has run.
 */
package com.xiaomi.bbs.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.xiaomi.bbs.R;

/**
 * A web page in a fragment: the subclass gives the layout (holding the web view "browser" and
 * its progress bar "browser_progress_bar") and handles the events that the page triggers through
 * the "webevent" bridge.
 */
public abstract class BaseWebFragment extends Fragment {

    protected WebView mWebView;
    protected ProgressBar mProgressBar;

    protected abstract int getLayoutId();

    public abstract boolean handleEvent(String event, String param);

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mWebView = (WebView) view.findViewById(R.id.browser);
        mProgressBar = (ProgressBar) view.findViewById(R.id.browser_progress_bar);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar stays visible until progress reaches 100, then is removed from the
                // layout.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title can arrive after the fragment has left its activity, when getActivity
                // returns null.
                if (getActivity() != null) {
                    getActivity().setTitle(title);
                }
            }
        });
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public boolean trigger(String event, String param) {
                return handleEvent(event, param);
            }
        }, "webevent");
        return view;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Goes back a page inside the web view; false when it has no page to go back to.
     */
    public boolean handleBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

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
}
