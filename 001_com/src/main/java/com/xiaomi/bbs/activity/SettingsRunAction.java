/*
 * Action0 holding one SettingsActivity from create; each call takes no item and passes that
 * activity to SettingsActivity.access$7200.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action0;

final class SettingsRunAction implements Action0 {

  private final SettingsActivity activity;

  private SettingsRunAction(SettingsActivity activity) {
    this.activity = activity;
  }

  public static Action0 create(SettingsActivity activity) {
    return new SettingsRunAction(activity);
  }

  @Override
  public void call() {
    SettingsActivity.access$7200(activity);
  }
}
