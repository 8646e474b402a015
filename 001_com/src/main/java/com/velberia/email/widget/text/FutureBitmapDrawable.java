/*
 * Combines a BitmapDrawable with Future<BitmapDrawable> so a drawable can stand for a pending
 * bitmap. The base methods report not done, decline cancellation and return null from both get
 * calls, and subclasses may override them along with the empty finish hook.
 */
package com.velberia.email.widget.text;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class FutureBitmapDrawable extends BitmapDrawable implements Future<BitmapDrawable> {

  /**
   * Volatile, so isCancelled on any thread reads the latest written value.
   */
  private volatile boolean cancelled = false;

  protected void finish(Bitmap bitmap) {}

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    return false;
  }

  @Override
  public boolean isCancelled() {
    return cancelled;
  }

  @Override
  public boolean isDone() {
    return false;
  }

  @Override
  public BitmapDrawable get() throws InterruptedException, ExecutionException {
    return null;
  }

  @Override
  public BitmapDrawable get(long timeout, TimeUnit unit)
      throws InterruptedException, ExecutionException, TimeoutException {
    return null;
  }
}
