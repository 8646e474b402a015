/*
 * Click listener tied to one ForumViewerActivity; every click passes that activity and the clicked
 * view to ForumViewerActivity.access$15300, and the listener does nothing else.
 */
package com.xiaomi.bbs.activity;

import android.view.View;

final class ForumViewerTapClickAction implements View.OnClickListener {

  private final ForumViewerActivity activity;

  private ForumViewerTapClickAction(ForumViewerActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(ForumViewerActivity activity) {
    return new ForumViewerTapClickAction(activity);
  }

  @Override
  public void onClick(View view) {
    ForumViewerActivity.access$15300(activity, view);
  }
}
