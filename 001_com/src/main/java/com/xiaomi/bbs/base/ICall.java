/*
 * Lifecycle contract for one call: execute, cancel and status checks over Status.
 */
package com.xiaomi.bbs.base;

public interface ICall {
  boolean isReady();

  boolean isExecuted();

  boolean isCanceled();

  boolean isError();

  boolean isDone();

  void execute();

  void cancel();

  enum Status {
    READY, EXECUTING, CANCELED, ERROR, DONE
  }
}
