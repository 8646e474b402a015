/*
 * Adapts the report dialog's thread-deleted callback to one ForumViewerActivity, fixed by create;
 * each threadDeleted call forwards that activity to ForumViewerActivity.access$16400 and does no
 * other work itself.
 */
package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.ui.ForumReportDialogFragment;

final class ForumThreadDeletedListener implements ForumReportDialogFragment.onThreadDeletedListener {

  private final ForumViewerActivity activity;

  private ForumThreadDeletedListener(ForumViewerActivity activity) {
    this.activity = activity;
  }

  public static ForumReportDialogFragment.onThreadDeletedListener create(ForumViewerActivity activity) {
    return new ForumThreadDeletedListener(activity);
  }

  @Override
  public void threadDeleted() {
    ForumViewerActivity.access$16400(activity);
  }
}
