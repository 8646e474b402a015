/*
 * Action0 bound to one ForumViewerActivity; each call runs beginEssayMoreLoading on it, the same
 * effect as ForumViewerSwipeRefreshAction.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action0;

final class ForumViewerRefreshAction implements Action0 {

  private final ForumViewerActivity activity;

  private ForumViewerRefreshAction(ForumViewerActivity activity) {
    this.activity = activity;
  }

  public static Action0 create(ForumViewerActivity activity) {
    return new ForumViewerRefreshAction(activity);
  }

  @Override
  public void call() {
    activity.beginEssayMoreLoading();
  }
}
