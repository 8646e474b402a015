/*
 * Click listener bound to one SinglePhotoViewerActivity from create; every click forwards that
 * activity and the clicked view to SinglePhotoViewerActivity.access$5800, doing no other work.
 */
package com.xiaomi.bbs.activity;

import android.view.View;

final class SinglePhotoViewerClickAction implements View.OnClickListener {

  private final SinglePhotoViewerActivity activity;

  private SinglePhotoViewerClickAction(SinglePhotoViewerActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(SinglePhotoViewerActivity activity) {
    return new SinglePhotoViewerClickAction(activity);
  }

  @Override
  public void onClick(View view) {
    SinglePhotoViewerActivity.access$5800(activity, view);
  }
}
