/*
 * Plays a thread's video in a fixed-height WebView inside a list row. bind loads the item's video
 * URL only when it differs from the last one loaded. Detaching the row blanks the page and forgets
 * that URL, so the next bind loads it again.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.util.Coder;

public class ForumVideoRow extends RelativeLayout implements ForumViewItem {
    private WebView webView;
    private String videoUrl;

    public ForumVideoRow(Context context) {
        this(context, null);
    }

    public ForumVideoRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumVideoRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context);
    }

    private void initWebView(Context context) {
        webView = new WebView(context);
        // The WebView fills the row's width at a fixed height of 200dp, and JavaScript is enabled
        // for the loaded page.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Coder.dip2px(200));
        addView(webView, lp);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap item) {
        Resources resources = getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        int vPadding = resources.getDimensionPixelSize(R.dimen.padding20px);
        setPadding(padding, vPadding, padding, vPadding);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap item) {
        // Skipping an unchanged URL avoids reloading the page when the same item is bound again;
        // content must be non-null here.
        if (!TextUtils.equals(item.content.getVideo(), videoUrl)) {
            videoUrl = item.content.getVideo();
            webView.loadUrl(videoUrl);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            try {
                // Clearing videoUrl before blanking the page makes a reattached row reload its
                // video even for the same URL; any exception from loadUrl is swallowed.
                videoUrl = null;
                webView.loadUrl("about:blank");
            } catch (Exception ignore) {
            }
        }
    }
}
