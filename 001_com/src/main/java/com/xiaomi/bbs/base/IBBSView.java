/*
 * View contract the presenter drives; needProgress decides per path key and refresh flag whether
 * progress is shown and hidden.
 */
package com.xiaomi.bbs.base;

import android.content.Context;

public interface IBBSView {
  boolean isDestroy();

  Context getContext();

  void networkError(String pathKey, String errorDesc);

  void dataParseError(String pathKey, String errorDesc);

  void showProgress(String pathKey);

  void hideProgress(String pathKey);

  boolean needProgress(String pathKey, boolean isRefresh);

  void openBusinessPage();
}
