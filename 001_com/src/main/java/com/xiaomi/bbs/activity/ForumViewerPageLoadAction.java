/*
 * Action0 holding one ForumViewerActivity; each call runs that activity's beginThreadMoreLoading
 * and does nothing else.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action0;

final class ForumViewerPageLoadAction implements Action0 {

  private final ForumViewerActivity activity;

  private ForumViewerPageLoadAction(ForumViewerActivity activity) {
    this.activity = activity;
  }

  public static Action0 create(ForumViewerActivity activity) {
    return new ForumViewerPageLoadAction(activity);
  }

  @Override
  public void call() {
    activity.beginThreadMoreLoading();
  }
}
