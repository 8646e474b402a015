/*
 * Shared stateless Action1: each Throwable item has its stack trace printed; a non-Throwable item
 * throws ClassCastException.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action1;

final class PrintStackTraceOnThrowAction implements Action1 {

  private static final PrintStackTraceOnThrowAction INSTANCE = new PrintStackTraceOnThrowAction();

  private PrintStackTraceOnThrowAction() {
  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public void call(Object o) {
    ((Throwable)o).printStackTrace();
  }
}
