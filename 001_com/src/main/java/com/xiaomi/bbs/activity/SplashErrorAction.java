package com.xiaomi.bbs.activity;

import rx.functions.Action1;

/**
 * Error callback bound to one splash activity; items must be Throwable.
 */
final class SplashErrorAction implements Action1 {

  private final SplashActivity activity;

  private SplashErrorAction(SplashActivity activity) {
    this.activity = activity;
  }

  public static Action1 create(SplashActivity activity) {
    return new SplashErrorAction(activity);
  }

  @Override
  public void call(Object o) {
    SplashActivity.access$8800(activity, (Throwable)o);
  }
}
