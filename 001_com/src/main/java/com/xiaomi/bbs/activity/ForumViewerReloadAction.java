/*
 * Action0 bound to one ForumViewerActivity; each call runs endEssayMoreLoading on it, the same
 * effect as ForumViewerRetryLoadAction.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action0;

final class ForumViewerReloadAction implements Action0 {

  private final ForumViewerActivity activity;

  private ForumViewerReloadAction(ForumViewerActivity activity) {
    this.activity = activity;
  }

  public static Action0 create(ForumViewerActivity activity) {
    return new ForumViewerReloadAction(activity);
  }

  @Override
  public void call() {
    activity.endEssayMoreLoading();
  }
}
