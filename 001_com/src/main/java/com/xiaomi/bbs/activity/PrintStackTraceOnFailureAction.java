/*
 * Shared stateless Action1 that casts each item to Throwable and prints its stack trace, identical
 * in effect to PrintStackTraceAction.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action1;

final class PrintStackTraceOnFailureAction implements Action1 {

  private static final PrintStackTraceOnFailureAction INSTANCE = new PrintStackTraceOnFailureAction();

  private PrintStackTraceOnFailureAction() {
  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public void call(Object o) {
    ((Throwable)o).printStackTrace();
  }
}
