package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.util.Utils;

import rx.functions.Action1;

/**
 * Shared stateless consumer; saves whether the system account is available (items must be
 * Boolean), as MainActivity's own account check does.
 */
final class MainActivityBooleanAction implements Action1 {

  private static final MainActivityBooleanAction INSTANCE = new MainActivityBooleanAction();

  private MainActivityBooleanAction() {
  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public void call(Object o) {
    Utils.Preference.setBooleanPref(BbsApp.getContext(), "pref_miui_account_available", (Boolean)o);
  }
}
