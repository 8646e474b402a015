/*
 * Finish callback for the delete dialog, bound to one ForumViewerActivity; when the dialog calls
 * finishActivity, that activity's own finish() runs and closes the screen.
 */
package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.ui.DeleteDialogFragment;

final class ForumViewerDismissAction implements DeleteDialogFragment.IFinishListener {

  private final ForumViewerActivity activity;

  private ForumViewerDismissAction(ForumViewerActivity activity) {
    this.activity = activity;
  }

  public static DeleteDialogFragment.IFinishListener create(ForumViewerActivity activity) {
    return new ForumViewerDismissAction(activity);
  }

  @Override
  public void finishActivity() {
    activity.finish();
  }
}
