/*
 * Do-nothing IBBSView for callers without a screen. It is never destroyed and never needs
 * progress, so presenter hooks and caching still run while every view update is a no-op.
 */
package com.xiaomi.bbs.base;

import android.content.Context;

import com.xiaomi.bbs.BbsApp;

public class BBSViewEmptyImpl implements IBBSView {

  @Override
  public Context getContext() {
    return BbsApp.getContext();
  }

  @Override
  public boolean isDestroy() {
    return false;
  }

  @Override
  public void networkError(String pathKey, String errorDesc) {

  }

  @Override
  public void dataParseError(String pathKey, String errorDesc) {

  }

  @Override
  public void showProgress(String pathKey) {

  }

  @Override
  public void hideProgress(String pathKey) {

  }

  @Override
  public boolean needProgress(String pathKey, boolean isRefresh) {
    return false;
  }

  @Override
  public void openBusinessPage() {

  }
}
