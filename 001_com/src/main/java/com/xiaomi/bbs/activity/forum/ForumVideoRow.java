/*
 * Embeds a video page in a WebView of full width and fixed 200dp height, with JavaScript enabled.
 * bind loads the content's video URL only when it differs from the last loaded one, so rebinding
 * the same row does not restart the page. onDetachedFromWindow loads about:blank and forgets the
 * URL, so the next bind after reattaching loads the video again.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.Coder;

public class ForumVideoRow extends RelativeLayout implements ForumViewItem {

  private WebView webView;
  private String currentVideoUrl;

  public ForumVideoRow(Context context) {
    this(context, null);
  }

  public ForumVideoRow(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ForumVideoRow(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    webView = new WebView(context);
    final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Coder.dip2px(200f));
    addView(webView, params);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
  }

  @Override public void initLayout(int position, ForumRowFactory.ForumRowWrap wrap) {
    int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
    int verticalGap = getResources().getDimensionPixelSize(R.dimen.padding20px);
    setPadding(padding, verticalGap, padding, verticalGap);
  }

  @Override public void bind(ForumRowFactory.ForumRowWrap wrap) {
    // TextUtils.equals treats two nulls as equal, so a null video URL on the first bind loads
    // nothing.
    if (!TextUtils.equals(wrap.content.getVideo(), currentVideoUrl)) {
      currentVideoUrl = wrap.content.getVideo();
      webView.loadUrl(currentVideoUrl);
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (webView != null) {
      try {
        // Forgetting the URL makes the next bind reload the video even when it is the same one.
        currentVideoUrl = null;
        // The blank page replaces the video page once the row leaves the window; any exception
        // from this load is discarded.
        webView.loadUrl("about:blank");
      } catch (Exception e) {
      }
    }
  }
}
