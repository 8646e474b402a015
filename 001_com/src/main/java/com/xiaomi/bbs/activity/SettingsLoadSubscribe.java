/*
 * Shared stateless OnSubscribe: each subscribing Subscriber is handed to
 * SettingsActivity.access$7000, and this class emits nothing itself.
 */
package com.xiaomi.bbs.activity;

import rx.Observable;
import rx.Subscriber;

final class SettingsLoadSubscribe implements Observable.OnSubscribe {

  private static final SettingsLoadSubscribe INSTANCE = new SettingsLoadSubscribe();

  private SettingsLoadSubscribe() {
  }

  public static Observable.OnSubscribe getInstance() {
    return INSTANCE;
  }

  @Override
  public void call(Object o) {
    SettingsActivity.access$7000((Subscriber)o);
  }
}
