/*
 * Builds its view in code: a FrameLayout holding a WebView with JavaScript on, plus a hidden error
 * panel made of a text line and a retry button. doActivityCreated sets the title and a
 * WebViewClient that forwards page events to the overridable methods below. It then loads mUrl on
 * first creation, or restores the WebView's saved history when recreated. showError swaps the
 * WebView for the error panel and loadDatas swaps it back. mBacking is set when back navigates the
 * page and cleared when any page finishes loading.
 */
package com.xiaomi.payment.ui.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseFragment;

/**
 * A wallet web page (the FAQ, a link, the discounts): the page at "payment_url" under the title
 * "payment_web_title"; its title follows the page's, back goes back in the page's history first,
 * and a page that fails to load shows its error with a retry button.
 */
public class WebFragment extends BaseFragment {

    protected String mUrl;
    protected String mTitle;
    protected WebView mWebView;
    protected ViewGroup mWebContainer;
    private View mErrorView;
    private TextView mErrorText;
    private Button mRetryButton;
    private boolean mBacking;

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // A missing argument leaves the field null; an empty or null mTitle lets the page's own
        // title be used once it loads.
        mUrl = arguments.getString("payment_url");
        mTitle = arguments.getString("payment_web_title");
        return super.handleArguments(arguments);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebContainer = new FrameLayout(getActivity());
        mWebView = new WebView(getActivity());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The error panel is added after the WebView, so in the FrameLayout it is drawn above it
        // when visible.
        mWebContainer.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout error = new LinearLayout(getActivity());
        error.setOrientation(LinearLayout.VERTICAL);
        mErrorText = new TextView(getActivity());
        mRetryButton = new Button(getActivity());
        mRetryButton.setText(R.string.mibi_btn_retry);
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDatas();
            }
        });
        error.addView(mErrorText);
        error.addView(mRetryButton);
        // Hidden until showError makes it visible.
        error.setVisibility(View.GONE);
        mErrorView = error;
        mWebContainer.addView(error);
        return mWebContainer;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
        // Each callback is forwarded to a method of this fragment, so subclasses override those
        // methods instead of replacing the client.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebFragment.this.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebFragment.this.onPageFinished(view, url);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                WebFragment.this.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every load error from the WebView shows the retry button; subclasses can call
                // showError with false to hide it.
                showError(description, true);
            }
        });
        // A null bundle means first creation, so the address is loaded. Otherwise the WebView's
        // own history saved in doSaveInstanceState is restored instead of loading again.
        if (savedInstanceState == null) {
            loadDatas();
        } else {
            mWebView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void doSaveInstanceState(Bundle outState) {
        super.doSaveInstanceState(outState);
        // Stores the WebView's back and forward list in the fragment's state for the restore
        // above.
        mWebView.saveState(outState);
    }

    /** Loads the page again from its address. */
    protected void loadDatas() {
        // The error panel is hidden before loading, so a retry brings the WebView back; a new
        // error will show the panel again.
        mErrorView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(mUrl);
    }

    protected void appendUA(String ua) {
        WebSettings settings = mWebView.getSettings();
        // Appends to the current agent string after a space, so calling twice with the same text
        // adds it twice.
        settings.setUserAgentString(settings.getUserAgentString() + " " + ua);
    }

    /** Going back in the page's history (the page now loading is an earlier one). */
    protected boolean isBacking() {
        return mBacking;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
        // Any finished page clears the flag, so isBacking is true only between goBack and the next
        // finished page.
        mBacking = false;
        // The page's title is used only when no title argument was given and the page has a
        // non-empty title.
        if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(view.getTitle())) {
            setTitle(view.getTitle());
        }
    }

    /** The page asks to sign in (a realm and its arguments); a page without sign-in ignores it. */
    protected void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
    }

    protected void showError(String errorDesc, boolean showButton) {
        mWebView.setVisibility(View.GONE);
        mErrorText.setText(errorDesc);
        mRetryButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void doBackPressed() {
        // Back steps through the page's history first; the fragment's default back handling runs
        // only when there is nothing to go back to.
        if (mWebView.canGoBack()) {
            mBacking = true;
            mWebView.goBack();
        } else {
            super.doBackPressed();
        }
    }
}
