package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.R;

import rx.functions.Action1;

/**
 * Error callback bound to one splash activity; shows the default splash background, as the
 * activity's own error callback does.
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
    activity.splashImage.setBackgroundResource(R.drawable.new_default_splash);
  }
}
