/*
 * Action0 bound to one ForumViewerActivity; each call runs endThreadMoreLoading on it, the same
 * effect as ForumViewerJumpAction.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action0;

final class ForumViewerRetryAction implements Action0 {

  private final ForumViewerActivity activity;

  private ForumViewerRetryAction(ForumViewerActivity activity) {
    this.activity = activity;
  }

  public static Action0 create(ForumViewerActivity activity) {
    return new ForumViewerRetryAction(activity);
  }

  @Override
  public void call() {
    activity.endThreadMoreLoading();
  }
}
