/*
 * Shared stateless Func1: each BbsUserInfoDetail item goes to
 * AccountActivity._lambda$getUserInfoUpdateObservable$4, and that method's return value becomes
 * the mapped result; getInstance always returns INSTANCE.
 */
package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.model.BbsUserInfoDetail;

import rx.functions.Func1;

final class AccountUserInfoMapFunc implements Func1 {

  private static final AccountUserInfoMapFunc INSTANCE = new AccountUserInfoMapFunc();

  private AccountUserInfoMapFunc() {
  }

  public static Func1 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object call(Object o) {
    return AccountActivity._lambda$getUserInfoUpdateObservable$4((BbsUserInfoDetail)o);
  }
}
