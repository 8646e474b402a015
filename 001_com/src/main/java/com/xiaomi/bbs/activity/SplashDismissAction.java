/*
 * Shared stateless Action1 that hands each item, uncast, to the static SplashActivity.access$8100;
 * no activity reference is kept.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action1;

final class SplashDismissAction implements Action1 {

  private static final SplashDismissAction INSTANCE = new SplashDismissAction();

  private SplashDismissAction() {
  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public void call(Object o) {
    SplashActivity.access$8100(o);
  }
}
