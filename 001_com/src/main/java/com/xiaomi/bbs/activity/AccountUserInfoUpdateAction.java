/*
 * Shared stateless Action1 whose items must be AccountActivity.IUserInfoUpdateListener values;
 * each is handed to AccountActivity._lambda$updateUserInfo$1, and any other type fails the cast.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action1;

final class AccountUserInfoUpdateAction implements Action1 {

  private static final AccountUserInfoUpdateAction INSTANCE = new AccountUserInfoUpdateAction();

  private AccountUserInfoUpdateAction() {
  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public void call(Object o) {
    AccountActivity._lambda$updateUserInfo$1((AccountActivity.IUserInfoUpdateListener)o);
  }
}
