/*
 * Shared stateless Action1 that casts each emitted item to Throwable and passes it to
 * AccountActivity._lambda$updateUserInfo$2; getInstance always returns the single INSTANCE.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action1;

final class AccountUpdateErrorAction implements Action1 {

  private static final AccountUpdateErrorAction INSTANCE = new AccountUpdateErrorAction();

  private AccountUpdateErrorAction() {
  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public void call(Object o) {
    AccountActivity._lambda$updateUserInfo$2((Throwable)o);
  }
}
