/*
 * Base for a single request call. It holds the request bean, the result class and the callback. It
 * answers the ICall status queries from one shared status field, which subclasses move from READY
 * to EXECUTING and then to CANCELED, ERROR or DONE.
 */
package com.xiaomi.bbs.base;

import android.support.annotation.NonNull;

public abstract class BBSBaseCall<T extends NetworkRequestBean, R extends BBSBaseResult> implements ICall {
  public final T mRequestBean;
  protected final ICallback<T, R> mCallback;
  protected final Class<R> mDataClass;
  /**
   * Volatile so that status checks made on other threads see the latest transition; isExecuted is
   * true only while EXECUTING, not after DONE.
   */
  protected volatile Status mCurrentStatus = Status.READY;

  public BBSBaseCall(@NonNull T request, @NonNull Class<R> dataClass, ICallback<T, R> callback) {
    mRequestBean = request;
    mDataClass = dataClass;
    mCallback = callback;
  }

  @Override
  public boolean isReady() {
    return mCurrentStatus == Status.READY;
  }

  @Override
  public boolean isExecuted() {
    return mCurrentStatus == Status.EXECUTING;
  }

  @Override
  public boolean isCanceled() {
    return mCurrentStatus == Status.CANCELED;
  }

  @Override
  public boolean isError() {
    return mCurrentStatus == Status.ERROR;
  }

  @Override
  public boolean isDone() {
    return mCurrentStatus == Status.DONE;
  }
}
