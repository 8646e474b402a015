/*
 * OnSubscribe bound to one SplashActivity; each subscription passes that activity and the
 * Subscriber to SplashActivity.access$7800, adding no emissions of its own.
 */
package com.xiaomi.bbs.activity;

import rx.Observable;
import rx.Subscriber;

final class SplashLoadSubscribe implements Observable.OnSubscribe {

  private final SplashActivity activity;

  private SplashLoadSubscribe(SplashActivity activity) {
    this.activity = activity;
  }

  public static Observable.OnSubscribe create(SplashActivity activity) {
    return new SplashLoadSubscribe(activity);
  }

  @Override
  public void call(Object o) {
    SplashActivity.access$7800(activity, (Subscriber)o);
  }
}
