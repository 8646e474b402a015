/*
 * Action0 holding one ForumViewerActivity; each call runs that activity's endThreadMoreLoading and
 * nothing more, wherever this action is attached.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action0;

final class ForumViewerJumpAction implements Action0 {

  private final ForumViewerActivity activity;

  private ForumViewerJumpAction(ForumViewerActivity activity) {
    this.activity = activity;
  }

  public static Action0 create(ForumViewerActivity activity) {
    return new ForumViewerJumpAction(activity);
  }

  @Override
  public void call() {
    activity.endThreadMoreLoading();
  }
}
