/*
 * Model contract: runs a request bean with a callback, or cancels all.
 */
package com.xiaomi.bbs.base;

public interface IBBSModel<T, R> {


  void execute(T requestBean, ICallback<T, R> callback);

  void cancelAll();
}
