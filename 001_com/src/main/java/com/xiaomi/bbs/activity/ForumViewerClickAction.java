/*
 * Click listener holding one ForumViewerActivity from create; each click forwards the activity and
 * the clicked view to ForumViewerActivity.access$15000 without other work.
 */
package com.xiaomi.bbs.activity;

import android.view.View;

final class ForumViewerClickAction implements View.OnClickListener {

  private final ForumViewerActivity activity;

  private ForumViewerClickAction(ForumViewerActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(ForumViewerActivity activity) {
    return new ForumViewerClickAction(activity);
  }

  @Override
  public void onClick(View view) {
    ForumViewerActivity.access$15000(activity, view);
  }
}
