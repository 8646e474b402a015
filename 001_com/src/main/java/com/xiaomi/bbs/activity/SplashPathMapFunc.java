package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.util.SplashUtil;

import rx.functions.Func1;

/**
 * Stateless mapper; for any String item it loads the splash image, as the splash screen's own
 * map does.
 */
final class SplashPathMapFunc implements Func1 {

  private static final SplashPathMapFunc INSTANCE = new SplashPathMapFunc();

  private SplashPathMapFunc() {
  }

  public static Func1 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object call(Object o) {
    return SplashUtil.getSplashImage();
  }
}
