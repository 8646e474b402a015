/*
 * Renders an HTML table from thread content inside a WebView. bind replaces each "<table" with
 * TABLE_STYLE, which ends in an opening table tag with the post_table class, and loads the result
 * with loadDataWithBaseURL. The WebView is created once in the constructor with a
 * DefaultWebViewClient, which needs the context to be an AccountActivity. bind reloads only when
 * it receives a different wrap object from last time.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.hybrid.DefaultWebViewClient;

public class ForumTableRow extends RelativeLayout implements ForumViewItem {
    /**
     * The string ends without closing the tag, so any attributes that followed "<table" in the
     * source HTML stay inside the same tag after the replace.
     */
    private static final String TABLE_STYLE = "<style>html, body{margin:0;padding:0;}.post_table{width:100%;line-height:1.4em;background:#e5e5e5;font-family:\"Helvetica Neue\",Helvetica,Arial,sans-serif;border-spacing:1px;padding:0;margin:0;border:0;}.post_table td{font-size: 70%;padding:0.6em;background:#fff;color:#666;}.post_table tr:first-child td,.post_table tr td:first-child{font-weight:bold;color:#202020;background:#f9f9f9;}</style><table class=\"post_table\"";
    private WebView webView;
    /**
     * Holds the identity of the last bound wrap; it is compared with != so the same object is not
     * loaded twice.
     */
    private ForumRowFactory.ForumRowWrap currentWrap;

    public ForumTableRow(Context context) {
        this(context, null);
    }

    public ForumTableRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumTableRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(Context context) {
        webView = new WebView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(lp);
        webView.setWebViewClient(new DefaultWebViewClient((AccountActivity) context));
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        // A wide viewport with overview mode lets the page lay out at its declared width and zoom
        // out to fit the view.
        webSettings.setUseWideViewPort(true);
        addView(webView);

        int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.padding20px);
        setPadding(padding, paddingTop, padding, paddingTop);
    }

    @Override
    public void initLayout(int type, ForumRowFactory.ForumRowWrap wrap) {

    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        if (wrap != currentWrap) {
            currentWrap = wrap;
            String html = wrap.content.getHtml();
            // String.replace swaps every occurrence, so "<table border=1>" becomes the style block
            // followed by "<table class=\"post_table\" border=1>".
            html = html.replace("<table", TABLE_STYLE);
            // Both the base URL and the history URL are null, and the content is read as UTF-8
            // HTML.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

}
