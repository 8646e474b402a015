/*
 * Func1 bound to one AccountActivity when create is called; each call casts the item to
 * BbsUserInfoDetail and returns what AccountActivity._lambda$getUserInfoUpdateObservable$5 gives
 * for that activity and item.
 */
package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.model.BbsUserInfoDetail;

import rx.functions.Func1;

final class AccountUpdateObservableMapFunc implements Func1 {

  private final AccountActivity activity;

  private AccountUpdateObservableMapFunc(AccountActivity activity) {
    this.activity = activity;
  }

  public static Func1 create(AccountActivity activity) {
    return new AccountUpdateObservableMapFunc(activity);
  }

  @Override
  public Object call(Object o) {
    return AccountActivity._lambda$getUserInfoUpdateObservable$5(activity, (BbsUserInfoDetail)o);
  }
}
