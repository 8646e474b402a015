/*
 * Shared stateless Func1: every call casts the item to BaseResult and returns what
 * AccountActivity._lambda$null$3 yields, so any other item type throws ClassCastException.
 */
package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Func1;

final class AccountBaseResultMapFunc implements Func1 {

  private static final AccountBaseResultMapFunc INSTANCE = new AccountBaseResultMapFunc();

  private AccountBaseResultMapFunc() {
  }

  public static Func1 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object call(Object o) {
    return AccountActivity._lambda$null$3((BaseResult)o);
  }
}
