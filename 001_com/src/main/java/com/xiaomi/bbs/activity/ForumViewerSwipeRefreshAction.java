/*
 * Action0 holding one ForumViewerActivity; each call runs beginEssayMoreLoading on it, matching
 * ForumViewerRefreshAction exactly.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action0;

final class ForumViewerSwipeRefreshAction implements Action0 {

  private final ForumViewerActivity activity;

  private ForumViewerSwipeRefreshAction(ForumViewerActivity activity) {
    this.activity = activity;
  }

  public static Action0 create(ForumViewerActivity activity) {
    return new ForumViewerSwipeRefreshAction(activity);
  }

  @Override
  public void call() {
    activity.beginEssayMoreLoading();
  }
}
