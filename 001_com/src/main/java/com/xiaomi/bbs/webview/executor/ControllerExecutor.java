/*
 * Lets page script drive the hosting WebView and activity by sending one of five command words
 * under the controller event. The activity that close finishes is the one the base class captured
 * at construction.
 */
package com.xiaomi.bbs.webview.executor;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.xiaomi.bbs.util.LogUtil;

/**
 *
 * 页面控制
 *
 */
public class ControllerExecutor extends EventExecutor {
  private WebView webView;

  public ControllerExecutor(Fragment fragment, WebView webView) {
    super(fragment, webView);
    this.webView = webView;
  }

  @Override
  public String eventName() {
    return "controller";
  }

  @Override
  public void exec(String command) {
    // Empty or unknown commands do nothing; back and forward are skipped when the history has no
    // entry in that direction.
    if (!TextUtils.isEmpty(command)) {
      LogUtil.d(tag, command);
      if (command.equals("back")) {
        if (webView.canGoBack()) {
          webView.goBack();
        }
      } else if (command.equals("forward")) {
        if (webView.canGoForward()) {
          webView.goForward();
        }
      } else if (command.equals("refresh")) {
        webView.reload();
      } else if (command.equals("stop")) {
        webView.stopLoading();
      } else if (command.equals("close")) {
        mActivity.finish();
      }
    }
  }

  @Override
  public void destroy() {

  }

}
