/*
 * Sends every touch event on the view to the gesture detector given at creation. Because it
 * returns the detector's result, events the detector does not consume still reach the view's own
 * touch handling.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class ForumTextTouchListener implements View.OnTouchListener {
    private final GestureDetector detector;

    private ForumTextTouchListener(GestureDetector detector) {
        this.detector = detector;
    }

    public static View.OnTouchListener create(GestureDetector detector) {
        return new ForumTextTouchListener(detector);
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
