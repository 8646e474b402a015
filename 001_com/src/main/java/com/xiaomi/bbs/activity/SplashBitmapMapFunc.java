package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.model.SplashInfo;

import rx.functions.Func1;

/**
 * Captures a SplashInfo at creation and passes a Bitmap only when it and that info are present,
 * as the splash screen's own filter does.
 */
final class SplashBitmapMapFunc implements Func1 {

  private final SplashInfo info;

  private SplashBitmapMapFunc(SplashInfo info) {
    this.info = info;
  }

  public static Func1 create(SplashInfo info) {
    return new SplashBitmapMapFunc(info);
  }

  @Override
  public Object call(Object o) {
    return o != null && info != null;
  }
}
