package com.xiaomi.bbs.activity;

import rx.functions.Func1;

/**
 * Stateless mapper; the input item must be a String.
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
    return SplashActivity.access$8200((String)o);
  }
}
