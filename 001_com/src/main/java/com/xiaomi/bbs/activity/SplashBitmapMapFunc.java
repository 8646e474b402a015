package com.xiaomi.bbs.activity;

import android.graphics.Bitmap;

import com.xiaomi.bbs.model.SplashInfo;

import rx.functions.Func1;

/**
 * Captures a SplashInfo at creation so each Bitmap is mapped together with that same info.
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
    return SplashActivity.access$8500(info, (Bitmap)o);
  }
}
