/*
 * Delete-dialog finish listener holding one ForumViewerActivity from create; finishActivity calls
 * finish() on it, with the same effect as ForumViewerDismissAction.
 */
package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.ui.DeleteDialogFragment;

final class ForumViewerFinishAction implements DeleteDialogFragment.IFinishListener {

  private final ForumViewerActivity activity;

  private ForumViewerFinishAction(ForumViewerActivity activity) {
    this.activity = activity;
  }

  public static DeleteDialogFragment.IFinishListener create(ForumViewerActivity activity) {
    return new ForumViewerFinishAction(activity);
  }

  @Override
  public void finishActivity() {
    activity.finish();
  }
}
