/*
 * Renders an HTML table from thread content inside a WebView held by this row, injecting a
 * stylesheet so the table fills the width with thin grey borders and a bold first row and column.
 * The constructor creates and adds the WebView once and sets the row's padding. bind reloads the
 * page only when a different wrap object arrives, so rebinding the same row skips a reload.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.hybrid.DefaultWebViewClient;
import com.xiaomi.bbs.util.StringUtils;

public class ForumTableRow extends RelativeLayout implements ForumViewItem {
    /**
     * Replaces each "<table" in the HTML, so it ends with the opening tag and class attribute left
     * open; the original tag's attributes and ">" follow it. For example, "<table border=1>"
     * becomes the style block plus "<table class="post_table" border=1>". Each table gets its own
     * copy of the style block. The 1px cell spacing on a grey table background with white cells
     * draws the grid lines.
     */
    private static final String tableStyleTag = "<style>" +
            "html, body{" +
            "margin:0;" +
            "padding:0;" +
            "}" +
            ""+
            ".post_table{" +
            "width:100%;" +
            "line-height:1.4em;" +
            "background:#e5e5e5;" +
            "font-family:\"Helvetica Neue\",Helvetica,Arial,sans-serif;" +
            "border-spacing:1px;" +
            "padding:0;" +
            "margin:0;" +
            "border:0;" +
            "}" +
            ".post_table td{" +
            "font-size: 70%;" +
            "padding:0.6em;" +
            "background:#fff;" +
            "color:#666;" +
            "}" +
            ".post_table tr:first-child td,.post_table tr td:first-child{" +
            "font-weight:bold;" +
            "color:#202020;" +
            "background:#f9f9f9;" +
            "}" +
            "</style><table class=\"post_table\"";

    private WebView webView;
    private ForumRowFactory.ForumRowWrap currentWrap;

    public ForumTableRow(Context context) {
        this(context, null);
    }

    public ForumTableRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumTableRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    final private void initWebView(Context context) {
        webView = new WebView(context);
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The context is cast to AccountActivity, so the row can only be built with that activity
        // type.
        webView.setWebViewClient(new DefaultWebViewClient((AccountActivity) context));
        WebSettings settings = webView.getSettings();
        // Overview mode together with a wide viewport makes the page fit the view's width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        addView(webView);
        int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.padding20px);
        setPadding(padding, paddingTop, padding, paddingTop);
    }

    /**
     * Padding is already set in the constructor, so nothing depends on position.
     */
    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap data) {

    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // This is an identity comparison: the same object skips the reload, but an equal new
        // object reloads. A wrap with null content or empty HTML still becomes current and leaves
        // the last page showing.
        if (wrap != currentWrap) {
            currentWrap = wrap;
            ThreadContent content = wrap.content;
            if (content != null && StringUtils.notEmpty(content.getHtml())) {
                String html = content.getHtml();
                html = html.replace("<table", tableStyleTag);
                // Loaded with no base or history URL, as UTF-8 HTML.
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        }
    }
}
