package com.xiaomi.bbs.activity;

import rx.functions.Action1;

/**
 * Shared stateless consumer; items must be Boolean, and a null passes the cast unchanged.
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
    MainActivity.access$7800((Boolean)o);
  }
}
