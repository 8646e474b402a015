/*
 * Base for handlers that receive string commands from a WebView page under the name eventName
 * returns, and can answer by running a named JavaScript function. The fragment, its activity and
 * the WebView are fixed at construction. invokeJsCallback checks isAvailable before each call, so
 * no script is loaded while the activity is missing or finishing or the fragment is detached.
 */
package com.xiaomi.bbs.webview.executor;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.xiaomi.bbs.util.LogUtil;

/**
 * 所有的执行器的基类
 */
public abstract class EventExecutor {
  String tag;
  protected Activity mActivity;
  protected Fragment mFragment;
  private WebView webView;

  EventExecutor(Fragment fragment, WebView webView) {
    tag = getClass().getSimpleName();
    this.mFragment = fragment;
    mActivity = fragment.getActivity();
    this.webView = webView;
  }

  public abstract String eventName();

  public abstract void exec(String data);

  /**
   * 资源回收
   */
  public abstract void destroy();

  void invokeJsCallback(String callback, String ... args) {
    if(TextUtils.isEmpty(callback)) {
      LogUtil.w(tag, "非正确的回调");
    } else {
      if(isAvailable() && webView != null) {
        // Each argument has backslashes and single quotes escaped and is wrapped in single quotes,
        // then the trailing comma is removed. For example, callback onDone with args it's and x
        // gives javascript:onDone('it\'s','x').
        StringBuilder paramList = new StringBuilder();
        if(args != null) {
          for (String param : args) {
            // 转义参数，避免破坏单引号包围的JS字符串
            String escaped = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'");
            paramList.append("'").append(escaped).append("',");
          }
          paramList.delete(paramList.length() - 1, paramList.length());
        }
        String url = String.format("javascript:%s(%s)", callback, paramList);
        LogUtil.d(tag, "loadUrl: " + url);
        webView.loadUrl(url);
      }
    }
  }

  boolean isAvailable(){
    return !(mActivity == null || mActivity.isFinishing()) && mFragment.isAdded();
  }
}
