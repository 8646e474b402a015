/*
 * Touch listener holding a GestureDetector rather than an activity; each touch passes the
 * detector, view and event to ForumViewerActivity.access$15200, whose boolean becomes onTouch's
 * consumed flag.
 */
package com.xiaomi.bbs.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class ForumViewerTouchListener implements View.OnTouchListener {

  private final GestureDetector detector;

  private ForumViewerTouchListener(GestureDetector detector) {
    this.detector = detector;
  }

  public static View.OnTouchListener create(GestureDetector detector) {
    return new ForumViewerTouchListener(detector);
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    return ForumViewerActivity.access$15200(detector, view, motionEvent);
  }
}
