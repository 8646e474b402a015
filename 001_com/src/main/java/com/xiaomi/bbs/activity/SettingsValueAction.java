/*
 * Action1 bound to one SettingsActivity; each item, uncast and of any type, goes with the activity
 * to SettingsActivity.access$7500.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action1;

final class SettingsValueAction implements Action1 {

  private final SettingsActivity activity;

  private SettingsValueAction(SettingsActivity activity) {
    this.activity = activity;
  }

  public static Action1 create(SettingsActivity activity) {
    return new SettingsValueAction(activity);
  }

  @Override
  public void call(Object o) {
    SettingsActivity.access$7500(activity, o);
  }
}
