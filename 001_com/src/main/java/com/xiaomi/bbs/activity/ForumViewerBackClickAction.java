/*
 * Click listener tied to one ForumViewerActivity; every click passes that activity and the clicked
 * view to ForumViewerActivity.access$15100, and the listener does nothing else.
 */
package com.xiaomi.bbs.activity;

import android.view.View;

final class ForumViewerBackClickAction implements View.OnClickListener {

  private final ForumViewerActivity activity;

  private ForumViewerBackClickAction(ForumViewerActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(ForumViewerActivity activity) {
    return new ForumViewerBackClickAction(activity);
  }

  @Override
  public void onClick(View view) {
    ForumViewerActivity.access$15100(activity, view);
  }
}
