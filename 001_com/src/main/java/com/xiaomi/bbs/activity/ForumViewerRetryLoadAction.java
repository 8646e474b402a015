/*
 * Action0 bound to one ForumViewerActivity; each call runs endEssayMoreLoading on it, matching
 * ForumViewerReloadAction exactly.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action0;

final class ForumViewerRetryLoadAction implements Action0 {

  private final ForumViewerActivity activity;

  private ForumViewerRetryLoadAction(ForumViewerActivity activity) {
    this.activity = activity;
  }

  public static Action0 create(ForumViewerActivity activity) {
    return new ForumViewerRetryLoadAction(activity);
  }

  @Override
  public void call() {
    activity.endEssayMoreLoading();
  }
}
