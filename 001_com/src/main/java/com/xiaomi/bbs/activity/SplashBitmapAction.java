/*
 * Action1 capturing a SplashActivity and a SplashInfo; each item is cast to Bitmap and passed with
 * both to SplashActivity.access$8700.
 */
package com.xiaomi.bbs.activity;

import android.graphics.Bitmap;

import com.xiaomi.bbs.model.SplashInfo;

import rx.functions.Action1;

final class SplashBitmapAction implements Action1 {

  private final SplashActivity activity;
  /**
   * The info is fixed at creation, so every bitmap this action receives is paired with that same
   * SplashInfo.
   */
  private final SplashInfo info;

  private SplashBitmapAction(SplashActivity activity, SplashInfo info) {
    this.activity = activity;
    this.info = info;
  }

  public static Action1 create(SplashActivity activity, SplashInfo info) {
    return new SplashBitmapAction(activity, info);
  }

  @Override
  public void call(Object o) {
    SplashActivity.access$8700(activity, info, (Bitmap)o);
  }
}
