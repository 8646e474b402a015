/*
 * Shared stateless OnSubscribe: each subscribing Subscriber is handed to MainActivity.access$7700,
 * and this class adds no emissions of its own.
 */
package com.xiaomi.bbs.activity;

import rx.Observable;
import rx.Subscriber;

final class MainActivityLoadSubscribe implements Observable.OnSubscribe {

  private static final MainActivityLoadSubscribe INSTANCE = new MainActivityLoadSubscribe();

  private MainActivityLoadSubscribe() {
  }

  public static Observable.OnSubscribe getInstance() {
    return INSTANCE;
  }

  @Override
  public void call(Object o) {
    MainActivity.access$7700((Subscriber)o);
  }
}
