package com.xiaomi.bbs.activity;

import rx.functions.Action1;

/**
 * Shared consumer that ignores its item, as the boot flow's own token-refresh callback does.
 */
final class SplashDismissAction implements Action1 {

  private static final SplashDismissAction INSTANCE = new SplashDismissAction();

  private SplashDismissAction() {
  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public void call(Object o) {
  }
}
